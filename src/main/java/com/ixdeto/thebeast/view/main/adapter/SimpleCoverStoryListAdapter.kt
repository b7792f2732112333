/*
 * Shows cover stories in a two-column RecyclerView grid, each item with a title and a Glide-loaded
 * image sized to half the screen width minus 48dp. Items are paired by position (0 with 1, 2 with
 * 3, and so on). Both image containers in a pair get the taller of the two aspect-scaled heights
 * so the row lines up, while each inner image keeps its own ratio. A tap calls the listener passed
 * to setItemClickListener, if one is set, with the bound position.
 */
package com.ixdeto.thebeast.view.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.CoverStoryReviewBean
import com.ixdeto.thebeast.utils.UIUtils

import java.util.ArrayList

class SimpleCoverStoryListAdapter(private val mContext: Context,
                                  private val simpleStoreList: ArrayList<CoverStoryReviewBean.SimpleCoverStoryBean>) : RecyclerView.Adapter<SimpleCoverStoryListAdapter.Companion.SimpleCoverStoryViewHolder>() {

    /**
     * Stays null until setItemClickListener is called; until then taps do nothing.
     */
    private var itemClickListener: ItemClickListener? = null

    companion object {
        class SimpleCoverStoryViewHolder(view : View):RecyclerView.ViewHolder(view) {
            var layoutStoreImage: LinearLayout = view.findViewById(R.id.layoutStoreImage)
            var imgStoreImage: ImageView = view.findViewById(R.id.imgStoreImage)
            var tvStoreTitle: TextView = view.findViewById(R.id.tvStoreTitle)
        }
    }

    interface ItemClickListener {
        fun onItemClick(position : Int)
    }

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleCoverStoryViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_simple_cover_story,parent,false)
        return SimpleCoverStoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return simpleStoreList.size
    }

    override fun onBindViewHolder(holder: SimpleCoverStoryViewHolder, position: Int) {
        // Stops RecyclerView from reusing this holder for another position, so its sizes and
        // images are not carried over to another item.
        holder.setIsRecyclable(false)
        val bean = simpleStoreList[position]
        var layoutImageParam = holder.layoutStoreImage.layoutParams as LinearLayout.LayoutParams
        // Both items of a row share the height of the taller image
        if (position % 2 == 0 && position < itemCount - 1) {
            val leftBean = simpleStoreList[position]
            val rightBean = simpleStoreList[position + 1]
            // Column width: on a 1080px-wide screen where dp2px(48) gives 144, this is (1080 -
            // 144) / 2 = 468.
            layoutImageParam.width = (UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(48)) / 2
            val height1: Int
            val height2: Int
            if (null != leftBean.titleImage && 0 != leftBean.titleImage!!.width && 0 != leftBean.titleImage!!.height) {
                // Integer math keeps the image ratio: a 400x600 image at width 468 gives 468 * 600
                // / 400 = 702.
                height1 = layoutImageParam.width * leftBean.titleImage!!.height/ leftBean.titleImage!!.width
            } else {
                // A missing image or a zero dimension uses a fixed 172:232 ratio, which avoids
                // dividing by zero; at width 468 this gives 631.
                height1 = layoutImageParam.width * 232 / 172
            }
            if (null != rightBean.titleImage && 0 != rightBean.titleImage!!.width && 0 != rightBean.titleImage!!.height) {
                height2 = layoutImageParam.width * rightBean.titleImage!!.height/ rightBean.titleImage!!.width
            } else {
                height2 = layoutImageParam.width * 232 / 172
            }
            System.out.println("layoutImageParam height1 = " + height1 + " height2 = " + height2)
            // The taller of the pair wins, so with heights 702 and 631 both containers get 702.
            layoutImageParam.height = Math.max(height1, height2)
        } else if (position % 2 == 1) {
            // An odd position pairs with the item before it. A final even item with no right
            // neighbour matches neither branch and keeps the layout params it was inflated with.
            val leftBean = simpleStoreList[position - 1]
            val rightBean = simpleStoreList[position]
            layoutImageParam.width = (UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(48)) / 2
            val height1: Int
            val height2: Int
            if (null != leftBean.titleImage && 0 != leftBean.titleImage!!.width && 0 != leftBean.titleImage!!.height) {
                height1 = layoutImageParam.width * leftBean.titleImage!!.height/ leftBean.titleImage!!.width
            } else {
                height1 = layoutImageParam.width * 232 / 172
            }
            if (null != rightBean.titleImage && 0 != rightBean.titleImage!!.width && 0 != rightBean.titleImage!!.height) {
                height2 = layoutImageParam.width * rightBean.titleImage!!.height/ rightBean.titleImage!!.width
            } else {
                height2 = layoutImageParam.width * 232 / 172
            }
            System.out.println("layoutImageParam height1 = " + height1 + " height2 = " + height2)
            layoutImageParam.height = Math.max(height1, height2)
        }
        holder.layoutStoreImage.layoutParams = layoutImageParam
        holder.tvStoreTitle.text = bean.title
        if (null != bean.titleImage) {
            // An empty or null src loads nothing, so the view keeps whatever the layout shows.
            if (bean.titleImage!!.src.isNullOrEmpty()) {
                //do nothing
            } else if (bean.titleImage!!.src!!.toLowerCase().endsWith("gif")) {
                Glide.with(mContext).load(bean.titleImage!!.src).asGif().into(holder.imgStoreImage)
            } else {
                Glide.with(mContext).load(bean.titleImage!!.src).into(holder.imgStoreImage)
            }
        }

        // The inner image uses only its own ratio, so in a row it can be shorter than its
        // container.
        var imgParam = holder.imgStoreImage.layoutParams as LinearLayout.LayoutParams
        imgParam.width = (UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(48)) / 2
        if (null != bean.titleImage && 0!= bean.titleImage!!.width && 0 != bean.titleImage!!.height) {
            imgParam.height = imgParam.width * bean.titleImage!!.height/ bean.titleImage!!.width
        } else {
            imgParam.height = imgParam.width * 232 / 172
        }
        holder.imgStoreImage.layoutParams = imgParam
        holder.itemView.setOnClickListener(View.OnClickListener { view ->
            if (null != itemClickListener) {
                // Reports the position captured at bind time, not a position looked up when the
                // tap happens.
                itemClickListener!!.onItemClick(position)
            }
        })
    }
}
