/*
 * Shows the author header of an evaluation: init inflates the layout and finds its child views,
 * then setData fills the avatar, name, time and star state from a GoodsEvaluateBean. Taps on the
 * star icon go to the optional callback. setStar is public, so a caller can refresh only the star
 * after toggling it.
 */
package com.ixdeto.thebeast.view.unboxing.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

class UnboxingCreaterHeaderView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attributeSet, defStyleAttr) {

    lateinit var imgCreaterAvatar: RoundImageView
    lateinit var tvCreaterName: TextView
    lateinit var tvTime: TextView
    lateinit var tvFavoriteCount: TextView
    lateinit var imgFavorite: ImageView
    /**
     * Nullable, so star taps do nothing while it is unset. The listener reads it at click time, so
     * it may be set before or after setData.
     */
    var unboxingCreaterHeaderViewClickCallBack: UnboxingCreaterHeaderViewClickCallBack? = null

    init {
        // Attaches the inflated layout to this FrameLayout. The findViewById calls below depend on
        // this and must follow it.
        LayoutInflater.from(context).inflate(R.layout.view_unboxing_creater_header_view, this)
        imgCreaterAvatar = findViewById(R.id.imgCreaterAvatar)
        tvCreaterName = findViewById(R.id.tvCreaterName)
        tvTime = findViewById(R.id.tvTime)
        tvFavoriteCount = findViewById(R.id.tvFavoriteCount)
        imgFavorite = findViewById(R.id.imgFavorite)
    }

    fun setData(dataBean: GoodsEvaluateBean) {
        // Each call replaces the earlier listener, so calling setData again does not stack
        // handlers.
        imgFavorite.setOnClickListener {
            unboxingCreaterHeaderViewClickCallBack?.onClickStar()
        }
        setAvatar(dataBean.evaluator)
        setStar(dataBean.star)
        setTime(dataBean.createTime)
    }

    private fun setTime(createTime: Long) {
        // Zero means there is no time. The field then becomes INVISIBLE, which keeps its space in
        // the layout, unlike GONE.
        if (createTime != 0L) {
            tvTime.visibility = View.VISIBLE
            tvTime.text = TimeUtils.formatnCustomDateByInterval(createTime)
        } else {
            tvTime.visibility = View.INVISIBLE
        }
    }

    fun setStar(starBean: DiscoverBean.StarBean?) {
        // A null bean leaves the count, its visibility and the icon as an earlier call set them.
        if (starBean != null) {
            // A count of zero or less hides the number, but the text is still set below.
            tvFavoriteCount.visibility = if (starBean.count <= 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
            tvFavoriteCount.text = starBean.count.toString()
            imgFavorite.setImageResource(if (starBean.hasStar) R.drawable
                .ic_star_red else R.drawable.ic_star_white)
        }
    }

    private fun setAvatar(evaluatorBean: GoodsEvaluateBean.EvaluatorBean?) {
        if (evaluatorBean != null) {
            // A null avatarUrl becomes an empty string, so the placeholder stays shown.
            Glide.with(UIUtils.getContext()).load(evaluatorBean.avatarUrl?:"")
                .placeholder(R.drawable.img_round_avatar_default).into(imgCreaterAvatar)

            tvCreaterName.text = evaluatorBean.nickName
        }
    }

    interface UnboxingCreaterHeaderViewClickCallBack {
        fun onClickStar()
    }
}
