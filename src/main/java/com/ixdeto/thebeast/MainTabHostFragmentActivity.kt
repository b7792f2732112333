/*
 * Hosts the app's five main sections in a NoScrollViewPager driven by a TabLayout, and runs a
 * chain of start-up pop-ups. initView registers the logout and discover-refresh receiver and
 * builds the tabs and pages, and it must run before any tab is selected, since the inflater and
 * immersionBar it sets are used with !!. initData then reads the index URL, acts on deep-link
 * extras, may open a splash advert, and starts the pop-up chain: VIP level-up notice, else privacy
 * consent or operation advert, else the new-user voucher, with what was shown stored through
 * PreferenceUtils. Each tab selection goes through switchTab for tracking and fragment
 * preparation, and each page change restyles the status bar.
 */
package com.ixdeto.thebeast

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Environment
import android.os.PersistableBundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.airbnb.deeplinkdispatch.DeepLink
import com.google.android.material.tabs.TabLayout
import com.gyf.barlibrary.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sobot.chat.SobotApi
import com.tendcloud.tenddata.TalkingDataSDK
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.NoScrollViewPager
import com.ixdeto.thebeast.model.OperationAdvBean
import com.ixdeto.thebeast.model.bean.BeastMainTab
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastLinkUtil
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.CrashHandler
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.NotificationsUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.advertise.AdvertisementActivity
import com.ixdeto.thebeast.view.advertise.VideoActivity
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.main.fragments.accountIndex.AccountHomePageFragment
import com.ixdeto.thebeast.view.main.fragments.category.CategoryListFragment
import com.ixdeto.thebeast.view.main.fragments.mainIndex.MainIndexFragment
import com.ixdeto.thebeast.view.main.fragments.middle.MiddleWebViewFragment
import com.ixdeto.thebeast.view.main.views.ConfirmPrivacyDialogFragment
import com.ixdeto.thebeast.view.main.views.NewVoucherDialogFragment
import com.ixdeto.thebeast.view.main.views.OperationAdvertisementDialogFragment
import com.ixdeto.thebeast.view.main.views.VIPLevelUpNoticeDialog
import com.ixdeto.thebeast.view.social.SocialFragment
import com.umeng.commonsdk.UMConfigure
import io.reactivex.functions.Consumer
import java.io.File
import java.util.HashMap
import java.util.TreeMap
import org.json.JSONException
import org.json.JSONObject

/**
 * 主导航界面
 *
 */

@DeepLink("beastapp://index", "beastapp://my", "beastapp://scan", "beastapp://discover", "beastapp://beastStore")
class MainTabHostFragmentActivity : BaseSlidingActivity() {
    //界面上显示的标签数据
    private val mTabList = ArrayList<BeastMainTab>()
    // Fragment
    private var mMainIndexFragment = MainIndexFragment()   // 首页
    private var mCategoryListFragment = CategoryListFragment()
    private val mSocialFragment = SocialFragment()
    private var mMiddleWebviewFragment = MiddleWebViewFragment()
    private var mAccountIndexFragment = AccountHomePageFragment()
    private var inflater: LayoutInflater? = null
    /**
     * Set to true in switchTab when position 2 is selected and never reset here; it is public and
     * is not read in this class.
     */
    var hasGossipUnboxingTabClicked = false
    /**
     * Set to true at the start of every switchTab call and never cleared in this class.
     */
    var hasOtherTabClicked = false
    /**
     * Updated at the end of switchTab and read by onResume to choose the status bar style for the
     * visible page.
     */
    var currentPosition = 0
    /**
     * Written by onTabUnselected only; nothing in this class reads it.
     */
    private var unselectedPosition = -1
    /**
     * Gates tracking and fragment preparation in switchTab and is set back to true after every
     * switch, so clearing it before a tab select skips that work for one switch only.
     */
    private var trackFlagByLogin = true
    /**
     * Start of the current page visit in milliseconds, set in onResume and trackerSelected;
     * trackUnselected turns it into the view_time duration.
     */
    private var pageStartTime: Long = 0
    //注销、刷新发现页的广播
    private val broadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if(intent.action == Constant.BEAST_BROADCAST.LOG_OUT) {
                val currentTab = findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(0)
                currentTab!!.select()

                mSocialFragment.reset()
                refreshCartSize()
            } else if(intent.action == Constant.BEAST_BROADCAST.REFRESH_DISCOVER) {
                mSocialFragment.reset()
            }
        }
    }
    /**
     * Created in initView; onResume, the page listener and the privacy confirm callback
     * dereference it with !!, so they depend on initView having run.
     */
    var immersionBar: ImmersionBar?= null

    @JvmField
    var mOpenImageBean: OperationAdvBean.OpenImageBean? = null

    /**
     * The inflater must be set before initViewPager, because getCustomView inflates each tab with
     * it.
     */
    override fun initView() {
        inflater = LayoutInflater.from(mContext)
        immersionBar = ImmersionBar.with(this)

        registerBroadcastReceiver()

        initViewPager()
    }

    override fun initHeaderView() {

    }

    override fun initLayout(): Int {
        return R.layout.activity_main_tabhost
    }

    override fun initData() {
        // The home fragment receives the index URL before the deep link is checked, so a deep link
        // that selects tab 0 finds it already set; onActivityResult checks it again after the
        // advert closes.
        mMainIndexFragment.mIndexUrl = intent?.getStringExtra(Constant.EXTRA_INDEX_URL)
        checkDeepLink(getIntent())
        setupAdvActivity()
        requestPopUpWindow()
    }

    /**
     * Only deep-link handling runs again for a reused activity; the splash advert and the pop-up
     * chain run only from initData.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkDeepLink(intent)

    }

    override fun onResume() {
        super.onResume()
        // Pages 0 and 4 draw under a transparent status bar, while pages 1 to 3 fit system windows
        // with a fixed bar color and dark icons; this matches onPageSelected, so returning to the
        // activity restores the current page's style.
        when(currentPosition) {
            0,4 ->{
                immersionBar!!
                    .transparentStatusBar()
                    .fitsSystemWindows(false)
                    .init()
            }
            else -> {
                immersionBar!!
                    .fitsSystemWindows(true)
                    .statusBarColor(R.color.status_bar_bg_color)
                    .navigationBarColor(R.color.status_bar_bg_color)
                    .fullScreen(false)
                    .statusBarDarkFont(true)
                    .init()
            }
        }
        // Restarting the visit clock here means the next trackUnselected measures time from this
        // resume.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerBroadcastReceiver in initView.
        unregisterReceiver(broadcastReceiver)
    }

    /**
     * Only the home, category and discover fragments get the refresh; the store and account
     * fragments are not told.
     */
    override fun refreshCartSize() {
        mMainIndexFragment.refreshCartSize()
        mCategoryListFragment.refreshCartSize()
        mSocialFragment.refreshCartSize()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for these discover-related request codes are passed on to mSocialFragment.
        if(requestCode == Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST ||
            requestCode == Constant.BEAST_REQUEST_CODE.REQUEST_CODE_DISCOVER_DETAIL ||
            requestCode == Constant.BEAST_REQUEST_CODE.UNBOXING_VIDEO_CLICK_REQUEST) {
            mSocialFragment.onActivityResult(requestCode, resultCode, data)
        }

        // 101 is the request code setupAdvActivity uses to launch the splash advert; when it
        // closes with RESULT_OK and an index URL is set, the home fragment loads its data again.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val url = mMainIndexFragment.mIndexUrl
            if(!url.isNullOrBlank()) {
                mMainIndexFragment.initData()
            }
        }
    }

    /**
     * 初始化ViewPager以及TabHost
     */
    private fun initViewPager() {
        // The order of these adds fixes the positions used across the class: 0 home, 1 category, 2
        // content/discover, 3 store, 4 account.
        mTabList.add(BeastMainTab(R.drawable.selector_tabhost_tag_home, getString(R.string.string_tab_home), mMainIndexFragment))
        mTabList.add(BeastMainTab(R.drawable.selector_tabhost_tag_category, getString(R.string.string_tab_category), mCategoryListFragment))
        mTabList.add(BeastMainTab(R.drawable.selector_tabhost_tag_content, getString(R.string.string_tab_content), mSocialFragment))
        mTabList.add(BeastMainTab(R.drawable.selector_tabhost_tag_store, getString(R.string.string_tab_store), mMiddleWebviewFragment))
        mTabList.add(BeastMainTab(R.drawable.selector_tabhost_tag_account, getString(R.string.string_tab_account), mAccountIndexFragment))

        val fragmentManager = supportFragmentManager
        val fragmentAdapter = MyFragmentAdapter(fragmentManager)

        // Each fragment is added to the adapter at the same index as its tab, keeping tab position
        // equal to page index; switchTab relies on this when it sets currentItem.
        for (i in 0 until mTabList.size) {
            fragmentAdapter.addFragment(mTabList[i].fragement, mTabList[i].text)
            val tab = findViewById<TabLayout>(R.id.tablayout_tab).newTab()
            tab.customView = getCustomView(mTabList[i])
            findViewById<TabLayout>(R.id.tablayout_tab).addTab(tab)
        }

        findViewById<NoScrollViewPager>(R.id.viewpager_fragment).adapter = fragmentAdapter
        // With five pages, a limit of 5 keeps every page's fragment resident instead of destroying
        // it off-screen.
        findViewById<NoScrollViewPager>(R.id.viewpager_fragment).offscreenPageLimit = 5
        findViewById<NoScrollViewPager>(R.id.viewpager_fragment).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Restyles the status bar on each page change with the same split as onResume: 0 and 4
            // transparent, 1 to 3 colored; other positions leave it as it is.
            override fun onPageSelected(position: Int) {
                when(position){
                    0,4 ->{
                        immersionBar!!
                            .transparentStatusBar()
                            .fitsSystemWindows(false)
                            .init()
                    }
                    1,2,3 ->{
                        immersionBar!!
                            .fitsSystemWindows(true)
                            .statusBarColor(R.color.status_bar_bg_color)
                            .navigationBarColor(R.color.status_bar_bg_color)
                            .fullScreen(false)
                            .statusBarDarkFont(true)
                            .init()
                    }
                    else -> {

                    }
                }
            }

        })
        findViewById<TabLayout>(R.id.tablayout_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            @SensorsDataInstrumented
            override fun onTabSelected(tab: TabLayout.Tab) {
                switchTab(tab)
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this,tab)
            }

            /**
             * 未选中
             */
            override fun onTabUnselected(tab: TabLayout.Tab) {
                // TabLayout reports the old tab as unselected before the new one as selected, so
                // trackUnselected reads pageStartTime before trackerSelected resets it.
                unselectedPosition = tab.position
                trackUnselected(tab.position)

            }

            // Tapping the already-selected discover tab reloads its content; tapping other
            // selected tabs does nothing.
            override fun onTabReselected(tab: TabLayout.Tab) {
                //再次点击时刷新数据
                if (tab.position == 2) {
                    mSocialFragment.refresh()
                }
            }
        })

        // Makes home the starting tab once the tabs, adapter and listeners are in place.
        val currentTab = findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(0)
        currentTab!!.select()
    }

    /**
     * 每一次选中的时候切换标签
     * @param tab
     */
    fun switchTab(tab: TabLayout.Tab) {
        hasOtherTabClicked = true
        val position = tab.getPosition()


        if (trackFlagByLogin!!) {
            trackerSelected(position)
            try {
                when (position) {
                    0 -> {
                        try {
                            // If the home fragment throws on reload, a new instance replaces it in
                            // the field; the adapter still holds the old one.
                            mMainIndexFragment!!.initData()
                        } catch (e: Exception) {
                            mMainIndexFragment = MainIndexFragment()
                        }
                    }
                    1 -> {
                        try {
                        } catch (e: Exception) {
                            // 忽略，不重启
                        }
                    }
                    2 -> {
                        hasGossipUnboxingTabClicked= true
                    }
                    3 -> {
                        // The store page URL is resolved from the entry deep link every time tab 3
                        // is selected, so it is reloaded each visit.
                        val mUrl = BeastLinkUtil.getEntryLink("beastapp://entry?name=store", true)
                        try{
                            mMiddleWebviewFragment!!.loadUrl(mUrl)
                        }catch (e: Exception){
                            mMiddleWebviewFragment = MiddleWebViewFragment()
                            mMiddleWebviewFragment.loadUrl(mUrl)
                        }
                    }
                    4 ->
                        mAccountIndexFragment = AccountHomePageFragment()
                }
            } catch (e: Exception) {
                // Starts a new instance of this activity after finishing the current one; logging
                // is best effort and its own failure is ignored.
                this.finish()
                startActivity(Intent(mContext, MainTabHostFragmentActivity::class.java))
                try {
                    NetWorkUtils.logMessage(mContext, "SystemInfo", "error", "首页点击又找不到对象了～～～～～～～～～,Activity重起了一下$e", "")
                } catch (e1: Exception) {

                }

            }

        }

        // Runs whether or not the tracking block ran, keeping currentPosition, which onResume
        // reads, equal to the visible page.
        this.currentPosition = position
        findViewById<NoScrollViewPager>(R.id.viewpager_fragment).currentItem = position

        trackFlagByLogin = true
    }

    /**
     * 检查是否是deeplink 打开的应用
     */
    private fun checkDeepLink(intent: Intent?) {
        if (intent == null) {
            return
        }
        val deepLink = intent?.getStringExtra(Constant.DEEPLINK_STRING)
        if(!deepLink.isNullOrEmpty()) {
            BeastDeepLinkHelper.directToActivity(this, deepLink)
            return
        }
        val isDeepLink = intent?.getBooleanExtra("is_deep_link_flag", false)
        if(isDeepLink!!) {
            val deepLinkUri = intent?.getStringExtra("deep_link_uri")
            if(deepLinkUri.isNullOrEmpty()) {
                return
            }
            if(deepLinkUri.startsWith("beastapp://scan")) {
                mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.OPENSCAN))
            } else if(deepLinkUri.startsWith("beastapp://index")) {
                val currentTab = findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(0)
                currentTab!!.select()
            } else if(deepLinkUri!!.startsWith("beastapp://beastStore")) {
                val currentTab = findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(3)
                currentTab!!.select()
            } else if(deepLinkUri.startsWith("beastapp://my")) {
                val currentTab = findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(4)
                currentTab!!.select()
            }
        }
    }

    /**
     * Listens for logout and discover refresh; onDestroy unregisters the same receiver.
     */
    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Constant.BEAST_BROADCAST.LOG_OUT)
        intentFilter.addAction(Constant.BEAST_BROADCAST.REFRESH_DISCOVER)
        registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Builds the icon-and-title view for one tab; it is inflated without a parent, and TabLayout
     * attaches it when the tab is added.
     */
    private fun getCustomView(mainTab: BeastMainTab): View {
        val view = inflater!!.inflate(R.layout.layout_tab_indicator, null)
        val imgIcon = view.findViewById<ImageView>(R.id.img_tab_icon)
        val tvTitle = view.findViewById<TextView>(R.id.tv_tab_title)
        tvTitle.text = mainTab.text
        imgIcon.setImageResource(mainTab.image)
        return view
    }

    /**
     * 启动广告页
     */
    private fun setupAdvActivity() {
        val intent = intent

        //广告
        if(PreferenceUtils.get_should_show_ad(applicationContext) && !FileUtils.isAdvertiseShowed) {
            PreferenceUtils.set_should_show_ad(applicationContext, false)
            FileUtils.isAdvertiseShowed = true
            val type = intent.getStringExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_TYPE)
            val image = intent.getStringExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_IMAGE)
            val link = intent.getStringExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_LINK)
            val advIntent = if(!type.isNullOrEmpty() && !image.isNullOrEmpty()
                    && type == Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_TYPE_IMAGE) {
                val intent = Intent(applicationContext, AdvertisementActivity::class.java)
                intent.let {
                    it.putExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_IMAGE, image)
                    it.putExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_LINK, link)
                }
                intent
            } else if(type.isNullOrEmpty()) {
                return
            } else {
                if(!image.isNullOrEmpty() && type == Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_TYPE_VIDEO) {
                    val intent = Intent(applicationContext, VideoActivity::class.java)
                    intent.let {
                        it.putExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_IMAGE, image)
                        it.putExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_LINK, link)
                    }
                    intent
                } else {
                    return
                }
            }
            // The fade pair is set just before the advert starts, so it applies to the advert's
            // entrance.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            startActivityForResult(advIntent, 101)
        }
    }

    /**
     * 检查优先级
     */
    private fun checkClashAndLevel(advId: Int, priorityLevel: Int) {
        if(!PreferenceUtils.getShouldShowNewVoucherAlert(mContext)) {
            showOperationAdvDialogFragment(advId)
        } else {
            when(priorityLevel) {
                0 -> {
                    showOperationAdvDialogFragment(advId)
                }
                1 -> {
                    showNewVoucherAlertDialogFragment()
                }
                else -> {
                }
            }
        }
    }

    /**
     * 检查显示模式以及显示时间
     */
    private fun checkMode(advId: Int, mode: Int, priorityLevel: Int) {
        if(checkIsShowed(advId, mode)) {
            showNewVoucherAlertDialogFragment()
        } else {
            checkClashAndLevel(advId, priorityLevel)
        }
    }

    /**
     * 检查显示模式
     */
    private fun checkIsShowed(advId: Int, mode: Int): Boolean {
        if(PreferenceUtils.isLogined(mContext) &&
                advId.toString() != PreferenceUtils.getOperationAdvShowedIDLoggedIn(mContext)) {
            PreferenceUtils.setShouldShowOperationAdvDialogFragment(mContext, true)
            PreferenceUtils.setOperationAdvShowedDate(mContext, "")
        } else if(!PreferenceUtils.isLogined(mContext) &&
                advId.toString() != PreferenceUtils.getOperationAdvShowedIDNotLoggedIn(mContext)) {
            PreferenceUtils.setShouldShowOperationAdvDialogFragment(mContext, true)
            PreferenceUtils.setOperationAdvShowedDate(mContext, "")
        } else {
            when(mode) {
                0 -> {
                    if(!PreferenceUtils.getShouldShowOperationAdvDialogFragment(mContext)) {
                        return true
                    }
                }
                1 -> {
                    return checkShowedByDate()
                }
                else -> {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 检查时间
     */
    private fun checkShowedByDate(): Boolean {
        val currentDate = TimeUtils.getStringDateShortByLong(System.currentTimeMillis())
        val isSameDay = currentDate == PreferenceUtils.getOperationAdvShowedDate(mContext)
        PreferenceUtils.setShouldShowOperationAdvDialogFragment(mContext, !isSameDay)
        return isSameDay
    }

    /**
     * 设置弹出窗
     */
    private fun setupAlertDialog(advBean: OperationAdvBean) {
        checkMode(advBean.id, advBean.showWay, advBean.sequence)
    }

    /**
     * 显示新人优惠券弹窗
     */
    private fun showNewVoucherAlertDialogFragment() {
        if(PreferenceUtils.getShouldShowNewVoucherAlert(mContext) &&
                !PreferenceUtils.isLogined(mContext)) {
            val fragment = NewVoucherDialogFragment()
            fragment.show(mContext.fragmentManager, "TAG_NEW_VOUCHER")
        }
    }

    /**
     * Needs both a cached mOpenImageBean and a set show flag. Before showing, it stores the advert
     * ID under the current login state, clears the flag and stamps today's date; checkIsShowed and
     * checkShowedByDate compare against these on the next launch. The same id parameter map is
     * used for the expose, close and click events.
     */
    private fun showOperationAdvDialogFragment(advId: Int) {
        if(mOpenImageBean != null && PreferenceUtils.getShouldShowOperationAdvDialogFragment(mContext)) {
            if(PreferenceUtils.isLogined(mContext)) {
                PreferenceUtils.setOperationAdvShowedIDLoggedIn(mContext, advId.toString())
            } else {
                PreferenceUtils.setOperationAdvShowedIDNotLoggedIn(mContext, advId.toString())
            }
            PreferenceUtils.setShouldShowOperationAdvDialogFragment(mContext, false)
            PreferenceUtils.setOperationAdvShowedDate(mContext, TimeUtils.getStringDateShortByLong(System.currentTimeMillis()))
            val param = TreeMap<String, String>()
            param.put("id", advId.toString())
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_index_pop_expose), param)

            val fragment = OperationAdvertisementDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("KEY_EXTRA_IMAGE_DATA", mOpenImageBean!!.image)
            fragment.arguments = bundle
            fragment.operationAdvertisementClickListener = (object : OperationAdvertisementDialogFragment.OperationAdvertisementClickListener {
                override fun onCloseOperationAdvertisement() {
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_index_pop_close), param)
                    fragment.dismiss()
                }

                override fun onClickOperationAdvertisement() {
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_index_pop_click), param)
                    val links = mOpenImageBean!!.links
                    val app = links?.app
                    app?.let{
                        // The dialog is dismissed only when a link can be built from the app type
                        // and value; otherwise the tap is tracked and the dialog stays open.
                        val link = BeastDeepLinkBuilder.buildByTypeAndCondition(it.type ?: "", it.value)
                        if(link != null) {
                            BeastDeepLinkHelper.directToActivity(fragment.activity, link)
                            fragment.dismiss()
                        }
                    }
                }
            })
            fragment.show(fragmentManager, "TAG_OPERATION_ADV")
        }
    }

    /**
     * Step one of the pop-up chain. For a logged-in user, a non-empty list of VIP notices shows
     * the level-up dialog and ends the chain there. A null response, an empty list or an error
     * moves on to requestOperationAdvData, which a logged-out user reaches directly.
     */
    private fun requestPopUpWindow() {
        if(PreferenceUtils.isLogined(mContext)) {
            NetApi.getVIPLevelUpdatedData()
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map{ t -> t.data }
                .subscribe(Consumer {
                    val notices = it?.notices
                    if (it != null && notices != null && notices.isNotEmpty()) {
                        val dialog = VIPLevelUpNoticeDialog(this@MainTabHostFragmentActivity, it)
                        val window = dialog.getWindow()!!
                        val wl = window.getAttributes()
                        window.setGravity(Gravity.CENTER)
                        dialog.show()
                        dialog.operationAdvertisementClickListener = (object : VIPLevelUpNoticeDialog.OperationAdvertisementClickListener {
                            override fun onClickMore() {
                                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_privilege))
                                BeastDeepLinkHelper.directToActivity(this@MainTabHostFragmentActivity, "beastapp://benefit")
                                dialog.dismiss()
                            }
                        })
                        // The layout parameters are refreshed from the window after show() and
                        // then set to wrap content, so the dialog keeps its content size.
                        wl.copyFrom(window.getAttributes())
                        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        window.setAttributes(wl)
                    } else {
                        requestOperationAdvData()
                    }
                }, Consumer {
                    requestOperationAdvData()
                })
        } else {
            requestOperationAdvData()
        }
    }

    //判断是否同意过隐私条款
    fun requestOperationAdvData() {
        if (PreferenceUtils.getPrivacyRuleIsShowed(mContext).length <= 1) {
            val fragment = ConfirmPrivacyDialogFragment()
            fragment.operationAdvertisementClickListener = (object : ConfirmPrivacyDialogFragment.OperationAdvertisementClickListener {
                override fun onCloseOperationAdvertisement() {
                    finish()
                }

                override fun onClickConfirm() {

                    // Storing a marker longer than one character makes later launches take the
                    // advert-request branch.
                    PreferenceUtils.setPrivacyRuleIsShowed(mContext, "privacyDialogShowed")

                    immersionBar!!
                        .transparentStatusBar()
                        .fitsSystemWindows(false)
                        .init()

                    // The SDKs here are started only inside the confirm callback, so none of them
                    // start before the user accepts the privacy dialog.
                    SobotApi.initSobotSDK(mContext, Constant.SOBOT_APP_KEY, Constant.SOBOT_UID + PreferenceUtils.getMemberId(mContext))
                    TalkingDataSDK.init(mContext, Constant.TALKDATA_APP_ID, "CHN2049", "")
                    UMConfigure.init(mContext, Constant.UMENG_PUSH_APP_KEY, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, Constant.UMENG_PUSH_SECRET_KEY)

                    //异常捕获处理，日志写入外部存储
                    val log = Environment.getExternalStorageDirectory().path + File.separator + "Live" + File.separator + "log" + File.separator

                    CrashHandler.getInstance().init(mContext, log)

                    // 初始化神策数据分析相关内容
                    val url = if(PreferenceUtils.getBaseUrl(mContext).equals("api.store.example", ignoreCase = false))
                        "https://datasink.store.example/sa?project=production"
                    else
                        "https://datasink.store.example/sa?project=default"
                    val saConfigOptions = SAConfigOptions(url)
                    // The auto-track event types are combined with bitwise or into one flag set.
                    saConfigOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START or SensorsAnalyticsAutoTrackEventType.APP_END or SensorsAnalyticsAutoTrackEventType.APP_CLICK or SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN)
                    saConfigOptions.enableJavaScriptBridge(true)
                    SensorsDataAPI.startWithConfigOptions(mContext, saConfigOptions)
                    BeastTrackUtils.onEventImmediately(mContext)


                    val pushCountParams = TreeMap<String, String>()
                    pushCountParams.put("value", if(NotificationsUtils.isNotificationEnabled(mContext))
                        "ON" else
                        "OFF")

                    //未登录时会员等级为空
                    val vipNum = if(PreferenceUtils.isLogined(mContext)) PreferenceUtils.getAccountLevel(mContext) else ""

                    //Register super properties
                    try {
                        val sepcialProperty = JSONObject()
                        sepcialProperty.put("platform_type", "Android")
                        sepcialProperty.put("share_channel_track_id", "")
                        SensorsDataAPI.sharedInstance().registerSuperProperties(sepcialProperty)
                        Sensor.upPData(mapOf<String, Any>(
                            "is_login" to PreferenceUtils.isLogined(mContext),
                            "vip_level" to vipNum
                        ))

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    //有手机号时设置登录账号id
                    val phone = PreferenceUtils.getAccountMobilephone(mContext)
                    // The analytics login ID is the MD5 of the phone number and is set only when a
                    // number is stored.
                    if(phone!!.isNotEmpty()){
                        //设置登录id
                        SensorsDataAPI.sharedInstance().login(UIUtils.getMD5(phone))
                    }

                    //如果处于隐私已弹框状态
                    if(PreferenceUtils.getPrivacyRuleIsShowed(mContext).length > 1) {
                        BeastTrackUtils.onEventImmediately(mContext)
                        val pushCountParams = TreeMap<String, String>()
                        pushCountParams.put("value", if(NotificationsUtils.isNotificationEnabled(mContext))
                            "ON" else
                            "OFF")
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_push_enabled), pushCountParams)
                        BeastTrackUtils.onEventLaunch(mContext, UIUtils.getString(R.string.event_config_success))
                    }

                    fragment.dismiss()

                }
            })

            fragment.show(fragmentManager, "")
        } else {
            // The response's image info is cached before setupAlertDialog, because
            // showOperationAdvDialogFragment reads it.
            NetApi.getOperationAdvData()
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map{ t -> t.data }
                .subscribe(Consumer {
                    if(it != null) {
                        mOpenImageBean = it.openImageInfoObj
                        setupAlertDialog(it)
                    } else {
                        showNewVoucherAlertDialogFragment()
                    }
                }, Consumer {
                    showNewVoucherAlertDialogFragment()
                })
        }
    }

    /**
     * Sends the tab click with its index, then opens page timing for that tab. Tab 3 sends only
     * the navigation and page-type events, with no page start or timer resume. The visit clock is
     * reset at the end for trackUnselected.
     */
    private fun trackerSelected(index: Int) {
        val param = HashMap<String, String>()
        param["index"] = index.toString()
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_tabbar_click), param)
        when(index) {
            0 -> {
                BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_index))
                BeastTrackUtils.onTimerResume(mContext)
                Sensor.t("NavigationBar", mapOf("button_name" to "首页"))
                Sensor.upPData(mapOf<String, Any>(
                    "current_page_type" to "首页",
                    "current_page_name" to "",
                    "current_page_id" to ""
                ))
            }
            1 -> {
                BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_category))
                BeastTrackUtils.onTimerResume(mContext)
                Sensor.t("NavigationBar", mapOf("button_name" to "选购"))
                Sensor.upPData(mapOf<String, Any>(
                    "current_page_type" to "选购",
                    "current_page_name" to "",
                    "current_page_id" to ""
                ))
            }
            2 -> {
                BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_discover))
                BeastTrackUtils.onTimerResume(mContext)
                Sensor.t("NavigationBar", mapOf("button_name" to "发现"))
                Sensor.upPData(mapOf<String, Any>(
                    "current_page_type" to "发现",
                    "current_page_name" to "",
                    "current_page_id" to ""
                ))
            }
            3 -> {
                //开始
                Sensor.t("NavigationBar", mapOf("button_name" to "门店"))
                Sensor.upPData(mapOf<String, Any>(
                    "current_page_type" to "门店",
                    "current_page_name" to "",
                    "current_page_id" to ""
                ))
            }
            4 -> {
                BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_my))
                BeastTrackUtils.onTimerResume(mContext)
                Sensor.t("NavigationBar", mapOf("button_name" to "我的"))
                Sensor.upPData(mapOf<String, Any>(
                    "current_page_type" to "我的",
                    "current_page_name" to "",
                    "current_page_id" to ""
                ))
            }
        }
        pageStartTime = TimeUtils.getTimeMillis()
    }

    /**
     * Closes the visit for the tab being left. view_time is derived from pageStartTime, and tab 3
     * reports only the duration, matching trackerSelected, which sends no page start or timer for
     * it.
     */
    private fun trackUnselected(index: Int) {

        when(index) {
            0 -> {
                BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_index))
                Sensor.t("ViewScreenTime",mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
                BeastTrackUtils.onTimerPause(mContext)
            }
            1 -> {
                BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_category))
                Sensor.t("ViewScreenTime",mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
                BeastTrackUtils.onTimerPause(mContext)
            }
            2 -> {
                BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_discover))
                Sensor.t("ViewScreenTime",mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
                BeastTrackUtils.onTimerPause(mContext)
            }
            3 -> {
                //结束
                Sensor.t("ViewScreenTime",mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
            }
            4 -> {
                BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_my))
                Sensor.t("ViewScreenTime",mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
                BeastTrackUtils.onTimerPause(mContext)
            }
        }
    }

}
