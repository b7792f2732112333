/*
 * Inflates layout_beast_quick_enter_view into itself and offers a single setter that writes a name
 * into its tvQuickName text view.
 */
package com.ixdeto.thebeast.view.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.ixdeto.thebeast.R

class BeastQuickEnterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var tvQuickName: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_beast_quick_enter_view, this)
        tvQuickName = findViewById<TextView>(R.id.tvQuickName)
    }
    fun setQuickName(text: String) {
        // If the layout has no tvQuickName view, this call does nothing.
        tvQuickName?.text = text
    }
}
