/*
 * Renders one product of a discount group as a row inside AssembleBuyAdapter's nested list,
 * showing its photo, brand, name, original price struck through and group price. Each getView call
 * inflates a new row without reusing convertView. The photo loads asynchronously through Glide.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.RelatedProductBean

import java.util.ArrayList

class AssembleBuyItemAdapter(private val context: Context, private val productList: ArrayList<RelatedProductBean.SimpleProduct>) : BaseAdapter() {

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val relatedProduct = productList[position]
        val holder = ViewHolder()
        // The row is a fresh inflation each time, so there is no recycled state to reset.
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_assemble_buy_item, parent, false)
        holder.img_goods_photo = inflate.findViewById(R.id.img_goods_photo) as ImageView
        holder.tv_goods_brand = inflate.findViewById(R.id.tv_goods_brand) as TextView
        holder.tv_goods_name = inflate.findViewById(R.id.tv_goods_name) as TextView
        holder.tv_goods_price = inflate.findViewById(R.id.tv_goods_price) as TextView
        holder.tv_assemblebuy_price = inflate.findViewById(R.id.tv_assemblebuy_price) as TextView

        // The placeholder mipmap fills the image view until Glide delivers the featureImage.
        Glide.with(context).load(relatedProduct.featureImage).placeholder(R.mipmap.img_the_beast_default_100_104).into(holder.img_goods_photo)
        // brand must be non-null for every product, or the !! throws.
        holder.tv_goods_brand.text = relatedProduct.brand!!.name
        holder.tv_goods_name.text = relatedProduct.name
        // The value is appended as-is after the yuan sign, so a rawPrice of 199 shows as ¥199.
        holder.tv_goods_price.text = "¥" + relatedProduct.rawPrice
        // OR-ing the flag keeps the paint's other flags and adds strikethrough, which marks this
        // as the original price next to the group price.
        holder.tv_goods_price.paint.flags = holder.tv_goods_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.tv_assemblebuy_price.text = "¥" + relatedProduct.price

        return inflate
    }

    override fun getItem(position: Int): Any {
        return productList[position]
    }

    override fun getCount(): Int {
        return productList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        /**
         * Groups one row's views. The lateinit fields are all set in getView before use.
         */
        class ViewHolder {
            lateinit var img_goods_photo: ImageView
            lateinit var tv_goods_brand: TextView
            lateinit var tv_goods_name: TextView
            lateinit var tv_goods_price: TextView
            lateinit var tv_assemblebuy_price: TextView
        }
    }

}
