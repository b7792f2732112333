/*
 * Fills a ListView of discount groups, where each row shows one group's label (type, summary and
 * checkout text) and holds a nested ListView of that group's products, rendered by
 * AssembleBuyItemAdapter. getView inflates a fresh row on every call and ignores convertView, so
 * rows are never recycled. Tapping a row's summary strip passes the label's link to
 * BeastDeepLinkHelper, which opens the matching screen.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.RelatedProductBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.view.product.AssembleBuyActivity

import java.util.ArrayList

class AssembleBuyAdapter(private val context: Context, private val relatedProducts: ArrayList<RelatedProductBean.RelatedProduct>) : BaseAdapter() {

    private var assembleBuyItemAdapter: AssembleBuyItemAdapter? = null

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val relatedProduct = relatedProducts[position]
        // The holder is created anew for each row and never stored as a tag, so it only groups the
        // views looked up just below.
        val holder = ViewHolder()
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_assemble_buy, parent, false)
        holder.ll_discount_summary = inflate.findViewById(R.id.ll_discount_summary) as LinearLayout
        holder.tv_discount_type = inflate.findViewById(R.id.tv_discount_type) as TextView
        holder.tv_discount_detail = inflate.findViewById(R.id.tv_discount_detail) as TextView
        holder.tv_discount_checkout = inflate.findViewById(R.id.tv_discount_checkout) as TextView
        holder.rw_assemble_buy_list = inflate.findViewById(R.id.rw_assemble_buy_list) as ListView
        // Every related product must have a non-null label, or the !! throws while the row is
        // being built.
        holder.tv_discount_type.text = relatedProduct.label!!.type
        holder.tv_discount_detail.text = relatedProduct.label!!.summary
        holder.tv_discount_checkout.text = relatedProduct.label!!.linkDesc
        // The link is checked when the tap happens, so a label without a link leaves the strip
        // tappable but doing nothing.
        holder.ll_discount_summary.setOnClickListener{ _: View ->
            if (relatedProduct.label!!.link != null) {
                BeastDeepLinkHelper.directToActivity(context as Activity, relatedProduct.label!!.link!!)
            }

        }
        // The context must be an AssembleBuyActivity here (and an Activity for the click handler),
        // or the cast throws. products must also be non-null. The field is overwritten on every
        // call, so it holds only the adapter of the row built last.
        assembleBuyItemAdapter = AssembleBuyItemAdapter(context as AssembleBuyActivity, relatedProduct.products!!)
        holder.rw_assemble_buy_list.adapter = assembleBuyItemAdapter

        return inflate
    }

    override fun getItem(position: Int): Any {
        return relatedProducts[position]
    }

    override fun getCount(): Int {
        return relatedProducts.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        /**
         * Groups one row's views. The lateinit fields are assigned in getView before they are
         * read.
         */
        class ViewHolder {
            lateinit var ll_discount_summary: LinearLayout
            lateinit var tv_discount_type: TextView
            lateinit var tv_discount_detail: TextView
            lateinit var tv_discount_checkout: TextView
            lateinit var rw_assemble_buy_list: ListView
        }
    }

}
