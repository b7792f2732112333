/*
 * Builds a variant picker in which each row is one property, given as a map from its name to its
 * choices. Each row shows a label and a FlowLayout of tags, and each tag's look and enabled state
 * come from its choice's selectType. dimensionGroup holds lists of row positions. The first
 * position in a group shows the group's name as a header, and the last shows a separator line when
 * there is more than one group. A tap on an enabled tag reports (row, column) through
 * onTagSelectedCompleteListener. The adapter never changes selectType itself, so new states appear
 * only after the data is changed and the row is bound again.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.zhy.view.flowlayout.FlowLayout

class SelectVariantAdapter(private val mActivity: Activity, private val mAllNameChoiceList: ArrayList<HashMap<String, ArrayList<ProductVariantBean.VariantChoiceItemBean>>>, private val dimensionGroup: ArrayList<ProductVariantBean.DimensionGroup>?) : RecyclerView.Adapter<SelectVariantAdapter.ViewHolder>() {

    /**
     * This listener is read at click time, so it can be set before or after binding.
     */
    var onTagSelectedCompleteListener: OnTagSelectedCompleteListener? = null

    interface OnTagSelectedCompleteListener {
        /**
         * line is the adapter position of the property row, and column is the index of the tag
         * within that row's merged choice list.
         */
        fun onTagSelectedCompleteListener(line: Int, column: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.list_item_dialog_variant, parent, false))
    }

    override fun getItemCount(): Int {
        return mAllNameChoiceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val choiceMap = mAllNameChoiceList[position]
        var tagName = ""
        val choiceItemList = ArrayList<ProductVariantBean.VariantChoiceItemBean>()
        // Each map is expected to hold one entry. If it holds more, the label shows whichever key
        // comes last in HashMap order, and the choices of all entries are merged.
        for (entry in choiceMap.entries) {
            tagName = entry.key
            choiceItemList.addAll(entry.value)
        }
        holder.tvPropName.text = tagName
        if (dimensionGroup != null) {
            // Example: with groups A=[0,1,2] and B=[3,4], position 0 shows header A, 1 hides both
            // the header and the separator, 2 shows the separator, 3 shows header B, and 4 shows
            // the separator. A group without a name shows no header.
            run {
                for (group in dimensionGroup!!) {

                    if (group.value != null && group.value!!.isNotEmpty()) {
                        for (integer in group.value!!) {
                            if (integer != null && position == integer && group.value!![0] != null && position == group.value!![0] && group.name != null && group.name!!.isNotEmpty()) {
                                holder.tvGroupName.visibility = View.VISIBLE
                                holder.tvGroupName.text = group.name
                                holder.vwSeparateLine.visibility = View.GONE
                                // return@run ends the whole scan, so a later group's else branch
                                // cannot hide the header or separator that was just shown.
                                return@run
                            } else if (integer != null && position == integer && group.value!![group.value!!.lastIndex] != null && position == group.value!![group.value!!.lastIndex] && dimensionGroup!!.size > 1) {
                                holder.tvGroupName.visibility = View.GONE
                                holder.vwSeparateLine.visibility = View.VISIBLE
                                return@run
                            } else {
                                holder.tvGroupName.visibility = View.GONE
                                holder.vwSeparateLine.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
        // The holder may have been used before, so the tags from its last binding are removed
        // before new ones are added.
        holder.vgPropContents.removeAllViews()
        val childLength = choiceItemList.size
        for (i in 0 until childLength) {
            // A new tag view is inflated for each choice on every bind, and tag views are not
            // reused.
            val propItemView = LayoutInflater.from(mActivity).inflate(R.layout.flow_layout_select_variant, holder.vgPropContents, false)
            val mTextView = propItemView.findViewById<View>(R.id.tv_search_keywords) as TextView
            mTextView.text = choiceItemList[i].choice
            // A null selectType, or a value other than these three, leaves the tag with the look
            // from its layout.
            if (choiceItemList[i].selectType != null) {
                when (choiceItemList[i].selectType) {
                    "SELECT_TYPE_ABLE" -> setNormal(mTextView)
                    "SELECT_TYPE_DISABLE" -> setDisable(mTextView)
                    "SELECT_TYPE_SELECTED" -> setSelected(mTextView)
                }
            }
            holder.vgPropContents.addView(propItemView)
            mTextView.setOnClickListener {
                // Disabled tags drop taps here, because setDisable is the only path that clears
                // isEnabled.
                if (mTextView.isEnabled) {
                    if (onTagSelectedCompleteListener != null) {
                        onTagSelectedCompleteListener!!.onTagSelectedCompleteListener(position, i)
                    }
                }
            }
        }
    }

    private fun setSelected(textView: TextView) {
        textView.isEnabled = true
        textView.isSelected = true
        textView.setBackgroundResource(R.drawable.tag_checked_bg)
        textView.setTextColor(Color.parseColor("#FFFFFF"))
    }

    private fun setNormal(textView: TextView) {
        textView.isEnabled = true
        textView.isSelected = false
        textView.setBackgroundResource(R.drawable.tag_normal_bg)
        textView.setTextColor(Color.parseColor("#2B2B2B"))
    }

    /**
     * Besides greying the tag, clearing isEnabled is what makes the click handler ignore taps on
     * it.
     */
    private fun setDisable(textView: TextView) {
        textView.isEnabled = false
        textView.isSelected = false
        textView.setBackgroundResource(R.drawable.tag_disable_bg)
        textView.setTextColor(Color.parseColor("#C9C9C9"))
    }

    /**
     * The child views are looked up once, when the holder is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvPropName: TextView = itemView.findViewById<View>(R.id.tv_label_name) as TextView
        var vgPropContents: FlowLayout = itemView.findViewById<View>(R.id.id_tagflowlayout) as FlowLayout
        var tvGroupName: TextView = itemView.findViewById<View>(R.id.tv_group_name) as TextView
        var vwSeparateLine: View = itemView.findViewById<View>(R.id.vw_separate_line) as View
    }
}
