/*
 * Lists a product's comments in a pull-to-refresh RecyclerView and loads them page by page through
 * ProductCommentListPresenter, whose results come back in onGetProductCommentListSuccess or
 * onGetProductCommentListFailed. initView builds the adapter and wires the list, and initData
 * creates the presenter and asks for offset 0. Pulling up asks for the next page, using the
 * current list size as the offset, and sets mLoadingFlag so the callbacks append instead of
 * replacing. The product id is read from the host ProductDetailSlidingActivity, which is also sent
 * the total count. Tapping a media item flattens all comments' images and videos into one list and
 * opens ProductCommentMediaPreviewActivity at the tapped index.
 */
package com.ixdeto.thebeast.view.product.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateListBean
import com.ixdeto.thebeast.model.orderComment.UnboxingTempMediaBean
import com.ixdeto.thebeast.presenter.product.ProductCommentListPresenter
import com.ixdeto.thebeast.view.product.ProductCommentMediaPreviewActivity
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.adapter.ProductCommentListAdapter

class ProductCommentListFragment : BaseFragment(), PullToRefreshBase.OnRefreshListener2<RecyclerView>, ProductCommentListPresenter.GetProductCommentListCallBack {
    private var mContext: Context? = null
    private var productCommentListPresenter: ProductCommentListPresenter? = null
    /**
     * This is true only while a pull-up request is pending. onPullDownToRefresh clears it, and
     * every callback resets it to false.
     */
    private var mLoadingFlag = false
    /**
     * This is the page size sent with each request. Each offset is the number of comments already
     * held.
     */
    private var limit = 20
    /**
     * The adapter keeps this same list, so it is changed in place and then notifyDataSetChanged is
     * called, never replaced.
     */
    private val productCommentList = ArrayList<GoodsEvaluateBean>()
    private var productCommentListAdapter: ProductCommentListAdapter? = null
    /**
     * It is cleared and rebuilt on every tap, then handed to the preview activity.
     */
    private var tempCommentMediaBeanList = ArrayList<UnboxingTempMediaBean>()

    override fun initLayout(): Int = R.layout.layout_product_comment_list_fragment

    override fun initView(view: View) {
        mContext = activity
        // mContext!! requires initView to run while the fragment is attached to an activity.
        productCommentListAdapter = ProductCommentListAdapter(mContext!!, productCommentList).apply {
            setProductCommentMediaItemClickListener(object : ProductCommentListAdapter.ProductCommentMediaItemClickListener {
                override fun onItemClick(groupPosition: Int, childPosition: Int) {
                    var tempCurrentPosition = 0

                    // This gives the tapped item's index in the flat media list. Each earlier
                    // IMAGE comment adds its image count and each VIDEO comment with a video adds one. Example:
                    // comments with 3 images, then a video, then a tap on the second image of the
                    // third comment give 3 + 1 + 1 = 5.
                    for (i in 0 until groupPosition) {
                        // Comments with a null annex, another type, or a VIDEO with no video add
                        // nothing. The loop below skips the same cases, and that match keeps the
                        // index pointing at the tapped item.
                        if (productCommentList[i].annex != null && productCommentList[i].annex!!.type == "IMAGE") {
                            tempCurrentPosition += if (productCommentList[i].annex!!.images != null) {
                                productCommentList[i].annex!!.images!!.size
                            } else {
                                0
                            }
                        } else if (productCommentList[i].annex != null && productCommentList[i].annex!!.type == "VIDEO" && productCommentList[i].annex!!.video != null) {
                            tempCurrentPosition++
                        }
                    }

                    tempCurrentPosition += childPosition
                    // Clearing first keeps repeated taps from stacking earlier entries.
                    tempCommentMediaBeanList!!.clear()

                    // The walk covers comments in the same order as the counting loop above.
                    // Changing the order or the skip rules in one loop and not the other would
                    // open the wrong item.
                    for (mediaBean in productCommentList) {
                        //第一层list循环，每条商品评论

                        //media bean为空跳过
                        if (mediaBean.annex == null) {
                            continue
                        }

                        if (mediaBean.annex!!.type == "IMAGE") {

                            //图片bean不为空
                            if (mediaBean.annex!!.images != null) {
                                //取出图片数据
                                val imagesBean = mediaBean.annex!!.images!!

                                //图片数量大于0
                                if (!imagesBean.isEmpty()) {
                                    //第二层list循环，每条商品评论的每张图片
                                    for (imagesBeanChild in imagesBean) {
                                        tempCommentMediaBeanList!!.add(UnboxingTempMediaBean().apply {
                                            this.type = "IMAGE"
                                            this.nickName = mediaBean.evaluator?.nickName
                                            this.content = mediaBean.content
                                            // A missing recommend gives a satisfaction of 0.
                                            this.satisfaction = mediaBean.recommend?.starNumber ?: 0
                                            this.image = imagesBeanChild
                                        })
                                    }
                                }
                            }
                        } else if (mediaBean.annex!!.type == "VIDEO") {
                            //视频bean不为空
                            if (mediaBean.annex!!.video != null) {
                                tempCommentMediaBeanList.add(UnboxingTempMediaBean().apply {
                                    this.type = "VIDEO"
                                    this.nickName = mediaBean.evaluator?.nickName
                                    this.content = mediaBean.content
                                    this.satisfaction = mediaBean.recommend?.starNumber ?: 0
                                    this.video = mediaBean.annex!!.video!!
                                })
                            }
                        }
                    }

                    // The start index, the flat list and a flag set to true go as extras under
                    // these string keys.
                    startActivity(Intent(mContext, ProductCommentMediaPreviewActivity::class.java).apply {
                        this.putExtras(Bundle().apply {
                            this.putInt("MEDIA_POSITION", tempCurrentPosition)
                            this.putParcelableArrayList("MEDIA_LIST", tempCommentMediaBeanList)
                            this.putBoolean("MEDIA_SHOW_DESC", true)
                        })
                    })
                }
            })
        }

        // This uses the fragment's own view, not the parameter. If that view is not set yet, the
        // whole list setup is skipped.
        this@ProductCommentListFragment.view?.run {
            findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductCommentList)?.run {
                // In this mode only a pull from the end of the list triggers the listener, which
                // is onPullUpToRefresh.
                this.mode = PullToRefreshBase.Mode.PULL_FROM_END
                this.refreshableView?.run {
                    this.layoutManager = LinearLayoutManager(mContext).apply {
                        this.orientation = LinearLayoutManager.VERTICAL
                    }
                    this.adapter = productCommentListAdapter
                }
                this.setOnRefreshListener(this@ProductCommentListFragment)
            }
        }
    }

    override fun initData() {
        productCommentListPresenter = ProductCommentListPresenter(this)
        // The first page starts at offset 0, and mLoadingFlag is still false, so the result
        // replaces the list.
        getProductCommentList(0)
    }

    /**
     * 获取商品评论信息
     *
     * @param currentCount 当前页面的总数
     */
    private fun getProductCommentList(currentCount: Int) {
        // Before every request, the empty view is hidden and the list is shown, undoing any
        // earlier empty state.
        view?.findViewById<NestedScrollView>(R.id.layoutEmpty)?.visibility = View.GONE
        view?.findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductCommentList)?.visibility = View.VISIBLE

        // If the host is not ProductDetailSlidingActivity or has no product id, no request is
        // sent, no callback arrives, and the refresh animation is not completed.
        if (activity is ProductDetailSlidingActivity) {
            val productId = (activity as ProductDetailSlidingActivity).mProductId
            if (productId != null) {
                productCommentListPresenter!!.getProductCommentList(productId, currentCount.toString(), limit.toString(), bindToLifecycle())
            }
        }
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        mLoadingFlag = false
        getProductCommentList(0)
    }

    /**
     * 设置评论列表为空view
     */
    private fun setProductCommentListEmptyView() {
        view?.findViewById<NestedScrollView>(R.id.layoutEmpty)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tvEmptyDesc)?.run {
            this.text = "该商品还没有评价"
        }

        view?.findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductCommentList)?.visibility = View.GONE
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        mLoadingFlag = true
        // The offset is the count already held. For example, with 20 comments loaded, the next
        // request starts at 20.
        getProductCommentList(productCommentList.size)
    }

    override fun onGetProductCommentListSuccess(goodsEvaluateListBean: GoodsEvaluateListBean) {
        //动画结束
        view?.findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductCommentList)?.onRefreshComplete()

        // The host gets the server total on every successful response, first page or not.
        if (activity is ProductDetailSlidingActivity) {
            (activity as ProductDetailSlidingActivity).setTotalCommentCount(goodsEvaluateListBean.total)
        }

        // A first load or a pull-down replaces the list, and only a pull-up keeps the earlier
        // pages.
        if (!mLoadingFlag) {
            //如果不是上拉加载，则清除数据
            productCommentList.clear()
        }


        // Items are appended only when the page is non-empty and fewer than total are held. For
        // example, with total 25 and 20 held, a page of 5 brings the list to 25, and the next
        // pull-up fails this test.
        if (goodsEvaluateListBean.items != null && goodsEvaluateListBean.items!!.isNotEmpty() &&
                productCommentList.size < goodsEvaluateListBean.total) {

            with(productCommentList) {
                addAll(goodsEvaluateListBean.items as Collection<GoodsEvaluateBean>)
            }

            productCommentListAdapter?.notifyDataSetChanged()

            mLoadingFlag = false
        } else {
            // An empty first page shows the empty view. An empty or surplus page during a pull-up
            // means everything is loaded, so further pull-ups are turned off.
            if (!mLoadingFlag) {
                setProductCommentListEmptyView()
            } else {
                //已加载所有评论，关闭上拉更多事件
                view?.findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductCommentList)?.mode = PullToRefreshBase.Mode.DISABLED
            }

            mLoadingFlag = false
        }
    }

    /**
     * A failed first load shows the same empty view as a product with no comments. A failed
     * pull-up turns off further pull-ups until the mode is set again.
     */
    override fun onGetProductCommentListFailed() {
        //动画结束
        view?.findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductCommentList)?.onRefreshComplete()

        if (!mLoadingFlag) {
            setProductCommentListEmptyView()
        } else {
            //关闭上拉更多事件
            view?.findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductCommentList)?.mode = PullToRefreshBase.Mode.DISABLED
        }

        mLoadingFlag = false
    }

    override fun initHeaderView() {}

    override fun refreshCartSize() {

    }

    companion object {

        /**
         * There are no arguments. The product id comes from the host activity at request time.
         */
        fun newInstance(): ProductCommentListFragment {

            return ProductCommentListFragment()
        }
    }
}
