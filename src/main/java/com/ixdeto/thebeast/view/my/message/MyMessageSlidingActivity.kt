/*
 * Shows the message center as three message-list fragments in a tabbed ViewPager, with a broadcast
 * receiver that tells all three to refresh. initView loads the tab titles from resources and
 * registers the receiver. initData then reads the message action and id from either a deep-link
 * URI or plain intent extras, and builds the tabs and pages; it indexes titles 0 to 2, so it needs
 * them loaded first. onResume and onPause bracket page-view tracking through pageStartTime, and
 * onDestroy unregisters the receiver.
 */
package com.ixdeto.thebeast.view.my.message

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color

import androidx.viewpager.widget.ViewPager

import com.airbnb.deeplinkdispatch.DeepLink
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil
import com.ixdeto.thebeast.utils.sobot.SobotHelper
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.my.message.fragment.MessageAllFragment
import com.ixdeto.thebeast.view.my.message.fragment.MessageMemberFragment
import com.ixdeto.thebeast.view.my.message.fragment.MessageOrderFragment

import kotlinx.android.synthetic.main.activity_my_message.*

@DeepLink("beastapp://message")
class MyMessageSlidingActivity : BaseSlidingActivity() {
    // Set in onResume and read in onPause to report how long the screen stayed visible.
    private var pageStartTime: Long = 0
    // The fragments are created once with the activity, so the receiver and the pager adapter
    // refer to the same instances.
    private val messageAllFragment = MessageAllFragment()
    private val messageOrderFragment = MessageOrderFragment()
    private val messageMemberFragment = MessageMemberFragment()
    private val mTitles = arrayListOf<String>()
    // Reused for every tab-selection event and cleared first, so each event carries only the
    // current index.
    private val trackMap = hashMapOf<String, String>()
    // Starts as an empty string and is overwritten in initData; getStringExtra returns null when
    // the extra is absent, hence the nullable type.
    var message_action: String? = ""
    var message_id: String? = ""

    override fun initView() {
        mContext = this
        mTitles.clear()
        // The array needs at least three entries, because initData reads indexes 0, 1 and 2 for
        // both the tabs and the pages.
        mTitles.addAll(resources.getStringArray(R.array.message_list_tab).toList())
        registerBroadcastReceiver()
        Sensor.upPData(mapOf("current_page_type" to "消息中心", "current_page_name" to "", "current_page_id" to ""))
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only REFRESH_MESSAGE_LIST reaches the fragments; any other action, or a null intent,
            // is ignored.
            when (intent?.action) {
                //刷新消息列表
                Constant.BEAST_BROADCAST.REFRESH_MESSAGE_LIST -> {
                    messageAllFragment.refreshMessageList()
                    messageOrderFragment.refreshMessageList()
                    messageMemberFragment.refreshMessageList()

                }
                else -> {
                }
            }
        }
    }

    /**
     * 注册广播
     */
    private fun registerBroadcastReceiver() {
        // Registration failures are printed and swallowed so that view setup still continues.
        try {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Constant.BEAST_BROADCAST.REFRESH_MESSAGE_LIST)
            registerReceiver(broadcastReceiver, intentFilter)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_my_message
    }

    override fun initHeaderView() {
        header_view.setLeftDrawable(R.mipmap.ic_back)

        header_view.img_left_image.setOnClickListener {
            finish()
        }

        header_view.rightView.setOnClickListener {
            SobotHelper.startService(this@MyMessageSlidingActivity, "")
            BeastTrackUtils.onEvent(header_view.mContext,
                    UIUtils.getString(R.string.event_order_detail_customerService_message))
            Sensor.t("ContactService")
        }
    }

    override fun initData() {
        intent?.let {
            // On a deep-link launch, a logged-out user gets the link saved in
            // FileUtils.deeplink_after_login, the activity closed and a login dialog shown; the
            // early return skips building the tabs.
            if (it.getBooleanExtra("is_deep_link_flag", false)) {
                if (!PreferenceUtils.isLogined(mContext)) {
                    FileUtils.deeplink_after_login = "beastapp://message"
                    finish()
                    UIUtils.alertDialogLogin(this, false)
                    Sensor.t("RegisterButtonClick",
                            mapOf("button_name" to "消息中心"))
                    return
                } else {
                    val uriString = it.getStringExtra("deep_link_uri")
                    // Only a URI with a query part is parsed; a URI without "?" leaves both fields
                    // as empty strings.
                    if (!uriString.isNullOrEmpty() && uriString.contains("?")) {
                        message_id = UriUtil.getDeepLinkBean(uriString).messageId
                        message_action = UriUtil.getDeepLinkBean(uriString).action
                    }

                }

            } else {
                // On a normal launch, both values come straight from the intent extras and are
                // null if the sender omitted them.
                message_action = it.getStringExtra(Constant.MESSAGE.MESSAGE_ACTION)
                message_id = it.getStringExtra(Constant.MESSAGE.MESSAGE_ID)
            }

        }

        sliding_tabs.apply {
            addTab(this.newTab().setText(mTitles[0]))
            addTab(this.newTab().setText(mTitles[1]))
            addTab(this.newTab().setText(mTitles[2]))
            // Unselected tabs use the primary text color, while the selected tab and its indicator
            // use #DD4F14.
            setTabTextColors(UIUtils.getColor(R.color.textColorPrimary), Color.parseColor("#DD4F14"))
            setSelectedTabIndicatorColor(Color.parseColor("#DD4F14"))
        }

        viewpager_message.apply {
            val adapter = MyFragmentAdapter(supportFragmentManager)
            adapter.addFragment(messageAllFragment, mTitles[0])
            adapter.addFragment(messageOrderFragment, mTitles[1])
            adapter.addFragment(messageMemberFragment, mTitles[2])
            this.adapter = adapter
            // With three pages, a limit of 2 keeps the other two pages retained whichever page is
            // shown.
            offscreenPageLimit = 2
            viewpager_message.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    trackMap.clear()
                    // The position is sent as text, for example "2" for the third (member) tab.
                    trackMap["index"] = position.toString()
                    BeastTrackUtils.onEvent(mContext,
                            UIUtils.getString(R.string.event_message_tab), trackMap)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            // Linking the tabs to the pager keeps tab selection and page swipes in sync.
            sliding_tabs.setupWithViewPager(viewpager_message)
        }
    }


    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_message))
        BeastTrackUtils.onTimerResume(mContext)
        // This timestamp is what getVisitTimeDuration measures from in onPause.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_message))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))

        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun refreshCartSize() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView, so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver)
    }
}
