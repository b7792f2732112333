/*
 * A product-detail page fragment that shows a product's introduction, then ticket labels and a
 * grid of recommended products. The introduction comes either as a web page in a bridge web view
 * or as native detail fetched through a presenter. onCreate reads the product id, the path flag
 * and the URL from saved state or from the newInstance arguments. initData then builds the
 * presenter, registers this fragment for its three callback interfaces and picks the path. Both
 * paths go on to getTicketsAndRecommendList, whose suggestion results are cached in
 * mSuggestProductList for later clicks and refreshes.
 */
package com.ixdeto.thebeast.view.product.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.model.bean.ProductIntroductionDetailBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.model.bean.TicketsBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.deeplink.links.AllLink
import com.ixdeto.thebeast.presenter.product.ProductIntroductionPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.views.ProductDetailIntroductionView
import com.ixdeto.thebeast.view.product.views.ProductLabelPropertyView
import com.ixdeto.thebeast.view.product.views.RecommendProductRecyclerViewWithGridLayoutManager

/**
 * The host activity must be a ProductDetailSlidingActivity, because initData and
 * loadWebViewIntroduction cast to it.
 */
class ProductIntroductionAndRecommendFragment : BaseFragment(), ProductIntroductionPresenter.IProductDetailSuggestProduct, ProductIntroductionPresenter.GetProductIntroductionCallBack , ProductIntroductionPresenter.GetProductTicketCallBack {
    /**
     * These three overrides are empty, so header setup, the suggest-product notification and
     * cart-size refresh do nothing here.
     */
    override fun initHeaderView() {
    }

    override fun onGotSuggestProduct() {
    }

    override fun refreshCartSize() {
    }

    private var mPresenter: ProductIntroductionPresenter? = null

    /**
     * Chooses the path in initData: true loads webViewUrl in the web view, false requests native
     * introduction detail.
     */
    private var isLoadWebView: Boolean = false

    /**
     * May be null. With isLoadWebView true and no URL, nothing is loaded, not even tickets or
     * recommendations.
     */
    private var webViewUrl: String? = ""
    private var productId: String? = ""
    /**
     * Holds the last successful suggestion result. The click handler indexes into it, and onResume
     * and setUserVisibleHint push it to the list view.
     */
    private val mSuggestProductList = ArrayList<SortProductBean.Item>()
    /**
     * Starts true and is cleared on the first web load, so the JS "return" handler is called at
     * most once per fragment instance.
     */
    private var callReturnFlag = true


    companion object {
        const val KEY_EXTRA_PRODUCT_ID = "KEY_EXTRA_PRODUCT_ID"
        const val KEY_EXTRA_IS_LOAD_WEBVIEW = "KEY_EXTRA_IS_LOAD_WEBVIEW"
        const val KEY_EXTRA__WEBVIEW_URL = "KEY_EXTRA__WEBVIEW_URL"

        /**
         * The URL key is written only when non-null, so onCreate reads a missing key back as null.
         */
        fun newInstance(productId: String, isLoadWebView: Boolean, webViewUrl: String?): ProductIntroductionAndRecommendFragment {
            val args = Bundle()
            args.putString(KEY_EXTRA_PRODUCT_ID, productId)
            args.putBoolean(KEY_EXTRA_IS_LOAD_WEBVIEW,isLoadWebView)
            if (webViewUrl != null) {
                args.putString(KEY_EXTRA__WEBVIEW_URL,webViewUrl)
            }
            val fragment = ProductIntroductionAndRecommendFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initLayout(): Int {
        return R.layout.layout_product_introduction_and_recommend_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over arguments, and arguments must exist when there is no
        // saved state. A missing id becomes "", so productId is never null after this line.
        productId = if (savedInstanceState != null) savedInstanceState.getString(KEY_EXTRA_PRODUCT_ID) ?: "" else arguments!!.getString(KEY_EXTRA_PRODUCT_ID) ?: ""
        // getBoolean on a non-null bundle never yields null, so the arguments are consulted only
        // when there is no saved state.
        isLoadWebView = savedInstanceState?.getBoolean(KEY_EXTRA_IS_LOAD_WEBVIEW, false) ?: arguments!!.getBoolean(KEY_EXTRA_IS_LOAD_WEBVIEW, false)
        webViewUrl = if (savedInstanceState != null) savedInstanceState.getString(KEY_EXTRA__WEBVIEW_URL) else arguments!!.getString(KEY_EXTRA__WEBVIEW_URL)
    }

    /**
     * Writes the same three keys that onCreate reads, so a recreated fragment takes the same path
     * with the same URL.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_EXTRA_PRODUCT_ID, productId)
        outState.putBoolean(KEY_EXTRA_IS_LOAD_WEBVIEW, isLoadWebView)
        outState.putString(KEY_EXTRA__WEBVIEW_URL, webViewUrl)
    }


    override fun initView(view: View) {
        requireView().findViewById<ProductDetailIntroductionView>(R.id.layoutProductIntroductionDetail)?.setLinkViewClickCallBack(object : ProductDetailIntroductionView.LinkViewClickCallBack {
            override fun onClick(link: String) {
                if (link.contains("beastapp://brand")) {
                    // Brand links are rewritten into a product-list entry filtered by brand
                    var scheme = link.replace("beastapp://brand/", "beastapp://entry?name=product-list&brandId=")
                    scheme = scheme.replace("?title","&title")
                    BeastDeepLinkHelper.directToActivity(activity as Activity, scheme)
                }else {
                    BeastDeepLinkHelper.directToActivity(activity as Activity, link)
                }
            }
        })
        requireView().findViewById<ProductLabelPropertyView>(R.id.layoutProductLabelProperty)?.setOnItemClickListener(object : ProductLabelPropertyView.OnProductLabelPropertyItemClickListener {
            override fun onItemClick(title: String?, queryString: String) {
                val currentActivity = activity as Activity
                val link = AllLink()
                // Builds the link from the label's own query string, adds the title (empty when
                // null) and adds a flag marking the label-property origin.
                link.addString("?$queryString")
                link.addQuery("title", title ?: "")
                link.addQuery("isFromProductDetailLabelProperty", "true")
                BeastDeepLinkHelper.directToActivity(currentActivity, link)
            }
        })

        requireView().findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)?.setRecommendItemClickListener(object : RecommendProductRecyclerViewWithGridLayoutManager.RecommendItemClickListener {
            override fun onRecommendItemClick(position: Int) {
                clickRecommendProductList(position)
            }
        })
    }

    override fun initData() {
        // The presenter must exist before either path runs, because both use mPresenter!!.
        mPresenter = ProductIntroductionPresenter(activity as ProductDetailSlidingActivity).apply {
            setGetProductIntroductionCallBac(this@ProductIntroductionAndRecommendFragment)
            setIProductDetailSuggestProduct(this@ProductIntroductionAndRecommendFragment)
            setGetProductTicketCallBack(this@ProductIntroductionAndRecommendFragment)
        }


        if (isLoadWebView){
            if (webViewUrl != null){
                loadWebViewIntroduction(webViewUrl!!)
            }
        }else {
            requestProductIntroductionDetail()
        }

    }

    override fun onResume() {
        super.onResume()
        // Re-applies the cached suggestions on every resume. The list stays empty until the first
        // successful suggestion response.
        requireView().findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)?.setRecommendData(mSuggestProductList)

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The pager marks its first page visible before the page's view exists.
        if (isVisibleToUser) {
            view?.findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)?.setRecommendData(mSuggestProductList)
        }
    }






    private var type: String? = null
    private var traceInfo: String? = null


    /**
     * Sends tracking for a tapped recommendation and opens its detail page. The tracking fields
     * are read from the item's markInfo JSON.
     */
    private fun clickRecommendProductList(position: Int) {
        // A position outside the cached list is ignored.
        if (mSuggestProductList.size > position) {
            val id = mSuggestProductList[position].id
            // Reset on every click, so values from an earlier item never leak into this one's
            // tracking.
            type = ""
            traceInfo = ""
            // Any parse failure is swallowed, leaving type and traceInfo empty while tracking and
            // navigation still go ahead.
            try {
                val markInfo = mSuggestProductList[position].markInfo
                if (!markInfo.isNullOrEmpty()) {
                    // Gson fills MarkInfo by field name, so JSON such as
                    // {"RecommendType":"a","TraceInfo":"b"} gives type "a" and traceInfo "b".
                    sourceBean = GsonUtils.mGson.fromJson(mSuggestProductList[position].markInfo, MarkInfo::class.java)
                    val RecommendType = sourceBean!!.getRecommendType()
                    if (!RecommendType.isNullOrEmpty()) {
                        type = RecommendType
                    }
                    val TraceInfo = sourceBean!!.getTraceInfo()
                    if (!TraceInfo.isNullOrEmpty()) {
                        traceInfo = TraceInfo
                    }
                }
            } catch (e: Exception) {
            }

            // An item without an id produces no tracking and no navigation.
            if (!id.isNullOrEmpty()) {
                val map = HashMap<String, String>()
                // The index sent here is zero-based, while the Sensor event below adds one. For
                // the third item this sends "2" and the Sensor event sends 3.
                map[UIUtils.getString(R.string.event_pay_success_index)] = position.toString()
                if (!productId.isNullOrEmpty()){
                    map["productId"] = productId!!
                }
                if (!type.isNullOrEmpty()) {
                    map["RecommendType"] = type!!
                }
                if (!traceInfo.isNullOrEmpty()) {
                    map["traceInfo"] = traceInfo!!
                }

                BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_click_result_suggest), map)
                Sensor.t("CommodityClick", mapOf(
                            "position_number" to position + 1,
                            "commodity_spu_id" to productId!!,
                            "commodity_name" to (mSuggestProductList[position].name ?: ""),
                            "hot_label" to (mSuggestProductList[position].labels ?: ""),
                            "original_price" to mSuggestProductList[position].rawPrice,
                            "discount_price" to mSuggestProductList[position].price,
                            "commodity_need_point" to 0
                )


                )
                // Opens another detail activity for the tapped item, with an empty channel and the
                // scan flag false.
                val intent = Intent(activity, ProductDetailSlidingActivity::class.java)
                val bundle = Bundle()
                bundle.putString(Constant.PRODUCT_ID, id)
                bundle.putString(Constant.PRODUCT_CHANNEL, "")
                bundle.putBoolean(Constant.PRODUCT_SCAN, false)
                intent.putExtras(bundle)
                startActivity(intent)

            }
        }
    }


    /**
     * A Gson target for an item's markInfo JSON, whose private field names match the JSON keys.
     */
    class MarkInfo {
        private var RecommendType: String? = null
        private var TraceInfo: String? = null
        fun getRecommendType(): String? {
            return RecommendType
        }

        fun setRecommendType(recommendType: String?) {
            RecommendType = recommendType
        }

        fun getTraceInfo(): String? {
            return TraceInfo
        }

        fun setTraceInfo(traceInfo: String?) {
            TraceInfo = traceInfo
        }

    }

    /**
     * Keeps the MarkInfo parsed on the most recent click. It is overwritten only when that item's
     * markInfo is non-empty.
     */
    private var sourceBean: MarkInfo? = null




    /**
     * Web path: shows the web view, hides it again on a JS error and starts the bridge with the
     * host activity's header view. It then hides the native introduction and requests tickets and
     * recommendations directly, without waiting for any web callback.
     */
    private fun loadWebViewIntroduction(loadUrl: String) {
        requireView().findViewById<BeastBridgeWebView>(R.id.webViewIntroductionDetail)?.visibility = View.VISIBLE
        requireView().findViewById<BeastBridgeWebView>(R.id.webViewIntroductionDetail)?.setOnJsErrorListener(object : BeastBridgeWebView.OnJsErrorListener {
            override fun onJsError(url: String?, errorCode: Int) {
                requireView().findViewById<BeastBridgeWebView>(R.id.webViewIntroductionDetail).visibility = View.GONE

            }
        })
        requireView().findViewById<BeastBridgeWebView>(R.id.webViewIntroductionDetail)?.initBridge(loadUrl, activity as Activity?, (activity as ProductDetailSlidingActivity).findViewById<BeastHeaderView>(R.id.header_view))
        requireView().findViewById<ProductDetailIntroductionView>(R.id.layoutProductIntroductionDetail)?.hide()
        // Because the flag is cleared right after, any later call to this method skips the
        // handler.
        if (callReturnFlag) {
            webViewCallHandler()
        }
        callReturnFlag = false
        getTicketsAndRecommendList()
    }


    /**
     * Native path: hides the web view and clears old children from the native view before
     * requesting detail. The presenter reports back through onGetIntroductionSuccess and
     * onGetIntroductionComplete.
     */
    private fun requestProductIntroductionDetail() {
        requireView().findViewById<BeastBridgeWebView>(R.id.webViewIntroductionDetail)?.visibility = View.GONE
        requireView().findViewById<ProductDetailIntroductionView>(R.id.layoutProductIntroductionDetail)?.show()
        requireView().findViewById<ProductDetailIntroductionView>(R.id.layoutProductIntroductionDetail)?.removeAllViews()

        // Passes bindToLifecycle() from the base fragment along with the request, and productId is
        // non-null after onCreate.
        mPresenter!!.getProductIntroductionDetail(productId!!, false, bindToLifecycle())
    }


    private fun webViewCallHandler() {
        // Invokes the page's JS handler named "return" with the string "null" and no response
        // callback.
        requireView().findViewById<BeastBridgeWebView>(R.id.webViewIntroductionDetail)?.callHandler("return", "null", null)
    }

    private fun destroyView() {
        requireView().findViewById<ProductDetailIntroductionView>(R.id.layoutProductIntroductionDetail)?.removeAllViews()
        requireView().findViewById<BeastBridgeWebView>(R.id.webViewIntroductionDetail)?.destroy()
    }


    /**
     * The views are torn down before super.onDestroyView, while requireView() can still return the
     * fragment's view.
     */
    override fun onDestroyView() {
        destroyView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Hands the list to the native view first, then has it render with setData.
     */
    override fun onGetIntroductionSuccess(productIntroductionDetaillistBean: ArrayList<ProductIntroductionDetailBean>) {
        requireView().findViewById<ProductDetailIntroductionView>(R.id.layoutProductIntroductionDetail)?.setProductIntroductionDetailList(productIntroductionDetaillistBean)
        requireView().findViewById<ProductDetailIntroductionView>(R.id.layoutProductIntroductionDetail)?.setData()
    }


    /**
     * On the native path, tickets and recommendations are requested only once the presenter
     * reports that the introduction request has completed.
     */
    override fun onGetIntroductionComplete() {
        getTicketsAndRecommendList()
    }

    /**
     * Starts two independent requests, whose results arrive through the ticket and suggest-product
     * callbacks.
     */
    private fun getTicketsAndRecommendList() {
        mPresenter!!.getProductTicket(productId!!)
        mPresenter!!.getDataSuggestProductList(Constant.SUGGEST_TYPE.PRODUCT, productId)
    }


    /**
     * Replaces the cached list's contents in place, so the same list instance keeps being passed
     * to the view.
     */
    override fun onGetSuggestProductSuccess(value: ArrayList<SortProductBean.Item>) {
        mSuggestProductList.clear()
        mSuggestProductList.addAll(value)
        // A non-empty result shows and fills the grid, and an empty one hides it.
        if (mSuggestProductList.size > 0) {
            requireView().findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)?.show()
            requireView().findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)?.setRecommendData(mSuggestProductList)
        } else {
            requireView().findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)?.hide()
        }
    }

    override fun onGetSuggestProductFailed(msg: String) {
        requireView().findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)?.hide()
    }


    /**
     * Hides the grid at completion whenever nothing is cached, whatever the earlier callbacks did.
     */
    override fun onSuggestProductComplete() {
        if (mSuggestProductList.size == 0) {
            requireView().findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)?.hide()
        }
    }

    override fun onSuggestProductError() {
        requireView().findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)?.hide()
    }

    /**
     * An empty ticket list hides the label view, just as a failure does.
     */
    override fun onGetProductTicketSuccess(data: ArrayList<TicketsBean>) {
        if (data.size > 0) {
            requireView().findViewById<ProductLabelPropertyView>(R.id.layoutProductLabelProperty)?.setData(data)
        } else {
            requireView().findViewById<ProductLabelPropertyView>(R.id.layoutProductLabelProperty)?.visibility = View.GONE
        }
    }

    override fun onGetProductTicketFailed() {
        requireView().findViewById<ProductLabelPropertyView>(R.id.layoutProductLabelProperty)?.visibility = View.GONE
    }


}
