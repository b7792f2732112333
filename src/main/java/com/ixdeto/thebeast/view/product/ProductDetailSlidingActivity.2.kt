package com.ixdeto.thebeast.view.product

import android.os.Handler
import android.view.View
import android.widget.TextView

import com.airbnb.deeplinkdispatch.DeepLink
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BasePriceBean
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.model.bean.CurPriceBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean.Available
import com.ixdeto.thebeast.model.bean.RawPriceBean
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.view.product.customview.SpecificationSelectDialogFragment
import com.ixdeto.thebeast.view.product.views.ProductDetailInfoView

@DeepLink("beastapp://product/{id}")
class ProductDetailSlidingActivity : BaseSlidingActivity(), IGetLocation,
        ProductDetailPresenter.GetCartSizeCallBack, ProductDetailPresenter.GetOrderPreviewCallBack,
        ProductDetailPresenter.GetProductHasFavoritedCallBack, ProductDetailPresenter.FavoriteProductCallBack,
        ProductDetailPresenter.AddToCartCallBack, ProductDetailPresenter.ProductCanSendCallBack,
        ProductDetailPresenter.GetProductSpvCallBack, ProductDetailPresenter.DealProductPrevueRemindCallBack {

    private var addressSelectView: View? = null
    private var mPresenter: ProductDetailPresenter? = null

    private var mSelectedAmount: Int = 0
    private var mSelectedSpv: Available? = null
    private var tempClickedSpv: Available? = null
    private var variantSelectView: View? = null
    private var mProductBean: ProductDetailsBean? = ProductDetailsBean()
    private var mSpvId: Int = -1   //默认一个规格ID为-1

    private var skuCode: String? = ""

    private var priceData = ArrayList<Any>()

    private val REFRESH_CLICKED_SPV: Int

    private val list: ArrayList<CouponBean> = ArrayList()

    private var setSpvClickedHandler = object : Handler() {}

    companion object

    private fun showProductSizeDialog(variantBean: ProductVariantBean) {
        // A product with a null soldOut is treated as not sold out.
        val dialogFragment = SpecificationSelectDialogFragment(
                mContext
                , variantBean
                , mProductBean?.soldOut?:false
        )
        dialogFragment.setOnDismissListener(object : SpecificationSelectDialogFragment.OnDismissListener {
            override fun dismiss() {
                // If a spec is already chosen, closing the dialog re-renders it with
                // addOrBuy=false and logs the event. Otherwise the page data is reloaded.
                if (mSelectedSpv != null) {
                    dealSpv(mSelectedSpv!!, mSelectedAmount, false)

                    val list = ArrayList<String>()
                    mProductBean?.let {
                        it.labels?.forEach {
                            list.add(it.type?:"")
                        }
                    }
                    // Prices here are the product-level rawPrice and price, not the chosen spec's.
                    // The spv id is sent as "", and a label with a null type is reported as "".
                    Sensor.t("buyNow",
                            mapOf(
                                *arrayOf(
                                        "refer_page_type" to MainApplication.refer_page_type,
                                        "refer_page_name" to MainApplication.refer_page_name,
                                        "refer_page_id" to MainApplication.refer_page_id,
                                        "commodity_spu_id" to (mProductBean?.id?:""),
                                        "commodity_spv_id" to "",
                                        "commodity_name" to (mProductBean?.name?:""),
                                        "activity_type" to list,
                                        "commodity_number" to mSelectedAmount,
                                        "original_price" to (mProductBean?.rawPrice?:0),
                                        "discount_price" to (mProductBean?.price?:0),
                                        "commodity_need_point" to ""
                                )
                            )
                    )
                } else {
                    initData()
                }
            }
        })

        dialogFragment.setOnTagSelectedListener(object : SpecificationSelectDialogFragment.OnTagSelectedListener {
            override fun onTagSelectedListener(available: Available) {
                tempClickedSpv = available
                setSpvClickedHandler.sendEmptyMessage(REFRESH_CLICKED_SPV)
            }

        })

        dialogFragment.setOnAllSelectedListener(object : SpecificationSelectDialogFragment.OnAllSelectedListener {
            override fun onCompleteSelected(spv: Available, spvAmount: Int) {
                mSelectedSpv = spv
                mSelectedAmount = spvAmount
                // Passing true lets dealSpv go on to add to cart or open the order preview.
                // Delivery is then checked again for the new selection.
                dealSpv(mSelectedSpv!!, mSelectedAmount, true)

                // Only the first SKU code is used. A null or empty list keeps the previous
                // skuCode.
                spv.skuCodes?.let {
                    if (it.size > 0) {
                        setSkuCode(it[0])
                    }
                }
                if (mPresenter!!.mNeedVerifyAddress) {
                    addressSelectView!!.visibility = View.VISIBLE
                }
                mPresenter!!.getDataCanSendAgain()
            }
        })
        dialogFragment.show(supportFragmentManager, "TAG_SPECIFICATION_SELECT")
    }

    private fun showProductSizeDialogByCombination(variantBean: ProductVariantBean) {
        val dialogFragment = SpecificationSelectDialogFragment(
                mContext
                , variantBean
                , mProductBean?.soldOut?:false
        )
        dialogFragment.setOnAllSelectedListener(object : SpecificationSelectDialogFragment.OnAllSelectedListener {
            override fun onCompleteSelected(spv: Available, spvAmount: Int) {
                // This combination flow adds straight to the cart without updating the price
                // display. A null spec name is sent as "".
                mPresenter?.getDataAdd2Cart(spv.id.toString(), spvAmount.toString(), false, spv.name ?: "", mProductBean)
            }
        })
        dialogFragment.show(supportFragmentManager, "TAG_SPECIFICATION_SELECT")
    }

    private fun dealSpv(spv: Available, spvAmount: Int, addOrBuy: Boolean) {
        mSpvId = spv.id
        spv.skuCodes?.let {
            if (it.size > 0) {
                skuCode = it[0]
            }
        }
        mPresenter!!.selectedCount = spvAmount.toString()
        mPresenter!!.setVariantSelected(true)

        // A null or empty description leaves the previous title text as it is.
        if (spv.spvDesc != null && spv.spvDesc != "") {
            variantSelectView!!.findViewById<TextView>(R.id.tv_title).setText(spv.spvDesc)
        }

        // The flash price is toggled only when the presenter marks a flash sale. The spec also
        // needs an expiresAt above 0, otherwise the flash price is hidden.
        if(mPresenter!!.flashSale){
            if (spv.flashSale != null && spv.flashSale!!.expiresAt > 0) {
                visibleFlashPrice(spv.flashSale!!.expiresAt)
            } else {
                invisibleFlashPrice()
            }
        }


        // Drops every BasePriceBean entry left from the previous selection before the new price
        // rows are added, so repeated selections don't pile up rows. Entries of other types stay
        // in place.
        val priceDataIt = priceData.iterator()
        while (priceDataIt.hasNext()) {
            val t = priceDataIt.next()
            when (t) {
                is BasePriceBean -> priceDataIt.remove()
            }
        }

        val curPriceBean = CurPriceBean()
        curPriceBean.price = PriceUtils.setMoneyFormat(spv.price)
        priceData.add(curPriceBean)


        // The original price row is added only when it differs from the selling price, so the list
        // ends up with one or two price rows.
        if (spv.rawPrice != spv.price) {
            val rawPriceBean = RawPriceBean()
            rawPriceBean.price = PriceUtils.setMoneyFormat(spv.rawPrice)
            priceData.add(rawPriceBean)
        }

        // The tagged price view is used only when both priceInfo and priceTags are present. Both
        // variants reload the page through initData.
        if (spv.priceInfo != null && spv.priceTags != null) {
            findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setPriceDetailView(priceData, spv.priceInfo!!, spv.priceTags!!, Runnable {
                initData()
            })
        } else {
            findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setPriceDetailView(priceData, Runnable {
                initData()
            })
        }

        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setNewMemberTag(spv.newcomerTag)

        spv.stockWarn?.let {
            findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setQuantityRemindTag(it)
        }

        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setPresell(spv.presell)

        spv.refunds?.let {
            findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).updateRefundNotice(it)
        }

        // -1 means no spec has been chosen. Only the completed-selection path passes
        // addOrBuy=true, so closing the dialog refreshes the display without placing anything. Any
        // mIsCartOrBuyOrSelect value other than "CART" or "BUY" does nothing here.
        if (mSpvId != -1 && addOrBuy) {
            mPresenter?.run {
                if (mIsCartOrBuyOrSelect == "CART") {
                    getDataAdd2Cart(mSpvId.toString(), spvAmount.toString(), true, "", mProductBean)
                } else if (mIsCartOrBuyOrSelect == "BUY") {
                    getDataOrderPreview(mSpvId.toString(), spvAmount.toString())
                }
            }
        }
    }
}
