/*
 * Shows category entries as image tiles in a RecyclerView, where each entry is either a normal
 * group tile or a recommend tile, picked from its type field. getItemViewType decides the kind,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder loads the icon with Glide
 * and sets the click handler. Sources ending in "gif" load through asGif, and others load as still
 * images. Normal tiles change height and indicator with their selected flag. Clicks go to the
 * optional listener and are also passed to the analytics tracker.
 */
package com.ixdeto.thebeast.view.main.fragments.category.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.base.LinkData
import com.ixdeto.thebeast.model.bean.ClassifyDataBean
import com.ixdeto.thebeast.utils.UIUtils

class CategoryGroupImageAdapter(private val mContext: Context
                                , private val tempCategoryGroupList: ArrayList<ClassifyDataBean.ClassifyDataItemBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Keeps a reference to every holder that has been bound, so holders stay reachable for as long
     * as the adapter lives.
     */
    private val mHolderHelper = ArrayList<RecyclerView.ViewHolder>()

    /**
     * Every click handler calls this with a safe call, so while it is unset a click is only
     * tracked.
     */
    private var categoryGroupItemClickListener : CategoryGroupItemClickListener? = null

    fun setCategoryGroupItemClickListener(listener: CategoryGroupItemClickListener) {
        categoryGroupItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder

        // getItemViewType only returns the two constants, so the else branch is a default that
        // inflates the normal layout.
        when(viewType) {
            VIEW_TYPE_NORMAL -> {
                holder = CategoryGroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_category_mian_group_image, parent, false))
            }

            VIEW_TYPE_RECOMMEND -> {
                holder = CategoryRecommendViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_view_category_recommend_image, parent, false))
            }

            else -> {
                holder = CategoryGroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_category_mian_group_image, parent, false))
            }
        }

        return holder
    }


    override fun getItemViewType(position: Int): Int {
        // The comparison is exact and case-sensitive: "RECOMMEND" gives 0, while "recommend" or a
        // null type gives 1, the normal tile.
        return if (tempCategoryGroupList[position].type != "RECOMMEND") VIEW_TYPE_NORMAL else VIEW_TYPE_RECOMMEND
    }

    override fun getItemCount(): Int {
        return tempCategoryGroupList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position :Int) {
        // Each holder is recorded once, however often it is rebound.
        if (!mHolderHelper.contains(holder)) {
            mHolderHelper.add(holder)
        }
        if(holder is  CategoryGroupViewHolder) {
            // If the bean or its data is null, nothing is rebound, so a recycled holder keeps the
            // icon, height and click listener of the entry it showed before.
            val moudleBean = tempCategoryGroupList[position].moudleBean;
            if (moudleBean != null) {
                val data = moudleBean.data
                if (data != null) {
                    // The params are changed and then assigned back, so the view lays itself out
                    // again at the new height: 61 dp when selected and 46 dp when not.
                    val layoutParams = holder.itemView.layoutParams

                    if(data.selected) {
                        holder.imgCategoryGroupSelectedIndicator.visibility = View.VISIBLE
                        layoutParams.height = UIUtils.dp2px(61)
                        holder.itemView.layoutParams = layoutParams
                        if(data.selectedIcon != null) {
                            if (!data.selectedIcon!!.src.isNullOrEmpty()) {
                                // The suffix check is case-sensitive, so "x.GIF" takes the
                                // still-image path. Unlike the other loads, the still selected
                                // icon has no placeholder.
                                if(data.selectedIcon?.src!!.endsWith("gif")) {
                                    Glide.with(mContext).load(data.selectedIcon?.src).asGif().placeholder(R.mipmap.img_the_beast_default_100_104).into(holder.imgCategoryGroupIcon)
                                } else {
                                    Glide.with(mContext).load(data.selectedIcon?.src).into(holder.imgCategoryGroupIcon)
                                }
                            }
                        }
                    } else {
                        holder.imgCategoryGroupSelectedIndicator.visibility = View.GONE
                        layoutParams.height = UIUtils.dp2px(46)
                        holder.itemView.layoutParams = layoutParams
                        if(data.unSelectedIcon != null) {
                            if (!data.unSelectedIcon!!.src.isNullOrEmpty()) {
                                if(data.unSelectedIcon?.src!!.endsWith("gif")) {
                                    Glide.with(mContext).load(data.unSelectedIcon?.src).asGif().placeholder(R.mipmap.img_the_beast_default_100_104).into(holder.imgCategoryGroupIcon)
                                } else {
                                    Glide.with(mContext).load(data.unSelectedIcon?.src).placeholder(R.mipmap.img_the_beast_default_100_104).into(holder.imgCategoryGroupIcon)
                                }

                            }
                        }
                    }

                    // The handler passes the position captured at bind time, not one looked up
                    // when the click happens.
                    holder.itemView.setOnClickListener {
                        categoryGroupItemClickListener?.onNormalItemClick(position)
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                }
            }

        } else if(holder is CategoryRecommendViewHolder) {
            // The listener is cleared before any null check, so a recommend tile without a bean or
            // icon keeps no listener from an earlier bind.
            holder.itemView.setOnClickListener(null)
            val recommendBean = tempCategoryGroupList[position].recommendBean
            if (recommendBean != null) {
                if(recommendBean.icon != null) {
                    if (!recommendBean.icon!!.src.isNullOrEmpty()) {
                        if(recommendBean.icon?.src!!.endsWith("gif")) {
                            Glide.with(mContext).load(recommendBean.icon?.src).asGif().placeholder(R.mipmap.img_the_beast_default_100_104).into(holder.imgCategoryRecommend)
                        } else {
                            Glide.with(mContext).load(recommendBean.icon?.src).placeholder(R.mipmap.img_the_beast_default_100_104).into(holder.imgCategoryRecommend)
                        }
                    }

                    // Link and target title are captured now, but the text title at the click is
                    // read from the list again when the click happens.
                    val link = tempCategoryGroupList[position].recommendBean?.link
                    val targetTitle = tempCategoryGroupList[position].recommendBean?.targetTitle
                    // A null title, or a type other than TEXT or IMAGE, sets no listener, so the
                    // holder is left with none after the clear above.
                    if (tempCategoryGroupList[position].recommendBean?.title != null) {
                        if (tempCategoryGroupList[position].recommendBean?.title!!.type == "TEXT") {
                            holder.itemView.setOnClickListener {
                                categoryGroupItemClickListener?.onRecommendItemClick(link, targetTitle, tempCategoryGroupList[position].recommendBean?.title!!.value.toString())
                                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                            }
                        } else if (tempCategoryGroupList[position].recommendBean?.title!!.type == "IMAGE") {
                            holder.itemView.setOnClickListener {
                                // An IMAGE title passes null as the group title, since there is no
                                // text to hand on.
                                categoryGroupItemClickListener?.onRecommendItemClick(link, targetTitle, null)
                                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Receives tile clicks. Normal tiles report their bound position. Recommend tiles report their
     * link, their target title and the title text, or null for an IMAGE title.
     */
    interface CategoryGroupItemClickListener {
        fun onNormalItemClick(position : Int)
        fun onRecommendItemClick(link : LinkData?, targetTitle : String?, categoryGroupTitle : String?)
    }

    companion object {
        /**
         * These are the only values getItemViewType returns: 0 marks a recommend tile and every
         * other entry gets 1.
         */
        const val VIEW_TYPE_NORMAL = 1
        const val VIEW_TYPE_RECOMMEND = 0

        /**
         * The views are looked up once, when the holder is created. Because the casts are
         * non-null, a layout that lacks one of these ids throws at inflation time rather than at
         * bind.
         */
        class CategoryGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layoutCategoryGroupImage = itemView.findViewById(R.id.layoutCategoryGroupImage) as RelativeLayout
            val imgCategoryGroupIcon = itemView.findViewById(R.id.imgCategoryGroupIcon) as ImageView
            val imgCategoryGroupSelectedIndicator = itemView.findViewById(R.id.imgCategoryGroupSelectedIndicator) as ImageView
        }

        /**
         * Holds only the image that the recommend icon is loaded into; its click handler is set on
         * the whole item view.
         */
        class CategoryRecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgCategoryRecommend = itemView.findViewById(R.id.imgCategoryRecommend) as ImageView
        }
    }
}
