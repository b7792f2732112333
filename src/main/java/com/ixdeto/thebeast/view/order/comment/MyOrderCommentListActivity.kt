/*
 * Lists the goods of one order for review, using an order code taken from the launching intent. A
 * presenter fetches the list and reports back through the success or failure callback. On success,
 * the shared list is rebuilt with a leading placeholder, the adapter is created on the first
 * success, and later successes only notify it. Tapping an item either opens the post-comment
 * screen for a result, which triggers a reload on RESULT_OK, or opens the detail screen. Empty and
 * failed loads swap the list for an empty or retry panel, and the header title follows the scroll
 * position.
 */
package com.ixdeto.thebeast.view.order.comment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AbsListView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.orderComment.UnboxingGoodsBean
import com.ixdeto.thebeast.model.orderComment.UnboxingOrderBean
import com.ixdeto.thebeast.presenter.order.comment.MyOrderCommentPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.comment.adapter.MyOrderCommentListAdapter
import kotlinx.android.synthetic.main.activity_my_order_comment_list.*

/**
 * 我的评价 -- 评价列表
 */
class MyOrderCommentListActivity() : BaseSlidingActivity(), MyOrderCommentPresenter.GetMyOrderCommentListCallBack {

    // Extra keys for the post and detail screens. The request code marks the post-comment launch
    // so onActivityResult can recognize its return.
    companion object{
        const val REQUEST_CODE_TO_POST_COMMENT:Int = 1;
        const val KEY_EXTRA_UNBOXING_ID:String = "KEY_EXTRA_UNBOXING_ID"
        const val KEY_EXTRA_SELECTED_STRING = "KEY_EXTRA_SELECTED_STRING"
        const val KEY_EXTRA_POINT_NUM = "KEY_EXTRA_POINT_NUM"
        const val KEY_EXTRA_PRODUCT_IMAGE_URL = "KEY_EXTRA_PRODUCT_IMAGE_URL"
    }

    // Stays null if the intent lacks the extra. getMyOrderCommentList then does nothing, so no
    // request is sent.
    private var orderCode:String? = null
    private var myOrderCommentPresenter: MyOrderCommentPresenter? = null
    private var myOrderCommentListAdapter: MyOrderCommentListAdapter? = null
    // Cleared and refilled in place on each success rather than replaced.
    private val myOrderCommentList: ArrayList<UnboxingGoodsBean> = ArrayList()
    private var commodity_spu_id: String = ""
    private var commodity_name: String = ""
    private var commodity_price: String = ""
    private var discount_price: String = ""

    override fun initView() {
        mContext = this

        tvEmptyDesc.text = "暂无评价信息"
        // Retry refetches with the same order code.
        error_btn_retry.setOnClickListener({
            getMyOrderCommentList(orderCode)
        })
        Sensor.upPData(mapOf( "current_page_type" to "评价列表",
                "current_page_name" to "",
                "current_page_id" to "" ))
    }

    override fun initHeaderView() {
        beastHeaderView.getLeftView().setOnClickListener(){
            finish()
        }
    }

    // Set in onResume and read in onPause to report the time spent on the screen.
    private var pageStartTime: Long = 0
    override fun initData() {
        var intent = intent
        if (intent != null) {
            orderCode = intent.getStringExtra(Constant.ORDER_CODE)
        }
        myOrderCommentPresenter = MyOrderCommentPresenter(this, this)
        listViewMyOrderComment.dividerHeight = 0;
        listViewMyOrderComment.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

            }
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // The title and shadow line appear from the third row on. For example,
                // firstVisibleItem 2 shows them, while 0 or 1 clears them.
                if (firstVisibleItem > 1) {
                    beastHeaderView.setMiddleText(getString(R.string.string_my_order_comment_list_title))
                    beastHeaderView.showShadowLine(R.color.title_line)
                } else {
                    beastHeaderView.setMiddleText("")
                    beastHeaderView.hideShadowLine()
                }
            }
        })
        getMyOrderCommentList(orderCode)
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_my_evaluate))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_my_evaluate))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    private fun getMyOrderCommentList(orderCode: String?) {
        // With a non-null code, the list is made visible and both panels are hidden before the
        // request, so a retry starts from a clean state.
        orderCode?.let {
            listViewMyOrderComment.visibility = View.VISIBLE
            layoutEmpty!!.visibility = View.GONE
            rly_retry.visibility = View.GONE
            this.myOrderCommentPresenter?.getMyOrderCommentList(orderCode,bindToLifecycle())
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the post screen returns RESULT_OK. A cancelled return leaves the list
        // as it is.
        if(requestCode==REQUEST_CODE_TO_POST_COMMENT && resultCode== Activity.RESULT_OK)
        {
            getMyOrderCommentList(orderCode)
        }
    }


    override fun onGetMyOrderCommentListSuccess(unboxingOrderBean: UnboxingOrderBean) {
        ProgressDialogUtils.dismiss()
        myOrderCommentList.clear()

        val goodList = unboxingOrderBean.goodsList
        // A null or empty goods list falls through to the empty state. The list has already been
        // cleared, so its size is 0.
        if(goodList!=null&&goodList.size > 0)
        {
            // the first entry is a placeholder item
            myOrderCommentList.add(UnboxingGoodsBean())
            myOrderCommentList.addAll(goodList)
            // The tip and point number reach the adapter only from the first successful response.
            // Later responses only notify the adapter of list changes.
            if (myOrderCommentListAdapter == null) {
                // A null tip becomes an empty string.
                var evaluateTip = unboxingOrderBean.evaluateTip?:""
                myOrderCommentListAdapter = MyOrderCommentListAdapter(this, myOrderCommentList,evaluateTip,unboxingOrderBean.pointNum)
                myOrderCommentListAdapter?.setMyOrderCommentListItemClickListener(object : MyOrderCommentListAdapter.MyOrderCommentListItemClickListener {
                    override fun onTrackProductCode(productCode: String) {
                        val trackMap = HashMap<String, String>()
                        trackMap["productId"] = productCode
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_to_click_my_evaluate_item), trackMap)
                    }

                    // Started for a result, so a successful post reloads this list. The product
                    // code goes under two keys, and the price goes under discount_price.
                    override fun onGoToPostComment(code: String, selectedString: String, point: Int,
                                                  productCode: String, productName: String, price: Float) {
                                var intent = Intent( mContext, PostOrderCommentActivity::class.java)
                                intent.putExtra(KEY_EXTRA_UNBOXING_ID, code)
                                intent.putExtra(KEY_EXTRA_SELECTED_STRING, selectedString)
                                intent.putExtra(KEY_EXTRA_POINT_NUM, point)
                                intent.putExtra("productId",productCode)
                                intent.putExtra("commodity_spu_id",productCode)
                                intent.putExtra("commodity_name",productName)
                                intent.putExtra("commodity_price",0.0f)
                                intent.putExtra("discount_price",price)
                                startActivityForResult(intent,REQUEST_CODE_TO_POST_COMMENT)
                            }

                    // Opened with a plain startActivity, so returning from the detail screen does
                    // not reload the list.
                    override fun onGoToCommentDetail(code: String, imageUrl: String,selectedString: String) {
                        val intent = Intent(mContext, OrderCommentDetailActivity::class.java)
                        intent.putExtra(KEY_EXTRA_UNBOXING_ID, code)
                        intent.putExtra(KEY_EXTRA_SELECTED_STRING, selectedString)
                        intent.putExtra(KEY_EXTRA_PRODUCT_IMAGE_URL,imageUrl)
                        startActivity(intent)
                    }
                })
                listViewMyOrderComment.adapter = myOrderCommentListAdapter
            }else{
                myOrderCommentListAdapter?.notifyDataSetChanged()
            }
            // Returning here skips the empty-state branch below.
            return
        }

        // The list is hidden, so the scroll listener no longer updates the title. It is set here
        // directly.
        beastHeaderView.setMiddleText(getString(R.string.string_my_order_comment_list_title))
        listViewMyOrderComment.visibility = View.GONE
        layoutEmpty!!.visibility = View.VISIBLE
    }


    override fun onGetMyOrderCommentListFailed() {
        ProgressDialogUtils.dismiss()
        // The retry panel appears only when no rows are held. After an earlier success, a failed
        // refresh keeps showing the old rows.
        if (myOrderCommentList.size<1){
            beastHeaderView.setMiddleText(getString(R.string.string_my_order_comment_list_title))
            listViewMyOrderComment.visibility = View.GONE
            rly_retry!!.visibility = View.VISIBLE
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_my_order_comment_list
    }

    override fun refreshCartSize() {

    }

}
