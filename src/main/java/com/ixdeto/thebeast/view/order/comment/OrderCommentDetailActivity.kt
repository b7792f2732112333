/*
 * Shows one posted comment, loaded through OrderCommentDetailPresenter, which calls back into this
 * activity. initView builds the media row over mediaList, and initData reads the extras and starts
 * either one request or a two-step chain: order code, then comment code, then detail.
 * onGetOrderCommentDetailSuccess fills every view and refills mediaList, which the adapter and the
 * preview screen both read. Failures from either step end in the same toast.
 */
package com.ixdeto.thebeast.view.order.comment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.model.orderComment.UnboxingOrderBean
import com.ixdeto.thebeast.model.orderComment.UnboxingTempMediaBean
import com.ixdeto.thebeast.presenter.order.comment.OrderCommentDetailPresenter
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.view.order.comment.adapter.OrderCommentDetailMediaListAdapter
import com.ixdeto.thebeast.view.order.comment.customView.OrderCommentDegreeOfSatisfactionView
import com.ixdeto.thebeast.view.product.ProductCommentMediaPreviewActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 评价详情: one posted order comment — the product, the rating, the text, its pictures or video.
 * Opened with the comment's code (KEY_EXTRA_UNBOXING_ID, from the comment list) or with an order
 * code (Constant.ORDER_CODE, from the order screens), whose first goods item's comment is shown.
 */
class OrderCommentDetailActivity : BaseSlidingActivity(), OrderCommentDetailPresenter.GetOrderCommentDetailCallBack {

    /**
     * Comment code. When both extras are present it wins over orderCode, and the code resolved
     * from an order replaces it.
     */
    private var unboxingCode: String? = null
    private var orderCode: String? = null
    /**
     * Reward text passed by the list screen. It is shown only when the comment is not already
     * featured.
     */
    private var selectedString: String? = null
    /**
     * When present, it takes the place of the image that comes in the detail response.
     */
    private var productImageUrl: String? = null
    private var orderCommentDetailPresenter: OrderCommentDetailPresenter? = null
    /**
     * One list shared by the adapter and the preview intent. Each success clears and refills it in
     * place, so the adapter keeps the same instance.
     */
    private val mediaList = ArrayList<UnboxingTempMediaBean>()
    private var mediaListAdapter: OrderCommentDetailMediaListAdapter? = null
    /**
     * Labels indexed by star minus one: star 1 reads the first, star 5 the last.
     */
    private val degreeOfSatisfactionDesc = arrayListOf("很差", "较差", "还行", "推荐", "力荐")

    override fun initLayout(): Int = R.layout.activity_order_comment_detail

    override fun refreshCartSize() {
    }

    override fun initView() {
        // mContext is set here for the base class's helpers.
        mContext = this
        mediaListAdapter = OrderCommentDetailMediaListAdapter(this, mediaList)
        mediaListAdapter?.setOnItemClickListener(object : OrderCommentDetailMediaListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The preview gets the whole list and the tapped position, with descriptions
                // turned off.
                startActivity(Intent(this@OrderCommentDetailActivity, ProductCommentMediaPreviewActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putInt(ProductCommentMediaPreviewActivity.MEDIA_POSITION, position)
                        // putParcelableArrayList requires the list's element type to be
                        // Parcelable, so UnboxingTempMediaBean must stay Parcelable.
                        putParcelableArrayList(ProductCommentMediaPreviewActivity.MEDIA_LIST, mediaList)
                        putBoolean(ProductCommentMediaPreviewActivity.MEDIA_SHOW_DESC, false)
                    })
                })
            }
        })
        findViewById<RecyclerView>(R.id.recyclerViewOrderCommentMedia).apply {
            layoutManager = LinearLayoutManager(this@OrderCommentDetailActivity, LinearLayoutManager.HORIZONTAL, false)
            // ListItemDecoration leaves a 10dp gap after every item but the last.
            addItemDecoration(ListItemDecoration())
            adapter = mediaListAdapter
        }
    }

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        headerView.setLeftDrawable(R.mipmap.ic_back)
        headerView.setMiddleText("评价详情")
        headerView.leftView.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        unboxingCode = intent?.getStringExtra(MyOrderCommentListActivity.KEY_EXTRA_UNBOXING_ID)
        selectedString = intent?.getStringExtra(MyOrderCommentListActivity.KEY_EXTRA_SELECTED_STRING)
        productImageUrl = intent?.getStringExtra(MyOrderCommentListActivity.KEY_EXTRA_PRODUCT_IMAGE_URL)
        orderCode = intent?.getStringExtra(Constant.ORDER_CODE)
        orderCommentDetailPresenter = OrderCommentDetailPresenter(this, this)

        // If both codes are null or empty, no request is made. The success callback never runs,
        // and this code never makes the detail layout visible.
        if (!unboxingCode.isNullOrEmpty()) {
            orderCommentDetailPresenter?.getOrderCommentDetail(unboxingCode!!, bindToLifecycle())
        } else if (!orderCode.isNullOrEmpty()) {
            orderCommentDetailPresenter?.getOrderCommentCodeByOrderCode(orderCode!!, bindToLifecycle(),
                    object : OrderCommentDetailPresenter.GetOrderCommentCodeByOrderCodeCallBack {
                        override fun onGetOrderCommentCodeByOrderCodeSuccess(unboxingOrderBean: UnboxingOrderBean) {
                            // Only the first goods item counts. A null goodsList, an empty list,
                            // or a null or empty code all end in the failure path below.
                            val code = unboxingOrderBean.goodsList?.firstOrNull()?.code
                            if (code.isNullOrEmpty()) {
                                // Routed through this callback's own failure method so the user
                                // gets the same toast as any other failure.
                                onOrderCommentCodeByOrderCodeFailed("获取数据为空")
                                return
                            }
                            // The resolved code is stored so that unboxingCode matches the comment
                            // that is being shown.
                            unboxingCode = code
                            orderCommentDetailPresenter?.getOrderCommentDetail(code, bindToLifecycle())
                        }

                        override fun onOrderCommentCodeByOrderCodeFailed(msg: String?) {
                            // Failures from this step share the detail failure toast.
                            onGetOrderCommentDetailFailed(msg)
                        }
                    })
        }
    }

    override fun onGetOrderCommentDetailSuccess(goodsEvaluateBean: GoodsEvaluateBean) {
        // The detail layout is made visible only once data has arrived.
        findViewById<View>(R.id.layoutOrderCommentDetail).visibility = View.VISIBLE

        // An empty extra counts as absent, so the response image is used instead.
        val image = if (!productImageUrl.isNullOrEmpty()) productImageUrl else goodsEvaluateBean.image
        // With no image at all, Glide is not called and the product image view keeps its layout
        // default.
        if (!image.isNullOrEmpty()) {
            Glide.with(this)
                    .load(image)
                    .placeholder(R.mipmap.img_the_beast_default_130_136)
                    .into(findViewById<ImageView>(R.id.imgOrderCommentProduct))
        }
        findViewById<TextView>(R.id.tvOrderCommentProductName).text = goodsEvaluateBean.spvName ?: ""
        findViewById<TextView>(R.id.tvOrderCommentProductDesc).text = goodsEvaluateBean.spvDesc ?: ""

        // A missing recommendation counts as 0 stars.
        val star = goodsEvaluateBean.recommend?.starNumber ?: 0
        findViewById<OrderCommentDegreeOfSatisfactionView>(R.id.viewOrderCommentSatisfaction).setStar(star)
        // A star count outside 1..5 gets an empty label. For example, star 4 reads index 3, the
        // fourth label.
        findViewById<TextView>(R.id.tvOrderCommentSatisfactionDesc).text =
                if (star in 1..5) degreeOfSatisfactionDesc[star - 1] else ""

        findViewById<TextView>(R.id.tvOrderCommentContent).text = goodsEvaluateBean.content ?: ""
        // createTime is passed to Date(long), so it is epoch milliseconds, and it is formatted
        // like 2020.01.31. A value of 0 or less shows nothing.
        findViewById<TextView>(R.id.tvOrderCommentTime).text =
                if (goodsEvaluateBean.createTime > 0) SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(Date(goodsEvaluateBean.createTime)) else ""

        // A comment chosen for the featured list says so; otherwise the reward for being chosen
        // is shown when the list screen passed it.
        val tvSelected = findViewById<TextView>(R.id.tvOrderCommentSelected)
        // Order matters here: a featured comment shows its own text even when the list screen also
        // passed a reward.
        when {
            goodsEvaluateBean.selected -> {
                tvSelected.text = "已入选精选晒单"
                tvSelected.visibility = View.VISIBLE
            }
            !selectedString.isNullOrEmpty() -> {
                tvSelected.text = "入选精选晒单可获得$selectedString"
                tvSelected.visibility = View.VISIBLE
            }
            else -> tvSelected.visibility = View.GONE
        }

        // Clearing first keeps a repeated success from adding the same media twice.
        mediaList.clear()
        val annex = goodsEvaluateBean.annex
        // Each image becomes its own entry, and each entry copies the nickname, text and star so
        // the preview can show them on every page. A null images list adds nothing.
        if (annex != null && annex.type == "IMAGE") {
            annex.images?.forEach { imageData ->
                mediaList.add(UnboxingTempMediaBean().apply {
                    type = "IMAGE"
                    this.image = imageData
                    nickName = goodsEvaluateBean.evaluator?.nickName
                    content = goodsEvaluateBean.content
                    satisfaction = star
                })
            }
        } else if (annex != null && annex.type == "VIDEO" && annex.video != null) {
            mediaList.add(UnboxingTempMediaBean().apply {
                type = "VIDEO"
                video = annex.video
                nickName = goodsEvaluateBean.evaluator?.nickName
                content = goodsEvaluateBean.content
                satisfaction = star
            })
        }
        // The row is hidden when there is nothing to show.
        findViewById<View>(R.id.recyclerViewOrderCommentMedia).visibility = if (mediaList.isEmpty()) View.GONE else View.VISIBLE
        // Called after the in-place refill, because the adapter holds the same list.
        mediaListAdapter?.notifyDataSetChanged()
    }

    override fun onGetOrderCommentDetailFailed(msg: String?) {
        // A null or empty message falls back to the generic server message.
        ToastUtils.show(if (msg.isNullOrEmpty()) getString(R.string.remind_server) else msg)
    }
}
