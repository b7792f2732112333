/*
 * Binds category child entries to tiles, each with an image, a title and a click area. Every bind
 * first resizes the tile from the screen width, then clears any earlier Glide request and shows
 * the default image before loading the entry's src. URLs ending in "gif" load as GIFs, and all
 * others load centre-cropped. Taps are passed to the listener set through
 * setCategoryChildItemClickListener; with no listener set, a tap does nothing.
 */
package com.ixdeto.thebeast.view.main.fragments.category.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ClassifyDataBean
import com.ixdeto.thebeast.utils.UIUtils

import java.util.ArrayList

class CategoryChildMainRecyclerAdapter(private val mContext: Context, private val categoryChildList: ArrayList<ClassifyDataBean.MoudleDataBean>) : RecyclerView.Adapter<CategoryChildMainRecyclerAdapter.Companion.CategoryChildMainViewHolder>() {
    private var categoryChildItemClickListener: CategoryChildItemClickListener? = null

    fun setCategoryChildItemClickListener(listener: CategoryChildItemClickListener) {
        categoryChildItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryChildMainViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_category_child_view, parent, false)
        return CategoryChildMainViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categoryChildList.size
    }

    override fun onBindViewHolder(holder: CategoryChildMainViewHolder, position: Int) {
        setItemLayout(holder)
        val categoryChildBean = categoryChildList[position]
        val imageData = categoryChildBean.image
        // Clearing the old request and resetting the default stops a recycled holder from showing
        // an earlier item's image.
        Glide.clear(holder.imgCategoryChild)
        holder.imgCategoryChild.setImageResource(R.mipmap.img_the_beast_default_170_176)
        imageData?.let { it ->
            val imageUrl = it.src
            if (!imageUrl.isNullOrEmpty()) {
                // Case-sensitive check, so a URL ending in "GIF" takes the centre-crop branch.
                if (imageUrl.endsWith("gif")) {
                    Glide.with(mContext).load(imageUrl).asGif().placeholder(R.mipmap.img_the_beast_default_170_176).into(holder.imgCategoryChild)
                } else {
                    Glide.with(mContext).load(imageUrl).centerCrop().placeholder(R.mipmap.img_the_beast_default_170_176).into(holder.imgCategoryChild)
                }
            }
        }
        holder.tvCategoryChild.text = categoryChildBean.title
        holder.imgCategoryChildToClick.setOnClickListener {
            // Passes the position captured when this holder was bound.
            categoryChildItemClickListener?.onClick(position, categoryChildBean.link,categoryChildBean.targetTitle,categoryChildBean.title)
        }
    }

    private fun setItemLayout(holder: CategoryChildMainViewHolder) {
        val layoutParams = holder.layoutCategoryChild.layoutParams
        // Integer maths truncates at each step: for a screen width of 1080, 260*1080/375 is 748,
        // halved to 374, and the height is 374*172/129, which is 498.
        layoutParams.width = 260 * UIUtils.getScreenWidth(this.mContext) / 375 / 2
        layoutParams.height = layoutParams.width * 172 / 129
        holder.layoutCategoryChild.layoutParams = layoutParams
    }

    companion object {
        /**
         * Looks up the four views once per holder so that binding only sets their content.
         */
        class CategoryChildMainViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var layoutCategoryChild: FrameLayout
            var imgCategoryChild: ImageView
            var tvCategoryChild: TextView
            /**
             * Property initializers and init blocks run in declaration order, and itemView is
             * already set by the superclass, so this lookup and those in init both see the
             * inflated view.
             */
            var imgCategoryChildToClick = itemView.findViewById<View>(R.id.imgCategoryChildToClick)

            init {
                layoutCategoryChild = itemView.findViewById<View>(R.id.layoutCategoryChild) as FrameLayout
                imgCategoryChild = itemView.findViewById<View>(R.id.imgCategoryChild) as ImageView
                tvCategoryChild = itemView.findViewById<View>(R.id.tvCategoryChild) as TextView
            }
        }
    }
}
