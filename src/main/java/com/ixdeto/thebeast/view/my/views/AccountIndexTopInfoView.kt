/*
 * Custom FrameLayout that shows an account header: name, score, level, a prompt about claiming
 * points, and a hint about reaching the next level. It inflates its layout into itself and keeps
 * the child views in fields. One listener receives the taps. The prompt's click handlers read the
 * stored listener when tapped, so it may be registered before or after setScoreRemind.
 * setScoreRemind writes the level-up hint first, then shows or hides the prompt, then looks up the
 * level name and saves it to preferences.
 */
package com.ixdeto.thebeast.view.my.views

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.account.AccountLevelInfoBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.UIUtils

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be
 * created both from code and from XML.
 */
class AccountIndexTopInfoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr) {
    private var tvAccountName: TextView? = null
    private var imgEditAccountInfo: ImageView? = null
    private var tvAlertReceiveScore: TextView? = null
    private var tvScoreNum: TextView? = null
    private var layoutAccountLevel: ConstraintLayout? = null
    private var tvAccountLevel: TextView? = null
    private var tvLevelUpDesc: TextView? = null
    private var imgMyQrCode: ImageView? = null
    /**
     * Null until setAccountClickTopViewClickListener runs; the prompt's handlers use safe calls,
     * so a tap before then does nothing.
     */
    private var mAccountClickTopViewClickListener: AccountClickTopViewClickListener? = null

    init {
        val inflater = LayoutInflater.from(context)
        // Passing this as the root attaches the inflated children to this view, which the
        // findViewById calls below depend on.
        inflater.inflate(R.layout.view_account_index_top_view, this)
        tvAccountName = findViewById(R.id.tvAccountName)
        imgEditAccountInfo = findViewById(R.id.imgEditAccountInfo)
        tvAlertReceiveScore = findViewById(R.id.tvAlertReceiveScore)
        tvScoreNum = findViewById(R.id.tvScoreNum)
        layoutAccountLevel = findViewById(R.id.layoutAccountLevel)
        tvAccountLevel = findViewById(R.id.tvAccountLevel)
        tvLevelUpDesc = findViewById(R.id.tvLevelUpDesc)
        imgMyQrCode = findViewById(R.id.imgMyQrCode)
    }

    /**
     * Both the name and the edit icon go to onInfoClick. tvLevelUpDesc and layoutAccountLevel get
     * no handler. Calling this again replaces every handler.
     */
    fun setAccountClickTopViewClickListener(accountClickTopViewClickListener: AccountClickTopViewClickListener) {
        this.mAccountClickTopViewClickListener = accountClickTopViewClickListener
        tvAccountName?.setOnClickListener { accountClickTopViewClickListener.onInfoClick() }
        imgEditAccountInfo?.setOnClickListener { accountClickTopViewClickListener.onInfoClick() }
        tvAccountLevel?.setOnClickListener { accountClickTopViewClickListener.onLevelClick() }
        tvScoreNum?.setOnClickListener { accountClickTopViewClickListener.onScoreClick() }
        imgMyQrCode?.setOnClickListener { accountClickTopViewClickListener.onQrCodeClick() }
    }

    fun setAccountName(accountName: String?) {
        tvAccountName?.text = accountName
    }

    fun setAccountScore(score: String?) {
        tvScoreNum?.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
        tvScoreNum?.text = score
    }

    fun setAccountLevel(level: String?) {
        tvAccountLevel?.text = level
    }

    /**
     * Only hides the prompt; a later setScoreRemind may show it again.
     */
    fun hideScoreRemind() {
        tvAlertReceiveScore?.visibility = GONE
    }

    /**
     * The prompt is hidden first, so it stays hidden when perfectPoint is null or its state is
     * neither of the two handled below.
     */
    fun setScoreRemind(bean: AccountLevelInfoBean) {
        setLevelUpRemind(bean)
        tvAlertReceiveScore?.visibility = GONE
        if (bean.perfectPoint != null) {
            if (bean.perfectPoint?.state == AccountLevelInfoBean.STATE.STATE_PRE) {
                tvAlertReceiveScore?.visibility = VISIBLE
                tvAlertReceiveScore?.text = "立即领取${bean.perfectPoint?.points}积分和生日礼物"
                tvAlertReceiveScore?.setOnClickListener { mAccountClickTopViewClickListener?.onInfoClick() }
            } else if (bean.perfectPoint?.state == AccountLevelInfoBean.STATE.STATE_VALID) {
                tvAlertReceiveScore?.visibility = VISIBLE
                // Clears the whole-view listener a previous STATE_PRE call may have set, so that
                // only the span handles taps.
                tvAlertReceiveScore?.setOnClickListener(null)
                val tempString = "个人资料已完善 领取${bean.perfectPoint?.points}积分"
                tvAlertReceiveScore?.let {
                    val string = SpannableString(tempString)
                    string.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            mAccountClickTopViewClickListener?.onAddPoint()
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = true
                        }
                    }, 8, tempString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    string.setSpan(ForegroundColorSpan(Color.parseColor("#BC9973")), 8, tempString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    tvAlertReceiveScore?.text = string
                    // Without LinkMovementMethod the TextView would not pass taps to the
                    // ClickableSpan.
                    tvAlertReceiveScore?.movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }

        val currentLevel = bean.level

        // Every entry whose level equals bean.level writes its name, so the last match wins. If
        // none match, the text from setAccountLevel stays.
        if (bean.levels != null) {
            for (th in bean.levels!!) {
                if (th.level == bean.level) {
                    tvAccountLevel?.text = th.name
                    PreferenceUtils.setAccountLevel(UIUtils.getContext(), th.name ?: "")
                }
            }
        }
    }

    private fun setLevelUpRemind(bean: AccountLevelInfoBean) {
        // The top level gets a fixed message, and the level list is not searched.
        if (bean.level == Constant.BEAST_VIP_LEVEL.V4_ELEPHANT) {
            tvLevelUpDesc?.text = "恭喜您已成为野兽派大象会员，会籍终生有效"
        } else {
            if (bean.levels != null && !bean.levels!!.isEmpty()) {
                for (th in bean.levels!!) {
                    //寻找下一个等级, 计算差价
                    if (bean.level == th.level - 1) {
                        // Points still needed for the entry exactly one level above the current
                        // one.
                        val more = th.minPoint - bean.levelPoints
                        // Rounds to two decimal places, e.g. 123.456 becomes 123.46. A whole value
                        // such as 200 prints as 200.0.
                        val keepMoreTwoNumber = Math.round(more * 100).toDouble() / 100
                        // When the gap is zero or negative, the hint keeps whatever text it
                        // already had.
                        if (more > 0) {
                            val currentLevel = bean.level
                            // The register level gets a fixed message whatever the gap. A level
                            // outside these four constants leaves the hint unchanged.
                            if (currentLevel == Constant.BEAST_VIP_LEVEL.V0_REGISTER) {
                                tvLevelUpDesc?.text = "消费1元成为松鼠会员"
                            } else if (currentLevel == Constant.BEAST_VIP_LEVEL.V1_SQUIRREL || currentLevel == Constant.BEAST_VIP_LEVEL.V2_CAT || currentLevel == Constant.BEAST_VIP_LEVEL.V3_TIGER) {
                                tvLevelUpDesc?.text = "再消费¥$keepMoreTwoNumber" + "即可升级到${th.name}"
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * onAddPoint fires only from the span in the STATE_VALID prompt. The other four are wired in
     * setAccountClickTopViewClickListener.
     */
    interface AccountClickTopViewClickListener {
        fun onInfoClick()
        fun onLevelClick()
        fun onScoreClick()
        fun onQrCodeClick()
        fun onAddPoint()
    }
}
