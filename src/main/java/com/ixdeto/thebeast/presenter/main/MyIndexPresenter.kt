/*
 * Drives the account index screen by firing network requests through NetApi and passing each
 * result to an optional callback interface that the view registers. Most requests are tied to the
 * activity's lifecycle with bindToLifecycle and run through the RxSchedulers no-loading
 * transformer; many also pass through an RxFilterException filter before the payload is unwrapped.
 * Several requests chain into others: the member-center request always triggers the benefit
 * request, and the member-info request triggers the level request, which then asks for the message
 * count. The menu badge refresh goes order counts, then coupon and gift card counts, writing
 * results into the caller's AccountIndexMenuBean list. Placing a phone call is split into a
 * confirmation dialog, a CALL_PHONE permission check, and callBeast.
 */
package com.ixdeto.thebeast.presenter.main

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.account.AccountIndexMenuBean
import com.ixdeto.thebeast.model.account.AccountLevelInfoBean
import com.ixdeto.thebeast.model.account.MemberCenterInfo
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.model.bean.OrderListBean
import com.ixdeto.thebeast.model.bean.CouponCountBean
import com.ixdeto.thebeast.model.benefit.BenefitDetailBean
import com.ixdeto.thebeast.model.benefit.BenefitReceiveAlertBean
import com.ixdeto.thebeast.model.benefit.MyCurrentBenefitInfoBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Exception.BeastAuthException
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.ISuggestProduct
import com.ixdeto.thebeast.presenter.base.SuggestProductPresenter
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.accountsetting.AccountSettingSlidingActivity

import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The activity is handed to the SuggestProductPresenter superclass as well, and it is used here as
 * the Context, the lifecycle source and the host for started activities and dialogs.
 */
class MyIndexPresenter(internal val activity: MainTabHostFragmentActivity, iSuggestProduct: ISuggestProduct) : SuggestProductPresenter(activity, iSuggestProduct) {
    /**
     * Every callback field starts null and stays null until the view sets it. Each result path
     * calls it with ?. or after a null check, so any result meant for an unset callback is dropped
     * without error.
     */
    private var mGetMemberInfoCallBack: GetMemberInfoCallBack? = null
    private var mGetMessageCountCallBack: GetMessageCountCallBack? = null
    private var mGetRecentOrderListCallBack: GetRecentOrderListCallBack? = null
    private var mGetDeliverCountCallBack: GetDeliverCountCallBack? = null
    /**
     * Read when the permission check started by dialogButtonClickListener finishes; it receives
     * onGrant or onDeny.
     */
    internal var mCallPhonePermissionCallBack: CallPhonePermissionCallBack? = null
    private var mGetUserDiscoverPermissionCallBack: GetUserDiscoverPermissionCallBack? = null
    private var mAddPointCallBack: AddPointCallBack? = null
    private var mGetMemberLevelInfoCallBack: GetMemberLevelInfoCallBack? = null
    private var mGetMemberCenterInfoCallBack: GetMemberCenterInfoCallBack? = null
    /**
     * These four callbacks have no setter; the view assigns the public properties directly.
     */
    var mGetMemberBenefitCallBack: GetMemberBenefitCallBack? = null
    var mGetPrivilegeDetailCallBack: GetPrivilegeDetailCallBack? = null
    var mReceivePrivilegeCallBack: ReceivePrivilegeCallBack? = null
    var mRefreshUnDealCountCallBack: RefreshUnDealCountCallBack? = null

    fun setGetMemberInfoCallBack(getMemberInfoCallBack: GetMemberInfoCallBack) {
        mGetMemberInfoCallBack = getMemberInfoCallBack
    }

    fun setGetMessageCountCallBack(getMessageCountCallBack: GetMessageCountCallBack) {
        mGetMessageCountCallBack = getMessageCountCallBack
    }

    fun setGetRecentOrderListCallBack(getRecentOrderListCallBack: GetRecentOrderListCallBack) {
        mGetRecentOrderListCallBack = getRecentOrderListCallBack
    }

    fun setCallPhonePermissionCallBack(callPhonePermissionCallBack: CallPhonePermissionCallBack) {
        mCallPhonePermissionCallBack = callPhonePermissionCallBack
    }

    fun setGetDeliverCountCallBack(getDeliverCountCallBack: GetDeliverCountCallBack) {
        mGetDeliverCountCallBack = getDeliverCountCallBack
    }

    fun setGetUserDiscoverPermissionCallBack(getUserDiscoverPermissionCallBack: GetUserDiscoverPermissionCallBack) {
        mGetUserDiscoverPermissionCallBack = getUserDiscoverPermissionCallBack
    }

    fun setAddPointCallBack(listener: AddPointCallBack) {
        mAddPointCallBack = listener
    }

    fun setGetMemberLevelInfo(listener: GetMemberLevelInfoCallBack) {
        mGetMemberLevelInfoCallBack = listener
    }

    fun setGetMemberCenterInfoCallBack(listener: GetMemberCenterInfoCallBack) {
        mGetMemberCenterInfoCallBack = listener
    }

    interface GetMemberInfoCallBack {
        fun onGetMemberInfoSuccess(memberInfoBean: MemberBean.Member)
        fun onGetMemberInfoError(msg: String?)
    }

    interface GetMessageCountCallBack {
        fun onGetMessageCountSuccess(count: Int)
    }

    interface GetRecentOrderListCallBack {
        fun onGetRecentOrderListSuccess(orderListBean: OrderListBean)
        fun onGetRecentOrderListFail()
    }

    interface GetDeliverCountCallBack {
        fun onGetDeliverCountSuccess(count: Int)
        fun onGetDeliverCountFailed()
    }

    interface CallPhonePermissionCallBack {
        fun onGrant()
        fun onDeny()
    }

    interface GetUserDiscoverPermissionCallBack {
        fun onCallBackIsAdmin(isAdmin: Boolean)
        fun onCallBackIsAuthor(isAuthor: Boolean)
    }

    interface AddPointCallBack {
        fun onAddPointSuccess()
        fun onAddPointFailed(msg: String?)
    }

    interface GetMemberLevelInfoCallBack {
        fun onGetLevelInfoSuccess(bean: AccountLevelInfoBean)
        fun onGetLevelInfoError()
    }

    interface GetMemberCenterInfoCallBack {
        fun onGetMemberCenterInfoSuccess(bean: MemberCenterInfo)
        fun onGetMemberCenterInfoFailed()
    }

    /**
     * Removes every hyphen first, then trims characters at or below a space from both ends, so
     * "400-123-4567 " becomes "tel:4001234567". ACTION_CALL dials straight away without a dialer
     * screen, and Android requires the CALL_PHONE permission for it, which is why the dialog flow
     * below asks for it first.
     */
    fun callBeast(phoneNumber: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_CALL
        intent.data = Uri.parse("tel:" + phoneNumber.replace("-", "").trim { it <= ' ' })
        activity.startActivity(intent)
    }

    /**
     * One listener serves both dialog buttons and tells them apart by which. On the positive
     * button it does not dismiss at once: the dialog closes only when the permission result
     * arrives, after onGrant or onDeny runs. It reports the result and never calls callBeast
     * itself.
     */
    var dialogButtonClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener(fun(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CALL_PHONE,
                        object : CheckRequestPermissionListener {
                            override fun onPermissionOk(permission: Permission) {
                                mCallPhonePermissionCallBack?.onGrant()
                                dialog.dismiss()
                            }

                            override fun onPermissionDenied(permission: Permission) {
                                mCallPhonePermissionCallBack?.onDeny()
                                dialog.dismiss()
                            }
                        })
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
            }
        }
    })


    /**
     * Both buttons are given dialogButtonClickListener, so confirming leads to the CALL_PHONE
     * permission request, not to a call.
     */
    fun createCallPhoneDialog(phone: String) {
        val dialog = CustomJSDialog.getInstance(activity)
        dialog.setTitle("提醒")
        dialog.setContent("确定要给" + phone + "拨打电话吗？")
        dialog.setPositiveButton("拨打", false, dialogButtonClickListener)
        dialog.setNegativeButton("取消", false, dialogButtonClickListener)
        dialog.showDialog()
    }


    /**
     * Each profile field is read through ?., so a member with no profile or level sends null
     * strings, and a missing birthdayEditable becomes false. mContext is used only to build the
     * Intent; the activity starts it.
     */
    fun goToAccountSetting(mContext: Context, mMemberInfo: MemberBean.Member) {
        val intent = Intent(mContext, AccountSettingSlidingActivity::class.java)
        val bundle = Bundle()
        bundle.putString(Constant.MemberInfo.MEMBERINFO_NICKNAME, mMemberInfo.profile?.nickName)
        bundle.putString(Constant.MemberInfo.MEMBERINFO_TITLEDESC, mMemberInfo.profile?.title?.name)
        bundle.putString(Constant.MemberInfo.MEMBERINFO_BIRTHDAY, mMemberInfo.profile?.birthday)
        bundle.putString(Constant.MemberInfo.MEMBERINFO_POINT, mMemberInfo.point.toString())
        bundle.putString(Constant.MemberInfo.MEMBERINFO_LEVEL_NAME, mMemberInfo.level?.name)
        bundle.putString(Constant.MemberInfo.MEMBERINFO_VERIFIED_PHONE, mMemberInfo.mobile)
        bundle.putBoolean(Constant.MemberInfo.MEMBERINFO_BIRTHDAY_EDITABLE, mMemberInfo.profile?.birthdayEditable
                ?: false)

        intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    /**
     * The benefit request runs after every outcome, whether success, null data or error, so
     * benefit info loads even when member-center info fails. The member-center callback always
     * fires before that request is made.
     */
    fun requestMemberCenterInfo() {
        NetApi.requestMemberCenterInfo()
                .compose(activity.bindToLifecycle<BaseEntity<MemberCenterInfo>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<MemberCenterInfo>>())
                .compose(RxFilterException.filterNormalException<MemberCenterInfo>())
                .map { (_, data) -> data }
                .subscribe({ bean ->
                    if (bean != null) {
                        mGetMemberCenterInfoCallBack?.onGetMemberCenterInfoSuccess(bean)
                        requestMemberBenefitInfo()
                    } else {
                        mGetMemberCenterInfoCallBack?.onGetMemberCenterInfoFailed()
                        requestMemberBenefitInfo()
                    }
                }) { e ->
                    mGetMemberCenterInfoCallBack?.onGetMemberCenterInfoFailed()
                    requestMemberBenefitInfo()
                }
    }

    /**
     * When the user is logged out, this reports a null bean right away and sends no request. When
     * logged in, a null payload or an error reaches no callback, so the view gets nothing in those
     * cases.
     */
    fun requestMemberBenefitInfo() {
        if (!PreferenceUtils.isLogined(activity)) {
            mGetMemberBenefitCallBack?.onGetMemberBenefitSuccess(null)
            return
        }
        NetApi.requestMyBenefitInfo()
                .compose(activity.bindToLifecycle<BaseEntity<MyCurrentBenefitInfoBean>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<MyCurrentBenefitInfoBean>>())
                .compose(RxFilterException.filterNormalException<MyCurrentBenefitInfoBean>())
                .map { (_, data) -> data }
                .subscribe({ bean ->
                    if (bean != null) {
                        mGetMemberBenefitCallBack?.onGetMemberBenefitSuccess(bean)
                    }
                }) { e -> }
    }

    /**
     * On success, the member JSON is saved before the callback, then level info is requested. That
     * request in turn requests the message count, so one call refreshes all three; the member's
     * discover roles are requested too.
     */
    fun getDataMemberInfo() {
        NetApi.getDataMemberInfo()
                .compose(activity.bindToLifecycle<BaseEntity<MemberBean.Member>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<MemberBean.Member>>())
                .compose(RxFilterException.filterNormalException<MemberBean.Member>())
                .subscribe({ (_, member) ->
                    if (member != null) {
                        // The member is stored as Gson JSON through PreferenceUtils before the
                        // view's success callback runs.
                        PreferenceUtils.setMember(UIUtils.getContext(), GsonUtils.mGson.toJson(member))
                        mGetMemberInfoCallBack?.onGetMemberInfoSuccess(member)
                        // Member level is requested only after member info loads; the message
                        // count then follows from getMemberLevelInfo.
                        getMemberLevelInfo()
                        getUserDiscoverPermission()
                    } else {
                        // Empty data is reported with a fixed message instead of e.message,
                        // because there is no exception here.
                        mGetMemberInfoCallBack?.onGetMemberInfoError("数据为空")
                    }

                }) { e ->
                    if (e is BeastAuthException) {
                        // An authentication failure opens the login dialog and does not call
                        // onGetMemberInfoError, so the view gets no error callback in that case.
                        UIUtils.alertDialogLogin(activity, false)
                    } else {
                        mGetMemberInfoCallBack?.onGetMemberInfoError(e.message)
                    }
                }
    }

    /**
     * The message count is requested on both the success and the error path, before the deliver
     * callback runs. The same request may therefore fire more than once per screen refresh when
     * getDataMemberInfo also runs.
     */
    fun getOrderDeliverCount() {
        NetApi.getOrderDeliveringCount()
                .compose(RxSchedulers.composeNoLoading<BaseEntity<Int>>())
                .compose(activity.bindToLifecycle<BaseEntity<Int>>())
                .compose(RxFilterException.filterNormalException<Int>())
                .map { (_, data) -> data }
                .subscribe({ integer ->
                    getDataMessageCount()
                    if (mGetDeliverCountCallBack != null)
                        mGetDeliverCountCallBack!!.onGetDeliverCountSuccess(integer!!)
                }) { e ->
                    getDataMessageCount()
                    mGetDeliverCountCallBack?.onGetDeliverCountFailed()
                }
    }

    /**
     * Errors other than BeastAuthException are ignored, so a failed count leaves the view's last
     * value unchanged. An auth failure opens the login dialog.
     */
    fun getDataMessageCount() {
        NetApi.getBeastMessageCount()
                .compose(activity.bindToLifecycle<BaseEntity<Int>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<Int>>())
                .compose(RxFilterException.filterNormalException<Int>())
                .map { (_, data) -> data }
                .subscribe({ integer ->
                    if (mGetMessageCountCallBack != null)
                        mGetMessageCountCallBack!!.onGetMessageCountSuccess(integer!!)
                }) { e ->
                    if (e is BeastAuthException) {
                        UIUtils.alertDialogLogin(activity, false)
                    }
                }
    }

    /**
     * The response is a list of role strings. Each flag is true only if the list contains that
     * exact string, so ["AUTHOR"] gives admin false and author true. A null list or an error sends
     * false for both, and the admin callback always comes first.
     */
    private fun getUserDiscoverPermission() {
        NetApi.getUserDiscoverPermission()
                .compose(activity.bindToLifecycle<BaseArrayEntity<String>>())
                .compose(RxSchedulers.composeNoLoading<BaseArrayEntity<String>>())
                .compose(RxFilterException.filterNormalExceptionWithArray<String>())
                .map { it.data }
                .subscribe({ strings ->
                    mGetUserDiscoverPermissionCallBack?.onCallBackIsAdmin(strings?.contains("ADMIN") ?: false)
                    mGetUserDiscoverPermissionCallBack?.onCallBackIsAuthor(strings?.contains("AUTHOR") ?: false)
                }) { e ->
                    mGetUserDiscoverPermissionCallBack?.onCallBackIsAdmin(false)
                    mGetUserDiscoverPermissionCallBack?.onCallBackIsAuthor(false)
                }

    }

    /**
     * The message count is requested after the level callback on every outcome, which is how one
     * getDataMemberInfo call also refreshes the message count.
     */
    private fun getMemberLevelInfo() {
        NetApi.getLevelInfo()
                .compose(activity.bindToLifecycle<BaseEntity<AccountLevelInfoBean>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<AccountLevelInfoBean>>())
                .compose(RxFilterException.filterNormalException<AccountLevelInfoBean>())
                .map { (_, data) -> data }
                .subscribe({ bean ->
                    if (bean != null) {
                        // The level callback fires before getDataMessageCount is called.
                        mGetMemberLevelInfoCallBack?.onGetLevelInfoSuccess(bean)
                        getDataMessageCount()
                    } else {
                        mGetMemberLevelInfoCallBack?.onGetLevelInfoError()
                        getDataMessageCount()
                    }
                }) { e ->
                    mGetMemberLevelInfoCallBack?.onGetLevelInfoError()
                    getDataMessageCount()
                }
    }

    /**
     * The response body is ignored, and success depends only on the request passing the exception
     * filter. "PERFECT" is passed unchanged as the argument NetApi.memberAddPoint takes.
     */
    fun addMemberPoint() {
        NetApi.memberAddPoint("PERFECT")
                .compose(activity.bindToLifecycle<BaseEntity<Any>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<Any>>())
                .compose(RxFilterException.filterNormalException<Any>())
                .subscribe({ anyBaseEntity -> mAddPointCallBack?.onAddPointSuccess() }) { e -> mAddPointCallBack?.onAddPointFailed(e.message) }
    }

    /**
     * Two order-list requests with the same (0, 1) arguments differ only in status, and only each
     * response's total is used. zip waits for both and adds the totals, so 2 paying and 3
     * delivering give a badge of 5, and a null data counts as 0. If either request fails, zip
     * fails and the badge is set to 0. Either way the coupon count is requested next.
     */
    @SuppressWarnings("all")
    fun requestUnFinishedOrderCount(accountIndexMenuList: ArrayList<AccountIndexMenuBean>) {
        // Unlike most requests here, neither order request goes through RxFilterException, so the
        // raw BaseEntity reaches zip.
        val observable = NetApi.getMyOrderList(0, 1, "PAYING")
                .compose(activity.bindToLifecycle<BaseEntity<OrderListBean>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<OrderListBean>>())
        val observable1 = NetApi.getMyOrderList(0, 1, "DELIVERING")
                .compose(activity.bindToLifecycle<BaseEntity<OrderListBean>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<OrderListBean>>())
        Observable.zip(observable, observable1,
                BiFunction<BaseEntity<OrderListBean>, BaseEntity<OrderListBean>, Int> { (_, data1), (_, data2) -> (data1?.total ?: 0) + (data2?.total ?: 0) }).subscribe({ integer -> refreshUnFinishedOrderCount(accountIndexMenuList, integer) }) { refreshUnFinishedOrderCount(accountIndexMenuList, 0) }
    }

    /**
     * Only the first menu item whose deepLink is the order-list link is updated, in place in the
     * caller's list, and the view is told its index. If no item matches, nothing is notified, but
     * the coupon request still runs.
     */
    private fun refreshUnFinishedOrderCount(accountIndexMenuList: ArrayList<AccountIndexMenuBean>, unFinishedCount: Int) {
        for (i in accountIndexMenuList.indices) {
            val temp = accountIndexMenuList[i]
            if (temp.deepLink == "beastapp://order-list") {
                accountIndexMenuList[i].count = unFinishedCount
                mRefreshUnDealCountCallBack?.onRefreshUnDealCountCallBack(i)
                break
            }
        }
        requestUnusedCouponCount(accountIndexMenuList)
    }

    /**
     * The badge total is usable coupons plus usable gift cards, so 3 coupons and 2 gift cards give
     * 5, and null coupon data starts from 0. The gift card request is nested so it runs only after
     * the coupon count is known.
     */
    private fun requestUnusedCouponCount(accountIndexMenuList: ArrayList<AccountIndexMenuBean>) {
        NetApi.getCouponCounts(
                RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson("")))
                .compose(activity.bindToLifecycle<BaseEntity<CouponCountBean>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<CouponCountBean>>())
                .map { (_, data) -> data }
                .subscribe({ data ->
                    var unusedCount = data?.usableCount ?: 0
                    // This inner request uses a BaseObserver, not lambdas; its error and
                    // authentication handlers are empty, so a failure here leaves the coupon badge
                    // unchanged. An error from the outer coupon request sets it to 0 instead.
                    NetApi.getGiftCardQuantitiyByType("usable")
                            .compose(activity.bindToLifecycle<BaseEntity<Int>>())
                            .compose(RxSchedulers.composeNoLoading<BaseEntity<Int>>())
                            .subscribe(object : BaseObserver<Int>(activity) {
                                override fun onHandleSuccess(intBaseEntity: BaseEntity<Int>) {
                                    // unusedCount is a var captured from the outer lambda, so the
                                    // gift card quantity is added to the coupon count before the
                                    // badge is written.
                                    unusedCount += intBaseEntity.data!!
                                    refreshUnusedCouponCount(accountIndexMenuList, unusedCount)
                                }

                                override fun onHandleError(msg: String) {

                                }

                                override fun onHandleAuthentication() {

                                }
                            })
                }) { refreshUnusedCouponCount(accountIndexMenuList, 0) }
    }

    /**
     * Works like refreshUnFinishedOrderCount but looks for the first coupon deepLink item, and it
     * ends the chain, with no request after it.
     */
    internal fun refreshUnusedCouponCount(accountIndexMenuList: ArrayList<AccountIndexMenuBean>, unusedCount: Int) {
        for (i in accountIndexMenuList.indices) {
            val temp = accountIndexMenuList[i]
            if (temp.deepLink == "beastapp://coupon") {
                accountIndexMenuList[i].count = unusedCount
                mRefreshUnDealCountCallBack?.onRefreshUnDealCountCallBack(i)
                break
            }
        }
    }

    /**
     * position is the index of the changed item in the AccountIndexMenuBean list passed to
     * requestUnFinishedOrderCount, whose count field was just updated in place.
     */
    interface RefreshUnDealCountCallBack {
        fun onRefreshUnDealCountCallBack(position: Int)
    }

    // 查看权益详情
    fun requestPrivilegeDetailInfo(benefitId: Int) {
        // This chain has no RxFilterException step, and a null payload is reported through
        // onGetDetailFailed with a fixed message. If the callback is unset, the else branch's ?.
        // call does nothing as well.
        NetApi.requestPrivilegeDetailInfo(benefitId)
                .compose(activity.bindToLifecycle<BaseEntity<BenefitDetailBean>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<BenefitDetailBean>>())
                .map { (_, data) -> data }
                .subscribe({ benefitDetailBean ->
                    if (benefitDetailBean != null && mGetPrivilegeDetailCallBack != null) {
                        mGetPrivilegeDetailCallBack!!.onGetDetailSuccess(benefitDetailBean)
                    } else {
                        mGetPrivilegeDetailCallBack?.onGetDetailFailed("获取数据失败")
                    }
                }) { e -> mGetPrivilegeDetailCallBack?.onGetDetailFailed(e.message) }
    }

    // 领取权益
    fun receiveBenefitById(benefitId: Int) {
        // Unlike the other requests, this one is composed with composeShowJSLoading(activity)
        // instead of composeNoLoading. A null payload goes to onReceiveFailed with a fixed
        // message, and an error passes its e.message.
        NetApi.receiveBenefit(benefitId)
                .compose(activity.bindToLifecycle<BaseEntity<BenefitReceiveAlertBean>>())
                .compose(RxSchedulers.composeShowJSLoading<BaseEntity<BenefitReceiveAlertBean>>(activity))
                .map { (_, data) -> data }
                .subscribe({ benefitReceiveAlertBean ->
                    if (benefitReceiveAlertBean != null && mReceivePrivilegeCallBack != null) {
                        mReceivePrivilegeCallBack!!.onReceiveSuccess(benefitReceiveAlertBean)
                    } else {
                        mReceivePrivilegeCallBack?.onReceiveFailed("领取失败失败")
                    }
                }) { e -> mReceivePrivilegeCallBack?.onReceiveFailed(e.message) }
    }

    /**
     * The only null argument comes from requestMemberBenefitInfo when the user is logged out; a
     * logged-in request that fails calls nothing.
     */
    interface GetMemberBenefitCallBack {
        fun onGetMemberBenefitSuccess(myCurrentBenefitInfoBean: MyCurrentBenefitInfoBean?)
    }

    interface GetPrivilegeDetailCallBack {
        fun onGetDetailSuccess(benefitDetailBean: BenefitDetailBean)
        fun onGetDetailFailed(msg: String?)
    }

    interface ReceivePrivilegeCallBack {
        fun onReceiveSuccess(alertBean: BenefitReceiveAlertBean)
        fun onReceiveFailed(msg: String?)
    }
}
