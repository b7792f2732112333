/*
 * Shows one social topic: reads the topic id from the launching intent, loads the header data over
 * the network and fills the top area, then places two list fragments (latest and hottest) in a
 * ViewPager tied to tabs under a collapsing AppBarLayout. The app bar's scroll offset drives the
 * header bar's opacity, title and icon style, and onResume reapplies that opacity from the same
 * stored offsets. The share button opens a dialog with two paths: saving a poster goes through
 * TopicShareDialog, which calls back savePost and so requestImage, while WeChat sharing downloads
 * the cover and sends a mini-program card. shareTitle and shareImage must be set by updateTopArea
 * before either share path reads them.
 */
package com.ixdeto.thebeast.view.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.gyf.barlibrary.ImmersionBar
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.dialog.SocialTopicDetailShareDialogFragment
import com.ixdeto.thebeast.coustomview.dialog.TopicShareDialog
import com.ixdeto.thebeast.model.ShareBean
import com.ixdeto.thebeast.model.SocialTopicDetailTopAreaBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ShareUtil
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.order.orderlist.activity.OrderListSlidingActivity

import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_social_topic_detail.*

import kotlin.math.abs

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class SocialTopicDetailActivity : BaseSlidingActivity(), TopicShareDialog.TopicSharecallBack {
    /**
     * Created only when a non-empty topic id arrives, so these stay null otherwise and every later
     * use is null-safe except onActivityResult's forwarding branch.
     */
    private var mSocialTopicLatestFragment: SocialTopicDetailLatestFragment? = null
    private var mSocialTopicHotFragment: SocialTopicDetailHotFragment? = null
    /**
     * Set to the status bar height in initView, then used twice in the offset formula and in the
     * collapsed minimum height.
     */
    private var headerViewHeight: Int = 0    //头部区域的高度
    //scrollView向上滑动高度
    private var needScrollHeight = 0
    /**
     * Written by the app bar offset listener; it is 0 until the first offset callback.
     */
    var offsetToShowHeaderView: Int = 0  //底部Fragment向上滑动出现HeaderView的高度
    private var topImageHeight: Int = 0
    /**
     * Absolute value of the app bar's vertical offset, so 0 means fully expanded and larger values
     * mean scrolled further up.
     */
    var trueOffset = 0
    var topicId: String? = ""
    var topicName: String = ""
    private var shareTitle: String = ""
    private var shareImage: String = ""
    /**
     * Stamped in onResume and turned into a visit duration in onPause.
     */
    private var pageStartTime: Long = 0
    var topicShareDialog: TopicShareDialog? = null
    /**
     * The same Bundle instance is handed to both fragments as their arguments, so both read the
     * same topicId.
     */
    val bundle = Bundle()

    override fun initLayout(): Int {
        return R.layout.activity_social_topic_detail
    }

    override fun initView() {
        // Assumes mContext is an Activity; the cast throws otherwise.
        headerViewHeight = ImmersionBar.getStatusBarHeight(mContext as Activity)
        // Keeps the collapsing area from shrinking below the status bar plus 83dp.
        layoutCollapsed.minimumHeight = headerViewHeight + UIUtils.dp2px(83f)
    }

    override fun initHeaderView() {
        header_view_custom.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(this))
        ImmersionBar.with(this).transparentStatusBar().init()
        // Starts fully transparent; the offset listener raises alpha as the user scrolls.
        header_view_custom.relativeLayout_header.background.alpha = 0
        header_view_custom.setMiddleText("")

        header_view_custom.setOnClickListener {
            // Scrolls the inner lists to the top first, then the delayed call expands the app bar,
            // so tapping the header returns the whole page to its top.
            findViewById<NestedScrollView>(R.id.scrollViewProductIntroduction)?.scrollTo(0, 0)
            findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductCommentList)?.refreshableView?.scrollToPosition(0)
            // The 200 ms delay lets the inner scrolls settle before the expand animation runs.
            Handler().postDelayed({
                appBarLayoutProductHeader.setExpanded(true, true)
            }, 200)

        }
        header_view_custom.img_left_image.setOnClickListener {
            finish()
        }
        header_view_custom.layout_shopping_car.visibility = View.VISIBLE
    }

    override fun refreshCartSize() {
        header_view_custom.setCartSize()
    }

    override fun initData() {
        // A missing extra gives null, which skips the whole setup block below.
        topicId = intent.getStringExtra("topicId")
        Sensor.upPData(mapOf("current_page_type" to "话题详情页", "current_page_name" to "", "current_page_id" to "${topicId}"))
        // With no topic id, no request, fragments, tabs or offset listener are set up; only the
        // pull-to-refresh listener is registered, and its null-safe calls then do nothing.
        if (!topicId.isNullOrEmpty()) {
            getSocialTopicDetailData(topicId!!)
            mSocialTopicLatestFragment = SocialTopicDetailLatestFragment()
            mSocialTopicHotFragment = SocialTopicDetailHotFragment()
            bundle.putString("topicId", topicId)
            mSocialTopicLatestFragment?.arguments = bundle
            mSocialTopicHotFragment?.arguments = bundle
            val fragmentAdapter = MyFragmentAdapter(supportFragmentManager)
            // Adapter order must match the tab order and the position checks in onPageSelected:
            // index 0 is latest, index 1 is hottest.
            fragmentAdapter.addFragment(mSocialTopicLatestFragment!!, "最新")
            fragmentAdapter.addFragment(mSocialTopicHotFragment!!, "最热")
            viewpagerProductDetail.adapter = fragmentAdapter
            tabsProductDetail.addTab(tabsProductDetail.newTab().setText("最新"))
            tabsProductDetail.addTab(tabsProductDetail.newTab().setText("最热"))
            val mSelectDotColor = Color.parseColor("#DD4F14")
            tabsProductDetail.setTabTextColors(UIUtils.getColor(R.color.textColorPrimary), mSelectDotColor)
            tabsProductDetail.setBackgroundColor(Color.parseColor("#ffffff"))
            // The indicator gets the same colour as the tab background, so only the text colour
            // marks the selected tab.
            tabsProductDetail.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"))
            // A limit of 2 keeps both pages alive, so switching tabs does not recreate either
            // fragment.
            viewpagerProductDetail.offscreenPageLimit = 2
            viewpagerProductDetail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {
                }

                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                }

                // Sends one tracking event per page selection, with index "1" for the first page
                // and "2" for the second; other positions send nothing.
                override fun onPageSelected(position: Int) {
                    val properties = HashMap<String, String>()
                    properties["id"] = topicId.toString()
                    if (position == 0) {
                        properties["title"] = "最新页点击"
                        properties["index"] = "1"
                        BeastTrackUtils.onEvent(mContext, "topic-detail-latest-click", properties)
                    } else if (position == 1) {
                        properties["title"] = "最热页点击"
                        properties["index"] = "2"
                        BeastTrackUtils.onEvent(mContext, "topic-detail-hottest-clcik", properties)
                    }
                }
            })
            // setupWithViewPager rebuilds the tabs from the adapter's page titles, replacing the
            // two tabs added manually above.
            tabsProductDetail.setupWithViewPager(viewpagerProductDetail)
            //监听AppBarLayout滑动事件
            appBarLayoutProductHeader.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                trueOffset = abs(verticalOffset)
                // Read on every callback so the threshold follows the app bar's current height.
                topImageHeight = appBarLayoutProductHeader.height
                //底部Fragment向上滑动出现HeaderView的高度
                offsetToShowHeaderView = topImageHeight - headerViewHeight - headerViewHeight - UIUtils.dp2px(90f) + 25
                // Below the threshold the header fades in with a white style and no title; at or
                // past it the title shows, alpha is 255 and icons switch to the black style.
                if (trueOffset < offsetToShowHeaderView) {
                    ImmersionBar.with(this).transparentStatusBar().init()
                    header_view_custom.setMiddleText("")
                    // Integer division runs before the 0.6 factor: offset 100 with threshold 805
                    // gives 25500 / 805 = 31, times 0.6 is 18.6, stored as 18, so alpha stays
                    // below about 153 until the switch to 255.
                    header_view_custom.relativeLayout_header.background.alpha = (trueOffset * 255 / offsetToShowHeaderView * 0.6).toInt()
                    header_view_custom.setWhiteArrowandCard()
                } else {
                    ImmersionBar.with(this).transparentStatusBar().init()
                    header_view_custom.setMiddleText("话题详情")
                    header_view_custom.relativeLayout_header.background.alpha = 255
                    header_view_custom.setBlackArrowandCard()
                }

            })
        }
        //下拉刷新
        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Schedules the refresh indicator to close after 2000 ms, independent of when the
                // fragments finish loading.
                refreshlayout.finishRefresh(2000)
                // Both fragments get the same layout, so one pull reloads both lists.
                mSocialTopicLatestFragment?.refresh(refreshlayout)
                mSocialTopicHotFragment?.refresh(refreshlayout)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Restores the opacity the offset listener last set; before any offset callback both
        // fields are 0, the comparison is false and the header is made fully opaque.
        if (trueOffset < offsetToShowHeaderView) {
            header_view_custom.relativeLayout_header.background.alpha = (trueOffset * 255 / offsetToShowHeaderView * 0.6).toInt()
        } else {
            header_view_custom.relativeLayout_header.background.alpha = 255
        }
        BeastTrackUtils.onPageStart("topic-detail/$topicId")
        // The matching onPause call measures the visit from this timestamp.
        pageStartTime = TimeUtils.getTimeMillis()
        Sensor.upPData(mapOf("current_page_type" to MainApplication.current_page_type, "current_page_name" to MainApplication.current_page_name, "current_page_id" to MainApplication.current_page_id))
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd("topic-detail/$topicId")
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
    }

    //网络请求方法
    private fun getSocialTopicDetailData(topicId: String) {
        // bindToLifecycle ties the subscription to this activity, so the result is dropped once
        // the activity is destroyed.
        NetApi.getSocialTopicDetail(topicId)
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<SocialTopicDetailTopAreaBean>(mContext) {
                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                        // Only this exact server message closes the screen; any other error just
                        // shows the toast.
                        if (msg == "话题已下线") {
                            mContext.finish()
                        }
                    }

                    override fun onHandleAuthentication() {

                    }

                    override fun onHandleSuccess(value: BaseEntity<SocialTopicDetailTopAreaBean>) {
                        // A success with null data throws here.
                        updateTopArea(value.data!!)
                    }
                })
    }

    fun updateTopArea(value: SocialTopicDetailTopAreaBean) {
        // Assumes mContext is a FragmentActivity for Glide's lifecycle binding.
        Glide.with(mContext as FragmentActivity).load(value.mainPic).into(topImage)
        tv_title.text = "# " + value.title
        topicName = value.title ?: ""
        // Page tracking is reported again here now that the title is known; initData reported it
        // with an empty name.
        Sensor.upPData(mapOf("current_page_type" to "话题详情页", "current_page_name" to (value.title ?: ""), "current_page_id" to "${topicId}"))
        tv_content.text = value.content
        shareTitle = "# " + value.title
        // A null mainPic throws here, before the click listeners below are attached.
        shareImage = value.mainPic!!
        tv_checkmore.setOnClickListener {
            // Expanding removes the two-line limit and wrap-content height; the delayed read gives
            // layout time to measure the taller text.
            tv_content.maxLines = 29
            val initHeight = tv_content.height
            tv_content.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            UIUtils.getMainHandler().postDelayed({
                val contentHeight = tv_content.height
                // Height gained by expanding plus 25dp and 468px, computed 100 ms after expansion.
                needScrollHeight = UIUtils.dp2px(25f) + 468 + contentHeight - initHeight
            }, 100)
        }
        // The "more" link shows only when the text fills exactly two lines and the second line is
        // cut off; it depends on tv_content already having a layout at this point.
        if (tv_content.lineCount == 2) {
            if (tv_content.layout.getEllipsisCount(1) > 0) {
                tv_checkmore.visibility = View.VISIBLE
            } else {
                tv_checkmore.visibility = View.GONE
            }
        } else {
            tv_checkmore.visibility = View.GONE
        }
        tv_topic_quantity.text = "${value.postCount}条内容"
        // topicType 1 hides the join button; null or any other value shows it.
        if (value.topicType == null || value.topicType != 1) {
            btn_join.visibility = View.VISIBLE
            btn_join.text = "立即参与"
        } else {
            btn_join.visibility = View.GONE
        }
        btn_join.setOnClickListener {
            // Logged-out users are sent to login; the tracking event below fires either way.
            if (!PreferenceUtils.isLogined(mContext)) {
                var intent = Intent(mContext, LoginWithRegisterActivity::class.java)
                mContext.startActivity(intent)
                mContext.overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)
            } else {
                if (value.topicType == null || value.topicType != 1) {
                    var intent = Intent(mContext, PostTopicActivity::class.java)
                    intent.putExtra("topicId", topicId)
                    // Started for result with request code 101; onActivityResult handles what
                    // comes back.
                    mContext.startActivityForResult(intent, 101)
                } else {
                    var intent = Intent(mContext, OrderListSlidingActivity::class.java)
                    startActivity(intent)
                }
            }
            val properties = HashMap<String, String>()
            properties["title"] = "立即参与"
            properties["id"] = topicId.toString()
            properties["index"] = "4"
            BeastTrackUtils.onEvent(mContext, "post-detail-recommend-click", properties)
        }
        // Each click creates a new share sheet fragment with its own listener bound to this
        // topic's data.
        btn_show_topic.setOnClickListener {
            var mDialogFragment = SocialTopicDetailShareDialogFragment()
            mDialogFragment.shareItemListener = (object : SocialTopicDetailShareDialogFragment.ShareItemListener {
                override fun onSavePost() {
                    // A null share object throws here.
                    showDialog(value.share!!, value.id.toString())

                    val properties = HashMap<String, String>()
                    properties["title"] = "分享话题弹窗点击"
                    properties["id"] = value.id.toString()
                    properties["index"] = "SavePost"
                    BeastTrackUtils.onEvent(mContext, "topic-share-dialog-click", properties)

                }

                override fun onShareWeChat() {
                    // Passes the share image URL; every share field is force-unwrapped, so any
                    // null one throws.
                    getImageAndWechatShare(mContext, value.share!!.image!!, value)

                    val properties = HashMap<String, String>()
                    properties["title"] = "分享话题弹窗点击"
                    properties["id"] = value.id.toString()
                    properties["channel"] = "WeChat"
                    BeastTrackUtils.onEvent(mContext, "topic-share-dialog-click", properties)

                }
            })
            Sensor.t("ShareClick", mapOf("share_type" to "话题详情页 - 分享话题", "commodity_spu_id" to "", "commodity_name" to "", "original_price" to "", "discount_price" to ""))
            mDialogFragment.show(supportFragmentManager, "thivar path: String? = nulls is tag")
        }
        // Logged each time the top area is filled, not inside a click listener.
        val properties = HashMap<String, String>()
        properties["title"] = "分享话题点击"
        properties["id"] = value.id.toString()
        properties["index"] = "0"
        BeastTrackUtils.onEvent(mContext, "topic-share-click", properties)

        // value.id falls back to an empty string when null.
        Sensor.upPData(mapOf("current_page_type" to "话题详情页", "current_page_name" to (value.title ?: ""), "current_page_id" to (value.id ?: "")))
    }

    /**
     * Passes this activity as the callback, so the dialog's save action ends in savePost below.
     */
    private fun showDialog(share: ShareBean, id: String) {
        topicShareDialog = TopicShareDialog(mContext, this, share, id, shareImage, shareTitle)
        topicShareDialog!!.show(supportFragmentManager, "")
    }

    /**
     * Callback from TopicShareDialog; starts the poster download for the given topic id.
     */
    override fun savePost(id: String) {
        requestImage(id)
    }

    /**
     * Sends a mini-program card only when WeChat is installed; otherwise a toast explains that
     * sharing can't proceed.
     */
    fun getImageAndWechatShare(mContext: Context, url: String, value: SocialTopicDetailTopAreaBean) {
        val iwxapi = WXAPIFactory.createWXAPI(mContext, Constant.WX_APP_ID)
        if (iwxapi != null && iwxapi.isWXAppInstalled) {
            JSProgressDialogUtils.show(mContext as Activity)
            var baseUrl = RetrofitFactory.BASE_URL
            // A separate Retrofit instance with a plain OkHttpClient, used only to download the
            // raw image bytes.
            var retrofit = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(StringConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(OkHttpClient.Builder().build()).build()
            // The request runs on the single scheduler; decoding and the share call run on the io
            // scheduler after observeOn.
            retrofit.create(RetrofitService::class.java).download(url).subscribeOn(Schedulers.single()).map { it.byteStream() }.observeOn(Schedulers.io()).subscribe({
                // use closes the stream after decoding.
                var bitmap = it.use { stream -> BitmapFactory.decodeStream(stream) }
                ShareUtil.weixinShareByMiniProgram(mContext, value.share!!.link!!, value.share!!.path!!, value.share!!.title!!, value.share!!.content!!, bitmap)
                JSProgressDialogUtils.dismiss()
            }, {
                // Any download or decode failure closes the progress dialog and shows a failure
                // toast.
                JSProgressDialogUtils.dismiss()
                ToastUtils.show("分享失败")
            })
        } else {
            ToastUtils.show("APP没有找到去微信小程序的路！")
        }
    }

    /**
     * Fetches the poster image address for the topic, downloads it and saves it to the device
     * gallery.
     */
    private fun requestImage(id: String) {
        NetApi.getTopicShareImage(id).compose(this.bindToLifecycle<BaseEntity<String>>()).compose(RxSchedulers.composeNoLoading<BaseEntity<String>>())
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }

                    override fun onHandleAuthentication() {
                        // An authentication failure shows the login prompt instead of a toast.
                        UIUtils.alertDialogLogin(mContext as Activity, false)
                    }

                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        // Switched to the UI thread because the progress dialog is shown from
                        // here.
                        mContext.runOnUiThread {
                            if (value.data != null) {
                                var baseUrl = ""
                                // The debug preference chooses which image host is used as the
                                // base URL.
                                if (PreferenceUtils.getDebugFlag(mContext) == "true") {
                                    baseUrl = "https://imgtest.store.example/"
                                } else {
                                    baseUrl = "https://img.store.example/"
                                }
                                JSProgressDialogUtils.show(mContext as Activity)
                                var retrofit = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(StringConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(OkHttpClient.Builder().build()).build()
                                // substringAfter strips the chosen host so only the relative path
                                // is requested; if the address does not contain that host, Kotlin
                                // returns the whole string unchanged.
                                retrofit.create(RetrofitService::class.java).download(value.data.toString().substringAfter(baseUrl)).subscribeOn(Schedulers.single()).map { it.byteStream() }.observeOn(Schedulers.io()).subscribe({
                                    var bitmap = it.use { stream -> BitmapFactory.decodeStream(stream) }

                                    // insertImage returns null when saving fails, which suppresses
                                    // the success toast below.
                                    val savedUri = MediaStore.Images.Media.insertImage(mContext.contentResolver, bitmap, shareTitle, "")
                                    // The toast and dialog dismissal are posted to the UI thread
                                    // after decoding and saving on the io scheduler.
                                    mContext.runOnUiThread {
                                        topicShareDialog?.dismiss()
                                        JSProgressDialogUtils.dismiss()
                                        if (savedUri != null) {
                                            Toast.makeText(mContext, "海报已保存，快去发朋友圈吧！", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }, {
                                    // A failed download or save only closes the progress dialog,
                                    // with no toast.
                                    JSProgressDialogUtils.dismiss()
                                })

                            }
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 101 reopens this screen for the same topic and closes the current one,
        // so the page reloads from scratch.
        if (resultCode == 101) {
            var intent = Intent(mContext, SocialTopicDetailActivity::class.java)
            intent.putExtra("topicId", "$topicId")
            mContext.startActivity(intent)
            finish()
        } else if (resultCode == Activity.RESULT_OK && requestCode == Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST){
            // Both fragments must exist here; if no topic id was given they are null and this
            // throws.
            mSocialTopicLatestFragment!!.onActivityResult(requestCode, resultCode, data)
            mSocialTopicHotFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

}
