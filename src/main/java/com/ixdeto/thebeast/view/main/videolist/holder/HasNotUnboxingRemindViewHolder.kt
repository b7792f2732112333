/*
 * For a GoodsEvaluateBean, builds a styled line: remindString followed by " 去晒单 >". The trailing
 * four characters are coloured green, the last five are made tappable, and the final ">" is
 * replaced by an arrow drawable. LinkMovementMethod is set so the ClickableSpan receives the tap,
 * which reports the bound position through onHasNotUnboxingClick.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.VerticalImageSpan
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

class HasNotUnboxingRemindViewHolder(itemView: View, private val mVideoItemClickListener: VideoItemClickListener) : BaseViewHolder<BaseItem>(itemView) {
    private val tvHasNotUnboxingRemind = itemView.findViewById<View>(R.id.tvHasNotUnboxingRemind) as TextView

    override fun onBind(position: Int, iItem: BaseItem) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Spacing is 1 / textSize em, about one extra pixel per letter, and it is set again on
            // every bind.
            tvHasNotUnboxingRemind.letterSpacing = (1 / tvHasNotUnboxingRemind.textSize).toFloat()
        }

        if (iItem is GoodsEvaluateBean) {
            val spanString1 = SpannableString(iItem.remindString + " 去晒单 >")
            val drawable: Drawable = UIUtils.getDrawable(R.mipmap.ic_arrow_right_green)
            // An ImageSpan needs drawable bounds; the drawable's minimum size is used here, so the
            // arrow draws at its own size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val imageSpan = VerticalImageSpan(drawable)

            /**添加点击效果*/
            val clickable = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Uses the position captured at bind time, not the holder's current adapter
                    // position.
                    mVideoItemClickListener.onHasNotUnboxingClick(position)
                }

                /**去掉下划线 */
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }

            // The appended suffix is six characters, so the text is always long enough for the
            // ranges below. For example, "你有2件商品" gives length 12, so colour covers 7 to 11 ("去晒单
            // "), the click covers 7 to 12, and the image covers 11 to 12 (">").
            if (spanString1.length > 5) {
                spanString1.setSpan(ForegroundColorSpan(Color.parseColor("#008075")), spanString1.length - 5, spanString1.length - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                spanString1.setSpan(clickable, spanString1.length - 5, spanString1.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                spanString1.setSpan(imageSpan, spanString1.length - 1, spanString1.length, 1)
            }

            tvHasNotUnboxingRemind.text = spanString1

            // 添加点击响应，必须有此句。
            tvHasNotUnboxingRemind.movementMethod = LinkMovementMethod.getInstance()

        }
    }
}
