package com.ixdeto.thebeast.view.product

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.airbnb.deeplinkdispatch.DeepLink
import com.google.android.material.appbar.AppBarLayout
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.NoScrollViewPager
import com.ixdeto.thebeast.model.CombinationCollocationListBean
import com.ixdeto.thebeast.model.ProductDetailTabBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.product.fragment.CombinationCollocationListFragment
import com.ixdeto.thebeast.view.product.fragment.ProductCommentListFragment
import com.ixdeto.thebeast.view.product.fragment.ProductIntroductionAndRecommendFragment
import com.ixdeto.thebeast.view.product.views.BuyNowAddCartView
import com.ixdeto.thebeast.view.product.views.ProductDetailTabLayoutView

@DeepLink("beastapp://product/{id}")
class ProductDetailSlidingActivity : BaseSlidingActivity(), IGetLocation,
    ProductDetailPresenter.GetCartSizeCallBack, ProductDetailPresenter.GetOrderPreviewCallBack,
    ProductDetailPresenter.GetProductHasFavoritedCallBack,
    ProductDetailPresenter.FavoriteProductCallBack,
    ProductDetailPresenter.AddToCartCallBack,
    ProductDetailPresenter.ProductCanSendCallBack,
    ProductDetailPresenter.GetProductSpvCallBack,
    ProductDetailPresenter.DealProductPrevueRemindCallBack {

    private var bannerHeight = 0
    private var combinationCollocationListFragment : CombinationCollocationListFragment? = null
    private var headerViewAlpha = 0f
    private var headerViewHeight = 0
    var mPresenter: ProductDetailPresenter? = null
    private var productCommentListFragment: ProductCommentListFragment? = null
    private var productIntroductionAndRecommendFragment1: ProductIntroductionAndRecommendFragment? = null
    var mProductBean = ProductDetailsBean()
    private var mProductId: String? = ""
    private val mProductTabBeanList = ArrayList<ProductDetailTabBean>()
    private var tempSkuCodes = ArrayList<String>()

    /**
     * 初始化Tabs和Fragments
     */
    private fun initTabLayoutAndFragment(fromCopywriteNew: Boolean, webviewUrl: String?, bundleCombinationBean: CombinationCollocationListBean?) {

        // When mProductId is null, no tabs, pager adapter or scroll listener are set up at all.
        if (mProductId != null){

            // The null check above cannot smart-cast a mutable property, so !! is used.
            productIntroductionAndRecommendFragment1 = ProductIntroductionAndRecommendFragment.newInstance(mProductId!!, fromCopywriteNew, webviewUrl)
            productCommentListFragment = ProductCommentListFragment.newInstance()

            if (bundleCombinationBean != null){
                // The combination bean is passed to the fragment as JSON, together with
                // tempSkuCodes.
                combinationCollocationListFragment =
                    CombinationCollocationListFragment.newInstance(
                        GsonUtils.mGson.toJson(bundleCombinationBean),
                        tempSkuCodes
                    ).apply {
                        setAddCombinationToCartCallBack(object :
                            CombinationCollocationListFragment.AddCombinationToCartCallBack {
                            override fun onAddToCart(spvId: String, spvName: String) {
                                mPresenter?.getDataAdd2Cart(
                                    spvId,
                                    1.toString(),
                                    false,
                                    spvName,mProductBean
                                )
                            }

                            override fun onSelectVariant(variantBean: ProductVariantBean) {
                                showProductSizeDialogByCombination(variantBean)
                            }
                        })
                    }
            }

            // The order of these adds fixes the tab positions: 0 for details, 1 for comments and 2
            // for combinations. Entries are appended and never cleared here, so calling this
            // method again duplicates the tabs.
            mProductTabBeanList.add(ProductDetailTabBean().apply { this.title = "商品详情" })
            mProductTabBeanList.add(ProductDetailTabBean().apply { this.title = "用户评价" })
            if (bundleCombinationBean != null){
                mProductTabBeanList.add(ProductDetailTabBean().apply {
                    this.title = "搭配组合"
                    // The tab shows the combination count and the largest saving next to its
                    // title.
                    this.number = bundleCombinationBean.count
                    this.maxEconomize = bundleCombinationBean.maxEconomize
                })
            }

            val tabsProductDetail : ProductDetailTabLayoutView = findViewById(R.id.tabsProductDetail)
            tabsProductDetail.setOnTabItemClickListener(object : ProductDetailTabLayoutView.TabItemClickListener {
                // 点击Tab切换到对应页面
                override fun onTabItemClick(position: Int) {
                    // Selecting the page also fires onPageSelected, which calls selectItem, so the
                    // tab row and the pager stay in step from either side.
                    findViewById<NoScrollViewPager>(R.id.viewpagerProductDetail).currentItem = position
                }
            })
            tabsProductDetail.initData(mProductTabBeanList)

            val viewpagerProductDetail : NoScrollViewPager = findViewById(R.id.viewpagerProductDetail)
            val adapter = MyFragmentAdapter(supportFragmentManager)
            // The indices 0, 1 and 2 rely on the order of the adds above; index 2 exists only when
            // bundleCombinationBean is non-null.
            adapter.addFragment(productIntroductionAndRecommendFragment1!!, mProductTabBeanList[0].title!!)
            adapter.addFragment(productCommentListFragment!!, mProductTabBeanList[1].title!!)
            if (bundleCombinationBean != null){
                adapter.addFragment(combinationCollocationListFragment!!, mProductTabBeanList[2].title!!)
            }

            //绑定Adapter
            viewpagerProductDetail.adapter = adapter
            // Keeps every tab's fragment alive, so switching never recreates one: 2 tabs give a
            // limit of 1, 3 tabs give 2.
            viewpagerProductDetail.offscreenPageLimit = mProductTabBeanList.size - 1//预加载
            //添加ViewPager页面切换监听器
            viewpagerProductDetail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{

                override fun onPageScrollStateChanged(state: Int) {

                }

                /**
                 * ViewPager页面被选中的时候回调
                 */
                override fun onPageSelected(position: Int) {
                    // Position 2 is the combination tab, which has its own add-to-cart through the
                    // fragment callback, so the buy-now/add-cart bar is hidden there.
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).visibility = if (position == 2) View.GONE else View.VISIBLE

                    tabsProductDetail.selectItem(position)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

            })

            findViewById<AppBarLayout>(R.id.appBarLayoutProductHeader).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
                override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

                    // verticalOffset is zero when fully expanded and grows negative while
                    // collapsing, so its absolute value is the distance scrolled.
                    val offset =  Math.abs(verticalOffset)

                    val maxOffset = bannerHeight + headerViewHeight
                    val totalScrollRange = findViewById<AppBarLayout>(R.id.appBarLayoutProductHeader).totalScrollRange
                    // The point 45dp short of full collapse marks where the opaque stage ends.
                    val collapseScrollOffset = totalScrollRange - UIUtils.dp2px(45f)
                    // While the banner is still showing, the header background is fully
                    // transparent and the title is cleared.
                    if (offset <= bannerHeight){

                        // The status bar is reconfigured on every offset change, so each branch
                        // sets its own bar style.
                        ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                            .transparentStatusBar()
                            .init()

                        findViewById<BeastHeaderView>(R.id.header_view).visibility = View.VISIBLE
                        findViewById<BeastHeaderView>(R.id.tempHeaderView).visibility = View.GONE

                        showCombinationCollocationDiscountView()
                        tabsProductDetail.hideShadowLine()

                        findViewById<BeastHeaderView>(R.id.header_view).setMiddleText("")
                        findViewById<BeastHeaderView>(R.id.header_view).relativeLayout_header.background.alpha = 0
                    }
                    else if (offset in bannerHeight + 1..maxOffset){

                        ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                            .transparentStatusBar()
                            .init()

                        findViewById<BeastHeaderView>(R.id.header_view).visibility = View.VISIBLE
                        findViewById<BeastHeaderView>(R.id.tempHeaderView).visibility = View.GONE

                        showCombinationCollocationDiscountView()
                        tabsProductDetail.hideShadowLine()

                        findViewById<BeastHeaderView>(R.id.header_view).setMiddleText("")
                        // The alpha starts near bannerHeight / maxOffset rather than at 0. With
                        // bannerHeight 600, headerViewHeight 150 and offset 675, this gives 0.9
                        // and an alpha of 229.
                        headerViewAlpha = offset.toFloat() / (bannerHeight + headerViewHeight)
                        findViewById<BeastHeaderView>(R.id.header_view).relativeLayout_header.background.alpha = (headerViewAlpha * 255).toInt()
                    }
                    else if (offset in maxOffset + 1..collapseScrollOffset + 1){

                        ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                            .transparentStatusBar()
                            .init()

                        findViewById<BeastHeaderView>(R.id.header_view).visibility = View.VISIBLE
                        findViewById<BeastHeaderView>(R.id.tempHeaderView).visibility = View.GONE

                        showCombinationCollocationDiscountView()
                        tabsProductDetail.hideShadowLine()

                        findViewById<BeastHeaderView>(R.id.header_view).relativeLayout_header.background.alpha = 255
                    }
                    else if (collapseScrollOffset > offset || offset >= totalScrollRange){

                        // At full collapse the status bar becomes solid, tempHeaderView replaces
                        // header_view, the discount view hides and the tab shadow line shows.
                        if ( offset >= totalScrollRange){

                            ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                                .statusBarColor(R.color.status_bar_bg_color)
                                .navigationBarColor(R.color.status_bar_bg_color)
                                .init()

                            findViewById<BeastHeaderView>(R.id.header_view).visibility = View.GONE
                            findViewById<BeastHeaderView>(R.id.tempHeaderView).visibility = View.VISIBLE

                            hideCombinationCollocationDiscountView()
                            tabsProductDetail.showShadowLine()
                        }
                        else{
                            ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                                .transparentStatusBar()
                                .init()

                            findViewById<BeastHeaderView>(R.id.header_view).visibility = View.VISIBLE
                            findViewById<BeastHeaderView>(R.id.header_view).visibility = View.GONE

                            showCombinationCollocationDiscountView()
                            tabsProductDetail.hideShadowLine()
                        }
                    }
                    else{

                        ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                            .statusBarColor(R.color.status_bar_bg_color)
                            .navigationBarColor(R.color.status_bar_bg_color)
                            .init()

                        findViewById<BeastHeaderView>(R.id.header_view).visibility = View.GONE
                        findViewById<BeastHeaderView>(R.id.tempHeaderView).visibility = View.VISIBLE

                        hideCombinationCollocationDiscountView()
                        tabsProductDetail.hideShadowLine()
                    }

                }
            })
        }
    }

    companion object {

    }

}
