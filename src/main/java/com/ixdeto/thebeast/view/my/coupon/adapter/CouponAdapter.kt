/*
 * Binds a list of coupon records to RecyclerView rows in one of four layouts, chosen per item by
 * matching the coupon's type string. The adapter-wide flag (UNTAPPED, USED or OVERDUE) sets the
 * state of every row. Untapped rows get use actions that open app deep links or
 * OfflineCouponDialog. Used and overdue rows show a stamp image, grey their text and hide the
 * action area. onCreateViewHolder stores the parent's Context in mContext, which click handlers
 * and the enter animation read later, so binding depends on a holder having been created first.
 * Each bind method then sets margins, flag state, text, price and the detail toggle, and
 * runEnterAnimation slides in each new position once.
 */
package com.ixdeto.thebeast.view.my.coupon.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.coupon.dialog.OfflineCouponDialog

/**
 * mTs is held by reference and read by index on every bind and every click, so the caller's list
 * must keep the size and order the adapter was last notified of. recyclerView is used only to read
 * its scroll state for the enter animation.
 */
class CouponAdapter(private val recyclerView: RecyclerView,
                    private val mTs: List<CouponBean>,
                    private val flag: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. TYPE_ITEM_ONE equals 0, the default type RecyclerView.Adapter returns, so
     * both lead to the plain coupon layout.
     */
    companion object {
        const val TYPE_ITEM_ONE = 0
        const val TYPE_ITEM_CARD = 1
        const val TYPE_ITEM_OFFLINE = 2
        const val TYPE_ITEM_THIRD_PARTY = 3
    }

    /**
     * Null until the first onCreateViewHolder. Later uses dereference it with !!, which works
     * because RecyclerView creates a holder before it binds one.
     */
    private var mContext: Context? = null
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Highest position animated so far. It starts at -1 so that position 0 qualifies on its first
     * bind.
     */
    private var lastAnimatedPosition = -1
    private var fontFace: Typeface? = null

    /**
     * The price font is loaded once per adapter from the application context. It may be null, and
     * setPriceFace then leaves the layout's typeface in place.
     */
    init {
        this.fontFace = PriceUtils.getCouponTypeFace(UIUtils.getContext())
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Views of the plain coupon layout, looked up once per holder so that each bind only writes to
     * them.
     */
    class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var fl_coupon: FrameLayout = view.findViewById(R.id.fl_coupon) as FrameLayout
        var mLlyDetails: LinearLayout = view.findViewById(R.id.lly_details) as LinearLayout
        var mIvArrows: ImageView = view.findViewById(R.id.iv_arrows) as ImageView
        var mTvDetails: TextView = view.findViewById(R.id.tv_details) as TextView
        var mTvPrice: TextView = view.findViewById(R.id.tv_price) as TextView
        var mTvType: TextView = view.findViewById(R.id.tv_type) as TextView
        var mTvConditions: TextView = view.findViewById(R.id.tv_conditions) as TextView
        var mTvTitle: TextView = view.findViewById(R.id.tv_title) as TextView
        var mTvTime: TextView = view.findViewById(R.id.tv_time) as TextView
        var iv_used: ImageView = view.findViewById(R.id.iv_used) as ImageView
        var iv_overdue: ImageView = view.findViewById(R.id.iv_overdue) as ImageView
        var iv_coupon_coating: ImageView = view.findViewById(R.id.iv_coupon_coating) as ImageView
        var mTvTimeTitle: TextView = view.findViewById(R.id.tv_time_title) as TextView
        var mTvDesTitle: TextView = view.findViewById(R.id.tv_des_title) as TextView
        var lly_coupon_bg: LinearLayout = view.findViewById(R.id.lly_coupon_bg) as LinearLayout
        var tv_rmb_tag: TextView = view.findViewById(R.id.tv_rmb_tag) as TextView
        var tv_discount: TextView = view.findViewById(R.id.tv_discount) as TextView
        /**
         * Read at holder creation, before any bind writes to tv_discount, so it keeps the layout's
         * own label text. The DISCOUNT_LINE branch writes it back after a FIXEDPRICE_LINE bind on
         * the same recycled holder has put a tag there.
         */
        val discountLabel: CharSequence = tv_discount.text
        var tw_person_price: TextView = view.findViewById(R.id.tw_person_price) as TextView
        var lly_action: RelativeLayout = view.findViewById(R.id.lly_action) as RelativeLayout
        var view_15dp: View = view.findViewById(R.id.view_15dp) as View
        var layout_physical_store_use: LinearLayout = view.findViewById(R.id.layout_physical_store_use) as LinearLayout
        var layout_immediate_use: LinearLayout = view.findViewById(R.id.layout_immediate_use) as LinearLayout
        var tv_immediate_use: TextView = view.findViewById(R.id.tv_immediate_use) as TextView
        var layoutSeeStoreList: LinearLayout = view.findViewById(R.id.layoutSeeStoreList) as LinearLayout
    }

    /**
     * Views of the card layout. It has no price views, so card rows show only title, validity,
     * description and state images.
     */
    class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var fl_coupon: FrameLayout = view.findViewById(R.id.fl_coupon) as FrameLayout
        var lly_action: LinearLayout = view.findViewById(R.id.lly_action) as LinearLayout
        var mTvTitle: TextView = view.findViewById(R.id.tv_title) as TextView
        var mTvTime: TextView = view.findViewById(R.id.tv_time) as TextView
        var mTvDescription: TextView = view.findViewById(R.id.tv_description) as TextView
        var iv_overdue: ImageView = view.findViewById(R.id.iv_overdue) as ImageView
        var iv_used: ImageView = view.findViewById(R.id.iv_used) as ImageView
        var iv_card_icon: ImageView = view.findViewById(R.id.iv_card_icon) as ImageView
        var lly_coupon_card_bg: LinearLayout = view.findViewById(R.id.lly_coupon_card_bg) as LinearLayout
        var layout_immediate_use: LinearLayout = view.findViewById(R.id.layout_immediate_use) as LinearLayout
    }

    /**
     * Views of the OFFLINE layout. It has everything in the THIRD_PARTY layout plus a price block,
     * currency tag, discount label and store-list link.
     */
    class ThirdCouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var fl_coupon: FrameLayout = view.findViewById(R.id.fl_coupon) as FrameLayout
        var lly_coupon_bg: LinearLayout = view.findViewById(R.id.lly_coupon_bg) as LinearLayout
        var tv_title: TextView = view.findViewById(R.id.tv_title) as TextView
        var tv_price: TextView = view.findViewById(R.id.tv_price) as TextView
        var tv_describe: TextView = view.findViewById(R.id.tv_describe) as TextView
        var tv_conditions: TextView = view.findViewById(R.id.tv_conditions) as TextView
        var tv_use_during: TextView = view.findViewById(R.id.tv_use_during) as TextView
        var lly_details: LinearLayout = view.findViewById(R.id.lly_details) as LinearLayout
        var iv_arrows: ImageView = view.findViewById(R.id.iv_arrows) as ImageView
        var tv_code: TextView = view.findViewById(R.id.tv_code) as TextView
        var iv_code_img: ImageView = view.findViewById(R.id.iv_code_img) as ImageView
        var tv_rmb_tag: TextView = view.findViewById(R.id.tv_rmb_tag) as TextView
        var tv_details: TextView = view.findViewById(R.id.tv_details) as TextView
        var sdv_icon: ImageView = view.findViewById(R.id.sdv_icon) as ImageView
        var tv_discount: TextView = view.findViewById(R.id.tv_discount) as TextView
        /**
         * The layout's default discount label, saved before binding so the DISCOUNT_LINE branch
         * can restore it.
         */
        val discountLabel: CharSequence = tv_discount.text

        var iv_code_icon: ImageView = view.findViewById(R.id.iv_code_icon) as ImageView
        var iv_exchange_txt: ImageView = view.findViewById(R.id.iv_exchange_txt) as ImageView

        var tv_des_title: TextView = view.findViewById(R.id.tv_des_title) as TextView
        var iv_overdue: ImageView = view.findViewById(R.id.iv_overdue) as ImageView
        var iv_used: ImageView = view.findViewById(R.id.iv_used) as ImageView
        var iv_coupon_coating: ImageView = view.findViewById(R.id.iv_coupon_coating) as ImageView
        var lly_detail: LinearLayout = view.findViewById(R.id.lly_detail) as LinearLayout
        var lly_action: RelativeLayout = view.findViewById(R.id.lly_action) as RelativeLayout
        var lly_use: LinearLayout = view.findViewById(R.id.lly_use) as LinearLayout
        var view_15dp: View = view.findViewById(R.id.view_15dp) as View
        var layoutSeeStoreList: LinearLayout = view.findViewById(R.id.layoutSeeStoreList) as LinearLayout
    }

    /**
     * Views of the THIRD_PARTY layout. It has no price, currency tag, discount label or store-list
     * link, which is why bindDataThirdParty writes no price and wires no store link.
     */
    class ThirdPartyCouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var fl_coupon: FrameLayout = view.findViewById(R.id.fl_coupon) as FrameLayout
        var lly_coupon_bg: LinearLayout = view.findViewById(R.id.lly_coupon_bg) as LinearLayout
        var tv_title: TextView = view.findViewById(R.id.tv_title) as TextView
        var tv_describe: TextView = view.findViewById(R.id.tv_describe) as TextView
        var tv_conditions: TextView = view.findViewById(R.id.tv_conditions) as TextView
        var tv_use_during: TextView = view.findViewById(R.id.tv_use_during) as TextView
        var lly_details: LinearLayout = view.findViewById(R.id.lly_details) as LinearLayout
        var iv_arrows: ImageView = view.findViewById(R.id.iv_arrows) as ImageView
        var tv_code: TextView = view.findViewById(R.id.tv_code) as TextView
        var iv_code_img: ImageView = view.findViewById(R.id.iv_code_img) as ImageView
        var tv_details: TextView = view.findViewById(R.id.tv_details) as TextView
        var sdv_icon: ImageView = view.findViewById(R.id.sdv_icon) as ImageView
        var iv_code_icon: ImageView = view.findViewById(R.id.iv_code_icon) as ImageView
        var iv_exchange_txt: ImageView = view.findViewById(R.id.iv_exchange_txt) as ImageView
        var tv_des_title: TextView = view.findViewById(R.id.tv_des_title) as TextView
        var iv_overdue: ImageView = view.findViewById(R.id.iv_overdue) as ImageView
        var iv_used: ImageView = view.findViewById(R.id.iv_used) as ImageView
        var iv_coupon_coating: ImageView = view.findViewById(R.id.iv_coupon_coating) as ImageView
        var lly_detail: LinearLayout = view.findViewById(R.id.lly_detail) as LinearLayout
        var lly_action: RelativeLayout = view.findViewById(R.id.lly_action) as RelativeLayout
        var lly_use: LinearLayout = view.findViewById(R.id.lly_use) as LinearLayout
        var view_15dp: View = view.findViewById(R.id.view_15dp) as View
    }

    /**
     * Inflates the layout for the view type without attaching it, because RecyclerView adds the
     * row itself. It is the only place mContext is set. Any type other than CARD, OFFLINE or
     * THIRD_PARTY falls to the plain coupon layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val viewHolder: RecyclerView.ViewHolder =
                when (viewType) {
                    TYPE_ITEM_CARD -> {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fragment_untapped_card, parent, false)
                        CardViewHolder(v)
                    }
                    TYPE_ITEM_OFFLINE -> {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fragment_untapped_card_third, parent, false)
                        ThirdCouponViewHolder(v)
                    }
                    TYPE_ITEM_THIRD_PARTY -> {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fragment_untapped_card_third_party, parent, false)
                        ThirdPartyCouponViewHolder(v)
                    }
                    else -> {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fragment_untapped_coupon, parent, false)
                        CouponViewHolder(v)
                    }
                }
        return viewHolder
    }

    /**
     * Maps the coupon's type string to a view type using TextUtils.equals, which is an exact,
     * case-sensitive match. Any type other than CARD, OFFLINE or THIRD_PARTY gives TYPE_ITEM_ONE.
     * A null type returns the base default of 0, which is the same value. For example, a type
     * equal to OFFLINE gives 2 and so a ThirdCouponViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val couponBean = mTs[position]
        return if (mTs[position].type != null) {
            if (TextUtils.equals(couponBean.type, Constant.BEAST_COUPON.CARD)) {
                TYPE_ITEM_CARD
            } else if (TextUtils.equals(couponBean.type, Constant.BEAST_COUPON.OFFLINE)) {
                TYPE_ITEM_OFFLINE
            } else if (TextUtils.equals(couponBean.type, Constant.BEAST_COUPON.THIRD_PARTY)) {
                TYPE_ITEM_THIRD_PARTY
            } else {
                TYPE_ITEM_ONE
            }
        } else super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        return mTs.size
    }

    /**
     * Starts the enter animation and then dispatches on the view type recomputed for this
     * position. That type matches the one the holder was created or recycled for, so each cast
     * holds as long as the item at this position has not changed type.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        runEnterAnimation(itemView, position)
        val couponBean = mTs[position]
        when (getItemViewType(position)) {
            TYPE_ITEM_CARD -> bindDataTwoItem(holder as CardViewHolder, position)
            TYPE_ITEM_OFFLINE -> bindDataOfflineItem(holder as ThirdCouponViewHolder, couponBean, position)
            TYPE_ITEM_THIRD_PARTY -> bindDataThirdParty(holder as ThirdPartyCouponViewHolder, couponBean, position)
            else -> bindDataOneItem(holder as CouponViewHolder, position)
        }
    }

    /**
     * Plain coupon rows: sets spacing and wires the detail toggle, then passes flag state, text
     * and price to loadData.
     */
    @SuppressLint("SetTextI18n")
    private fun bindDataOneItem(viewHolder: CouponViewHolder, position: Int) {
        val couponBean = mTs[position]
        // Every row gets 20 dp of top margin, and only the last row also gets 30 dp below. Both
        // branches set all four margins because a recycled holder may have been the last row
        // before. Reassigning layoutParams makes the view apply the new margins.
        val params = viewHolder.lly_coupon_bg.layoutParams as FrameLayout.LayoutParams
        if (position == mTs.size - 1) {
            params.setMargins(0, UIUtils.dip2px(20.0), 0, UIUtils.dip2px(30.0))
        } else {
            params.setMargins(0, UIUtils.dip2px(20.0), 0, 0)
        }

        viewHolder.lly_coupon_bg.layoutParams = params

        // expand or collapse the coupon details
        viewHolder.mLlyDetails.setOnClickListener {
            // The open or closed state lives only in tv_details' visibility and the arrow's
            // rotation. A recycled holder keeps whichever state it last had until it is tapped.
            if (viewHolder.mTvDetails.visibility == View.VISIBLE) {
                viewHolder.mTvDetails.visibility = View.GONE
                viewHolder.mIvArrows.rotation = 0f
            } else {
                viewHolder.mTvDetails.visibility = View.VISIBLE
                viewHolder.mIvArrows.rotation = 180f
            }
        }

        loadData(viewHolder, position)
    }

    /**
     * Fills a plain coupon row. The flag branch sets the stamp images and then either wires the
     * untapped actions or greys the row. Any other flag value leaves those views as the layout or
     * an earlier bind left them. Title, conditions, dates, description and price are written for
     * every flag.
     */
    private fun loadData(viewHolder: CouponViewHolder, position: Int) {
        val couponBean = mTs[position]
        when (flag) {
            "UNTAPPED" -> {
                // Untapped rows show neither stamp image.
                viewHolder.iv_used.visibility = View.GONE
                viewHolder.iv_overdue.visibility = View.GONE
                if (couponBean.type != null) {
                    // Only GENERAL coupons, matched case-insensitively, offer in-store use and the
                    // store list; other types hide both. A null type hides both as well.
                    if (couponBean.type.equals(Constant.BEAST_COUPON.GENERAL, ignoreCase = true)) {
                        viewHolder.layout_physical_store_use.visibility = View.VISIBLE
                        viewHolder.layoutSeeStoreList.visibility = View.VISIBLE
                        viewHolder.tv_immediate_use.text = mContext!!.getString(R.string.coupon_use_online)
                        // The in-store action opens OfflineCouponDialog with the coupon code and
                        // true. A null or empty code makes the tap do nothing.
                        viewHolder.layout_physical_store_use.setOnClickListener {
                            if (!couponBean.code.isNullOrEmpty()) {
                            OfflineCouponDialog(mContext!!, couponBean.code, true).show()
                        } }

                    } else {
                        viewHolder.tv_immediate_use.text = mContext!!.getString(R.string.coupon_use_online)
                        viewHolder.layout_physical_store_use.visibility = View.GONE
                        viewHolder.layoutSeeStoreList.visibility = View.GONE
                    }
                } else {
                    viewHolder.layout_physical_store_use.visibility = View.GONE
                    viewHolder.layoutSeeStoreList.visibility = View.GONE
                }
                viewHolder.layout_immediate_use.setOnClickListener {
                    var deepLink: String? = mTs[position].deeplink
                    if (deepLink.isNullOrEmpty()) {
                        deepLink = "beastapp://search?title=新鲜上架&new=1"
                    }
                    if (deepLink?.startsWith("beastapp://") == true) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                        mContext!!.startActivity(intent)
                    }
                }
                // Opens the store list for this coupon by appending its id to a fixed in-app deep
                // link.
                viewHolder.layoutSeeStoreList.setOnClickListener{
                    val deepLink = "beastapp://entry?name=store&couponId="+ couponBean.id
                    mContext!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)))
                }
            }
            "USED" -> {
                // Used rows show the used stamp, hide the overdue stamp and are greyed by
                // setCouponTextGray.
                viewHolder.iv_used.visibility = View.VISIBLE
                viewHolder.iv_overdue.visibility = View.GONE
                setCouponTextGray(viewHolder)
            }
            "OVERDUE" -> {
                // Overdue rows show the overdue stamp instead and are greyed the same way.
                viewHolder.iv_used.visibility = View.GONE
                viewHolder.iv_overdue.visibility = View.VISIBLE
                setCouponTextGray(viewHolder)
            }
        }
        viewHolder.mTvType.text = couponBean.productDesc
        viewHolder.mTvConditions.text = couponBean.thresholdDesc
        viewHolder.mTvTitle.text = couponBean.title
        // The validity text is the start and expiry times, each formatted by
        // TimeUtils.getStringDateShortByLong and joined by a fixed separator.
        viewHolder.mTvTime.text = TimeUtils.getStringDateShortByLong(couponBean.startTime) + " 至 " + TimeUtils.getStringDateShortByLong(couponBean.expireTime)
        viewHolder.mTvDetails.text = couponBean.description
        // The font is applied on every bind, before the price text is set.
        setPriceFace(viewHolder.mTvPrice)


        // The ratio is always written to the price; only one strictly between 0 and 1 shows the
        // discount label. Otherwise the label is hidden. The currency tag is hidden for this type either
        // way.
        viewHolder.tw_person_price.visibility = View.GONE
        // discountType is compared as an exact string. Worked example: ratio 0.5 makes doRatio
        // return "5.0" and shows the label. Ratio 1.0 gives an empty price and a hidden label.
        if (couponBean.discountType != null && couponBean.discountType == "DISCOUNT_LINE") {
            viewHolder.tv_rmb_tag.visibility = View.GONE
            viewHolder.mTvPrice.text = doRatio(couponBean.discountRatio)
            if (couponBean.discountRatio > 0 && couponBean.discountRatio < 1) {
                viewHolder.tv_discount.visibility = View.VISIBLE
                viewHolder.tv_discount.text = viewHolder.discountLabel
            } else
                viewHolder.tv_discount.visibility = View.GONE


        } else if (couponBean.discountType != null && couponBean.discountType == "FIXEDPRICE_LINE") {
            // Fixed amount: the currency tag is shown and the price is discount passed through
            // PriceUtils.formatToInt. A one-character tag goes into tv_discount. A tag of two or
            // more characters goes into tw_person_price, and tv_discount is hidden. With no tag,
            // both stay hidden, because tw_person_price was hidden above.
            viewHolder.tv_rmb_tag.visibility = View.VISIBLE
            viewHolder.mTvPrice.text = PriceUtils.formatToInt(couponBean.discount)
            if (!couponBean.tag.isNullOrEmpty()) {
                viewHolder.tv_discount.visibility = View.VISIBLE
                if (couponBean.tag!!.length > 1) {
                    viewHolder.tw_person_price.visibility = View.VISIBLE
                    viewHolder.tw_person_price.text = couponBean.tag
                    viewHolder.tv_discount.visibility = View.GONE
                } else {
                    viewHolder.tv_discount.text = couponBean.tag
                    viewHolder.tw_person_price.visibility = View.GONE
                }
            } else
                viewHolder.tv_discount.visibility = View.GONE
        } else {
            // Any other or null discount type shows the amount like a fixed price, with the
            // currency tag and no discount label.
            viewHolder.tv_rmb_tag.visibility = View.VISIBLE
            viewHolder.mTvPrice.text = PriceUtils.formatToInt(couponBean.discount)
            viewHolder.tv_discount.visibility = View.GONE
        }
    }


    /**
     * Greys a plain coupon row for USED and OVERDUE: shows the coating image, recolours each text
     * view, swaps in the grey arrow and hides the action area. Nothing in the adapter reverts
     * these changes. flag is fixed for the adapter's lifetime, so every plain row it binds takes
     * the same branch.
     */
    private fun setCouponTextGray(viewHolder: CouponViewHolder) {
        viewHolder.iv_coupon_coating.visibility = View.VISIBLE
        viewHolder.mTvPrice.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.mTvType.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.mTvConditions.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.mTvTitle.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.mTvTime.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.mTvDetails.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.mTvTimeTitle.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.mTvDesTitle.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_discount.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_rmb_tag.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.mIvArrows.setImageResource(R.mipmap.ic_arrow_below_gary)
        viewHolder.lly_action.visibility = View.GONE
    }

    /**
     * Applies the shared price font only if it loaded; otherwise the view keeps its current
     * typeface.
     */
    private fun setPriceFace(mTvPrice: TextView) {
        if (fontFace != null) {
            mTvPrice.typeface = fontFace
        }
    }

    /**
     * Card rows use the same margin rule as the other layouts. Untapped cards get a white
     * background and the same deep-link action as plain coupons. Used and overdue cards swap in
     * the grey icon, hide the action area and grey their text.
     */
    private fun bindDataTwoItem(viewHolder: CardViewHolder, position: Int) {

        val params = viewHolder.lly_coupon_card_bg.layoutParams as FrameLayout.LayoutParams
        if (position == mTs.size - 1) {
            params.setMargins(0, UIUtils.dip2px(20.0), 0, UIUtils.dip2px(30.0))
        } else {
            params.setMargins(0, UIUtils.dip2px(20.0), 0, 0)
        }

        viewHolder.lly_coupon_card_bg.layoutParams = params

        when (flag) {
            "UNTAPPED" -> {
                viewHolder.iv_used.visibility = View.GONE
                viewHolder.iv_overdue.visibility = View.GONE
                viewHolder.lly_coupon_card_bg.setBackgroundResource(R.drawable.bg_coupon_white)
                viewHolder.layout_immediate_use.setOnClickListener {
                    // Same fallback and scheme check as the plain coupon's use action, read from
                    // the list at tap time.
                    var deepLink: String? = mTs[position].deeplink
                    if (deepLink.isNullOrEmpty()) {
                        deepLink = "beastapp://search?title=新鲜上架&new=1"
                    }
                    if (deepLink?.startsWith("beastapp://") == true) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                        mContext!!.startActivity(intent)
                    }
                }
            }
            "USED" -> {
                viewHolder.iv_used.visibility = View.VISIBLE
                viewHolder.iv_overdue.visibility = View.GONE
                viewHolder.iv_card_icon.setImageResource(R.mipmap.ic_free_mail_gary)
                viewHolder.lly_action.visibility = View.GONE
                setCardTextGral(viewHolder)
            }
            "OVERDUE" -> {
                viewHolder.iv_used.visibility = View.GONE
                viewHolder.iv_overdue.visibility = View.VISIBLE
                viewHolder.iv_card_icon.setImageResource(R.mipmap.ic_free_mail_gary)
                viewHolder.lly_action.visibility = View.GONE
                setCardTextGral(viewHolder)
            }
        }
        viewHolder.mTvTitle.text = mTs[position].title
        // Card validity adds a fixed prefix before the start and expiry dates.
        viewHolder.mTvTime.text = "有效期至：" + TimeUtils.getStringDateShortByLong(mTs[position].startTime) + " 至 " + TimeUtils.getStringDateShortByLong(mTs[position].expireTime)
        viewHolder.mTvDescription.text = mTs[position].description
    }


    /**
     * Greys only a card's three text views; bindDataTwoItem handles the icon and action area.
     */
    private fun setCardTextGral(viewHolder: CardViewHolder) {
        viewHolder.mTvTitle.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.mTvDescription.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.mTvTime.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))

    }

    /**
     * OFFLINE rows: fills spacing, flag state, title, auto-sized description, validity, partner
     * logo, detail toggle, store link and price, in that order. Untapped rows open
     * OfflineCouponDialog with the code and true, and a null or empty code does nothing. Used and
     * overdue rows are greyed by setThirdTextGray.
     */
    @SuppressLint("SetTextI18n")
    private fun bindDataOfflineItem(viewHolder: ThirdCouponViewHolder, couponBean: CouponBean, position: Int) {

        val params = viewHolder.lly_coupon_bg.layoutParams as FrameLayout.LayoutParams
        if (position == mTs.size - 1) {
            params.setMargins(0, UIUtils.dip2px(20.0), 0, UIUtils.dip2px(30.0))
        } else {
            params.setMargins(0, UIUtils.dip2px(20.0), 0, 0)
        }

        viewHolder.lly_coupon_bg.layoutParams = params
        when (flag) {
            "UNTAPPED" -> {
                viewHolder.iv_used.visibility = View.GONE
                viewHolder.iv_overdue.visibility = View.GONE
                viewHolder.lly_use.setOnClickListener {
                    if (!couponBean.code.isNullOrEmpty()) {
                        OfflineCouponDialog(mContext!!, couponBean.code, true).show()

                    }
                }
            }
            "USED" -> {
                viewHolder.iv_used.visibility = View.VISIBLE
                viewHolder.iv_overdue.visibility = View.GONE
                setThirdTextGray(viewHolder)

            }
            "OVERDUE" -> {
                viewHolder.iv_used.visibility = View.GONE
                viewHolder.iv_overdue.visibility = View.VISIBLE
                setThirdTextGray(viewHolder)
            }
        }

        viewHolder.tv_title.text = couponBean.title
        // The description is the product text followed directly by the threshold text, with no
        // separator between them.
        viewHolder.tv_describe.text = couponBean.productDesc + couponBean.thresholdDesc

        // Runs after a 100 ms delay so the view has been measured and width holds a real pixel
        // value. Widths 1 to 199 get size 25, 201 to 299 get 20, 301 to 399 get 16 and 401 to 499
        // get 11, in sp as TextView.setTextSize(float) uses. For example, width 250 gives 20. A
        // width of 0 or any other value leaves the size as it was.
        val myRunnable = Runnable {
            val x = viewHolder.tv_describe.width

            if (x in 1..199) {
                viewHolder.tv_describe.textSize = 25f
            } else if (x > 200 && x < 300) {
                viewHolder.tv_describe.textSize = 20f
            } else if (x > 300 && x < 400) {
                viewHolder.tv_describe.textSize = 16f
            } else if (x > 400 && x < 500) {
                viewHolder.tv_describe.textSize = 11f
            }
            // Queues a redraw after the size change.
            viewHolder.tv_describe.post {
                viewHolder.tv_describe.postInvalidate()
            }
        }

        viewHolder.tv_describe.postDelayed(myRunnable, 100)
        // The validity dates use the same format and separator as the plain coupon row.
        viewHolder.tv_conditions.text = TimeUtils.getStringDateShortByLong(couponBean.startTime) + " 至 " + TimeUtils.getStringDateShortByLong(couponBean.expireTime)
        // A null or empty logo still goes through Glide with a null model. Glide.into then
        // replaces any request a recycled holder started for an earlier row's logo.
        if (!couponBean.partnerLogo.isNullOrEmpty()) {
            Glide.with(mContext).load(couponBean.partnerLogo).into(viewHolder.sdv_icon)
        } else {
            Glide.with(mContext).load(null as String?).into(viewHolder.sdv_icon)
        }
        viewHolder.tv_details.text = couponBean.description
        // expand or collapse the coupon details
        viewHolder.lly_details.setOnClickListener {
            if (viewHolder.tv_details.visibility == View.VISIBLE) {
                viewHolder.tv_details.visibility = View.GONE
                viewHolder.iv_arrows.rotation = 0f
            } else {
                viewHolder.tv_details.visibility = View.VISIBLE
                viewHolder.iv_arrows.rotation = 180f
            }
        }

        // Unlike the plain layout, this store-list link is wired for every flag, not only for
        // untapped rows.
        viewHolder.layoutSeeStoreList.setOnClickListener{
            val deepLink = "beastapp://entry?name=store&couponId="+ couponBean.id
            mContext!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)))
        }

        /**
         * 价钱
         */
        setPriceFace(viewHolder.tv_price)

        // Same price rules as loadData, except that a FIXEDPRICE_LINE tag of any length goes into
        // tv_discount; there is no per-person view in this layout.
        if (couponBean.discountType != null && couponBean.discountType == "DISCOUNT_LINE") {
            viewHolder.tv_rmb_tag.visibility = View.GONE
            viewHolder.tv_price.text = doRatio(couponBean.discountRatio)
            if (couponBean.discountRatio > 0 && couponBean.discountRatio < 1) {
                viewHolder.tv_discount.visibility = View.VISIBLE
                viewHolder.tv_discount.text = viewHolder.discountLabel
            } else
                viewHolder.tv_discount.visibility = View.GONE

        } else if (couponBean.discountType != null && couponBean.discountType == "FIXEDPRICE_LINE") {
            viewHolder.tv_rmb_tag.visibility = View.VISIBLE
            viewHolder.tv_price.text = PriceUtils.formatToInt(couponBean.discount)
            if (!couponBean.tag.isNullOrEmpty()) {
                viewHolder.tv_discount.visibility = View.VISIBLE
                viewHolder.tv_discount.text = couponBean.tag
            } else
                viewHolder.tv_discount.visibility = View.GONE

        } else {
            viewHolder.tv_rmb_tag.visibility = View.VISIBLE
            viewHolder.tv_price.text = PriceUtils.formatToInt(couponBean.discount)
            viewHolder.tv_discount.visibility = View.GONE
        }
    }

    /**
     * THIRD_PARTY rows follow bindDataOfflineItem step by step, except that the dialog gets false.
     * The layout has no store link or price block, so neither is filled.
     */
    @SuppressLint("SetTextI18n")
    private fun bindDataThirdParty(viewHolder: ThirdPartyCouponViewHolder, couponBean: CouponBean, position: Int) {

        val params = viewHolder.lly_coupon_bg.layoutParams as FrameLayout.LayoutParams
        if (position == mTs.size - 1) {
            params.setMargins(0, UIUtils.dip2px(20.0), 0, UIUtils.dip2px(30.0))
        } else {
            params.setMargins(0, UIUtils.dip2px(20.0), 0, 0)
        }

        viewHolder.lly_coupon_bg.layoutParams = params
        when (flag) {
            "UNTAPPED" -> {
                viewHolder.iv_used.visibility = View.GONE
                viewHolder.iv_overdue.visibility = View.GONE
                // Opens OfflineCouponDialog with the code and false; a null or empty code makes
                // the tap do nothing.
                viewHolder.lly_use.setOnClickListener {
                    if (!couponBean.code.isNullOrEmpty()) {
                        OfflineCouponDialog(mContext!!, couponBean.code, false).show()

                    }
                }
            }
            "USED" -> {
                viewHolder.iv_used.visibility = View.VISIBLE
                viewHolder.iv_overdue.visibility = View.GONE
                setThirdPartyTextGray(viewHolder)

            }
            "OVERDUE" -> {
                viewHolder.iv_used.visibility = View.GONE
                viewHolder.iv_overdue.visibility = View.VISIBLE
                setThirdPartyTextGray(viewHolder)
            }
        }

        viewHolder.tv_title.text = couponBean.title
        viewHolder.tv_describe.text = couponBean.productDesc + couponBean.thresholdDesc
        // Same delayed, width-based text sizing as in the OFFLINE row, with the same ranges.
        val myRunnable = Runnable {
            val x = viewHolder.tv_describe.width

            if (x in 1..199) {
                viewHolder.tv_describe.textSize = 25f
            } else if (x > 200 && x < 300) {
                viewHolder.tv_describe.textSize = 20f
            } else if (x > 300 && x < 400) {
                viewHolder.tv_describe.textSize = 16f
            } else if (x > 400 && x < 500) {
                viewHolder.tv_describe.textSize = 11f
            }
            viewHolder.tv_describe.post {
                viewHolder.tv_describe.postInvalidate()
            }
        }

        viewHolder.tv_describe.postDelayed(myRunnable, 100)
        viewHolder.tv_conditions.text = TimeUtils.getStringDateShortByLong(couponBean.startTime) + " 至 " + TimeUtils.getStringDateShortByLong(couponBean.expireTime)
        if (!couponBean.partnerLogo.isNullOrEmpty()) {
            Glide.with(mContext).load(couponBean.partnerLogo).into(viewHolder.sdv_icon)
        } else {
            Glide.with(mContext).load(null as String?).into(viewHolder.sdv_icon)
        }
        viewHolder.tv_details.text = couponBean.description
        // expand or collapse the coupon details
        viewHolder.lly_details.setOnClickListener {
            if (viewHolder.tv_details.visibility == View.VISIBLE) {
                viewHolder.tv_details.visibility = View.GONE
                viewHolder.iv_arrows.rotation = 0f
            } else {
                viewHolder.tv_details.visibility = View.VISIBLE
                viewHolder.iv_arrows.rotation = 180f
            }
        }

    }


    /**
     * Greys an OFFLINE row: shows the coating image, recolours the text including price and
     * currency tag, swaps in the grey code and exchange images, and hides the action area.
     */
    private fun setThirdTextGray(viewHolder: ThirdCouponViewHolder) {
        viewHolder.iv_coupon_coating.visibility = View.VISIBLE
        viewHolder.tv_title.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_describe.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_conditions.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_use_during.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_des_title.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_code.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_details.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.lly_action.visibility = View.GONE
        viewHolder.tv_price.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_rmb_tag.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.iv_code_icon.setImageResource(R.mipmap.ic_qrcode_tag_gary)
        viewHolder.iv_exchange_txt.setImageResource(R.mipmap.ic_exchange_txt_gary)
    }

    /**
     * Same as setThirdTextGray without the price views, which this layout lacks.
     */
    private fun setThirdPartyTextGray(viewHolder: ThirdPartyCouponViewHolder) {
        viewHolder.iv_coupon_coating.visibility = View.VISIBLE
        viewHolder.tv_title.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_describe.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_conditions.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_use_during.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_des_title.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_code.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.tv_details.setTextColor(UIUtils.getColor(R.color.coupon_text_color_overdue))
        viewHolder.lly_action.visibility = View.GONE
        viewHolder.iv_code_icon.setImageResource(R.mipmap.ic_qrcode_tag_gary)
        viewHolder.iv_exchange_txt.setImageResource(R.mipmap.ic_exchange_txt_gary)
    }

    /**
     * Each position animates at most once per adapter. lastAnimatedPosition only grows, so
     * rebinding on scroll-back or refresh never replays the slide. The row starts one screen
     * height below and slides up. While the list is idle the start delay is 100 ms per position,
     * so position 5 waits 500 ms; rows bound during a scroll start at once.
     */
    private fun runEnterAnimation(view: View, position: Int) {
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position

            // The offset is set at once, not animated, so the row is not drawn in place while it
            // waits for its start delay. The screen height comes from mContext.
            view.translationY = UIUtils.getScreenHeight(mContext).toFloat()
            view.animate().translationY(0F).setStartDelay(if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) (position * 100).toLong() else 0L).setInterpolator(DecelerateInterpolator(3.0f)).setDuration(700).start()
        }
    }

    /**
     * Turns a ratio strictly between 0 and 1 into tenths, written as Float text. For example, 0.5
     * times 10 gives 5.0, returned as "5.0", so a whole number of tenths still carries a decimal
     * point. A ratio of 0, 1 or outside that range returns the empty string.
     */
    private fun doRatio(ratio: Float): String {
        var ratioText = ""
        if (ratio < 1 && ratio > 0) { // discount.

            val discountTemp = ratio * 10
            if (discountTemp == discountTemp.toInt().toFloat()) {
                ratioText = java.lang.Float.toString(discountTemp)
            } else {
                ratioText = java.lang.Float.toString(discountTemp)
            }
        }
        return ratioText
    }
}
