/*
 * Fills a product detail header with brand, name, summary, prices, presale text, a customisation
 * hint, a tag row, a price forecast notice, a refund notice and tips, each through its own public
 * setter. Construction inflates one layout and caches its child views, and the setters then write
 * to those cached views; the refund methods instead look their views up again on each call.
 * Several setters hide their view when given null or empty input, so callers can pass bean fields
 * straight through. The two tag setters share one tag row whose visibility is recomputed after
 * either changes, so they can be called in any order.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean.Brand
import com.ixdeto.thebeast.model.bean.ProductDetailsBean.Presell
import com.ixdeto.thebeast.model.bean.ProductDetailsBean.Tip
import com.ixdeto.thebeast.model.bean.ProductVariantBean.Available
import com.ixdeto.thebeast.model.bean.ProductVariantBean.PriceInfo
import com.ixdeto.thebeast.model.bean.ProductVariantBean.PriceTag
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity

import java.text.SimpleDateFormat
import java.util.LinkedList

/**
 * The JvmOverloads constructor generates the one-, two- and three-argument forms, so the view can
 * be created both from code and from XML inflation.
 */
class ProductDetailInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * Each field is filled once in init and is never reassigned afterwards.
     */
    private var tvBrandName: TextView? = null
    private var tvName: TextView? = null
    private var tvSummary: TextView?=null
    private var priceDetailView: PriceDetailView? = null
    private var layoutNotice: LinearLayout? = null
    private var tvNotice: TextView? = null
    private var tvPresell: TextView? = null
    private var tvCustomCard:TextView? = null
    private var layoutTips: LinearLayout? = null
    private var tvCheckDate: TextView? = null
    private var tvAlter: TextView? = null

    /**
     * Holds the new-member and quantity tags; its visibility is derived from theirs rather than
     * set by callers.
     */
    private var tw_price_tag: LinearLayout? = null
    private var tvNewMemberTag: TextView? = null
    private var tvQuantityRemind: TextView? = null


    init {
        // Attaching to this FrameLayout makes the inflated layout its child, so findViewById below
        // searches that layout.
        LayoutInflater.from(context).inflate(R.layout.layout_product_detail_info, this)
        // Each cast is non-null, so a layout missing any of these ids throws here while the view
        // is being constructed.
        this.tvBrandName = findViewById<View>(R.id.tv_brand_name) as TextView
        this.tvName = findViewById<View>(R.id.tv_name) as TextView
        this.tvSummary=findViewById<View>(R.id.tv_summary) as TextView
        this.priceDetailView = findViewById<View>(R.id.priceDetailView) as PriceDetailView
        this.layoutNotice = findViewById<View>(R.id.lly_notice) as LinearLayout
        this.tvNotice = findViewById<View>(R.id.tv_notice) as TextView
        this.tvPresell=findViewById<View>(R.id.tv_presell) as TextView
        this.tvCustomCard=findViewById<View>(R.id.tv_customCard) as TextView
        this.layoutTips = findViewById<View>(R.id.layout_tips) as LinearLayout
        this.tvCheckDate = findViewById<View>(R.id.tv_check_date) as TextView
        this.tvAlter = findViewById<View>(R.id.tv_alter) as TextView

        tw_price_tag = findViewById<View>(R.id.tw_price_tag) as LinearLayout
        tvNewMemberTag = findViewById<View>(R.id.tvNewMemberTag) as TextView
        tvQuantityRemind = findViewById<View>(R.id.tvQuantityRemind) as TextView

        // Only the brand name gets the custom font; the other text views keep their XML styling.
        tvBrandName!!.typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
    }

    /**
     * Replaces any previous click listener on the brand name, so only the most recent callback
     * fires.
     */
    fun setBrandNameClickCallListener(brandNameClickCallListener: BrandNameClickCallListener) {
        tvBrandName!!.setOnClickListener {
            brandNameClickCallListener.onBrandNameClick()
        }
    }

    /**
     * A null brand or brand name leaves the earlier text in place rather than clearing it.
     */
    fun setBrandName(brand: Brand?) {
        brand?.let {
            it.name?.let { it1 ->
                tvBrandName?.let { it.text = it1 }
            }
        }
    }

    fun setProductName(productName: String?) {
        tvName?.let { it.text = productName }
    }


    /**
     * Null and "" both collapse the row with GONE, so it takes no space in the layout.
     */
    fun setSummary(summary:String?){
        if(summary.isNullOrEmpty()){
            tvSummary?.let { it.visibility=View.GONE }
        }else{
            tvSummary?.let { it.visibility=View.VISIBLE }
            tvSummary?.let { it.text=summary }
        }
    }

    /**
     * Both overloads pass their data straight to PriceDetailView; this one omits the price info
     * and tags.
     */
    fun setPriceDetailView(priceData: ArrayList<Any>, run: Runnable) {
        priceDetailView?.let { it.setData(priceData, run) }
    }

    fun setPriceDetailView(priceData: ArrayList<Any>, priceInfo: PriceInfo, priceTags: LinkedList<PriceTag>, run: Runnable) {
        priceDetailView?.let { it.setData(priceData, priceInfo, priceTags, run) }
    }

    /**
     * A null price is ignored, which leaves the previously shown price unchanged.
     */
    fun setPrice(price: String?) {
        price?.let { priceDetailView?.let { it.setPrice(price) } }
    }

    fun setOldPrice(price: String?) {
        price?.let { priceDetailView?.let { it.setOldPrice(price) } }
    }

    /**
     * Reaches into PriceDetailView's own old-price child and hides it, which is why no separate
     * old-price field exists here.
     */
    fun hideOldPrice() {
        priceDetailView?.let { it.oldPriceView?.visibility = View.GONE }
    }

    fun hidePresell(){
        tvPresell?.visibility=View.GONE
    }

    /**
     * Shows the row even when the text is null or empty; the Presell overload below is the one
     * that checks for content.
     */
    fun setPresell(presellText:String?){
        tvPresell?.visibility=View.VISIBLE
        tvPresell?.text=presellText
    }

    fun setPresell(presell:Presell?){
        // Null presell and null or empty content both route to hidePresell.
        if(presell!=null&&!presell.content.isNullOrEmpty()){
            presell.content?.let { setPresell(it) }
        }else{
            hidePresell()
        }
    }

    /**
     * Null and false are treated alike and hide the hint; only an explicit true shows it.
     */
    fun setCustomCard (canCustomCard: Boolean?){
        if(canCustomCard==true){
            tvCustomCard!!.visibility=View.VISIBLE
            // Three fixed segments are appended, each with its own color span covering the whole
            // segment, so the middle one stands out in a different color.
            val builder=SpannableStringBuilder()
            var spannableString=SpannableString("该商品支持定制")
            val txtBlackColorSpan=ForegroundColorSpan(Color.BLACK)
            spannableString.setSpan(txtBlackColorSpan, 0,
                    spannableString.length, 0)
            builder.append(spannableString)
            spannableString=SpannableString("专属标签")
            val txtYellowColorSpan=ForegroundColorSpan(Color.parseColor("#DD4F14"))
            spannableString.setSpan(txtYellowColorSpan, 0,
                    spannableString.length, 0)
            builder.append(spannableString)
            spannableString=SpannableString("，请在下单时选择")
            val txtBlackColorSpan2=ForegroundColorSpan(Color.BLACK)
            spannableString.setSpan(txtBlackColorSpan2, 0,
                    spannableString.length, 0)
            builder.append(spannableString)
            // SPANNABLE buffer type keeps the color spans in the stored text.
            tvCustomCard!!.setText(builder, TextView.BufferType.SPANNABLE)
        }else{
            tvCustomCard!!.visibility=View.GONE
        }
    }

    /**
     * Each branch ends in set_tw_price_tag_visibility, so the shared row follows the new state.
     */
    fun setNewMemberTag(shouldShow: Boolean) {
        if (shouldShow) {
            showNewMemberTag()
        } else {
            hideNewMemberTag()
        }
    }

    private fun showNewMemberTag() {
        tvNewMemberTag?.visibility = View.VISIBLE
        set_tw_price_tag_visibility()
    }

    private fun hideNewMemberTag() {
        tvNewMemberTag?.visibility = View.GONE
        set_tw_price_tag_visibility()
    }

    /**
     * Only an exact empty string hides the tag; any other text, including blanks, is shown.
     */
    fun setQuantityRemindTag(showTag: String) {
        if (showTag != "") {
            showQuantityRemindTag(showTag)
        } else {
            hideQuantityRemindTag()
        }
    }

    private fun showQuantityRemindTag(showTag: String) {
        tvQuantityRemind?.visibility = View.VISIBLE
        tvQuantityRemind?.text = showTag
        set_tw_price_tag_visibility()
    }

    private fun hideQuantityRemindTag() {
        tvQuantityRemind?.visibility = View.GONE
        set_tw_price_tag_visibility()
    }

    /**
     * Reads the two children's current visibility, so each child must be updated before this runs.
     * The row is shown if either tag is visible and hidden only when both are GONE.
     */
    private fun set_tw_price_tag_visibility() {
        val quantityRemindVisibility = tvQuantityRemind?.visibility
        val newMemberVisibility = tvNewMemberTag?.visibility
        if ((quantityRemindVisibility == View.VISIBLE) || (newMemberVisibility == View.VISIBLE)) {
            tw_price_tag?.visibility = View.VISIBLE
        } else {
            tw_price_tag?.visibility = View.GONE
        }
    }

    /**
     * A null forecast goes to the trailing elvis branch and hides the notice; a present forecast
     * still needs a positive since, a non-empty name and a non-empty range to be shown.
     */
    fun setNotice(priceForecast: ProductDetailsBean.PriceForecast?) {
        priceForecast?.let {
            if (priceForecast.since > 0 &&
                    priceForecast.name?.isNotEmpty() == true
                    && (priceForecast.range?.size ?: 0) > 0) {
                layoutNotice?.let { it.visibility = View.VISIBLE }

                // turns "MM:dd HH:mm" into "MM月dd日 HH:mm生效"
                var date: String? = "MM:dd HH:mm"
                val sdf = SimpleDateFormat(date)
                // Format.format receives a number here, which SimpleDateFormat treats as epoch
                // milliseconds.
                date = sdf.format(priceForecast.since)
                val start = date.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val s = start[0].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val prompt = s[0] + "月" + s[1] + "日 " + start[1] + "生效"

                val name = priceForecast.name + " "
                val price = PriceUtils.getStyledText(context, PriceUtils.getPriceForecast(priceForecast.range!!), tvNotice, 0, true)
                val spannable = SpannableStringBuilder()
                spannable.append(name)
                spannable.append(price)
                spannable.append(" | ")
                spannable.append(prompt)
                // Bold covers the name, the price and the separator but not the date prompt.
                spannable.setSpan(StyleSpan(Typeface.BOLD), 0,
                        (name.length + price.length + " | ".length), Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                spannable.setSpan(AbsoluteSizeSpan(UIUtils.sp2px(14f)), 0, spannable.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val span = AbsoluteSizeSpan(UIUtils.sp2px(14f))
                // Index of the first dot in the styled price text, used to place a separate size
                // span on the part from the dot onward.
                val index = price.indexOf(".")
                // For a price range such as "12.5-15.0": index is 2, lastIndex is 4 and lastIndex2
                // is 7, so spans are applied over offsets 2 to 4 and 7 to 9 after the name, one
                // for each bound's decimal part.
                if (price.contains("-")) {
                    if (price.startsWith("-")) {
                        spannable.setSpan(span, name.length + index, name.length + price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        val lastIndex = price.indexOf("-")
                        val lastIndex2 = price.lastIndexOf(".")
                        spannable.setSpan(span, (name.length + index), (name.length + lastIndex), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannable.setSpan(AbsoluteSizeSpan(UIUtils.sp2px(14f)), (name.length + lastIndex2), (name.length + price.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } else {
                    // For a single price such as "12.50", index is 2 and the span runs from
                    // name.length+2 to the end of the price.
                    spannable.setSpan(span, (name.length + index), (name.length + price.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // The name and price share one color, while the separator and the date prompt get
                // black from the next two spans.
                spannable.setSpan(ForegroundColorSpan(Color.parseColor("#C44747")),
                        0, (name.length + price.length), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(Color.parseColor("#000000")),
                        (name.length + price.length), (name.length + price.length + " | ".length),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(Color.parseColor("#000000")),
                        (name.length + price.length + " | ".length), spannable.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                tvNotice?.let { it.text = spannable }
            } else {
                layoutNotice?.let { it.visibility = View.GONE }
            }
        } ?: layoutNotice?.let { it.visibility = View.GONE }
    }

    fun hideNotice() {
        layoutNotice?.let { it.visibility = View.GONE }
    }

    /**
     * An empty list hides the refund row; a non-empty list with no refund values leaves the row's
     * visibility unchanged.
     */
    fun showRefundNotice(activity : ProductDetailSlidingActivity, spvs: ArrayList<Available>) {
        if (spvs.isEmpty()) {
            findViewById<LinearLayout>(R.id.lly_refund_notice)?.let { it.visibility = View.GONE }
        } else {
            val refundMoneyArray = ArrayList<Float>()
            // Variants whose refunds is null are skipped, so the list holds only real amounts.
            for (spv in spvs) {
                spv.refunds?.let { it ->
                    refundMoneyArray.add(it) }
            }
            if (refundMoneyArray.isNotEmpty()){
                findViewById<LinearLayout>(R.id.lly_refund_notice)?.let { it.visibility = View.VISIBLE }
                findViewById<TextView>(R.id.tv_refund_notice).visibility = View.VISIBLE
                // With two or more amounts the text shows the minimum to maximum range; with
                // exactly one it shows that value. Both use the first variant's refundsName.
                if (refundMoneyArray.size > 1) {
                    findViewById<TextView>(R.id.tv_refund_notice).text = "约返" +MyUtils.floatToOneDigitString(MyUtils.findMinFloat(refundMoneyArray))+ "元～" + MyUtils.floatToOneDigitString(MyUtils.findMaxFloat(refundMoneyArray)) +"元"+spvs[0].refundsName
                } else if (refundMoneyArray.size == 1) {
                    findViewById<TextView>(R.id.tv_refund_notice).text = "约返" + MyUtils.floatToOneDigitString(refundMoneyArray[0]) +"元"+spvs[0].refundsName
                }

                // Set only when at least one amount exists; the click builds a deep link from a
                // fixed type and condition and opens it from the given activity.
                findViewById<LinearLayout>(R.id.lly_refund_notice)!!.setOnClickListener {
                    val deepLinkUri = BeastDeepLinkBuilder.buildByTypeAndCondition("article", "1040184")
                    BeastDeepLinkHelper.directToActivity(activity, deepLinkUri!!)
                }
            }
        }
    }

    /**
     * Rewrites only the text with a fixed suffix; the row's visibility is left as it was.
     */
    fun updateRefundNotice(refundMoney: Float){
        findViewById<TextView>(R.id.tv_refund_notice).text = "约返" + MyUtils.floatToOneDigitString(refundMoney)+"元老板娘生日红包"
    }

    fun hideRefundNotice(){
        findViewById<LinearLayout?>(R.id.lly_refund_notice)?.visibility = View.GONE
    }

    private fun hideTips() {
        layoutTips?.let { it.visibility = View.GONE }
    }

    /**
     * Only the first tip is used; a null first tip returns early after the tips layout has already
     * been made visible.
     */
    fun setTips(tips: List<Tip>?) {
        if(tips==null||tips.isEmpty()){
            hideTips()
        }else{
            layoutTips?.let { it.visibility=View.VISIBLE }
            if(tips[0]==null) return
            // Title and content are concatenated into a single string, and the first five
            // characters are then styled as a black bold lead.
            val spannableString= SpannableStringBuilder(tips[0]?.title+tips[0]?.content)
            val contentLength=5
            // If the combined text is five characters or fewer, the alert view is not touched and
            // keeps whatever state it had before.
            if(spannableString.length>contentLength){
                spannableString.setSpan(ForegroundColorSpan(UIUtils.getColor(R.color.black)),0,contentLength,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                spannableString.setSpan(StyleSpan(Typeface.BOLD),0,contentLength,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                tvAlter?.let { it.visibility = View.VISIBLE }
                tvAlter?.let { it.text = spannableString }
            }
            // The date row is hidden for a null or empty presentation and otherwise shows it
            // as-is.
            if(tips[0]?.presentation.isNullOrEmpty()){
                tvCheckDate?.let { it.visibility = View.GONE }
            }else{
                tvCheckDate?.let { it.visibility = View.VISIBLE }
                tvCheckDate?.let { it.text = tips[0]?.presentation }
            }
        }
    }

    fun hideAlert(){
        tvAlter?.let { it.visibility=View.GONE }
    }



    /**
     * Implemented by the host to react to brand name taps; it is registered through
     * setBrandNameClickCallListener.
     */
    interface BrandNameClickCallListener {
        fun onBrandNameClick()
    }


}
