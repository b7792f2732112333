/*
 * Shows one row per category bean, putting its title in a TextView and drawing selected rows white
 * on black and the rest black on white. A tap on a row passes that row's position to the
 * registered listener. The adapter never changes the selected flags itself, so the caller must
 * update them and refresh the list to move the highlight.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ClassifyDataBean

import java.util.ArrayList

class CategoryListRecyclerViewAdapter(
        private val mContext: Context,
        private val dataList: ArrayList<ClassifyDataBean.MoudleDataBean>
): RecyclerView.Adapter<CategoryListRecyclerViewAdapter.Companion.ViewHolder>() {

    /**
     * Stays null until the setter is called, and taps made before then are dropped by the safe
     * call below.
     */
    private var categoryListItemClickListener: CategoryListItemClickListener? = null

    interface CategoryListItemClickListener {

        fun onClick(position: Int)

    }

    fun setCategoryListItemClickListener(listener: CategoryListItemClickListener) {
        this.categoryListItemClickListener = listener
    }

    companion object {
        class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

            /**
             * The cast requires the inflated row layout to hold a TextView with this id.
             */
            var tvCategoryTitle = view.findViewById<View>(R.id.tvCategoryTitle) as TextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_category_list_in_product_list_top, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean  = dataList[position]
        holder.tvCategoryTitle.text = bean.title
        // Both branches set both colours because holders are reused, so a recycled selected row
        // would otherwise keep its inverted look.
        if (bean.selected) {
            holder.tvCategoryTitle.setTextColor(Color.parseColor("#FFFFFF"))
            holder.tvCategoryTitle.setBackgroundColor(Color.parseColor("#000000"))
        } else {
            holder.tvCategoryTitle.setTextColor(Color.parseColor("#000000"))
            holder.tvCategoryTitle.setBackgroundColor(Color.parseColor("#FFFFFF"))
        }

        holder.itemView.setOnClickListener {
            categoryListItemClickListener?.onClick(position)
        }
    }
}
