package com.ixdeto.thebeast.view.product

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.airbnb.deeplinkdispatch.DeepLink
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.FlowLayout
import com.ixdeto.thebeast.coustomview.MeasuredListView
import com.ixdeto.thebeast.coustomview.dialog.FullScreenImagePreviewDialogFragment
import com.ixdeto.thebeast.model.bean.CurPriceBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.RawPriceBean
import com.ixdeto.thebeast.model.bean.mediaresource.BeastMediaBean
import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductImage
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.adapter.ListProductLabelAdapter
import com.ixdeto.thebeast.view.product.views.BuyNowAddCartView
import com.ixdeto.thebeast.view.product.views.FlashSaleForetellView
import com.ixdeto.thebeast.view.product.views.ProductDetailInfoView
import com.ixdeto.thebeast.view.productdetail.banner.AutoLoopScrollBanner
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Collections

@DeepLink("beastapp://product/{id}")
class ProductDetailSlidingActivity : BaseSlidingActivity(), IGetLocation, ProductDetailPresenter.GetCartSizeCallBack, ProductDetailPresenter.GetOrderPreviewCallBack, ProductDetailPresenter.GetProductHasFavoritedCallBack, ProductDetailPresenter.FavoriteProductCallBack, ProductDetailPresenter.AddToCartCallBack, ProductDetailPresenter.ProductCanSendCallBack,ProductDetailPresenter.GetProductSpvCallBack,ProductDetailPresenter.DealProductPrevueRemindCallBack{

    companion object

    /**
     * Starts as an empty bean and is replaced by each loaded response.
     */
    var mProductBean: ProductDetailsBean? = ProductDetailsBean()
    /**
     * Stays -1 until a single spec or flash-sale spec supplies an id.
     */
    private var mSpvId : Int=-1
    private var mProductId : String?=""
    private var skuCode : String?=""
    private var mProductName:String=""
    private var priceData = ArrayList<Any>()
    private var mProductIntroductionWebUrl = ""
    internal var mPresenter:ProductDetailPresenter?=null
    private var labelView: View? = null
    var clickListener1: ListProductLabelAdapter.ClickListener? = null
    private var addressSelectView: View? = null
    private var grouponView: View? = null
    private var variantSelectView: View? = null
    private var mFlyTags: FlowLayout? = null
    private var mLayoutInflater: LayoutInflater? = null
    private var mIsLoadWebView = false
    private var processFlag = false
    private var spvCountDownTimer: CountDownTimer? = null
    private var minPrice = 0.0
    private var maxPrice = 0.0
    private var minRawPrice = 0.0
    private var maxRawPrice = 0.0
    private var tempSkuCodes = ArrayList<String>()



    /**
     * Applies a loaded product to the screen. It can run again for the same screen, so every step
     * either resets its state first (timer, priceData, label container) or guards with
     * parent/childCount/processFlag checks. The response must be non-null.
     */
    internal fun productSuccessful(response : ProductDetailsBean?){
        mProductBean = response
        // Cancels the previous spec countdown so a reload never leaves two timers running.
        spvCountDownTimer?.cancel()
        mProductName = response!!.name

        priceData.clear()
        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).hide()
        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).refresh()

        if (response.invisible) {
            findViewById<RelativeLayout>(R.id.rly_error).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_error).text = UIUtils.getString(R.string.not_find_product)
            findViewById<BeastHeaderView>(R.id.header_view).img_right_image.visibility = View.INVISIBLE
            findViewById<BeastHeaderView>(R.id.header_view).img_right_image_sencond.visibility = View.INVISIBLE
        } else {
            findViewById<CoordinatorLayout>(R.id.coordinatorLayoutProductDetail).visibility = View.VISIBLE
            findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).show()
            // The state checks below are exclusive and checked in order: not buyable, then off
            // shelf, then foretell, then sold out. A product that is both unbuyable and off shelf
            // shows only the channel image.
            if (!response.soldOut && !response.offShelf && response.buyable) {
                findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCanBuyAddToCart()
                findViewById<ImageView>(R.id.iv_sold_out).visibility = View.INVISIBLE
                findViewById<View>(R.id.viewMongolia).visibility = View.GONE
            }
            if(!response.buyable) {
                // mPresenter must be set before the first load, since it is dereferenced
                // throughout.
                mPresenter!!.mProductCanntBuy = true
                findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCannotBuyAddToCart()
                findViewById<View>(R.id.viewMongolia).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                Glide.with(mContext).load(R.mipmap.ic_product_unable_sale_in_this_channel).into(findViewById<ImageView>(R.id.iv_sold_out))
                findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCannotBuyAddToCart()
            }else if (response.offShelf) {
                mPresenter!!.mProductCanntBuy = true
                findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCannotBuyAddToCart()
                findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                findViewById<View>(R.id.viewMongolia).visibility = View.VISIBLE
                Glide.with(mContext).load(R.mipmap.ic_product_undercarriage).into(findViewById<ImageView>(R.id.iv_sold_out))
            }else if (response.foretell) {
                findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                Glide.with(mContext).load(R.mipmap.ic_product_foretell).into(findViewById<ImageView>(R.id.iv_sold_out))
                findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).hideBuyNow()
            } else if (response.soldOut) {
                // A sold-out product must carry arrival, or this dereference throws. show with
                // subscribe means already booked. show alone means bookable. Anything else cannot
                // be bought.
                if (response.arrival!!.show && response.arrival!!.subscribe) {
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).onBooked()
                    findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewMongolia).visibility = View.VISIBLE
                    Glide.with(mContext).load(R.mipmap.ic_product_sold_out).into(findViewById<ImageView>(R.id.iv_sold_out))
                } else if(response.arrival!!.show && !response.arrival!!.subscribe) {
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).onCanBook()
                    findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewMongolia).visibility = View.VISIBLE
                    Glide.with(mContext).load(R.mipmap.ic_product_sold_out).into(findViewById<ImageView>(R.id.iv_sold_out))
                } else {
                    mPresenter!!.mProductCanntBuy = true
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCannotBuyAddToCart()
                    findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewMongolia).visibility = View.VISIBLE
                    Glide.with(mContext).load(R.mipmap.ic_product_sold_out).into(findViewById<ImageView>(R.id.iv_sold_out))
                }
            }
            if(response.prevue!=null){
                findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).setForetell(response.prevue!!)
            }
        }

        if (!response.featureImage.isNullOrEmpty()) {
            Glide.with(mContext).load(response.featureImage).placeholder(R.mipmap.img_the_beast_default_170_176).into(findViewById<ImageView>(R.id.sdv_product))
        }
        val mediaList = ArrayList<BeastMediaBean>()
        // If product has video
        if (response.videos != null && response.videos!!.size > 0) {
            mediaList.addAll(response.videos!!)
        }

        if (response.images != null && response.images!!.size > 0) {
            for (s in response.images!!) {
                mediaList.add(BeastProductImage(s))
            }
        }

        // A placeholder item keeps the banner from being empty. Videos come before images in the
        // list.
        if (mediaList.size < 1) {
            mediaList.add(BeastProductImage("defaultImage"))
        }
        findViewById<AutoLoopScrollBanner>(R.id.autoLoopScrollBanner).setDatas(mediaList)
        // Full-screen preview is wired only for real media, never for the placeholder.
        if ("defaultImage" != mediaList[0].url) {
            findViewById<AutoLoopScrollBanner>(R.id.autoLoopScrollBanner).setBannerItemClickListener(object : AutoLoopScrollBanner.BannerItemClickListener {
                override fun onItemClick(position: Int) {
                    val fragment = FullScreenImagePreviewDialogFragment()
                    val bundle = Bundle()
                    bundle.putInt("POSITION", position)
                    bundle.putParcelableArrayList("MEDIA_LIST", mediaList)
                    fragment.arguments = bundle
                    fragment.showNow(supportFragmentManager, "fragment_dialog")
                }
            })
        }

        //  品牌名称
        //  商品名称
        //  定制印花
        val productDetailInfoView = findViewById<ProductDetailInfoView>(R.id.view_product_detail_info)
        productDetailInfoView.setBrandName(response.brand)
        productDetailInfoView.setProductName(response.name)
        productDetailInfoView.setCustomCard(response.canCustomCard)

        //设置sku码 获取规格组合
        if (response.variant != null && response.variant!!.spvs != null && response.variant!!.spvs!!.size > 0) {
            // The default SKU is the first code of the first spec. It is overwritten later for
            // single-spec and flash-sale products.
            if (response.variant!!.spvs!![0].skuCodes != null && response.variant!!.spvs!![0].skuCodes!!.size > 0) {
                skuCode = response.variant!!.spvs!![0].skuCodes!![0]
            }
            // All SKU codes of all specs are collected, in spec order.
            tempSkuCodes.clear()
            response.variant!!.spvs!!.forEach {
                if(it.skuCodes!=null){
                    tempSkuCodes.addAll(it.skuCodes!!)
                }
            }
            // Min and max start from the first spec and widen over all specs. For example, prices
            // 99, 129 and 109 give min 99 and max 129, shown as "99 - 129". Equal prices give a
            // single value.
            minPrice=response.variant!!.spvs!![0].price
            maxPrice=response.variant!!.spvs!![0].price
            minRawPrice=response.variant!!.spvs!![0].rawPrice
            maxRawPrice=response.variant!!.spvs!![0].rawPrice

            for(i in 0 until response.variant!!.spvs!!.size){
                if(response.variant!!.spvs!![i].price>maxPrice){
                    maxPrice=response.variant!!.spvs!![i].price
                }
                if(response.variant!!.spvs!![i].price<minPrice){
                    minPrice=response.variant!!.spvs!![i].price
                }
                if(response.variant!!.spvs!![i].rawPrice>maxRawPrice){
                    maxRawPrice=response.variant!!.spvs!![i].rawPrice
                }
                if(response.variant!!.spvs!![i].rawPrice<minRawPrice) {
                    minRawPrice = response.variant!!.spvs!![i].rawPrice
                }
            }
            var curPriceRange = if(minPrice==maxPrice){
                PriceUtils.setMoneyFormat(maxPrice)
            }else{
                PriceUtils.setMoneyFormat(minPrice)+ " - "+PriceUtils.setMoneyFormat(maxPrice)
            }
            var rawPriceRange = if(minRawPrice==maxRawPrice){
                PriceUtils.setMoneyFormat(maxRawPrice)
            }else{
                PriceUtils.setMoneyFormat(minRawPrice)+ " - "+PriceUtils.setMoneyFormat(maxRawPrice)
            }
            // 设置价格 以及价格群组
            var curPriceBean=CurPriceBean()
            curPriceBean.price=curPriceRange
            priceData.add(curPriceBean)

            // The raw price range is listed only when its formatted text differs from the current
            // range, so an undiscounted product shows one price.
            if(!StringUtils.equals(curPriceRange, rawPriceRange) ){
                var rawPriceBean=RawPriceBean()
                rawPriceBean.price=rawPriceRange
                priceData.add(rawPriceBean)
            }
            // Price tags are appended only when the product has specs, after the current and raw
            // price beans.
            if(response!!.priceTags!=null){
                for(i in 0 until response!!.priceTags!!.size){
                    priceData.add(response!!.priceTags!![i])
                }
            }
        }

        if(response.monthSend){
            findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).hideAddToCart()
        }

        //标签控件
        findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).removeAllViews()
        if (response.groupon != null ) {

            val tvTitle = grouponView!!.findViewById<TextView>(R.id.tv_groupon_title)
            val tvContent = grouponView!!.findViewById<TextView>(R.id.tv_groupon_desc)

            var price = ""
            if (response?.groupon?.range != null && response?.groupon?.range!!.size > 0) {
                // The groupon line shows the price span of range. For example, [59, 69] gives
                // "¥59-¥69", and [59, 59] gives "¥59". A missing or empty range leaves the price
                // empty, but the sentence is still shown.
                val maxGrouponPrice = Collections.max(response!!.groupon!!.range!!)
                val minGrouponPrice = Collections.min(response!!.groupon!!.range!!)
                price = if (maxGrouponPrice == minGrouponPrice) {
                    "\u00A5" + PriceUtils.formatToInt(maxGrouponPrice)
                } else {
                    "\u00A5" + PriceUtils.formatToInt(minGrouponPrice) + "-" + "\u00A5" + PriceUtils.formatToInt(maxGrouponPrice)
                }
            }
            tvContent.text = response.groupon!!.number.toString() + "人组团每人只需" + price + "，快来参加吧！"
            //容错
            if (grouponView!!.parent == null) {
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).addView(grouponView)
            }
        }
//        选择规格
        if (response.variant == null || (response.variant!!.dimensions!=null && response.variant!!.dimensions!!.size >=1)) {
            mPresenter!!.mVariant = true
        } else {
            if(response.variant!!.spvs!=null&&response.variant!!.spvs!!.size>0){
                mSpvId = response.variant!!.spvs!![0].id
                if( response.variant!!.spvs!![0].skuCodes!=null && response.variant!!.spvs!![0].skuCodes!!.size>0){
                    skuCode = response.variant!!.spvs!![0].skuCodes!![0]
                }
                val insRes = response.variant!!.spvs!![0].quota
                mPresenter!!.mVariant = (response.variant!!.spvs!![0].minAmount > 1L|| insRes !=null)
            }
        }

        // Month-send products never show the spec selector, matching the hidden add-to-cart
        // button.
        if (mPresenter!!.mVariant && !response.monthSend) {
            var tv_title = variantSelectView!!.findViewById<TextView>(R.id.tv_title)
            tv_title.setText("请选择规格")
            // setLetterSpacing takes ems, so 0.5 divided by the text size in px yields about half
            // a pixel. For example, a 28px size gives about 0.018em.
            tv_title.setLetterSpacing((0.5 / tv_title.getTextSize()).toFloat())
            //容错
            if (variantSelectView!!.parent == null) {
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).addView(variantSelectView)
            }
        }
        mPresenter!!.mNeedVerifyAddress = response.needVerifyAddress
        if(response.needVerifyAddress){
            addSelectAddressView()
            // When a spec must be chosen, the address row is added but hidden.
            if (mPresenter!!.mVariant) {
                addressSelectView!!.visibility = View.GONE
            }
        }

//        活动控件
        if (response.labels != null && response.labels!!.size>0 ) {
//        才初始化
            val lvLabel = labelView!!.findViewById<MeasuredListView>(R.id.lv_label)
            val tvShowMore = labelView!!.findViewById<TextView>(R.id.ic_arrow_up)
            val clArrow = labelView!!.findViewById<ConstraintLayout>(R.id.cl_arrow)
            val icArrowIv = labelView!!.findViewById<ImageView>(R.id.imageView6)
            // 至多显示3个
            val adapter = ListProductLabelAdapter(mContext, response.labels!!, 3)
            adapter.setClickListener(
                    object : ListProductLabelAdapter.ClickListener {
                        override fun onClickDeepLink(deeplink: BeastDeepLink, title: String?, index: String?) {
                            // The external listener is told first. The title is then added as a
                            // query before navigation.
                            clickListener1?.onClickDeepLink(deeplink, title, index)
                            if (!title.isNullOrEmpty()) {
                                deeplink.addQuery("title", title)
                            }
                            BeastDeepLinkHelper.directToActivity(this@ProductDetailSlidingActivity,deeplink)
                        }
                    }
            )
            lvLabel.adapter = adapter
            lvLabel.dividerHeight = 0
            if (response.labels!!.size > 3) {
                tvShowMore.visibility = View.VISIBLE
                clArrow.visibility = View.VISIBLE
                // For example, 5 labels read "查看其他2活动".
                tvShowMore.text = "查看其他" + (response.labels!!.size - 3) + "活动"
                // 展开或收起其余的活动
                clArrow.setOnClickListener {
                    if (adapter.showCount == 3) {
                        adapter.showCount = response.labels!!.size
                        tvShowMore.text = "收起"
                        icArrowIv.rotation = 180f
                    } else {
                        adapter.showCount = 3
                        tvShowMore.text = "查看其他" + (response.labels!!.size - 3) + "活动"
                        icArrowIv.rotation = 0f
                    }
                    adapter.notifyDataSetChanged()
                }
            } else {
                tvShowMore.visibility = View.GONE
                clArrow.visibility = View.GONE
            }
            //容错
            if (labelView!!.parent == null) {
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).addView(labelView)
            }
        }

//        商品标签控件
        if (response.badges != null && response?.badges!!.size>0) {
            // Badges are inflated only while the flow layout is empty. Later reloads keep the
            // first set.
            if(mFlyTags!!.childCount==0){
                for (i in 0 until response.badges!!.size) {
                    val badge: ProductDetailsBean.Badge = response.badges!![i]

                    val newLayout = mLayoutInflater!!.inflate(R.layout.item_product_details_badge, findViewById<LinearLayout>(R.id.linearlayout_label_varient_location), false)
                    val lly_back = newLayout.findViewById(R.id.lly_back) as LinearLayout
                    val tv_txt = newLayout.findViewById(R.id.tv_txt) as TextView

                    // Every badge after the first is prefixed with " · " so the flowed row reads
                    // as one list.
                    if (i != 0){
                        tv_txt.setText(" · " + badge.text)
                    } else {
                        tv_txt.setText(badge.text)
                    }
                    // The color must be a string Color.parseColor accepts, such as "#RRGGBB", or
                    // it throws.
                    if (!badge.color.isNullOrEmpty())
                    tv_txt.setTextColor(Color.parseColor(badge.color))
                    lly_back.setOnClickListener {
                        if (!badge.link.isNullOrEmpty()) {
                            // Only links with the app's deep-link prefix are followed. Other links
                            // are ignored.
                            if(badge.link!!.startsWith(Constant.BEAST_APP)) {
                                BeastDeepLinkHelper.directToActivity(this,badge.link!!)
                            }
                        }
                    }
                    mFlyTags!!.addView(newLayout)
                }
            }
            if(mFlyTags!!.parent==null) {
                mFlyTags!!.gravity = -1
                mFlyTags!!.setPadding(0, UIUtils.dip2px(9.0), 0, UIUtils.dip2px(19.0))
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).addView(mFlyTags)
            }
        }

        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).showService()
        mPresenter!!.flashSale=false
        var pos= 0
        var flashSalesList = ArrayList<ProductVariantBean.Available>()
        // Walking the specs from last to first leaves pos at the lowest index whose flash sale is
        // not sold out. If none qualifies, pos stays 0. An empty spec list gives -1 downTo 0,
        // which runs no iteration. flashSalesList ends up in reverse spec order.
        for(index in (response.variant?.spvs?.size?.minus(1)?:0) downTo 0 ){
            if(response.variant!=null&&response.variant!!.spvs!=null){
                if(response.variant!!.spvs!![index].flashSale!=null) {
                    mPresenter!!.flashSale = true
                    flashSalesList.add(response.variant!!.spvs!![index])
                }
                if(response.variant!!.spvs!![index].flashSale!=null&&!response.variant!!.spvs!![index].flashSale!!.soldOut) {
                    pos = index
                }
            }
        }
        // pos points at the first spec with a live flash sale, falling back to index 0. Its id and
        // first SKU become the ones bought.
        if(mPresenter!!.flashSale&&response.variant!=null){
            val available = response.variant!!.spvs!![pos]
            findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setBuyText(UIUtils.getString(R.string.flash))
            if(available?.flashSale!=null&&available?.flashSale!!.expiresAt>0){
                visibleFlashPrice(available?.flashSale!!.expiresAt)
            }
            //设置规格id
            mSpvId = available.id
            if( available.skuCodes!=null && available.skuCodes!!.size>0) {
                //设置sku码
                skuCode = available.skuCodes!![0]
            }
            // When several specs exist and only some have a flash sale, a notice says so.
            // Otherwise, if every flash sale is sold out, buying is disabled.
            if(response.variant!=null&&response.variant?.spvs!=null&&response.variant?.spvs!!.size>1&&response.variant!!.spvs!!.size!=flashSalesList.size){
                productDetailInfoView.setPresell("商品部分规格不支持抢购")
            }else{
                var isProductSoldOut=true
                for(index in 0 until flashSalesList.size){
                    if(flashSalesList[index].flashSale!=null&&!flashSalesList!![index]?.flashSale!!.soldOut) {
                        isProductSoldOut=false
                    }
                }
                if(isProductSoldOut){
                    mPresenter!!.mProductCanntBuy=true
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCannotBuyAddToCart()
                }
            }
            //判断多个抢购是否全部结束
            var isAllSoldOut=true
            for(index in 0 until flashSalesList.size){
                if(flashSalesList[index].flashSale!=null&&!flashSalesList[index].flashSale!!.soldOut) {
                    isAllSoldOut=false
                }
            }
            // When every flash sale is over, a sold-out FlashSale marker is added to the price
            // list and the product's price tags are removed from it.
            if(isAllSoldOut){
                invisibleFlashPrice()
                // 先删除活动信息
                priceData.add(ProductVariantBean.FlashSale(1L, true))
                priceData.removeAll(response.priceTags ?: ArrayList<ProductDetailsBean.PriceTag>())
                // 售罄的文字
                findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).setFlashSale(ProductVariantBean.FlashSale(1L, true))
            }else {
                //抢购没有结束且尚未开始倒计时
                if(!mPresenter!!.mHasFlashTime&&response.variant!!.spvs!=null&&response.variant!!.spvs!![pos].flashSale!=null&& response.variant!!.spvs!![pos].flashSale!!.expiresAt>0L){
                    val flashTime = response.variant?.spvs?.get(pos)?.flashSale!!.expiresAt
                    visibleFlashPrice(flashTime)
                    //刷新倒计时的时间
                    mPresenter!!.mHasFlashTime =true
                    val spvFlashSale=response.variant?.spvs?.get(pos)?.flashSale!!
                    spvCountDownTimer=SpvCountDown(spvFlashSale,500)
                    spvCountDownTimer?.start()
                }
            }
        }else{
            findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setBuyText(UIUtils.getString(R.string.buy))
            invisibleFlashPrice()
        }

        // The detailed price view is used only when the first spec has both priceInfo and
        // priceTags. Either way, initData is passed as the callback.
        if(response.variant!=null&&response.variant!!.spvs!=null&&response.variant!!.spvs!![0].priceInfo!=null&&response.variant!!.spvs!![0].priceTags!=null){
            productDetailInfoView.setPriceDetailView(priceData,response.variant!!.spvs!![0].priceInfo!!,response.variant!!.spvs!![0].priceTags!!,object :Runnable{
                override fun run() {
                    initData()
                }

            })
        }else{
            productDetailInfoView.setPriceDetailView(priceData,object :Runnable{
                override fun run() {
                    initData()
                }

            })
        }
        productDetailInfoView.setNewMemberTag(response.newcomerTag)
        productDetailInfoView.setPresell(response.presell)
        productDetailInfoView.setNotice(response.priceForecast)
        // Here variant and its spec list must be non-null, even for products without specs.
        productDetailInfoView.showRefundNotice(this,mProductBean!!.variant!!.spvs!!)
        productDetailInfoView.setTips(response.tips)

        if(response.variant!=null&&response.variant?.spvs!=null&&response.variant?.spvs?.get(0)!!.stockWarn!=null){
            productDetailInfoView.setQuantityRemindTag(response.variant!!.spvs!![0]!!.stockWarn!!)
        }

//        webview
        if (!processFlag) {
            if (response.legacyDetails) {
                // Brand parameters are added only for a non-zero id and a non-empty name. The name
                // is URL-encoded, giving for example "...?productId=12&brandId=7&brandName=A%20B".
                var urlOld = PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_Product_Detal(mContext) + "?productId=" + mProductId
                if(response.brand!=null && response.brand!!.id!=0L && !response.brand!!.name.isNullOrEmpty()){
                    try {
                        urlOld+="&brandId="+response.brand!!.id+"&brandName="+URLEncoder.encode(response.brand!!.name, Constant.UTF_8)
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                }
                mIsLoadWebView = true
                mProductIntroductionWebUrl = urlOld
                if (mProductId != null) {
                    if (mPresenter != null) {
                        mPresenter!!.getCombinationCollocationList(mProductId!!)
                    }
                }
            } else {
                mIsLoadWebView = false
                mProductIntroductionWebUrl = ""
                if (mProductId != null) {
                    if (mPresenter != null) {
                        mPresenter!!.getCombinationCollocationList(mProductId!!)
                    }
                }
            }
        }
        processFlag=true
        //显示价格门槛组件
        if(response.strikePriceTag!=null){
            var tag=response.strikePriceTag!!
            findViewById<TextView>(R.id.tw_title1).text=tag.title1
            findViewById<TextView>(R.id.tw_title1).setTextColor(Color.parseColor(tag.titleColor))
            findViewById<TextView>(R.id.tw_money_sign1).setTextColor(Color.parseColor(tag.priceColor))
            // Prices are truncated to whole numbers, so 199.9 shows as "199".
            findViewById<TextView>(R.id.tw_originalPrice).text=tag.originalPrice!!.toInt().toString()
            findViewById<TextView>(R.id.tw_originalPrice).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_title2).text="   "+tag.title2
            findViewById<TextView>(R.id.tw_title2).setTextColor(Color.parseColor(tag.titleColor))
            findViewById<TextView>(R.id.tw_minus_sign).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_money_sign2).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_couponPrice).text=tag.couponPrice!!.toInt().toString()
            findViewById<TextView>(R.id.tw_couponPrice).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_title3).text="   "+tag.title3
            findViewById<TextView>(R.id.tw_title3).setTextColor(Color.parseColor(tag.titleColor))
            findViewById<TextView>(R.id.tw_equal_sign).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_money_sign3).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_strikePrice).text=tag.strikePrice!!.toInt().toString()
            findViewById<TextView>(R.id.tw_strikePrice).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_start_text).setTextColor(Color.parseColor(tag.priceColor))
//          有数组，显示起
            if(response.variant!!.spvs!!.size>1){
                findViewById<TextView>(R.id.tw_start_text).visibility=View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tw_start_text).visibility=View.GONE
            }
            val bgImage=tag.bgImage
            if(!bgImage.isNullOrEmpty()){
                val end = bgImage.toLowerCase()
                // The extension check ignores case. GIF backgrounds go through the GIF URL helper
                // and asGif, and other images use the banner URL helper.
                if (end.endsWith("gif")) {
                    Glide.with(UIUtils.getContext())
                            .load(ImageUrlHelper.getBannerGifUrl(bgImage))
                            .asGif()
                            .into(findViewById<ImageView>(R.id.iv_strike_price))
                } else {
                    Glide.with(UIUtils.getContext()).load(ImageUrlHelper.getMainPageBannerImageUrl(bgImage)).into(findViewById<ImageView>(R.id.iv_strike_price))
                }
            }
        }else{
            // Without a strike-price tag, the whole threshold block is hidden.
            findViewById<ConstraintLayout>(R.id.tw_strike_price).visibility=View.GONE
        }
    }
}
