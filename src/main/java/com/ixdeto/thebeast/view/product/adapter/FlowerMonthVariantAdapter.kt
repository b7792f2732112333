/*
 * Shows one row per map in the list, each row with a label and a wrap-around strip of tags, and
 * reports taps on tags to a listener. getView takes the row label from the map's key and the tags
 * from its values, styles each tag from its selectType, and wires a click handler. setCanClick
 * must be called before taps reach the listener; until then every tap shows a toast instead. The
 * listener gets the row position and the tag's index within that row.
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
import com.ixdeto.thebeast.model.bean.FlowerMonthVariantItemBean
import com.ixdeto.thebeast.utils.ToastUtils

class FlowerMonthVariantAdapter(private val mContext: Context, private val mAllNameChoiceList: ArrayList<HashMap<String, ArrayList<FlowerMonthVariantItemBean>>>) : BaseAdapter() {

    private var onTagSelectedCompleteListener: OnTagSelectedCompleteListener? = null
    /**
     * Starts false, and setCanClick only ever sets it to true, so once taps are enabled they stay
     * enabled for the adapter's lifetime.
     */
    private var mCanClick = false

    fun setOnTagSelectedCompleteListener(listener: OnTagSelectedCompleteListener) {
        onTagSelectedCompleteListener = listener
    }

    fun getOnTagSelectedCompleteListener(): OnTagSelectedCompleteListener? {
        return onTagSelectedCompleteListener
    }

    fun setCanClick() {
        mCanClick = true
    }

    override fun getCount(): Int {
        return mAllNameChoiceList.size
    }

    override fun getItem(position: Int): Any {
        return mAllNameChoiceList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    // A fresh row is inflated on every call and convertView is not reused, so the
                    // row's FlowLayout starts from the layout's own contents.
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_flower_month_variant_list, parent, false)
                    val tvLabelName = view.findViewById<TextView>(R.id.tv_label_name)
                    val flowLayoutChoice = view.findViewById<FlowLayout>(R.id.flowlayout_choice)
                    val choiceHashMap = mAllNameChoiceList[position]
                    var name = ""
                    val list = arrayListOf<FlowerMonthVariantItemBean>()
                    // Every key is visited: name ends up as the last key in the map's iteration
                    // order, and the choices of all keys are joined in that order. With one key
                    // "Color" mapping to three beans, the row is titled "Color" with three tags;
                    // an empty map gives an empty title and no tags.
                    for (key in choiceHashMap.keys) {
                        name = key
                        val listChoice = choiceHashMap[key]
                        if (listChoice != null) {
                            list.addAll(listChoice)
                        }
                    }
                    tvLabelName.text = name

                    // Tags are added only while the FlowLayout is empty, so a layout that already
                    // holds children keeps them and gets no new tags.
                    if (flowLayoutChoice.childCount == 0) {
                        for (j in list.indices) {
                            val viewChoice = LayoutInflater.from(mContext).inflate(R.layout.flow_layout_recent_search, flowLayoutChoice, false)
                            val tvChoiceName = viewChoice.findViewById<TextView>(R.id.tv_search_keywords)
                            tvChoiceName.text = list[j].choice

                            // The comparison ignores case; a selectType matching none of the three
                            // values leaves the tag in the layout's default look and state.
                            if (list[j].selectType.equals("SELECT_TYPE_ABLE", true)) {
                                setNormal(tvChoiceName)
                            } else if (list[j].selectType.equals("SELECT_TYPE_DISABLE", true)) {
                                setDisable(tvChoiceName)
                            } else if (list[j].selectType.equals("SELECT_TYPE_SELECTED", true)) {
                                setSelected(tvChoiceName)
                            }

                            // position and j are captured per tag, so the callback reports this
                            // row and this tag's index in the joined list, for example (2, 0) for
                            // the first tag of the third row.
                            tvChoiceName.setOnClickListener {
                                if (mCanClick) {
                                    // Disabled and already selected tags ignore taps; the state
                                    // checked here is the one set by setNormal, setDisable or
                                    // setSelected above.
                                    if (tvChoiceName.isEnabled && !tvChoiceName.isSelected) {
                                        onTagSelectedCompleteListener?.onTagSelectedCompleteListener(position, j)
                                    }
                                } else {
                                    ToastUtils.show("请选择地址")
                                }
                            }
                            flowLayoutChoice.addView(viewChoice)
                        }
                    }
                    return view
    }


    /**
     * Each style helper sets isEnabled and isSelected together with the background and text color,
     * so a tag's look matches what the click handler allows.
     */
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

    private fun setDisable(view: TextView) {
        view.isEnabled = false
        view.isSelected = false
        view.setBackgroundResource(R.drawable.tag_disable_bg)
        view.setTextColor(Color.parseColor("#C9C9C9"))
    }

    /**
     * line is the row position and column is the tag's index within that row's joined choice list.
     */
    interface OnTagSelectedCompleteListener {
        fun onTagSelectedCompleteListener(line: Int, column: Int)
    }
}
