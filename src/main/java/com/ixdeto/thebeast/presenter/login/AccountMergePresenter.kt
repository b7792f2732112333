/*
 * Presenter for the account-merge screen. dealIntent copies the two accounts, the attention text
 * and the mergeable flag from the launching Intent into fields that the activity reads back
 * through the getters. mergeAccount sends the merge request tied to the activity's lifecycle and
 * shows a loading indicator while it runs. It reports the outcome through the callback stored by
 * setMergeAccountCallBack, so that callback must be set before the response arrives or the result
 * is lost.
 */
package com.ixdeto.thebeast.presenter.login

import android.content.Intent

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.AccountMergeBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.accountmerge.AccountMergeActivity

class AccountMergePresenter(private val mAccountMergeActivity: AccountMergeActivity) {
    private var mMergeAccountCallBack: MergeAccountCallBack? = null
    private var primaryAccount: AccountMergeBean.AccountBean? = null
    private var subtleAccount: AccountMergeBean.AccountBean? = null
    private var attention: String? = null
    private var mergeable: Boolean = false // 是否可合并

    fun setMergeAccountCallBack(mergeAccountCallBack: MergeAccountCallBack) {
        mMergeAccountCallBack = mergeAccountCallBack
    }

    fun getPrimaryAccount(): AccountMergeBean.AccountBean? = primaryAccount

    fun getSubtleAccount(): AccountMergeBean.AccountBean? = subtleAccount

    fun getAttention(): String? = attention

    fun isMergeable(): Boolean = mergeable

    fun dealIntent(intent: Intent) {
        // Missing extras leave both accounts and attention null and mergeable false; the nullable
        // casts let an absent extra pass without throwing.
        primaryAccount = intent.getSerializableExtra(Constant.ACCOUNT_MERGE.MERGE_PRIMARY) as AccountMergeBean.AccountBean?
        subtleAccount = intent.getSerializableExtra(Constant.ACCOUNT_MERGE.MERGE_SUBTLE) as AccountMergeBean.AccountBean?
        attention = intent.getStringExtra(Constant.ACCOUNT_MERGE.MERGE_ATTENTION)
        mergeable = intent.getBooleanExtra(Constant.ACCOUNT_MERGE.MERGEABLE, false)
    }

    fun mergeAccount(tokenId: String) {
        // The request is bound to the activity lifecycle first, so the subscription ends with the
        // activity; the loading transformer then wraps it.
        NetApi.getMemberMerge(tokenId).compose(mAccountMergeActivity.bindToLifecycle<BaseEntity<AccountMergeBean.AccountBean>>())
                .compose(RxSchedulers.composeShowLoading<BaseEntity<AccountMergeBean.AccountBean>>(mAccountMergeActivity))
                .subscribe(object : BaseObserver<AccountMergeBean.AccountBean>(mAccountMergeActivity) {
                    override fun onHandleSuccess(baseEntity: BaseEntity<AccountMergeBean.AccountBean>) {
                        val bean = baseEntity.data
                        // A response with null data counts as a server failure and goes to
                        // onHandleError with the remind_server text.
                        if (bean != null) {
                            val callBack = mMergeAccountCallBack
                            if (callBack != null) {
                                callBack.onMergeSuccess(bean)
                            } else {
                                onHandleError(mAccountMergeActivity.getString(R.string.remind_server))
                            }
                        } else {
                            onHandleError(mAccountMergeActivity.getString(R.string.remind_server))
                        }
                    }

                    override fun onHandleError(msg: String) {
                        val callBack = mMergeAccountCallBack
                        if (callBack != null) {
                            callBack.onMergeFail(msg)
                        }
                    }

                    // An authentication failure opens the login dialog and does not call
                    // onMergeFail.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mAccountMergeActivity)
                    }

                    override fun onError(e: Throwable) {
                        // The base handling runs first; the callback then gets the generic
                        // remind_server text, not the throwable's message.
                        super.onError(e)
                        val callBack = mMergeAccountCallBack
                        if (callBack != null) {
                            callBack.onMergeFail(mAccountMergeActivity.getString(R.string.remind_server))
                        }
                    }
                })
    }

    /**
     * onMergeSuccess gets a non-null merged account; onMergeFail's message type allows null,
     * though every call here passes a string.
     */
    interface MergeAccountCallBack {
        fun onMergeSuccess(bean: AccountMergeBean.AccountBean)
        fun onMergeFail(msg: String?)
    }

}
