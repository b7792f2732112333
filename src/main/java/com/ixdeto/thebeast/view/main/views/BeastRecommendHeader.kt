/*
 * Inflates the recommend header layout into this FrameLayout and gives its title the bold font
 * from FontLoader. The title is looked up before setupSubviews runs, so the typeface lands on the
 * inflated view.
 */
package com.ixdeto.thebeast.view.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.FontLoader

class BeastRecommendHeader @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(mContext, attrs, defStyleAttr) {
    /**
     * Set once in init; it is nullable, so setupSubviews uses a safe call.
     */
    var titleView: TextView? = null
    init{
        LayoutInflater.from(mContext).inflate(R.layout.layout_mainpage_recommend_header, this)
        titleView = findViewById<View>(R.id.titleView) as TextView
        setupSubviews()
    }

    private fun setupSubviews() {
        val font = FontLoader.getFont("fonts/FunctionBold.ttf")
        titleView?.typeface = font
    }
}
