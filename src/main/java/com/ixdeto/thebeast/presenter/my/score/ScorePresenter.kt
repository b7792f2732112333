/*
 * Loads the points screen data: the member's current point balance and a paged list of point
 * records. Both requests are bound to the activity with bindToLifecycle, so they are disposed
 * along with it. The balance is cached in preferences and passed to one callback. The record
 * request reports each stage to the other callback: subscription, each response, success, failure,
 * completion and error. This lets the view track paging and loading state.
 */
package com.ixdeto.thebeast.presenter.my.score

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.model.bean.ScoreListBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.score.MyIntegrationSlidingActivity

/**
 * @文件名：ScorePresenter
 * @module:  我的积分明细界面  MVP中的Presenter
 */
class ScorePresenter(private val mMyIntegrationSlidingActivity: MyIntegrationSlidingActivity, private var mGetScoreRecordCallback: GetScoreRecordCallback, private var mGetMemberScoreCallback: GetMemberScoreCallback) {

	// 获取member信息
	fun getDataMemberInfo() {
		NetApi.getDataMemberInfo()
				.compose(mMyIntegrationSlidingActivity.bindToLifecycle())
				.compose(RxSchedulers.composeNoLoading())
				.subscribe(object : BaseObserver<MemberBean.Member>(mMyIntegrationSlidingActivity) {
					override fun onHandleSuccess(value: BaseEntity<MemberBean.Member>) {

						val member = value.data

						// Nothing is stored or reported unless point is non-empty. The raw string
						// is cached as it is, then parsed and formatted for display. For example,
						// "120" is parsed to 120.0 before PriceUtils.formatToDouble shapes it.
						if (member != null && member.point != null && member.point!!.isNotEmpty()) {
							PreferenceUtils.setAccountPoint(UIUtils.getContext(), member.point!!)
							mGetMemberScoreCallback.onGetMemberScoreSuccess(PriceUtils.formatToDouble(java.lang.Double.parseDouble(member.point!!)))
							// Due points are reported only after a valid balance, and only when
							// they are present.
							if (member.duePoint != null) {
								mGetMemberScoreCallback.onGetMemberQuePoint(member.duePoint!!)
							}
						}
					}

					// An expired login in either request opens the login dialog on the activity
					// instead of calling back.
					override fun onHandleAuthentication() {
						UIUtils.alertDialogLogin(mMyIntegrationSlidingActivity)
					}

					override fun onHandleError(msg: String) {

					}
				})
	}

	// 获取积分记录
	fun getDataIntegrationRecord(offset: Int, mItemCount: Int) {
		// Offset and page size are sent as strings. The offset is also passed to
		// onPreGetScoreRecord as soon as the subscription starts, before any response, so the view
		// knows which page is loading.
		NetApi.getMemberScoreList(offset.toString(), mItemCount.toString())
				.compose(mMyIntegrationSlidingActivity.bindToLifecycle())
				.compose(RxSchedulers.composeNormal())
				.doOnSubscribe { mGetScoreRecordCallback.onPreGetScoreRecord(offset) }
				.subscribe(object : BaseObserver<ScoreListBean>(mMyIntegrationSlidingActivity) {
					// Runs the base handling first, then calls onGotScoreRecord for every emitted
					// response, whether or not it counts as a success.
					override fun onNext(value: BaseEntity<ScoreListBean>) {
						super.onNext(value)
						mGetScoreRecordCallback.onGotScoreRecord()
					}

					override fun onHandleSuccess(value: BaseEntity<ScoreListBean>) {

						val bean = value.data

						// A response with null data is dropped without a callback, so only
						// non-null records reach onGetScoreRecordSuccess.
						if (bean != null) {
							mGetScoreRecordCallback.onGetScoreRecordSuccess(bean)
						}
					}

					override fun onHandleAuthentication() {
						UIUtils.alertDialogLogin(mMyIntegrationSlidingActivity)
					}

					override fun onHandleError(msg: String) {
						mGetScoreRecordCallback.onGetScoreRecordFailed(msg)
					}

					// Completion and error each run the base handler first, then their own
					// callback. Only one of these two ends any single request stream.
					override fun onComplete() {
						super.onComplete()
						mGetScoreRecordCallback.onScoreRecordComplete()
					}

					override fun onError(e: Throwable) {
						super.onError(e)
						mGetScoreRecordCallback.onScoreRecordError()
					}
				})
	}

	interface GetMemberScoreCallback {
		fun onGetMemberScoreSuccess(point: String)

		fun onGetMemberQuePoint(duePoint: String)
	}

	interface GetScoreRecordCallback {
		fun onPreGetScoreRecord(offset: Int)

		fun onGotScoreRecord()

		fun onGetScoreRecordSuccess(bean: ScoreListBean)

		fun onGetScoreRecordFailed(msg:String)

		fun onScoreRecordComplete()

		fun onScoreRecordError()
	}
}
