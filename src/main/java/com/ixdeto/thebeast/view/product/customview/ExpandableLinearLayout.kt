/*
 * A LinearLayout that inflates a fixed layout into itself with a title container and a content
 * container. Callers add views to either container, and taps on the title container go to an
 * optional title click listener.
 */
package com.ixdeto.thebeast.view.product.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ixdeto.thebeast.R

/**
 * 由父布局（标题区）和子布局组成，点击父布局时回调标题点击监听
 */
class ExpandableLinearLayout
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context,attrs,defStyleAttr){

    var layout_parent_view:LinearLayout? = null
    var layout_child_view:LinearLayout? = null
    var expanded:Boolean=false
    var mOnTitleClickListener:View.OnClickListener?=null

    // The inflated layout must contain LinearLayouts with the ids layout_parent_view and
    // layout_child_view, or the casts fail during construction.
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_expandable_linearlayout,this)
        layout_parent_view = findViewById<View>(R.id.layout_parent_view) as LinearLayout
        layout_child_view = findViewById<View>(R.id.layout_child_view) as LinearLayout
        // The listener is read at tap time, so it can be set after construction. While none is
        // set, a tap does nothing.
        layout_parent_view?.setOnClickListener {
            if(mOnTitleClickListener!=null){
                mOnTitleClickListener!!.onClick(it)
            }
        }
    }

    // Appends after any views already in the title container. addChildView does the same for the
    // content container.
    fun addParentView(view:View){
        layout_parent_view?.addView(view)
    }

    fun addChildView(view: View){
        layout_child_view?.addView(view)
    }

    fun setOnTitleClickListener(onTitleClickListener:View.OnClickListener){
        this.mOnTitleClickListener = onTitleClickListener
    }

    fun getParientView():LinearLayout? = layout_parent_view

    val childView:LinearLayout? get() = layout_child_view
}
