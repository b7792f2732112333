/*
 * Handles the two choices in the service-type dialog for the account page host fragment. Online
 * service starts the Sobot session for logged-in users, passing the member avatar or an empty
 * string, and otherwise shows the login dialog. The ContactService event is sent either way. Phone
 * service asks the host's presenter to build the call dialog with the service number.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex

import android.app.Activity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.sobot.SobotHelper
import com.ixdeto.thebeast.view.my.views.SelectServiceTypeDialogFragment

/**
 * 联系客服点击事件回调
 */
class ServiceTypeDialogClickListener : SelectServiceTypeDialogFragment.ServiceTypeClickListener {

    /**
     * 对话框
     */
    private val dialog: SelectServiceTypeDialogFragment
    /**
     * 宿主fragment
     */
    private val host: AccountHomePageFragment

    constructor(dialog: SelectServiceTypeDialogFragment, host: AccountHomePageFragment) {
        this.dialog = dialog
        this.host = host
    }

    /**
     * 联系在线客服点击
     */
    override fun onServiceOnlineClick() {
        //接入在线客服
        if (PreferenceUtils.isLogined(host.mContext)) {
            // dialog.activity!! throws if the dialog is no longer attached to an activity.
            SobotHelper.startService(dialog.activity!!, host.mMemberInfo.profile?.avatarUrl ?: "")
        } else {
            UIUtils.alertDialogLogin(host.mContext as Activity, false)
        }
        Sensor.t("ContactService")
    }

    /**
     * 联系电话客服点击
     */
    override fun onServiceCallPhone() {
        host.mPresenter!!.createCallPhoneDialog(
            dialog.getString(R.string.service_phone)
        )
    }
}
