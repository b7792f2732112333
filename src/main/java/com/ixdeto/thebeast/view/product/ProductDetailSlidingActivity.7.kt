package com.ixdeto.thebeast.view.product

import android.app.Activity
import android.content.BroadcastReceiver
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.airbnb.deeplinkdispatch.DeepLink
import com.gyf.barlibrary.ImmersionBar
import com.sobot.chat.SobotApi
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.model.ProductDetailTabBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.NotificationsUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.views.BuyNowAddCartView
import com.ixdeto.thebeast.view.product.views.FlashSaleForetellView
import com.ixdeto.thebeast.view.product.views.ProductDetailInfoView
import com.ixdeto.thebeast.view.product.views.ProductDetailTabLayoutView
import com.ixdeto.thebeast.view.productdetail.banner.AutoLoopScrollBanner
import java.util.concurrent.LinkedBlockingQueue

@DeepLink("shopapp://product/{id}")
class ProductDetailSlidingActivity : BaseSlidingActivity(), IGetLocation, ProductDetailPresenter.GetCartSizeCallBack, ProductDetailPresenter.GetOrderPreviewCallBack,
        ProductDetailPresenter.GetProductHasFavoritedCallBack, ProductDetailPresenter.FavoriteProductCallBack, ProductDetailPresenter.AddToCartCallBack,
        ProductDetailPresenter.ProductCanSendCallBack, ProductDetailPresenter.GetProductSpvCallBack, ProductDetailPresenter.DealProductPrevueRemindCallBack {

    companion object {

        /**
         * Shared by every instance, so it tracks all open product pages in the order they were
         * created.
         */
        private val productActivityQueue = LinkedBlockingQueue<Activity>()
    }

    private lateinit var broadcastReceiver: BroadcastReceiver

    internal var mProductBean: ProductDetailsBean? = ProductDetailsBean()   // 商品数据
    private var mProductId: String? = ""

    private var spvCountDownTimer: CountDownTimer? = null

    private var priceData = arrayListOf<Any>()

    private val mProductTabBeanList = ArrayList<ProductDetailTabBean>()   //头部Tab信息列表

    internal var mPresenter: ProductDetailPresenter? = null
    private var bannerHeight = 0
    private var mSelectedSpv: ProductVariantBean.Available? = null  //当前已选的规格
    private var mSelectedAmount: Int = 0
    private var addressSelectView: View? = null
    private var pageStartTime: Long = 0

    /**
     * 设置总的评论条数
     */
    fun setTotalCommentCount(commentTotalCount: Int) {
        findViewById<ProductDetailTabLayoutView>(R.id.tabsProductDetail).setTotalCommentCount(commentTotalCount)
    }

    /**
     * 隐藏组合购折扣视图
     */
    private fun hideCombinationCollocationDiscountView() {
        // The discount view is only hidden when there are more than two tabs.
        if (mProductTabBeanList.size > 2) findViewById<ProductDetailTabLayoutView>(R.id.tabsProductDetail).hideCombinationCollocationDiscountView()
    }

    /**
     * 显示组合购折扣视图
     */
    private fun showCombinationCollocationDiscountView() {
        // The discount view is only shown when there are more than two tabs.
        if (mProductTabBeanList.size > 2) findViewById<ProductDetailTabLayoutView>(R.id.tabsProductDetail).showCombinationCollocationDiscountView()
    }

    override fun refreshCartSize() {
        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCartSize(FileUtils.mCartSize)
    }

    /**
     * 动态添加选择地区的View
     */
    private fun addSelectAddressView() {
        val tvTitle = addressSelectView!!.findViewById<View>(com.luck.picture.lib.R.id.tv_title) as TextView
        tvTitle.text = "请选择配送区域"
        // letterSpacing is measured in ems, so dividing by the text size in px gives about 0.5px.
        // At a 40px text size this is 0.0125em.
        tvTitle.letterSpacing = (0.5 / tvTitle.textSize).toFloat()
        // A view that already has a parent cannot be added again, so it is attached only once.
        if (addressSelectView!!.parent == null) {
            findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).addView(addressSelectView)
        }
        mPresenter!!.getDataProvinces("1")
    }

    //隐藏相关View
    private fun viewInvisible() {
        findViewById<CoordinatorLayout>(R.id.coordinatorLayoutProductDetail).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_sold_out).visibility = View.INVISIBLE
        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).hideAlert()
        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).hideNotice()
        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).hideRefundNotice()
        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).hidePresell()
        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setNewMemberTag(false)
        findViewById<ImageView>(R.id.sdv_product).visibility = View.GONE
        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).hide()
        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).hideCartSize()
    }

    /**
     * 设置商品图片的宽高
     */
    private fun setProductBannerHeight() {
        val layoutParams = findViewById<AutoLoopScrollBanner>(R.id.autoLoopScrollBanner).layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = (UIUtils.getScreenWidth(mContext) - layoutParams.leftMargin - layoutParams.rightMargin)
        // The banner is 1.042 times as tall as it is wide. For a width of 1000px the height is
        // 1042px.
        layoutParams.height = (layoutParams.width * 1.042).toInt()
        findViewById<AutoLoopScrollBanner>(R.id.autoLoopScrollBanner).layoutParams = layoutParams

        // The mask view is sized to match the banner so that it covers the whole image.
        val viewLayoutParams = findViewById<View>(R.id.viewMongolia).layoutParams as RelativeLayout.LayoutParams
        viewLayoutParams.width = layoutParams.width
        viewLayoutParams.height = layoutParams.height
        findViewById<View>(R.id.viewMongolia).layoutParams = viewLayoutParams

        // The computed height is kept in bannerHeight for later use.
        bannerHeight = layoutParams.height
    }

    private fun visibleFlashPrice(flashTime: Long) {
        // Old FlashSale entries are cleared first, so priceData never holds more than one.
        invisibleFlashPrice()
        val flashSale = ProductVariantBean.FlashSale(flashTime, false)
        priceData.add(flashSale)
        // The flash sale takes the place of the normal price tags. If priceTags is null, nothing
        // is removed.
        priceData.removeAll(mProductBean!!.priceTags ?: arrayListOf())
        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).setFlashSale(flashSale)
    }

    private fun invisibleFlashPrice() {
        // Removing through the iterator avoids a ConcurrentModificationException while looping.
        val iterator = priceData.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item is ProductVariantBean.FlashSale) iterator.remove()
        }
        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).hideFlashSale()
    }

    /**
     * 获取商品详情失败
     */
    internal fun getProductDetailError() {
        findViewById<CoordinatorLayout>(R.id.coordinatorLayoutProductDetail).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.VISIBLE
        // Retry reloads the details for the current product id.
        findViewById<Button>(R.id.error_btn_retry).setOnClickListener { getDataProductDetails(getMProductId().toString()) }
    }

    override fun onResume() {
        super.onResume()
        //重新校验通知开关状态
        mPresenter!!.setPushSettingOpen(NotificationsUtils.isNotificationEnabled(mContext))
        // This key must match the one passed to onPageEnd in onPause so that the page timing pairs
        // up.
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_product) + "/" + mProductId)
        BeastTrackUtils.onTimerResume(mContext)

        Sensor.upPData(
                mapOf(
                        Pair("current_page_type", "商品详情页-普通商品"),
                        Pair("current_page_name", mProductBean?.name ?: ""),
                        Pair("current_page_id", mProductBean?.id ?: "")
                )
        )
        pageStartTime = TimeUtils.getTimeMillis()

        pageStartTime = TimeUtils.getTimeMillis()

        //在线客服-未读消息显示
        val unreadMsg = SobotApi.getUnreadMsg(mContext, Constant.SOBOT_UID + PreferenceUtils.getMemberId(mContext))
        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).showServiceNotice(unreadMsg)
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_product) + "/" + mProductId)

        // The view time is measured from pageStartTime, which is set in each onResume.
        Sensor.t("ViewScreenTime", mapOf(
                Pair("view_time", TimeUtils.getVisitTimeDuration(pageStartTime))
        ))

        BeastTrackUtils.onTimerPause(mContext)
        Log.e("aij", TimeUtils.getVisitTimeDuration(pageStartTime).toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // At most two product pages stay alive. Opening a third one finishes the oldest, so A, B,
        // C leaves B and C.
        productActivityQueue.offer(this)
        if (productActivityQueue.size > 2) {
            productActivityQueue.poll()?.finish()
        }
        ImmersionBar.with(this)
                .transparentStatusBar()
                .fitsSystemWindows(false)
                .init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // An activity finished through poll() is already out of the queue, so it is removed here
        // only if it is still present.
        if (productActivityQueue.contains(this))
            productActivityQueue.remove(this)

        mProductBean = null
        mSelectedSpv = null
        mSelectedAmount = 0
        // mPresenter must be non-null here. The dialog is dropped so that the presenter does not
        // keep it after this page is gone.
        mPresenter!!.areaSelectorDialog = null
        // The timer is cancelled so that no ticks run after the activity is destroyed.
        spvCountDownTimer?.cancel()
        spvCountDownTimer = null

        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).hide()
        // broadcastReceiver is lateinit, so it must have been assigned before the activity is
        // destroyed.
        unregisterReceiver(broadcastReceiver)
        findViewById<BeastBridgeWebView>(R.id.html_web_view).destroy()

    }

    override fun onGetProvincesSuccess(provincesList: ArrayList<String>) {
        // This call is null-safe because areaSelectorDialog is set to null in onDestroy.
        mPresenter?.areaSelectorDialog?.setOptions1Items(provincesList)
    }

    override fun onGetCitySuccess(cityList: ArrayList<String>) {
        mPresenter?.areaSelectorDialog?.setOptions2Items(cityList)
    }

    override fun onGetDistrictSuccess(districtList: ArrayList<String>) {
        mPresenter?.areaSelectorDialog?.setOptions3Items(districtList)
    }

    override fun onGetLocationError(msg: String) {
        ToastUtils.show(msg)
    }

}
