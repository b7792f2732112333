/*
 * Shows which sign-in method the account uses and opens the screens that link further accounts.
 * Setup marks one status row from the stored login method and reports the page to Sensor, and taps
 * on the email and bought-WeiXin rows start their own activities. onResume and onPause bracket
 * each visible period: pageStartTime is set in onResume and gives the view time reported in
 * onPause.
 */
package com.ixdeto.thebeast.view.my.accountsetting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

class AccountAssociationActivity : BaseSlidingActivity(), View.OnClickListener {

    private var pageStartTime: Long = 0

    override
    fun initLayout(): Int {
        return R.layout.activity_account_association
    }

    override
    fun initView() {
        // initData and onClick cast mContext to Context, so it has to be assigned before either of
        // them runs.
        mContext = this

        // Four rows get this activity as listener, and onClick acts only on the email and
        // bought-WeiXin ids; other taps fall through the when with no effect.
        findViewById<RelativeLayout>(R.id.layout_email_account_association).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_buyed_weixin_account_association).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_weibo_account_association).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_weixin_account_association).setOnClickListener(this)
    }

    override
    fun initHeaderView() {
        findViewById<BeastHeaderView>(R.id.header_view).leftView.setOnClickListener {
            finish()
        }

    }


    override
    fun initData() {
        // The checks run in the order EMAIL, WEIXIN, WEIBO, QQ and stop at the first substring
        // match. A value holding both EMAIL and WEIXIN therefore marks only the email row, and no
        // match leaves every row as the layout set it.
        val loginMethod = PreferenceUtils.get_ACCOUNT_LOGINMETHOD(mContext as Context)
        if (loginMethod.contains("EMAIL")){
            findViewById<TextView>(R.id.tv_email_account_assocition_state).text = "已关联"
        }else if (loginMethod.contains("WEIXIN")){
            findViewById<TextView>(R.id.tv_weixin_account_association_state).text = "已关联"
        }else if(loginMethod.contains("WEIBO")){
            findViewById<TextView>(R.id.tv_weibo_account_assocition_state).text = "已关联"
        }else if(loginMethod.contains("QQ")){
            findViewById<TextView>(R.id.tv_qq_account_association_state).text = "已关联"
        }
        Sensor.upPData(mapOf("current_page_type" to "账号关联", "current_page_name" to "", "current_page_id" to ""))
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.layout_buyed_weixin_account_association ->{
                startActivity(Intent(mContext as Context,WeiXinBuyedAccAssociationActivity::class.java))
            }

            R.id.layout_email_account_association -> {
                startActivity(Intent(mContext as Context,EmailAccountAssociationActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_bindAccount))
        BeastTrackUtils.onTimerResume(this)
        // The stamp is taken after the tracking calls, and onPause measures the visit from it.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_bindAccount))
        // The duration runs from the last onResume, so each pause reports only the latest visible
        // stretch.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(this)
    }

    override fun refreshCartSize() {
    }

}
