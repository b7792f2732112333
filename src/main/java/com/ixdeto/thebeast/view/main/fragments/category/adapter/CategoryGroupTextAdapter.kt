/*
 * RecyclerView adapter that shows a list of category group entries, each as either a plain text
 * tab row or a recommend row. getItemViewType picks the row kind from each item's type string,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the views and sets
 * click handlers. Each click is passed to the optional CategoryGroupItemClickListener and then
 * reported through SensorsDataAutoTrackHelper. Recommend rows show either a text title or an
 * image, depending on the title's type.
 */
package com.ixdeto.thebeast.view.main.fragments.category.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.base.LinkData
import com.ixdeto.thebeast.model.bean.ClassifyDataBean
import com.ixdeto.thebeast.utils.GsonUtils

/**
 * Items are looked up by index both at bind time and again when a click fires, so a change to the
 * list after binding changes what a click reports.
 */
class CategoryGroupTextAdapter(private val mContext: Context, private val tempCategoryGroupList: ArrayList<ClassifyDataBean.ClassifyDataItemBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each distinct holder is added the first time it is bound; the contains check keeps
     * duplicates out at the cost of a linear scan per bind.
     */
    private val mHolderHelper = ArrayList<RecyclerView.ViewHolder>()
    /**
     * Stays null until the setter is called; clicks are then still tracked but reach no listener.
     */
    private var categoryGroupItemClickListener: CategoryGroupItemClickListener? = null

    fun setCategoryGroupItemClickListener(listener: CategoryGroupItemClickListener) {
        categoryGroupItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == VIEW_TYPE_RECOMMEND) {
            holder = CategoryRecommendViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_view_category_recommend_text, parent, false))
        } else {
            holder = CategoryGroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_category_mian_group_text, parent, false))
        }

        return holder
    }

    /**
     * Only the exact string "RECOMMEND" gives the recommend row; any other value, including null,
     * gives the normal row.
     */
    override fun getItemViewType(position: Int): Int {
        if (tempCategoryGroupList[position].type == "RECOMMEND") {
            return VIEW_TYPE_RECOMMEND
        }

        return VIEW_TYPE_NORMAL
    }


    override fun getItemCount(): Int {
        return tempCategoryGroupList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (!mHolderHelper.contains(holder)) {
            mHolderHelper.add(holder)
        }
        if (holder is CategoryGroupViewHolder) {
            val moudleBean = tempCategoryGroupList[position].moudleBean
            if (moudleBean != null) {
                val data = moudleBean.data
                if (data != null) {

                    // Both branches set the size and visibility because holders are recycled; a
                    // selected row gets 16sp with a visible indicator, others get 15sp with the
                    // indicator INVISIBLE, so it still takes up space.
                    if (data.selected) {
                        holder.tvCategoryGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        holder.imgIndicator.visibility = View.VISIBLE
                    } else {
                        holder.tvCategoryGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        holder.imgIndicator.visibility = View.INVISIBLE
                    }

                    holder.tvCategoryGroupTitle.text = data.title

                    // The lambda captures the position at bind time.
                    holder.itemView.setOnClickListener { view ->
                        categoryGroupItemClickListener?.onNormalItemClick(position)
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                }
            }
        } else if (holder is CategoryRecommendViewHolder) {
            // Clears the handler left by an earlier binding, so a row with no recommend bean, no
            // title, or an unknown title type is not clickable.
            holder.itemView.setOnClickListener(null)
            val recommendBean = tempCategoryGroupList[position].recommendBean
            if (recommendBean != null) {
                val title = recommendBean.title
                if (title != null) {
                    if (title.type == "TEXT") {
                        holder.tvCategoryRecommendTitle.visibility = View.VISIBLE
                        holder.imgCategoryRecommend.visibility = View.GONE

                        // When the value is not a String the text view keeps whatever text it had
                        // before.
                        if (tempCategoryGroupList[position].recommendBean!!.title!!.value is String) {
                            holder.tvCategoryRecommendTitle.text = tempCategoryGroupList[position].recommendBean!!.title!!.value.toString()
                        }

                        holder.itemView.setOnClickListener { view ->

                            val link = tempCategoryGroupList[position].recommendBean?.link
                            val targetTitle = tempCategoryGroupList[position].recommendBean?.targetTitle

                            // Text rows pass the title value's string form as the category group
                            // title.
                            categoryGroupItemClickListener?.onRecommendItemClick(position, link, targetTitle, tempCategoryGroupList[position].recommendBean!!.title!!.value.toString())

                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }
                    } else if (title.type == "IMAGE") {
                        holder.tvCategoryRecommendTitle.visibility = View.GONE
                        holder.imgCategoryRecommend.visibility = View.VISIBLE

                        // Converts the untyped title value into ImageData by serialising it to
                        // JSON and parsing it back, for example a map holding a src key.
                        val titleImage = GsonUtils.mGson.fromJson(GsonUtils.mGson.toJson(tempCategoryGroupList[position].recommendBean!!.title!!.value), ImageData::class.java)
                        if (!titleImage.src.isNullOrEmpty()) {
                            // A src such as "banner.gif" is loaded as an animated GIF; any other
                            // ending loads as a still image.
                            if (titleImage.src!!.endsWith("gif")) {
                                Glide.with(mContext)
                                        .load(titleImage.src!!)
                                        .asGif()
                                        .placeholder(R.mipmap.img_the_beast_default_100_104)
                                        .into(holder.imgCategoryRecommend)
                            } else {
                                Glide.with(mContext)
                                        .load(titleImage.src!!)
                                        .placeholder(R.mipmap.img_the_beast_default_100_104)
                                        .into(holder.imgCategoryRecommend)
                            }
                        }

                        holder.itemView.setOnClickListener { view ->

                            val link = tempCategoryGroupList[position].recommendBean?.link
                            val targetTitle = tempCategoryGroupList[position].recommendBean?.targetTitle

                            // Image rows have no text title, so null is passed.
                            categoryGroupItemClickListener?.onRecommendItemClick(position, link, targetTitle, null)

                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }
                    }
                }
            }
        }
    }


    /**
     * The position argument is the adapter index captured when the row was bound.
     */
    interface CategoryGroupItemClickListener {
        fun onNormalItemClick(position: Int)
        fun onRecommendItemClick(position: Int, link: LinkData?, targetTitle: String?, categoryGroupTitle: String?)
    }

    companion object {
        /**
         * Zero is the recommend type and one is the normal type; these values are what
         * getItemViewType returns.
         */
        const val VIEW_TYPE_NORMAL = 1
        const val VIEW_TYPE_RECOMMEND = 0

        class CategoryRecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvCategoryRecommendTitle = itemView.findViewById<View>(R.id.tvCategoryRecommendTitle) as TextView
            val imgCategoryRecommend = itemView.findViewById<View>(R.id.imgCategoryRecommend) as ImageView
        }

        class CategoryGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvCategoryGroupTitle = itemView.findViewById<View>(R.id.tvCategoryGroupTitle) as TextView
            val imgIndicator = itemView.findViewById<View>(R.id.imgIndicator)
        }
    }
}
