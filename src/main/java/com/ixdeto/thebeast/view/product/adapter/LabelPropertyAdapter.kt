/*
 * Binds a list of TicketsBean names as tappable text tags and reports the tapped position to an
 * OnItemClickListener. Each bind hides the tag when its name is null or empty and sets its margins
 * by position, so the first and last tags get wider outer spacing than the ones between them.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.listener.OnItemClickListener
import com.ixdeto.thebeast.model.bean.TicketsBean
import com.ixdeto.thebeast.utils.UIUtils

class LabelPropertyAdapter(private val mContext: Context, private val mTagPropertyList: ArrayList<TicketsBean>) : RecyclerView.Adapter<LabelPropertyAdapter.Companion.ViewHolder>() {
    private var mOnItemClickListener: OnItemClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelPropertyAdapter.Companion.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_label_property_recyclerview, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mTagPropertyList.size
    }

    override fun onBindViewHolder(viewHolder: Companion.ViewHolder, position: Int) {
        // The holder is marked as not recyclable, so RecyclerView does not reuse it for another
        // position.
        viewHolder.setIsRecyclable(false)
        val ticketsBean: TicketsBean = mTagPropertyList[position]

        if (ticketsBean.name.isNullOrEmpty()) {
            viewHolder.tvTagPropertyName.visibility = View.GONE
        } else {
            viewHolder.tvTagPropertyName.text = ticketsBean.name
            viewHolder.tvTagPropertyName.visibility = View.VISIBLE
        }

        // The cast requires the text view's parent to be a LinearLayout; any other parent type
        // throws ClassCastException here.
        val params = viewHolder.tvTagPropertyName.layoutParams as LinearLayout.LayoutParams
        params.gravity = Gravity.CENTER_VERTICAL
        // Position 0 gets a 15dp left margin, the last position gets 10dp left and 15dp right, and
        // the rest get 10dp left. With a single tag, position 0 is also the last, but the first
        // branch wins, so that tag gets no right margin.
        if (position == 0) {
            params.setMargins(UIUtils.dip2px(15.0), 0, 0, 0)
        } else if (position == itemCount - 1) {
            params.setMargins(UIUtils.dip2px(10.0), 0, UIUtils.dip2px(15.0), 0)
        } else {
            params.setMargins(UIUtils.dip2px(10.0), 0, 0, 0)
        }
        viewHolder.tvTagPropertyName.layoutParams = params

        // The position captured at bind time is passed on; nothing happens when no listener is
        // set.
        viewHolder.tvTagPropertyName.setOnClickListener {
            if (mOnItemClickListener != null) {
                mOnItemClickListener?.onItemClick(position)
            }

        }

    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    companion object {
        /**
         * Looks up the text view once, when the holder is created.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvTagPropertyName: TextView = view.findViewById(R.id.tv_tag_property_name)
        }
    }
}
