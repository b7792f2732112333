/*
 * Screen where the user types feedback and submits it through FeedBackPresenter, which reports
 * back through the three callbacks at the bottom. Tapping the header closes the screen, and the
 * header's right view checks the text and starts the request. Page analytics run alongside this.
 * Setup sends a page record, onResume sets a start time, and onPause turns that time into a
 * view-time event.
 */
package com.ixdeto.thebeast.view.appsetting

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.presenter.appsetting.FeedBackPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedBackActivity : BaseSlidingActivity(), FeedBackPresenter.FeedBackCallBack {

    // Null until initData builds it, and the submit tap uses a safe call, so before that point it
    // sends nothing.
    private var mPresenter: FeedBackPresenter? = null

    // Millis mark set in onResume, which onPause reports the elapsed time from and then resets.
    private var pageStartTime: Long = 0


    override fun initLayout(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        mContext = this

        val map = HashMap<String, String>()
        map["current_page_type"] = "意见反馈"
        map["current_page_name"] = ""
        map["current_page_id"] = ""
        Sensor.upPData(map)
    }


    override fun initHeaderView() {
        header_view.setOnClickListener { finish() }
        header_view.rightView.setOnClickListener {

            val dataFeedBack = edit_feedback.text.toString()
            // Empty text stops here with a reminder toast, while whitespace-only text still passes
            // because only isEmpty is checked.
            if (dataFeedBack.isEmpty()) {
                ToastUtils.show(UIUtils.getString(R.string.remind_feedback))
                return@setOnClickListener
            }
            mPresenter?.getDataFeedBack(dataFeedBack, bindToLifecycle())
        }
    }

    override fun initData() {
        mPresenter = FeedBackPresenter(this, this)
    }

    override fun refreshCartSize() {

    }

    override fun onResume() {
        super.onResume()
        pageStartTime = TimeUtils.getTimeMillis()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_sugest))
        BeastTrackUtils.onTimerResume(mContext)
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_sugest))

        val map = HashMap<String, String>()
        map["view_time"] = TimeUtils.getVisitTimeDuration(pageStartTime).toString()
        Sensor.t("ViewScreenTime", map)

        BeastTrackUtils.onTimerPause(mContext)

        pageStartTime = TimeUtils.getTimeMillis()
    }

    // Each result callback dismisses the progress dialog first, and only success closes the
    // screen, so a failure keeps the typed text for another try.
    override fun onFeedBackSuccess() {
        ProgressDialogUtils.dismiss()
        ToastUtils.show("谢谢您的反馈")
        finish()
    }

    override fun onFeedBackFail(msg: String?) {
        ProgressDialogUtils.dismiss()
        ToastUtils.show(msg)
    }

    override fun onAuthFailed() {
        ProgressDialogUtils.dismiss()
        UIUtils.alertDialogLogin(mContext)
    }

}
