/*
 * Shows a heading plus today's day, month and year, inflated from layout_mainpage_daily_titleview.
 * The heading comes from the bdv_title XML attribute at construction and can be replaced through
 * setTitle. The date fields are filled from Calendar each time the window becomes visible, so no
 * date shows until then.
 */
package com.ixdeto.thebeast.view.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.EngMonthHelper
import com.ixdeto.thebeast.utils.FontLoader

import java.util.Calendar

class BeastDailyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var titleView: TextView? = null
    private var dayView: TextView? = null
    private var yearView: TextView? = null
    private var monthView: TextView? = null

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.layout_mainpage_daily_titleview, this)
        titleView = v.findViewById(R.id.title) as TextView
        dayView = v.findViewById(R.id.day) as TextView
        yearView = v.findViewById(R.id.year) as TextView
        monthView = v.findViewById(R.id.month) as TextView

        setupSubviews()
        setupAttr(attrs)
    }

    private fun setupAttr(attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BeastDailyView)
        // first attribute of BeastDailyView holds the title text
        titleView?.text = ta.getString(R.styleable.BeastDailyView_bdv_title)
        // The TypedArray goes back to the system pool here and must not be read after this call;
        // an undefined title attribute yields null from getString, which leaves the title empty.
        ta.recycle()
    }

    private fun setupSubviews() {
        dayView?.typeface = FontLoader.getFont("fonts/FunctionRegular.ttf")
        yearView?.typeface = FontLoader.getFont("fonts/FunctionRegular.ttf")
        monthView?.typeface = FontLoader.getFont("fonts/FunctionRegular.ttf")
        titleView?.typeface = FontLoader.getFont("fonts/FunctionBold.ttf")
    }

    fun setTitle(title: String?) {
        titleView?.text = title ?: ""
    }

    fun getTitle(): String = titleView?.text.toString()

    /**
     * Refreshing on each return to visibility keeps the date current when the screen comes back on
     * a later day.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            refreshDateView()
        }
    }

    private fun refreshDateView() {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so January reaches the helper as 0 and December as 11.
        monthView?.text = EngMonthHelper.getEngMonthThroughInt(calendar.get(Calendar.MONTH))
        // Day and year are plain integers, so the 5th shows as 5, not 05.
        dayView?.text = calendar.get(Calendar.DAY_OF_MONTH).toString()
        yearView?.text = calendar.get(Calendar.YEAR).toString()
    }
}
