/*
 * Handles a tap on the header's settings button. It logs a tracking event with the header view's
 * context, then starts AppSettingSlidingActivity from the host fragment, and finally reports the
 * click to the Sensors Data auto-track helper.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex

import android.content.Intent
import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.appsetting.AppSettingSlidingActivity

/**
 * 跳转设置页面监听器
 */
internal class HeaderSettingsClickListener : View.OnClickListener {

    private val headerView: BeastHeaderView
    private val fragment: AccountHomePageFragment

    constructor(headerView: BeastHeaderView, fragment: AccountHomePageFragment) {
        this.headerView = headerView
        this.fragment = fragment
    }

    /**
     * 点击事件
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        //切换到我的设置
        BeastTrackUtils.onEvent(
            headerView.mContext,
            UIUtils.getString(R.string.event_settings)
        )
        // Fragment.startActivity needs the fragment attached to an activity; the header view's
        // context is only used to build the Intent.
        fragment.startActivity(
            Intent(
                headerView.mContext,
                AppSettingSlidingActivity::class.java
            )
        )
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
