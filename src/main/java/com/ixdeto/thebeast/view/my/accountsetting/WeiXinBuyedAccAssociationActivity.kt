/*
 * Shows a fixed layout whose only behaviour is the header's back control closing the screen. The
 * init hooks, refreshCartSize and onClick are all empty, and onClick is not set on any view here.
 */
package com.ixdeto.thebeast.view.my.accountsetting

import android.view.View

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView

/**
 * 之前购买过的账号关联
 */
class WeiXinBuyedAccAssociationActivity : BaseSlidingActivity(), View.OnClickListener {
    override fun initLayout(): Int =
            R.layout.activity_weixin_buyed_association

    override fun initView() {}

    override fun initData() {}

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        headerView.leftView.setOnClickListener{
            finish()
        }
    }

    override fun refreshCartSize() {}

    override fun onClick(v: View?) {
    }

}
