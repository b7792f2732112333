/*
 * Builds a card from layout_mainpage_daily_item with title, subtitle, image and message children.
 * It gives the texts bold or regular fonts from FontLoader, and exposes setters and getters that
 * accept null input and tolerate missing children.
 */
package com.ixdeto.thebeast.view.main.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.FontLoader

class BeastDailyItmView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var titleView: TextView? = null
    var subtitleView: TextView? = null
    var imageView: SimpleDraweeView? = null
    var messageView: TextView? = null

    init {
        // Passing this as the root attaches the inflated children to the FrameLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_mainpage_daily_item, this)
        titleView = findViewById(R.id.title) as TextView
        subtitleView = findViewById(R.id.subtitle) as TextView
        imageView = findViewById(R.id.icon) as SimpleDraweeView
        messageView = findViewById(R.id.message) as TextView

        setupSubviews()
    }

    private fun setupSubviews() {
        val fontTitle = FontLoader.getFont("fonts/FunctionBold.ttf")
        val fontMsg = FontLoader.getFont("fonts/FunctionRegular.ttf")

        titleView?.typeface = fontTitle
        subtitleView?.typeface = fontTitle
        messageView?.typeface = fontMsg

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // letterSpacing is measured in ems, so dividing half a pixel by the text size in
            // pixels gives about half a pixel of spacing; with a textSize of 40 px it is 0.0125
            // em.
            titleView?.letterSpacing = (0.5 / titleView!!.textSize).toFloat()
        }
    }

    fun setTitle(title: CharSequence?) {
        titleView?.text = title ?: ""
    }

    fun getTitle(): CharSequence = titleView?.text ?: ""

    fun setSubTitle(subtitle: String?) {
        // Null or empty hides the subtitle with GONE, so it takes no space; any other text makes
        // it visible again.
        if (subtitle.isNullOrEmpty()) {
            subtitleView?.visibility = GONE
        } else {
            subtitleView?.visibility = VISIBLE
            subtitleView?.text = subtitle
        }
    }

    fun getSubtitle(): CharSequence = subtitleView?.text ?: ""

    fun setMessage(msg: CharSequence?) {
        messageView?.text = msg ?: ""
    }

    fun getMessage(): CharSequence = messageView?.text ?: ""
}
