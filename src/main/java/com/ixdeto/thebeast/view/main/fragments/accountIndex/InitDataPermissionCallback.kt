/*
 * Answers the call-phone permission request from MyIndexPresenter. On grant it has the presenter
 * call the service number taken from the fragment's resources, and on deny it shows a toast.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.presenter.main.MyIndexPresenter
import com.ixdeto.thebeast.utils.ToastUtils

/**
 * 获取拨打电话权限回调
 */
class InitDataPermissionCallback : MyIndexPresenter.CallPhonePermissionCallBack {

    private val presenter: MyIndexPresenter
    private val fragment: AccountHomePageFragment

    constructor(mainPresenter: MyIndexPresenter, fragment: AccountHomePageFragment) {
        this.presenter = mainPresenter
        this.fragment = fragment
    }

    /**
     * 获得拨打电话权限回调
     */
    override fun onGrant() {
        // fragment.getString needs the fragment attached when the grant arrives.
        presenter.callBeast(fragment.getString(R.string.service_phone))
    }

    /**
     * 拒绝拨打电话权限回调
     */
    override fun onDeny() {
        ToastUtils.show("很抱歉，未能获取拨打电话的权限。")
    }
}
