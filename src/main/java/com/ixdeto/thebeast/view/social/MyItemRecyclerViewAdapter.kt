/*
 * Supplies one row per FunnyImage in the given list. Each row inflates R.layout.fragment_scocial,
 * and its holder caches the item_number and content TextViews.
 */
package com.ixdeto.thebeast.view.social

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.PostItemsBean

class MyItemRecyclerViewAdapter(
    private val values: List<PostItemsBean.FunnyImage>
) : RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_scocial, parent, false)
        )
    }

    /**
     * The item is fetched by position, which is always below values.size because getItemCount
     * returns that size.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
    }

    /**
     * An empty list shows no rows.
     */
    override fun getItemCount(): Int = values.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val idView: TextView = view.findViewById(R.id.item_number)
        val contentView: TextView = view.findViewById(R.id.content)

        /**
         * The content text is appended in quotes after the default holder description.
         */
        override fun toString(): String {
            return super.toString() + " '" + contentView.text + "'"
        }
    }
}
