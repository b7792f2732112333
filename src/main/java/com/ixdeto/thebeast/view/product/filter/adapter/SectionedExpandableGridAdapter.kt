/*
 * Renders a product filter panel as a RecyclerView grid from the flat list mDataArrayList, which
 * mixes section headers, filter items and "more" entries. isSection sorts each position into a
 * code. That code picks both the span width, through the lookup set in init, and the view type,
 * which is also the layout resource inflated. mSectionDataMap links each section to its items so
 * that a bound item or "more" row can report its owning section through
 * FilterMainItemClickListener. The expand toggle also calls FilterMainSectionStateChangeListener.
 * Both lists must stay in step with what the adapter is told about changes.
 */
package com.ixdeto.thebeast.view.product.filter.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.AutoZoomTextView
import com.ixdeto.thebeast.model.bean.FilterBaseBean
import com.ixdeto.thebeast.model.bean.FilterMainSection
import com.ixdeto.thebeast.model.bean.FilterMoreBean
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.filter.listerner.FilterMainItemClickListener
import com.ixdeto.thebeast.view.product.filter.listerner.FilterMainSectionStateChangeListener
import java.util.LinkedHashMap
import java.util.LinkedList

class SectionedExpandableGridAdapter(
    private val mSectionedExpandableLayoutHelper: SectionedExpandableLayoutHelper,
    private val mContext: Context,
    private val mDataArrayList: LinkedList<FilterBaseBean>,
    private val mSectionDataMap: LinkedHashMap<FilterMainSection, LinkedList<FilterBaseBean>>,
    private val gridLayoutManager: GridLayoutManager,
    private val mItemClickListener: FilterMainItemClickListener,
    private val mSectionStateChangeListener: FilterMainSectionStateChangeListener
) : RecyclerView.Adapter<SectionedExpandableGridAdapter.Companion.ViewHolder>() {
    init {
        // Installed on the shared GridLayoutManager when the adapter is built, so it applies to
        // every later layout pass. Sections (1), more rows (-1) and the special-name item (2) span
        // the full row. Ordinary items (0) take one cell, so with spanCount 3 they sit three per
        // row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return if (isSection(position) == 1 || isSection(position) == -1 || isSection(position) == 2) gridLayoutManager.spanCount else 1
            }
        }
    }

    /**
     * Checks in a fixed order: section type, then more type, then the exact name literal, else 0.
     * A FilterMainSection therefore always yields 1, whatever its name.
     */
    private fun isSection(position: Int): Int {
        return if(mDataArrayList[position] is FilterMainSection) {
            1
        } else if (mDataArrayList[position] is FilterMoreBean) {
            -1
        } else if (mDataArrayList[position].name == "只看折扣商品"){
            2
        }else 0
    }

    companion object {
        /**
         * View type constants are layout resource ids, so onCreateViewHolder can inflate viewType
         * directly without a separate mapping.
         */
        private val VIEW_TYPE_ITEM = R.layout.layout_filter_main_item
        private val VIEW_TYPE_MORE = R.layout.layout_filter_more
        private val VIEW_TYPE_SECTION = R.layout.layout_filter_section
        class ViewHolder : RecyclerView.ViewHolder {
            var view: View? = null
            var layoutSection: RelativeLayout? = null
            var textSectionTitle: TextView? = null
            var layoutMoreFilter: LinearLayout? = null
            var tvMoreFilter: TextView? = null
            var btnArrow: ImageView? = null
            var tvFilterMoreText: TextView? = null
            var tvFilterText: AutoZoomTextView? = null
            var viewType: Int = 0
            var tv_filter_space: TextView? = null

            /**
             * Looks up only the child views that exist in the layout for this viewType. Fields for
             * the other types stay null, which is why binding uses safe calls throughout.
             */
            constructor(view: View, viewType: Int) : super(view) {
                this.viewType = viewType
                this.view = view
                when (viewType) {
                    VIEW_TYPE_SECTION -> {
                        layoutSection = view.findViewById<View>(R.id.layout_section) as RelativeLayout
                        textSectionTitle = view.findViewById<View>(R.id.text_section_title) as TextView
                        layoutMoreFilter = view.findViewById<View>(R.id.layout_more_filter) as LinearLayout
                        tvMoreFilter = view.findViewById<View>(R.id.tv_more_filter) as TextView
                        btnArrow = view.findViewById<View>(R.id.btn_arrow) as ImageView
                    }
                    VIEW_TYPE_ITEM -> {
                        tvFilterText = view.findViewById<View>(R.id.tv_filter_text) as AutoZoomTextView
                        tv_filter_space = view.findViewById<View>(R.id.tv_filter_space) as TextView
                    }
                    VIEW_TYPE_MORE -> {
                        tvFilterMoreText = view.findViewById<View>(R.id.tv_filter_more_text) as TextView
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SectionedExpandableGridAdapter.Companion.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(viewType, parent, false)
        return Companion.ViewHolder(view, viewType)
    }

    override fun getItemCount(): Int {
        return mDataArrayList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Codes 0 and 2 share the item layout. Code 2 differs only in full-row span and in the
        // spacer shown during binding.
        return if (isSection(position) == 1) VIEW_TYPE_SECTION else if (isSection(position) == 0 || isSection(position) == 2) VIEW_TYPE_ITEM else VIEW_TYPE_MORE
    }

    override fun onBindViewHolder(holder: SectionedExpandableGridAdapter.Companion.ViewHolder, position: Int) {
        //设置不可复用
        holder.setIsRecyclable(false)
        // Placeholder owner, replaced in the branches below when a matching section is found.
        // Click handlers capture whichever value it holds at the end of binding.
        var tempSection = FilterMainSection("", false, false)
        when (holder.viewType) {
            VIEW_TYPE_ITEM -> {
                val line = mDataArrayList.get(position)
                // Scans every section list with contains, so the match goes by equals. If the same
                // item appears under several sections, the last key in map order wins.
                mSectionDataMap.keys.forEach {
                    val data = mSectionDataMap[it]
                    if (data != null && data.contains(line)) {
                        tempSection = it
                    }
                }
                holder.tvFilterText?.text = line.name
                // The spacer view is shown only for the item whose name matches this literal.
                // Every other item hides it.
                if(line.name == "只看折扣商品"){
                    holder.tv_filter_space?.visibility = View.VISIBLE
                }else{
                    holder.tv_filter_space?.visibility = View.GONE

                }
                // Passes both the owning section and the clicked item, so the listener can update
                // selection within the right group.
                holder.view?.setOnClickListener {
                    mItemClickListener.itemClicked(tempSection, line)
                }
                // Colors come only from the item's isSelected flag. A selection change shows up
                // only after the position is bound again.
                if (line.isSelected) {
                    holder.tvFilterText?.setTextColor(Color.parseColor("#FFFFFF"))
                    holder.tvFilterText?.setBackgroundColor(Color.parseColor("#000000"))
                } else {
                    holder.tvFilterText?.setTextColor(Color.parseColor("#2B2B2B"))
                    holder.tvFilterText?.setBackgroundColor(Color.parseColor("#0d2b2b2b"))
                }
            }
            VIEW_TYPE_MORE -> {
                val moreFilterBean = mDataArrayList[position] as FilterMoreBean
                // indexOf finds the first equal element, and the loop then keeps the last
                // FilterMainSection before it. For a list [S1, a, b, S2, c, more], the owner is
                // S2.
                val indexOf = mDataArrayList.indexOf(moreFilterBean)
                for (k in 0 until indexOf) {
                    if (mDataArrayList[k] is FilterMainSection) {
                        tempSection = mDataArrayList[k] as FilterMainSection
                    }
                }
                // The label is a fixed prefix followed by the owning section's name.
                holder.tvFilterMoreText?.text = "更多${tempSection.name}"
                holder.tvFilterMoreText?.setOnClickListener {
                    mItemClickListener.itemClicked(tempSection, moreFilterBean)

                }
            }
            VIEW_TYPE_SECTION -> {
                val section = mDataArrayList[position] as FilterMainSection
                //名称为空时隐藏该分组标题
                if (section.name.isNullOrEmpty()) {
                    holder.layoutSection?.visibility = View.GONE
                    // A nameless section hides its whole header and returns before any listeners
                    // or margins are set.
                    return
                }
                holder.textSectionTitle?.text = section.name
                holder.textSectionTitle?.setOnClickListener {
                    mItemClickListener.itemClicked(section)
                }
                holder.layoutMoreFilter?.setOnClickListener {
                    // The listener is told to toggle expansion first. The state-change callback
                    // then receives section.isExpanded as it reads after that call.
                    mItemClickListener.sectionExpandClicked(section)
                    mSectionStateChangeListener.onSectionStateChanged(section, section.isExpanded)
                }
                if (section.isExpanded) {
                    holder.tvMoreFilter?.text = mContext.getString(R.string.string_filter_off)
                    holder.btnArrow?.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_filter_section_arrow_up))
                } else {
                    holder.tvMoreFilter?.text = mContext.getString(R.string.string_filter_on)
                    holder.btnArrow?.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_filter_section_arrow_down))
                }
                // Uses !!, so every section present in mDataArrayList must also be a key in
                // mSectionDataMap. The toggle appears only for more than 9 items, so a section of
                // 10 shows it and one of 9 does not.
                val integer = mSectionDataMap[section]!!.size
                if (integer > 9) {
                    holder.tvMoreFilter?.visibility = View.VISIBLE
                    holder.btnArrow?.visibility = View.VISIBLE
                } else {
                    holder.tvMoreFilter?.visibility = View.GONE
                    holder.btnArrow?.visibility = View.GONE
                }
                // Only the first row gets no top margin. Every later section header is pushed down
                // by 20dp, converted to pixels.
                val layoutParams = holder.layoutSection?.layoutParams as GridLayoutManager.LayoutParams
                if (position == 0) {
                    layoutParams.setMargins(0, 0, 0, 0)
                } else {
                    layoutParams.setMargins(0, UIUtils.dip2px(20.0), 0, 0)
                }
                holder.layoutSection?.layoutParams = layoutParams
            }
        }
    }
}
