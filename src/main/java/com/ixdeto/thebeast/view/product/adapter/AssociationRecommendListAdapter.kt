/*
 * Shows at most ten search suggestions and colours the typed keyword inside each one. The
 * constructor copies defaultKeywords and the recommendList entries out of the bean once, so later
 * reassignments on the bean do not reach the adapter. Rows are recycled through a ViewHolder kept
 * in each view's tag.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.AssociationRecommendSearchBean
import com.ixdeto.thebeast.model.bean.HotSearchBean

import java.util.ArrayList

class AssociationRecommendListAdapter(private val mContext: Context, private val associationRecommendSearchBean: AssociationRecommendSearchBean) : BaseAdapter() {

    private var chiefWords: String? = ""
    private val recommendList = ArrayList<HotSearchBean>()

    init {
        chiefWords = associationRecommendSearchBean.defaultKeywords
        recommendList.clear()
        // A null recommendList is replaced by an empty list, which leaves the adapter with no
        // rows.
        recommendList.addAll(associationRecommendSearchBean.recommendList ?: ArrayList())
    }

    override fun getItem(position: Int): Any = recommendList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Caps the row count at ten: 15 suggestions give 10, while 4 give 4.
     */
    override fun getCount(): Int = if (recommendList.size <= 10) recommendList.size else 10

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val bean = recommendList[position]
        val holder: ViewHolder
        var realConvertView = convertView
        // Without a recycled row, one is inflated and its holder is attached as the tag. A
        // recycled row instead gives back the holder it already carries.
        if (realConvertView == null) {
            realConvertView = LayoutInflater.from(mContext).inflate(R.layout.item_association_recommend_list, parent, false)
            holder = ViewHolder()
            holder.tvRecommendWords = realConvertView.findViewById(R.id.tv_recommend_words) as TextView
            realConvertView.tag = holder
        } else {
            holder = realConvertView.tag as ViewHolder
        }

        val source = bean.name ?: ""
        val keyword = chiefWords ?: ""
        // If the name or the keyword is empty, the plain name is shown, and a null name shows as
        // empty text.
        if (source.isNotEmpty() && keyword.isNotEmpty()) {
            if (source.contains(keyword)) {
                // Highlight the keyword inside the suggested word
                val index = source.indexOf(keyword)
                // Only the first match is coloured. With keyword ab in xabab, index is 1, so
                // characters 1 and 2 turn orange.
                if (index != -1) {
                    val style = SpannableString(source)
                    val span = ForegroundColorSpan(Color.parseColor("#DD4F14"))
                    // The end index is exclusive, so index 1 plus a keyword length of 2 gives a
                    // span from 1 to 3.
                    style.setSpan(span, index, index + keyword.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    holder.tvRecommendWords?.text = style
                }
            } else {
                // A name that lacks the keyword is shown uncoloured.
                holder.tvRecommendWords?.text = bean.name
            }
        } else {
            holder.tvRecommendWords?.text = source
        }

        // Both branches above have assigned realConvertView by this point.
        return realConvertView!!
    }

    companion object {
        class ViewHolder {
            var tvRecommendWords: TextView? = null
        }
    }
}
