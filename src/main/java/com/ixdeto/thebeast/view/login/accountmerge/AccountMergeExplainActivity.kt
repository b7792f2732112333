/*
 * Shows an account-merge explanation screen whose content comes entirely from its layout, with a
 * back image that logs a back event and closes the screen. The lifecycle hooks drive analytics.
 * onResume sets up the immersive status and navigation bars, starts page and timer tracking, and
 * records the start time. onPause tears the bar down, ends page tracking, reports the elapsed view
 * time and pauses the timer, so each pause pairs with the resume before it.
 */
package com.ixdeto.thebeast.view.login.accountmerge

import android.widget.ImageView

import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

class AccountMergeExplainActivity : BaseSlidingActivity() {

    /**
     * Set in onResume and read in onPause to compute the view duration; it stays zero until the
     * first resume.
     */
    private var pageStartTime = 0L

    override fun initLayout(): Int {
        return R.layout.activity_account_merge_explain
    }

    override fun initData() {
    }

    override fun initHeaderView() {
    }

    override  fun initView() {
        findViewById<ImageView>(R.id.img_merge_explain_back).setOnClickListener {
            BeastTrackUtils.onEvent(this,this.getString(R.string.event_page_back))
            finish()
        }

        // Reports the page type once, when the view is built, with an empty page name and id.
        Sensor.upPData(mapOf("current_page_type" to "合并账号说明","current_page_name" to "","current_page_id" to ""))
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).statusBarColor(R.color.login_register_bg_color).navigationBarColor(R.color.status_bar_bg_color).fullScreen(true)
                .statusBarDarkFont(true)
                .init()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_account_merge_direction))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        ImmersionBar.with(this).destroy()

        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_account_merge_direction))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun refreshCartSize() {
    }

}
