/*
 * Draws one home-page "new-list" module as a card with padding, an optional title, an optional
 * banner, a product grid that does not scroll and an optional "more" button. onBind converts the
 * module's generic data into NewListData and stores it in listData. It then builds a new adapter,
 * layout manager and item decoration over the holder's single products list, and starts a product
 * request. The request's result passes through refreshNewProductData, which refills that same list
 * and notifies the adapter. The decoration, the click handlers and trackItemBrowse read listData
 * when they run, so they see the module from the latest bind.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainIndexNewListWithActivityBean
import com.ixdeto.thebeast.model.MainIndexNewProductBean
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.base.SensorLinkType
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter.MainItemProductListGridAdapter
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Collections
import java.util.Locale

/**
 * mainItemClickListener receives the deep links from banner and "more" clicks, and it is also
 * handed to each grid adapter.
 */
class NewListViewHolder(itemView: View, private val mainItemClickListener: MainItemClickListener) :
    BaseMainViewHolder<BaseMainItem>(itemView) {
    private val layoutListItem = itemView.findViewById<View>(R.id.layoutListItem) as LinearLayout
    private val tvListTitle = itemView.findViewById<View>(R.id.tvListTitle) as TextView
    private val imgListBanner = itemView.findViewById<View>(R.id.imgListBanner) as SimpleDraweeView
    private val recyclerViewProductList = itemView.findViewById<View>(R.id.recyclerViewProductList) as RecyclerView
    private val tvListMore = itemView.findViewById<View>(R.id.tvListMore) as TextView

    /**
     * One builder with auto-play on is reused; each GIF bind sets a new URI on it and builds a
     * fresh controller.
     */
    private val gifBuilder = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
    /**
     * The same list instance goes to every adapter this holder creates; refreshNewProductData
     * clears and refills it in place, so the adapter shows new content after notifyDataSetChanged.
     */
    private var products = ArrayList<MainIndexNewProductBean.ProductItem>()
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var productGridAdapter: MainItemProductListGridAdapter? = null
    /**
     * Counts the grid positions already reported as exposures; trackItemBrowse reports only
     * positions from this count up to its new index.
     */
    private var itemBrowsed = 0
    private var listData: MainPageDataBean.NewListData? = null
    /**
     * Holds the subscription of the latest product request so the next bind can dispose it.
     */
    private var productRequest: Disposable? = null

    override fun onBind(position: Int, iItem: BaseMainItem) {
        if (iItem is MainPageDataBean.ModuleData) {
            // Only modules of type "new-list" are drawn; any other module returns and leaves the
            // views as they were.
            if (iItem.type != "new-list") {
                return
            }

            // The data arrives as a generic object, and a round trip through JSON with the same
            // Gson instance turns it into NewListData. A null result ends the bind before any view
            // is touched.
            val parsedData = GsonUtils.mGson.fromJson(GsonUtils.mGson.toJson(iItem.data), MainPageDataBean.NewListData::class.java)
                    ?: return
            listData = parsedData

            // The local copy shadows the field so the rest of onBind reads a non-null value.
            val listData = this.listData!!
            layoutListItem.setPadding(
                    UIUtils.dp2px(listData.leftPadding),
                    UIUtils.dp2px(listData.topPadding),
                    UIUtils.dp2px(listData.rightPadding),
                    UIUtils.dp2px(listData.bottomPadding)
            )

            if (!listData.navName.isNullOrEmpty()) {
                tvListTitle.visibility = View.VISIBLE
                tvListTitle.text = listData.navName
            } else {
                tvListTitle.visibility = View.GONE
            }

            if (listData.banner != null) {
                imgListBanner.visibility = View.VISIBLE
                val imgParams = imgListBanner.layoutParams as LinearLayout.LayoutParams
                // A zero height or width leaves no usable aspect ratio, and a zero width would
                // divide by zero below, so the height simply copies the current layout width.
                if (listData.banner!!.height == 0) {
                    imgParams.height = imgParams.width
                } else if (listData.banner!!.width == 0) {
                    imgParams.height = imgParams.width
                } else {
                    // The banner spans the screen width minus both side paddings, and the height
                    // follows the banner's ratio in integer math. Example: screen 1080px, no
                    // padding, banner 750x300 gives height 1080*300/750 = 432px.
                    imgParams.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(listData.leftPadding) - UIUtils.dp2px(listData.rightPadding)
                    imgParams.height = imgParams.width * listData.banner!!.height / listData.banner!!.width
                }
                // bannerGap becomes the bottom margin that separates the banner from the grid.
                imgParams.setMargins(0, 0, 0, UIUtils.dp2px(listData.bannerGap))
                imgListBanner.layoutParams = imgParams

                val src = listData.banner!!.src
                if (!src.isNullOrEmpty()) {
                    // Any source ending in "gif", in any letter case, goes through an auto-playing
                    // controller so the animation runs; every other source goes through
                    // LoadBitmapUtils.
                    if (src.toLowerCase(Locale.ROOT).endsWith("gif")) {
                        imgListBanner.controller = gifBuilder
                                .setUri(Uri.parse(ImageUrlHelper.getDailyGifUrl(src)))
                                .build()
                    } else {
                        LoadBitmapUtils.loadBitmap(imgListBanner, ImageUrlHelper.getMainPageDailyImageUrl(src))
                    }
                }
            } else {
                imgListBanner.visibility = View.GONE
            }

            // Disposing before the new request starts stops an earlier response from refilling
            // products after the holder has moved on to another module.
            productRequest?.dispose()
            if (listData.ids != null) {
                // A new adapter is made on each bind but wraps the shared products list; missing
                // label fields are passed as empty strings.
                productGridAdapter = MainItemProductListGridAdapter(products,
                        listData.brandName ?: "",
                        listData.productName ?: "",
                        listData.rawPrice ?: "",
                        listData.nowPrice ?: "",
                        listData.leftPadding,
                        listData.rightPadding,
                        listData.rowNum,
                        listData.lineGap)
                productGridAdapter!!.setMainItemClickListener(mainItemClickListener)

                recyclerViewProductList.isNestedScrollingEnabled = false
                // rowNum is the span count, and vertical scrolling is turned off so the grid lays
                // out every row inside the outer list.
                recyclerViewProductList.layoutManager = object : GridLayoutManager(recyclerViewProductList.context, listData.rowNum) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                // Drop the decoration of an earlier bind so offsets do not add up
                itemDecoration?.let { recyclerViewProductList.removeItemDecoration(it) }
                // Reads listData through the holder at layout time, not the value seen when the
                // decoration was created.
                itemDecoration = object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val listData = this@NewListViewHolder.listData!!

                        outRect.bottom = UIUtils.dp2px(listData.rowGap)
                        // Every cell gets rowGap below it, and lineGap is split between
                        // neighbours: the first column has no left offset, the last column has no
                        // right offset, and middle columns get half on each side. Example: rowNum
                        // 3, lineGap 10dp, position 4 gives 4%3 = 1, a middle column, so 5dp on
                        // each side. rowNum 1 always takes the first branch. rowNum 0 or less
                        // skips all horizontal offsets.
                        if (listData.rowNum > 0) {
                            if (parent.getChildLayoutPosition(view) % listData.rowNum == 0) {
                                outRect.left = 0
                                outRect.right = UIUtils.dp2px(listData.lineGap) / 2
                            } else if (parent.getChildLayoutPosition(view) % listData.rowNum == listData.rowNum - 1) {
                                outRect.left = UIUtils.dp2px(listData.lineGap) / 2
                                outRect.right = 0
                            } else {
                                outRect.left = UIUtils.dp2px(listData.lineGap) / 2
                                outRect.right = UIUtils.dp2px(listData.lineGap) / 2
                            }
                        }
                    }
                }
                recyclerViewProductList.addItemDecoration(itemDecoration!!)
                recyclerViewProductList.adapter = productGridAdapter

                // Clearing first keeps only one scroll listener on the grid, however often the
                // holder is bound.
                recyclerViewProductList.clearOnScrollListeners()
                recyclerViewProductList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                    }

                    // The last visible position plus one is the count of positions shown so far,
                    // and it is passed on as the exposure bound.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val lastVisible = (recyclerView.layoutManager as? GridLayoutManager)?.findLastVisibleItemPosition() ?: return
                        trackItemBrowse(lastVisible + 1)
                    }
                })

                // "ACTIVITY" selects the endpoint whose response is grouped by category; any other
                // origin uses the flat product endpoint. Both refill products the same way.
                if (listData.dataOrigin == "ACTIVITY") {
                    requestProductListByActivity(listData.ids!!, listData.soldOutCondition)
                } else {
                    requestProductList(listData.ids!!, listData.soldOutCondition)
                }
            }

            if (!listData.moreButton.isNullOrEmpty()) {
                tvListMore.visibility = View.VISIBLE
                tvListMore.text = listData.moreButton
                val moreParams = tvListMore.layoutParams as LinearLayout.LayoutParams
                // Keeps 14dp between the last row and the button: the last row already has rowGap
                // below it, so the button adds the rest as top margin. Example: rowGap 8 gives a
                // 6dp margin.
                if (listData.rowGap < 14f) {
                    moreParams.setMargins(0, UIUtils.dp2px(14f - listData.rowGap), 0, 0)
                } else {
                    moreParams.setMargins(0, 0, 0, 0)
                }
                tvListMore.layoutParams = moreParams
            } else {
                tvListMore.visibility = View.GONE
            }

            val link = listData.link
            if (link != null) {
                // The deep link is built once per bind and shared by the banner and "more"
                // handlers; when it is null, clicks on them do nothing.
                val deepLink = BeastDeepLinkBuilder.buildByTypeAndCondition(link.type ?: "", link.value)
                imgListBanner.setOnClickListener {
                    if (deepLink != null) {
                        mainItemClickListener.onItemClickListener(deepLink)

                        val data = this@NewListViewHolder.listData!!
                        // index is the adapter position passed to onBind; the analytics module
                        // number below is the same position plus one.
                        BeastTrackUtils.onEvent(it.context, UIUtils.getString(R.string.event_new_list_banner), hashMapOf(
                                "title" to (data.trackTitle ?: ""),
                                "index" to position.toString()
                        ))
                        val type = data.link?.type ?: ""
                        val value = data.link?.value ?: ""
                        Sensor.t("OperationClick", mapOf(
                                "operation_module" to "新列表",
                                "operation_module_number" to position + 1,
                                "operation_name" to "",
                                "module_number" to 0,
                                "skip_page_type" to SensorLinkType().get_page_type(type, value),
                                "skip_page_name" to "",
                                "skip_page_id" to SensorLinkType().get_page_id(type, value)
                        ))
                    }
                }
                // Mirrors the banner handler and differs only in the tracking event string.
                tvListMore.setOnClickListener {
                    if (deepLink != null) {
                        mainItemClickListener.onItemClickListener(deepLink)

                        val data = this@NewListViewHolder.listData!!
                        BeastTrackUtils.onEvent(it.context, UIUtils.getString(R.string.event_new_list_more), hashMapOf(
                                "title" to (data.trackTitle ?: ""),
                                "index" to position.toString()
                        ))
                        val type = data.link?.type ?: ""
                        val value = data.link?.value ?: ""
                        Sensor.t("OperationClick", mapOf(
                                "operation_module" to "新列表",
                                "operation_module_number" to position + 1,
                                "operation_name" to "",
                                "module_number" to 0,
                                "skip_page_type" to SensorLinkType().get_page_type(type, value),
                                "skip_page_name" to "",
                                "skip_page_id" to SensorLinkType().get_page_id(type, value)
                        ))
                    }
                }
            }
        }
    }

    /**
     * Sends one exposure event for each position from itemBrowsed up to index - 1, with a
     * one-based module_number, then advances itemBrowsed. Example: itemBrowsed 3 and index 6 send
     * module_number 4, 5 and 6. An index at or below itemBrowsed sends nothing, so showing the
     * same cells again repeats no event. Type and value come from the module's link, not from each
     * product.
     */
    fun trackItemBrowse(index: Int) {
        if (itemBrowsed < index) {
            for (i in itemBrowsed until index) {
                val type = listData!!.link?.type ?: ""
                val value = listData!!.link?.value ?: ""
                Sensor.t("HomePageAdvertiseExposure", mapOf(
                        "operation_module" to "新列表",
                        "operation_module_number" to position + 1,
                        "operation_name" to "",
                        "module_number" to i + 1,
                        "skip_page_type" to SensorLinkType().get_page_type(type, value),
                        "skip_page_name" to "",
                        "skip_page_id" to SensorLinkType().get_page_id(type, value)
                ))
            }
            itemBrowsed = index
        }
    }

    /**
     * A response with non-null data refills the grid, and the success line prints either way; a
     * failure is only printed, so products keep their previous content.
     */
    private fun requestProductList(mProductIds: ArrayList<String>, soldOutCondition: String?) {
        productRequest = NetApi.getSimpleProducts(mProductIds)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalExceptionWithArray())
                .subscribe(Consumer {
                    it.data?.let { productBeanList ->
                        refreshNewProductData(productBeanList, soldOutCondition)
                    }
                    println("requestProductList Get = success msg = " + it.message)
                }, Consumer {
                    println("requestProductList Get = failed msg = " + it.message)
                })
    }

    /**
     * Flattens every category's products into one list in response order. Null data or a null
     * product list adds nothing, and the refresh still runs, so an empty response empties the
     * grid.
     */
    private fun requestProductListByActivity(mProductIds: ArrayList<String>, soldOutCondition: String?) {
        productRequest = NetApi.getSimpleProductsByActivity(mProductIds)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalExceptionWithArray())
                .subscribe(Consumer<BaseArrayEntity<MainIndexNewListWithActivityBean>> {
                    val productBeanList: ArrayList<MainIndexNewProductBean.ProductItem> = arrayListOf()
                    it.data?.let { categoryList ->
                        categoryList.forEach { category ->
                            category.products?.let { products ->
                                products.forEach { product ->
                                    productBeanList.add(product)
                                }
                            }
                        }
                    }

                    refreshNewProductData(productBeanList, soldOutCondition)
                    println("requestProductListByActivity Get = success msg = " + it.message)
                }, Consumer {
                    println("requestProductListByActivity Get = failed msg = " + it.message)
                })
    }

    /**
     * Clears products, then drops null and off-shelf items. soldOutCondition "FILTER" removes
     * sold-out items and "BOTTOM" moves them to the end. Any other value, or null or empty, keeps
     * the server order.
     */
    private fun refreshNewProductData(productBeanList: ArrayList<MainIndexNewProductBean.ProductItem>, soldOutCondition: String?) {
        products.clear()
        val effectiveProducts = productBeanList.filter { it != null && !it.offShelf }
        if (!soldOutCondition.isNullOrEmpty()) {
            when (soldOutCondition) {
                "FILTER" -> products.addAll(effectiveProducts.filter { !it.soldOut })
                "BOTTOM" -> {
                    // The comparator ranks only by soldOut, and Collections.sort is stable, so
                    // order is kept within each group. Example: [A sold out, B, C sold out, D]
                    // becomes [B, D, A, C].
                    Collections.sort(effectiveProducts, object : Comparator<MainIndexNewProductBean.ProductItem> {
                        override fun compare(o1: MainIndexNewProductBean.ProductItem, o2: MainIndexNewProductBean.ProductItem): Int {
                            if (o1.soldOut && !o2.soldOut) {
                                return 1
                            } else if (!o1.soldOut && o2.soldOut) {
                                return -1
                            }
                            return 0
                        }
                    })
                    products.addAll(effectiveProducts)
                }
                else -> products.addAll(effectiveProducts)
            }
        } else {
            products.addAll(effectiveProducts)
        }
        // The adapter is null when no grid was ever built for this holder, and then only the list
        // changes.
        productGridAdapter?.notifyDataSetChanged()
    }
}
