/*
 * Binds product items into fixed-layout grid cells for a RecyclerView, sizing each image so that
 * rowNum columns fill the screen width after the side paddings and gaps. Four string flags given
 * at construction decide which of brand, name, current price and crossed-out original price
 * appear, compared against "SHOW", "HIDE", "ONE" and "TWO". A badge and overlay mark sold-out,
 * off-shelf or foretell items, and a refund line appears when a refund value exists. A tap on an
 * item with a non-empty id builds a ProductLink, passes it to the listener set through
 * setMainItemClickListener and records a tracking event.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainIndexNewProductBean
import com.ixdeto.thebeast.network.deeplink.links.ProductLink
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener

class MainItemProductListGridAdapter(private val productList: ArrayList<MainIndexNewProductBean.ProductItem>,
    private val shouldShowBrandName:String,private val shouldShowProductName:String,
                                     private val shouldShowRawPrice:String,private val shouldShowNowPrice:String,
private val leftPadding:Float,private val rightPadding:Float,private val rowNum:Int,private val lineGap:Float)
    :RecyclerView.Adapter<MainItemProductListGridAdapter.Companion.GridViewHolder>(){

    /**
     * Optional. When it is unset, a tap still records the tracking event but nothing receives the
     * link.
     */
    private var mainItemClickListener: MainItemClickListener? = null
    fun setMainItemClickListener(listener: MainItemClickListener){
        mainItemClickListener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        return GridViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_main_item_new_list,parent,false))
    }



    override fun getItemCount(): Int {
        return productList.size
    }

    /**
     * Holders are recycled, so most views are set or hidden on every bind. Leaving one untouched
     * would keep what an earlier item showed.
     */
    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        holder.tvBrandName.typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
        holder.tvProductRawPrice.typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
        holder.tvProductPrice.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
        // OR-ing keeps the other paint flags, and repeating it on a recycled holder changes
        // nothing further.
        holder.tvProductRawPrice.paintFlags = holder.tvProductRawPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG //删除线
        val itemBean = productList.get(position)
        if (!itemBean.featureImage.isNullOrEmpty()){
            Glide.with(UIUtils.getContext()).load(itemBean.featureImage)
                .placeholder(R.mipmap.img_the_beast_default_330_344)
                .into(holder.imgProduct)
        } else {
            // Clearing cancels any pending load on a recycled holder, so an earlier item's image
            // cannot land after the placeholder is set.
            Glide.clear(holder.imgProduct)
            holder.imgProduct.setImageResource(R.mipmap.img_the_beast_default_330_344)
        }
        // 按列数平分屏幕宽度，图片宽高比 187:195
        if (rowNum>0){
            var lp= holder!!.imgProduct.layoutParams as FrameLayout.LayoutParams
            // Example: a 1080px screen at density 3 with 10dp paddings and a 5dp gap gives 30px,
            // 30px and 15px. With rowNum 2 the width is (1080-30-30-15)/2, which is 502 after
            // integer division.
            lp.width = (UIUtils.getScreenWidth(UIUtils.getContext())-UIUtils.dp2px(leftPadding)-UIUtils.dp2px(
                rightPadding)-(rowNum-1)*UIUtils.dp2px(lineGap))/rowNum
            // Multiplying before dividing keeps integer precision. Continuing the example,
            // 502*195/187 is 523.
            lp.height = lp.width * 195/ 187
            holder.imgProduct.layoutParams = lp
            // The same params object goes to the overlay, so it matches the image size exactly.
            holder.viewMongolia.layoutParams = lp
        }


        if (shouldShowBrandName == "SHOW") {
            holder.tvBrandName.visibility = View.VISIBLE
            // Cleared first, so a missing brand or brand name leaves the text blank instead of
            // stale.
            holder.tvBrandName.text = ""
            itemBean.brand?.let {
                if(it.name != null) {
                    holder.tvBrandName.text = it.name
                }
            }
        } else {
            holder.tvBrandName.visibility = View.GONE
        }


        // Any other value leaves the name view as inflated.
        when (shouldShowProductName) {
            "HIDE" -> {
                holder.tvProductName.visibility = View.GONE
            }
            "ONE" -> {
                holder.tvProductName.visibility = View.VISIBLE
                holder.tvProductName.maxLines = 1
                holder.tvProductName.text = itemBean.name
            }
            "TWO" -> {
                holder.tvProductName.visibility = View.VISIBLE
                holder.tvProductName.maxLines = 2
                holder.tvProductName.text = itemBean.name
            }
        }
        if (shouldShowNowPrice == "SHOW") {

            holder.tvProductPrice.visibility = View.VISIBLE
            // The Float price is widened to Double for formatting.
            PriceUtils.formatTo2(UIUtils.getContext(), itemBean.price.toDouble(), holder.tvProductPrice)
        } else {

            holder.tvProductPrice.visibility = View.GONE
        }
        if (shouldShowRawPrice == "SHOW") {
            // The original price shows only when it differs from the current price and is
            // non-zero. For example, price 99 with rawPrice 129 shows both, while rawPrice 0 hides
            // it.
            if (itemBean.price != itemBean.rawPrice && itemBean.rawPrice != 0f) {
                holder.tvProductRawPrice.visibility = View.VISIBLE
                PriceUtils.formatTo2(
                    UIUtils.getContext(),
                    itemBean.rawPrice.toDouble(),
                    holder.tvProductRawPrice
                )
            } else {
                holder.tvProductRawPrice.visibility = View.GONE
            }
        } else {
            holder.tvProductRawPrice.visibility = View.GONE
        }
        // When several flags are set, off-shelf wins over foretell, and foretell wins over
        // sold-out. The dark overlay appears for off-shelf and sold-out items but not for
        // foretell.
        if (itemBean.soldOut||itemBean.offShelf ||itemBean.foretell) {
            holder.mSoldOut.visibility = View.VISIBLE
            if(itemBean.offShelf){
                holder.viewMongolia.visibility = View.VISIBLE
                Glide.with(UIUtils.getContext())
                    .load(R.mipmap.ic_product_undercarriage)
                    .into(holder.mSoldOut)
            }else if(itemBean.foretell){
                holder.viewMongolia.visibility = View.GONE
                Glide.with(UIUtils.getContext())
                    .load(R.mipmap.ic_product_foretell)
                    .into(holder.mSoldOut)
            }else{
                holder.viewMongolia.visibility = View.VISIBLE
                Glide.with(UIUtils.getContext())
                    .load(R.mipmap.ic_product_sold_out)
                    .into(holder.mSoldOut)
            }
        } else {
            holder.mSoldOut.visibility = View.GONE
            holder.viewMongolia.visibility = View.GONE
        }

        // The lambda captures itemBean and position as they were at bind time, so the index sent
        // is the bound position. A null or empty id makes the tap do nothing.
        holder.itemView.setOnClickListener {
            itemBean.id?.let { productId ->
                if (productId.length > 0){
                    val productLink = ProductLink(productId)
                    mainItemClickListener?.onItemClickListener(productLink)
                    BeastTrackUtils.onEvent(it.context, UIUtils.getString(R.string.event_new_list_item_click),
                        hashMapOf("productName" to (itemBean.name?:""), "index" to position.toString()))
                }
            }
        }
        if (itemBean.refunds!=null){
            holder.tw_refund.visibility = View.VISIBLE
            // The refund is formatted to one decimal digit between a fixed prefix and suffix. The
            // !! relies on the null check just above.
            holder.tw_refund.text = "约返"+MyUtils.floatToOneDigitString(itemBean.refunds!!.toFloat()) +"元"
        }else{
            holder.tw_refund.visibility = View.GONE
        }
    }
    companion object {
        /**
         * Looks up each view once per inflation, so binds reuse the references instead of
         * searching the hierarchy again.
         */
        class GridViewHolder : RecyclerView.ViewHolder {


            var imgProduct: ImageView
            var tvBrandName: TextView
            var tvProductName: TextView
            var tvProductPrice: TextView
            var tvProductRawPrice: TextView
            var mSoldOut: ImageView
            var viewMongolia:View
            var tw_refund:TextView

            constructor(itemView: View): super(itemView){
                imgProduct = itemView.findViewById(R.id.imgProduct)
                tvBrandName = itemView.findViewById(R.id.tvBrandName)
                tvProductName = itemView.findViewById(R.id.tvProductName)
                tvProductPrice = itemView.findViewById(R.id.tvProductPrice)
                tvProductRawPrice = itemView.findViewById(R.id.tvProductRawPrice)
                mSoldOut = itemView.findViewById(R.id.imgSoldOut)
                viewMongolia = itemView.findViewById(R.id.viewMongolia)
                tw_refund  = itemView.findViewById(R.id.tw_refund)
            }

        }

    }

}
