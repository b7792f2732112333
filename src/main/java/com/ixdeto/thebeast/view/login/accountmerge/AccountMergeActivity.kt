/*
 * The presenter, created in initData, reads the intent and holds both accounts, the notice and
 * whether a merge is allowed. The activity only renders these and reacts to the presenter's
 * MergeAccountCallBack. The back key, the header arrow, the skip button and a successful merge all
 * leave through finishAsLoggedIn, so the caller receives RESULT_OK. A failed merge only shows a
 * toast and keeps the screen open.
 */
package com.ixdeto.thebeast.view.login.accountmerge

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.bean.AccountMergeBean
import com.ixdeto.thebeast.presenter.login.AccountMergePresenter
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils

/**
 * Shown after a third-party login finds that the verified phone already belongs to another
 * account: both accounts, the server's notice and, when the server allows it, the merge of the
 * second account into the first. The first account is already the logged-in one (its id is the
 * stored token), so leaving without merging keeps it logged in.
 */
class AccountMergeActivity : BaseSlidingActivity(), AccountMergePresenter.MergeAccountCallBack {

    private var accountMergePresenter: AccountMergePresenter? = null

    override fun initLayout(): Int = R.layout.activity_account_merge

    override fun refreshCartSize() {
    }

    override fun initView() {
        mContext = this
        findViewById<TextView>(R.id.tvMergeExplain).setOnClickListener {
            startActivity(Intent(this, AccountMergeExplainActivity::class.java))
        }
        findViewById<TextView>(R.id.tvMergeConfirm).setOnClickListener {
            // The presenter is read at click time because it is created in initData. Without a
            // second account id, no merge request is sent.
            val subtleId = accountMergePresenter?.getSubtleAccount()?.id
            if (subtleId.isNullOrEmpty()) {
                ToastUtils.show(getString(R.string.remind_server))
            } else {
                accountMergePresenter?.mergeAccount(subtleId)
            }
        }
        findViewById<TextView>(R.id.tvMergeSkip).setOnClickListener {
            finishAsLoggedIn()
        }
    }

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        headerView.setLeftDrawable(R.mipmap.ic_back)
        headerView.setMiddleText("合并账号")
        headerView.leftView.setOnClickListener {
            finishAsLoggedIn()
        }
    }

    override fun initData() {
        accountMergePresenter = AccountMergePresenter(this)
        accountMergePresenter?.setMergeAccountCallBack(this)
        accountMergePresenter?.dealIntent(intent)

        // Values missing from the presenter become empty text.
        findViewById<TextView>(R.id.tvMergeAttention).text = accountMergePresenter?.getAttention() ?: ""
        findViewById<TextView>(R.id.tvMergePrimary).text = describe(accountMergePresenter?.getPrimaryAccount())
        findViewById<TextView>(R.id.tvMergeSubtle).text = describe(accountMergePresenter?.getSubtleAccount())
        // The button is hidden unless the presenter answers true. A null answer counts as no.
        findViewById<TextView>(R.id.tvMergeConfirm).visibility =
                if (accountMergePresenter?.isMergeable() == true) View.VISIBLE else View.GONE
    }

    private fun describe(account: AccountMergeBean.AccountBean?): String {
        // No member gives an empty line. Name "A" and mobile "B" give "A  B", joined with two
        // spaces. When only one is present, it stands alone.
        val member = account?.member ?: return ""
        val name = member.profile?.nickName ?: ""
        val mobile = member.mobile ?: ""
        return if (name.isNotEmpty() && mobile.isNotEmpty()) "$name  $mobile" else name + mobile
    }

    override fun onBackPressed() {
        finishAsLoggedIn()
    }

    private fun finishAsLoggedIn() {
        // Marks the user logged in and broadcasts the login so listening screens can refresh
        // before this screen returns OK.
        PreferenceUtils.setLogin(UIUtils.getContext(), true)
        sendBroadcast(Intent(Constant.BEAST_BROADCAST.BROADCAST_LOGIN))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onMergeSuccess(bean: AccountMergeBean.AccountBean) {
        // The merged account replaces the logged-in one.
        val id = bean.id ?: ""
        // A missing id is stored as an empty string. The token and both header maps get the same
        // value, so both sets of requests send the new id as Authorization.
        PreferenceUtils.setTokenId(UIUtils.getContext(), id)
        MainApplication.mainHeaders.put("Authorization", id)
        MainApplication.h5Headers.put("Authorization", id)
        // Without a member, the stored member data, member id and mobile stay as they were.
        bean.member?.let { member ->
            PreferenceUtils.setMember(UIUtils.getContext(), GsonUtils.mGson.toJson(member))
            PreferenceUtils.setMemberId(UIUtils.getContext(), member.id ?: "")
            PreferenceUtils.setAccountMobilephone(UIUtils.getContext(), member.mobile ?: "")
        }
        ToastUtils.show("账号合并成功")
        // The cart count is refreshed, since it now belongs to the merged account.
        sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
        finishAsLoggedIn()
    }

    override fun onMergeFail(msg: String?) {
        // No result is set and the screen stays, so the user can retry or skip.
        ToastUtils.show(if (msg.isNullOrEmpty()) getString(R.string.remind_server) else msg)
    }
}
