/*
 * Lays out logistics tracking entries as a vertical timeline with one row per entry. The entries
 * are copied from the bean once, at construction. For each row, the position picks the timeline
 * line type. Binding colors the first entry green and the others grey, and links phone numbers in
 * the text without underlines. It then runs a CalculateLineTask, whose onPostExecute sizes the
 * marker's bottom padding to the laid-out line count of the text.
 */
package com.ixdeto.thebeast.view.order.logistic.adapter

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.text.Spannable
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.LogisticsDetailBean
import com.ixdeto.thebeast.utils.UIUtils
import com.vipul.hp_hp.timelineview.TimelineView

import java.util.regex.Pattern

class LogisticsTimeLineAdapter(private val mContext: Context, mLogisticsDetailBean: LogisticsDetailBean) : RecyclerView.Adapter<LogisticsTimeLineAdapter.Companion.TimeLineViewHolder>() {

    /**
     * This is filled once in init, and a null items list leaves it empty, so getItemCount returns
     * 0.
     */
    private val itemsList = ArrayList<LogisticsDetailBean.LogisticsItem>()

    init {
        mLogisticsDetailBean.items?.apply {
            itemsList.addAll(this)
        }
    }

    companion object {
        class TimeLineViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
            val tv_logistics_content: TextView = view.findViewById(R.id.tv_logistics_content) as TextView
            val tv_logistics_time: TextView = view.findViewById(R.id.tv_logistics_time) as TextView
            val mTimelineView: TimelineView = view.findViewById(R.id.time_marker) as TimelineView
            val line_logistics = view.findViewById<View>(R.id.line_logistics)

            init {
                // The line style is fixed per holder from its view type, which getItemViewType
                // derives from the position and the item count.
                mTimelineView.initLine(viewType)
            }
        }

        /**
         * Matches an 11-digit number, a three-digit prefix from the listed ranges followed by
         * eight digits.
         */
        private const val REGEX_MOBILE = "(13[0-9]|15[^4,\\D]|18[0,5-9])\\d{8}"
    }

    /**
     * Keeps link coloring but turns off the underline when the text is drawn.
     */
    class NoUnderlineSpan : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeLineViewHolder =
            TimeLineViewHolder(View.inflate(parent.context, R.layout.item_logistics_timeline, null), viewType)

    override fun getItemViewType(position: Int): Int {
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    override fun onBindViewHolder(holder: TimeLineViewHolder, position: Int) {
        if (itemsList.size > 0) {
            val timeLineModel = itemsList[position]
            //将物流信息显示在界面上
            holder.tv_logistics_content.text = timeLineModel.desc
            holder.tv_logistics_time.text = timeLineModel.dateTime
            // Only the newest entry, at position 0, gets the green text and green marker, and
            // every other entry gets grey.
            if (position == 0) {
                holder.tv_logistics_content.setTextColor(Color.parseColor("#6AA55C"))
                holder.tv_logistics_time.setTextColor(Color.parseColor("#6AA55C"))
                holder.mTimelineView.setMarker(UIUtils.getDrawable(R.mipmap.logistics_state_green))
            } else {
                holder.mTimelineView.setMarker(UIUtils.getDrawable(R.mipmap.logistics_state_default))
                holder.tv_logistics_content.setTextColor(Color.parseColor("#838383"))
                holder.tv_logistics_time.setTextColor(Color.parseColor("#838383"))
            }
            //如果是最后一条信息，那么就隐藏竖向的线条
            if (position == itemsList.size - 1) {
                holder.line_logistics.visibility = View.GONE
            }
            // The padding depends on lineCount, which is 0 until the TextView has a layout. The
            // task's onPostExecute runs later on the main thread, after the new text has had a
            // chance to be laid out.
            CalculateLineTask(holder).execute()
            val pattern = Pattern.compile(REGEX_MOBILE) // 正则表达式
            Linkify.addLinks(holder.tv_logistics_content, Linkify.PHONE_NUMBERS)
            Linkify.addLinks(holder.tv_logistics_content, pattern, "1")
            holder.tv_logistics_content.setLinkTextColor(Color.parseColor("#58A8F7"))
            // Linkify may have turned the text into a Spannable, and only then can a span be added
            // over it.
            val text = holder.tv_logistics_content.text
            if (text is Spannable) {
                val end = text.length
                // The span covers the whole text, from 0 to its length, so every link added above
                // is drawn without an underline.
                text.setSpan(NoUnderlineSpan(), 0, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * 异步任务结束后按文本行数设置时间轴的底部内边距
     */
    class CalculateLineTask(val holder: TimeLineViewHolder) : AsyncTask<Int, Int, Int>() {

        fun start() {
            super.execute(0)
        }

        override fun doInBackground(vararg params: Int?): Int {
            return 1
        }

        override

        fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            val lineCount = holder.tv_logistics_content.lineCount
            // The bottom padding grows by 15 dp for each extra line. For example, 3 lines give
            // (3-1)*15+40 = 70 dp, and 1 line gives 40 dp.
            holder.mTimelineView.setPadding(UIUtils.dip2px(20), UIUtils.dip2px(8), UIUtils.dip2px(10), UIUtils.dip2px((lineCount - 1) * 15 + 40))
            // The marker is shown only after its padding has been set.
            holder.mTimelineView.visibility = View.VISIBLE
        }
    }
}
