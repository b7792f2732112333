/*
 * Shows recommendation tags in a RecyclerView and colours each tag from its isSelected flag. Taps
 * are sent by position to an optional OnItemClickListener. Binding only reads isSelected and never
 * changes it, so a new selection appears only after the beans are changed and the rows are bound
 * again.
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
import com.ixdeto.thebeast.coustomview.listener.OnItemClickListener
import com.ixdeto.thebeast.model.bean.FilterBaseBean

import java.util.LinkedList

class RecommendTagAdapter(private val mContext: Context, private val mRecommendTagList: LinkedList<FilterBaseBean>) : RecyclerView.Adapter<RecommendTagAdapter.Companion.ViewHolder>() {

    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * The listener is checked when a row is bound, so rows bound before this call get no click
     * handler until they are bound again.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return mRecommendTagList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recommend_tag, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Holders are kept out of the recycled pool, so RecyclerView does not reuse a bound holder
        // for another position.
        viewHolder.setIsRecyclable(false)
        val bean = mRecommendTagList[position]
        viewHolder.tvRecommendTagName.text = bean.name

        if (bean.isSelected) {
            // A selected tag gets white text on a dark fill, and an unselected tag gets dark text
            // on a light grey fill.
            viewHolder.tvRecommendTagName.setTextColor(Color.parseColor("#FFFFFF"))
            viewHolder.tvRecommendTagName.setBackgroundColor(Color.parseColor("#537371"))
        } else {
            viewHolder.tvRecommendTagName.setTextColor(Color.parseColor("#2B2B2B"))
            viewHolder.tvRecommendTagName.setBackgroundColor(Color.parseColor("#F4F4F4"))
        }

        if (mOnItemClickListener != null) {
            // The position is captured when the row is bound, so the index reported is the one
            // from the last bind of that row.
            viewHolder.tvRecommendTagName.setOnClickListener { mOnItemClickListener?.onItemClick(position) }
        }
    }

    companion object {
        class ViewHolder// VH的唯一构造方法，接收一个 view 参数
        (view: View) : RecyclerView.ViewHolder(view) {
            var tvRecommendTagName: TextView

            init {     //通过 view 拿到其中的子 View
                tvRecommendTagName = view.findViewById<View>(R.id.tv_recommend_tag_name) as TextView
            }
        }
    }
}
