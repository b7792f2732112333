/*
 * Lists the tied dimensions of a product, each row showing the dimension name, an optional note
 * and a FlowLayout of tappable choice tags. Each tag is styled from its bean: disabled when
 * soldOut, otherwise selected or normal according to isSelected. A tap on an enabled, unselected
 * tag changes isSelected on the beans according to selectType. Every tap then rebuilds
 * mSelectedDimensionChoiceList from all dimensions, hands it to the listener if one is set, and
 * calls notifyDataSetChanged, so the rows are redrawn from the changed beans.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.FlowLayout
import com.ixdeto.thebeast.model.bean.FlowerMonthVariantBean

class FlowerMonthTiedDimensionListAdapter(private val mContext: Context, private val mDimensionList: ArrayList<FlowerMonthVariantBean.TiedDimensionBean>) : BaseAdapter() {

    /**
     * Stays null until setOnTagSelectedCompleteListener is called; taps before that still change
     * the selection but report nothing.
     */
    private var onTagSelectedCompleteListener: OnTagSelectedCompleteListener? = null

    /**
     * The same instance is cleared, refilled and passed to the listener on every tap, so a
     * listener that keeps the reference will see its contents change on the next tap.
     */
    private val mSelectedDimensionChoiceList = java.util.ArrayList<DimensionChoiceBean>()


    override fun getCount(): Int {
        return mDimensionList.size
    }

    override fun getItem(position: Int): Any {
        return mDimensionList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // convertView is ignored and every call inflates a fresh row, so the tags are built again
        // from the current bean state on each redraw; this is what lets notifyDataSetChanged show
        // selection changes.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_flower_month_tieddimension_list, parent, false)
        val tvLabelName = view.findViewById<TextView>(R.id.tv_label_name)
        val layout = view.findViewById<FlowLayout>(R.id.id_tagflowlayout)
        val tvNote = view.findViewById<TextView>(R.id.tv_note)

        val dimensionBean = mDimensionList[position]
        tvLabelName.text = dimensionBean.name

        if (dimensionBean.note.isNullOrEmpty()) {

            tvNote.visibility = View.GONE
        } else {

            tvNote.text = dimensionBean.note
            tvNote.visibility = View.VISIBLE
        }

        //创建标签：仅在布局中还没有子组件时添加，
        //避免数据重复
        if (layout.childCount == 0) {

            if (dimensionBean.choices != null) {

                if (dimensionBean.choices!!.size > 0) {

                    for (i in dimensionBean.choices!!.indices) {

                        val bean = dimensionBean.choices!![i]
                        val choiceView = LayoutInflater.from(mContext).inflate(R.layout.flow_layout_recent_search, layout, false)
                        val tvChoiceName = choiceView.findViewById<TextView>(R.id.tv_search_keywords)
                        tvChoiceName.text = bean.name

                        // soldOut is checked first, so a sold-out choice that is marked isSelected
                        // is still drawn disabled.
                        if (bean.soldOut) {

                            setDisable(tvChoiceName)
                        } else if (bean.isSelected) {//选中状态

                            setSelected(tvChoiceName)
                        } else {

                            setNormal(tvChoiceName)
                        }


                        tvChoiceName.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {

                                // A disabled tag skips the selection change, but the code still
                                // rebuilds the list, notifies the listener and redraws.
                                if (tvChoiceName.isEnabled) {

                                    // Tapping a tag that is already selected never deselects it,
                                    // so in multi mode the selection can only grow.
                                    if (!tvChoiceName.isSelected) {

                                        // In single mode every choice is cleared and then the
                                        // tapped one is set: with A selected, a tap on B leaves
                                        // only B selected. A selectType that matches neither value
                                        // leaves the beans unchanged.
                                        if (dimensionBean.selectType.equals("SELECT_TYPE_SINGLE", ignoreCase = true)) {//单选

                                            for (j in 0 until dimensionBean.choices!!.size) {

                                                dimensionBean.choices!![j].isSelected = false
                                            }

                                            dimensionBean.choices!![i].isSelected = true


                                        } else if (dimensionBean.selectType.equals("SELECT_TYPE_MULTI", ignoreCase = true)) {//多选

                                            dimensionBean.choices!![i].isSelected = true

                                        }

                                    }

                                }

                                //维度选择完整监听
                                mSelectedDimensionChoiceList.clear()

                                // A choice is reported only when it is selected and not sold out,
                                // its dimension has a non-empty source and the choice has a
                                // non-empty spvId, giving one DimensionChoiceBean for each such
                                // choice.
                                for (j in mDimensionList.indices) {

                                    if (mDimensionList[j].choices != null) {

                                        for (k in 0 until mDimensionList[j].choices!!.size) {

                                            if (mDimensionList[j].choices!![k].isSelected) {

                                                if (!mDimensionList[j].choices!![k].soldOut && !mDimensionList[j].source.isNullOrEmpty() && !mDimensionList[j].choices!![k].spvId.isNullOrEmpty()) {

                                                    val selectedDimensionChoiceBean = DimensionChoiceBean(mDimensionList[j].source!!, mDimensionList[j].choices!![k].spvId!!)
                                                    mSelectedDimensionChoiceList.add(selectedDimensionChoiceBean)
                                                }
                                            }
                                        }
                                    }

                                }

                                if (onTagSelectedCompleteListener != null) {

                                    onTagSelectedCompleteListener!!.onTagSelectedCompleteListener(mSelectedDimensionChoiceList)
                                }

                                // This triggers getView for the visible rows, which rebuilds their
                                // tags with styles that match the new isSelected values.
                                notifyDataSetChanged()

                            }
                        })

                        layout.addView(choiceView)

                    }
                }
            }

        }


        return view
    }


    fun setOnTagSelectedCompleteListener(listener: OnTagSelectedCompleteListener) {

        this.onTagSelectedCompleteListener = listener
    }

    private fun setSelected(view: TextView) {
        view.isEnabled = true
        view.isSelected = true
        view.setBackgroundResource(R.drawable.tag_checked_bg)
        view.setTextColor(Color.parseColor("#FFFFFF"))
    }

    private fun setNormal(view: TextView) {
        view.isEnabled = true
        view.isSelected = false
        view.setBackgroundResource(R.drawable.tag_normal_bg)
        view.setTextColor(Color.parseColor("#616161"))
    }

    /**
     * Setting isEnabled to false here is what the click handler checks to skip a selection change
     * for sold-out choices.
     */
    private fun setDisable(view: TextView) {
        view.isEnabled = false
        view.isSelected = false
        view.setBackgroundResource(R.drawable.tag_disable_bg)
        view.setTextColor(Color.parseColor("#C9C9C9"))
    }

    interface OnTagSelectedCompleteListener {

        fun onTagSelectedCompleteListener(dimensionChoiceBeanArrayList: ArrayList<DimensionChoiceBean>)
    }


    companion object {

        /**
         * Pairs a dimension's source with the spvId of one of its selected choices, as reported to
         * the listener.
         */
        class DimensionChoiceBean(var source: String, var spvId: String)

    }


}
