/*
 * Inflates a bottom action bar and keeps the share, comment, favorite and delete containers and
 * the favorite icon in fields. A host passes a callback that receives each container's taps, shows
 * or hides the delete container, and switches the favorite icon's image.
 */
package com.ixdeto.thebeast.view.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.ixdeto.thebeast.R

class DiscoverDetailBottomView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * These are set once in init, and a missing id makes the cast there throw, so after
     * construction they are non-null despite their nullable type.
     */
    private var layoutDiscoverDetailBottomShare: RelativeLayout? = null
    private var layoutDiscoverDetailBottomComment: RelativeLayout? = null
    private var layoutDiscoverDetailBottomFavorite: RelativeLayout? = null
    private var layoutDiscoverDetailBottomDelete: RelativeLayout? = null
    private var imgDiscoverDetailBottomFavorite: ImageView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_discover_detail_bottom, this)
        layoutDiscoverDetailBottomShare = findViewById<View>(R.id.layoutDiscoverDetailBottomShare) as RelativeLayout
        layoutDiscoverDetailBottomComment = findViewById<View>(R.id.layoutDiscoverDetailBottomComment) as RelativeLayout
        layoutDiscoverDetailBottomFavorite = findViewById<View>(R.id.layoutDiscoverDetailBottomFavorite) as RelativeLayout
        layoutDiscoverDetailBottomDelete = findViewById<View>(R.id.layoutDiscoverDetailBottomDelete) as RelativeLayout
        imgDiscoverDetailBottomFavorite = findViewById<View>(R.id.imgDiscoverDetailBottomFavorite) as ImageView
    }

    /**
     * Each call replaces the four click listeners, so only the last callback gets taps, and taps
     * do nothing before the first call.
     */
    fun setDiscoverDetailBottomViewClickCallBack(callBack: DiscoverDetailBottomViewClickCallBack) {
        layoutDiscoverDetailBottomShare?.setOnClickListener { callBack.onClickShare() }
        layoutDiscoverDetailBottomComment?.setOnClickListener { callBack.onClickComment() }
        layoutDiscoverDetailBottomFavorite?.setOnClickListener { callBack.onClickFavorite() }
        layoutDiscoverDetailBottomDelete?.setOnClickListener { callBack.onClickDelete() }
    }

    fun showDeleteLayout() {
        layoutDiscoverDetailBottomDelete?.visibility = View.VISIBLE
    }

    fun hideDeleteLayout() {
        // GONE, unlike INVISIBLE, frees the container's space in the layout.
        layoutDiscoverDetailBottomDelete?.visibility = View.GONE
    }

    /**
     * Only the icon image changes, and the view keeps no favorite flag, so the caller holds that
     * state.
     */
    fun setIsFavorite(isFavorite: Boolean) {
        imgDiscoverDetailBottomFavorite?.setImageResource(
                if (isFavorite) R.drawable.ic_star_red else R.drawable.icon_discover_detail_favorite
        )
    }

    interface DiscoverDetailBottomViewClickCallBack {
        fun onClickShare()

        fun onClickComment()

        fun onClickFavorite()

        fun onClickDelete()
    }
}
