/*
 * Builds a product-introduction panel from a list of groups, each rendered as an
 * ExpandableLinearLayout with a title row and a series of module views. Callers supply the list
 * and an optional link callback, then call setData, which walks every group and dispatches each
 * module by its type string to one of four builders (link, text, image, table). Each builder
 * inflates a row layout, sets its margins from the group's expanded flag, and hands the row to the
 * group's addChildView. The finished groups are stacked in an inner LinearLayout, which show,
 * hide, addView and removeAllViews also act on instead of the frame itself.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.JustifyTextView
import com.ixdeto.thebeast.coustomview.MeasuredListView
import com.ixdeto.thebeast.model.bean.ProductIntroductionDetailBean
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.ListViewUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.adapter.ProductIntroductionTableAdapter
import com.ixdeto.thebeast.view.product.customview.ExpandableLinearLayout

/**
 * A FrameLayout whose own content is one inflated layout; every group is placed into the
 * LinearLayout found inside it, not into the frame.
 */
class ProductDetailIntroductionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val mLayoutInflater: LayoutInflater
    /**
     * Inner container for all groups; set once in init, and every method that touches it checks
     * for null first.
     */
    private var layoutProductIntroductionDetail: LinearLayout? = null
    /**
     * Holds the caller's list reference as given; setData reads it by index, so it should be set
     * before setData runs.
     */
    private var mProductIntroductionDetailList: ArrayList<ProductIntroductionDetailBean> =ArrayList<ProductIntroductionDetailBean>()
    /**
     * Optional receiver for link taps; if it is never set, taps on links only record the analytics
     * click.
     */
    private var mClickCallBack: LinkViewClickCallBack? = null

    interface LinkViewClickCallBack {
        fun onClick(link: String)
    }

    /**
     * Property initializers run before this block, so layoutProductIntroductionDetail stays null
     * until the findViewById here assigns it.
     */
    init {
        this.mLayoutInflater = LayoutInflater.from(context)
        this.mLayoutInflater.inflate(R.layout.layout_product_detail_introduction, this)
        this.layoutProductIntroductionDetail = findViewById(R.id.linearlayout_product_introduction_detail) as LinearLayout
    }

    fun setLinkViewClickCallBack(clickCallBack: LinkViewClickCallBack) {
        this.mClickCallBack = clickCallBack
    }

    /**
     * Replaces the list without rebuilding; nothing changes on screen until setData is called.
     */
    fun setProductIntroductionDetailList(productIntroductionDetailList: ArrayList<ProductIntroductionDetailBean>) {
        this.mProductIntroductionDetailList = productIntroductionDetailList
    }

    /**
     * Toggles only the inner group container, so the frame itself keeps its own visibility.
     */
    fun show() {
        if (this.layoutProductIntroductionDetail != null) {
            this.layoutProductIntroductionDetail!!.setVisibility(View.VISIBLE)
        }
    }

    fun hide() {
        if (this.layoutProductIntroductionDetail != null) {
            this.layoutProductIntroductionDetail!!.setVisibility(View.GONE)
        }
    }

    /**
     * Redirects single-argument addView calls into the inner list; other addView overloads still
     * reach the FrameLayout directly.
     */
    override fun addView(view: View) {
        if (this.layoutProductIntroductionDetail != null) {
            this.layoutProductIntroductionDetail!!.addView(view)
        }
    }

    /**
     * Clears only the groups, keeping the inflated container; setData appends without clearing, so
     * call this first to rebuild without duplicating groups.
     */
    override fun removeAllViews() {
        if (this.layoutProductIntroductionDetail != null) {
            this.layoutProductIntroductionDetail!!.removeAllViews()
        }
    }

    /**
     * Builds one ExpandableLinearLayout per group in list order. The title is set up before the
     * modules are added, and the modules keep the order of the list. A group whose modules list is
     * null still gets its title handling; modules with a null type or an unrecognised type string
     * produce no row.
     */
    fun setData() {
        for (i in mProductIntroductionDetailList.indices) {
            val linearLayout = ExpandableLinearLayout(context)
            linearLayout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            setTitleView(i, linearLayout)
            if (mProductIntroductionDetailList[i].modules != null) {
                for (j in 0..mProductIntroductionDetailList[i].modules!!.size - 1) {
                    if (mProductIntroductionDetailList[i].modules!![j].type != null) {
                        when (mProductIntroductionDetailList[i].modules!![j].type) {
                            "LINK" -> setLinkView(i, j, linearLayout)
                            "TEXT" -> setTextView(i, j, linearLayout)
                            "IMAGE" -> setImageView(i, j, linearLayout)
                            "TABLE" -> setTableView(i, j, linearLayout)
                        }
                    }
                }
            }
            // The group is only attached to the screen after all of its modules have been added.
            if (this.layoutProductIntroductionDetail != null) {
                this.layoutProductIntroductionDetail!!.addView(linearLayout)
            }
        }
    }

    /**
     * Prepares the title row and the expand/collapse behaviour for group i, and copies the bean's
     * expanded flag onto the layout so the module builders that run after it can read it.
     */
    private fun setTitleView(i: Int, itemLinearLayout: ExpandableLinearLayout) {
        val productIntroductionTitleView = this.mLayoutInflater.inflate(R.layout.item_productintroduction_list_title, itemLinearLayout, false)
        val textViewTitle = productIntroductionTitleView.findViewById(R.id.tv_product_introduction_group_expandable_title) as TextView
        val imgExpandable = productIntroductionTitleView.findViewById(R.id.img_product_introduction_group_arrow) as ImageView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // letterSpacing is measured in ems, so dividing by the pixel text size gives a fixed
            // 0.5 px gap; for example, a 30 px text size gives about 0.0167 em, which is 0.5 px.
            textViewTitle.letterSpacing = (0.5 / textViewTitle.textSize).toFloat()
        }
        textViewTitle.text = mProductIntroductionDetailList[i].title
        // Each tap flips childView between VISIBLE and GONE and swaps the arrow to match: down
        // when collapsed, up when expanded. If childView is null or has some other visibility,
        // nothing changes, but the click is still tracked.
        itemLinearLayout.setOnTitleClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                if (itemLinearLayout.childView != null && itemLinearLayout.childView?.visibility == View.VISIBLE) {
                    if (itemLinearLayout.childView != null) {
                        itemLinearLayout.childView?.visibility = View.GONE
                    }
                    imgExpandable.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_arrow_down_black))
                } else {
                    if (itemLinearLayout.childView != null && itemLinearLayout.childView?.visibility == View.GONE) {
                        if (itemLinearLayout.childView != null) {
                            itemLinearLayout.childView?.visibility = View.VISIBLE
                        }
                        imgExpandable.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_arrow_up_black))
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        // Sets the starting arrow and childView visibility from the bean's expanded flag.
        if (!mProductIntroductionDetailList[i].expanded) {
            imgExpandable.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_arrow_down_black))
            if (itemLinearLayout.childView != null) {
                itemLinearLayout.childView?.visibility = View.GONE
            }
        } else {
            imgExpandable.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_arrow_up_black))
            if (itemLinearLayout.childView != null) {
                itemLinearLayout.childView?.visibility = View.VISIBLE
            }
        }
        itemLinearLayout.expanded = mProductIntroductionDetailList[i].expanded
        // Only groups after the first have their title row attached through addParentView; group 0
        // shows no title row.
        if (i != 0) {
            itemLinearLayout.addParentView(productIntroductionTitleView)
        }
    }

    /**
     * Builds a text module with an optional title and an optional body; an empty or null title or
     * body is hidden with GONE rather than shown blank.
     */
    private fun setTextView(i: Int, j: Int, itemLinearLayout: ExpandableLinearLayout) {
        val productIntroductionTextView = this.mLayoutInflater.inflate(R.layout.item_productintroduction_list_text, itemLinearLayout, false)
        val textViewTitle = productIntroductionTextView.findViewById(R.id.tv_product_introduction_text_title) as TextView
        val textViewText = productIntroductionTextView.findViewById(R.id.tv_product_introduction_text_text) as JustifyTextView
        val introductionTextLayout = productIntroductionTextView.findViewById(R.id.layout_product_introduction_text) as LinearLayout
        // Expanded groups use a black 15 sp title; collapsed groups use a grey 12 sp title.
        if (itemLinearLayout.expanded) {
            textViewTitle.setTextColor(Color.parseColor("#000000"))
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
        } else {
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
            textViewTitle.setTextColor(Color.parseColor("#838383"))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gives the body a fixed 1 px gap between letters and the title a 2.73 px gap, using
            // the same ems-to-pixels division as the group title.
            textViewText.letterSpacing = 1 / textViewText.textSize
            textViewTitle.letterSpacing = (2.73 / textViewTitle.textSize).toFloat()
        }
        val title = mProductIntroductionDetailList[i].modules!![j].title
        if (!TextUtils.isEmpty(title)) {
            textViewTitle.visibility = View.VISIBLE
            textViewTitle.text = title
        } else {
            textViewTitle.visibility = View.GONE
        }
        val text = mProductIntroductionDetailList[i].modules!![j].text
        if (!TextUtils.isEmpty(text)) {
            textViewText.visibility = View.VISIBLE
            textViewText.text = text
        } else {
            textViewText.visibility = View.GONE
        }
        var marginParams = textViewTitle.layoutParams as LinearLayout.LayoutParams
        // When the group is collapsed and childView has no children yet, meaning this is the
        // group's first module, the title gets no top margin; in every other case it gets a 20 dp
        // top margin.
        if ((itemLinearLayout.childView != null && itemLinearLayout.childView?.childCount == 0) && itemLinearLayout.expanded == false) {
            marginParams.setMargins(0, 0, 0, 0)
        } else {
            marginParams.setMargins(0, UIUtils.dp2px(20), 0, 0)
        }
        textViewTitle.layoutParams = marginParams
        marginParams = introductionTextLayout.layoutParams as LinearLayout.LayoutParams
        // Collapsed groups get 15 dp left and 5 dp right margins. Expanded groups get a 4 dp top
        // and 15 dp right margin, plus a 15 dp left margin for every group except the first.
        if (!itemLinearLayout.expanded) {
            marginParams.setMargins(UIUtils.dp2px(15f), 0, UIUtils.dp2px(5f), 0)
        } else {
            if (i != 0) {
                marginParams.setMargins(UIUtils.dp2px(15f), UIUtils.dp2px(4f), UIUtils.dp2px(15f), 0)
            } else {
                marginParams.setMargins(UIUtils.dp2px(0f), UIUtils.dp2px(4f), UIUtils.dp2px(15f), 0)
            }
        }
        introductionTextLayout.layoutParams = marginParams
        itemLinearLayout.addChildView(productIntroductionTextView)
    }

    /**
     * Builds an image module with an optional caption. The row is added before the image URL is
     * checked, so a module with no usable src still shows an empty image and its caption.
     */
    private fun setImageView(i: Int, j: Int, itemLinearLayout: ExpandableLinearLayout) {
        val productIntroductionImageView = this.mLayoutInflater.inflate(R.layout.item_productintroduction_list_image, itemLinearLayout, false)
        val imgIntroductionImage = productIntroductionImageView.findViewById(R.id.img_product_introduction_image) as ImageView
        val textViewDesc = productIntroductionImageView.findViewById(R.id.tv_product_introduction_image_desc) as JustifyTextView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textViewDesc.letterSpacing = 1 / textViewDesc.textSize
        }
        val desc = mProductIntroductionDetailList[i].modules!![j].desc
        if (!TextUtils.isEmpty(desc)) {
            textViewDesc.visibility = View.VISIBLE
            textViewDesc.text = desc
        } else {
            textViewDesc.visibility = View.GONE
        }
        val marginParams = imgIntroductionImage.layoutParams as LinearLayout.LayoutParams
        // An image that directly follows an uncaptioned image is stacked without a gap
        if (mProductIntroductionDetailList[i].modules!![j].image != null && !mProductIntroductionDetailList[i].imageMargin
                && j >= 1 && (mProductIntroductionDetailList[i].modules!![j - 1].image != null
                && TextUtils.isEmpty(mProductIntroductionDetailList[i].modules!![j - 1].desc))) {
            marginParams.setMargins(0, 0, 0, 0)
        } else {
            // Images that are not stacked get a 24 dp top margin in expanded groups, or 15 dp top
            // and 5 dp right margins in collapsed groups.
            if (itemLinearLayout.expanded) {
                marginParams.setMargins(0, UIUtils.dp2px(24), 0, 0)
            } else {
                marginParams.setMargins(0, UIUtils.dp2px(15), UIUtils.dp2px(5f), 0)
            }
        }
        imgIntroductionImage.layoutParams = marginParams
        itemLinearLayout.addChildView(productIntroductionImageView)

        if( mProductIntroductionDetailList[i].modules!![j].image != null
                && !TextUtils.isEmpty(mProductIntroductionDetailList[i].modules!![j].image?.src)) {
            var url = mProductIntroductionDetailList[i].modules!![j].image?.src
            if (!TextUtils.isEmpty(url)) {
               // Sources ending in "gif", in any letter case, are used unchanged; all other
               // sources go through ImageUrlHelper.
               url = if (url!!.toLowerCase().endsWith("gif")) {
                   mProductIntroductionDetailList[i].modules!![j].image?.src
                } else {
                   ImageUrlHelper.getProductIntroductionDetailImageUrl(url)
                }
            } else {
                url = ImageUrlHelper.getProductIntroductionDetailImageUrl(mProductIntroductionDetailList[i].modules!![j].image?.src)
            }
            // If the helper returns no URL, the row stays without an image load.
            if (url.isNullOrEmpty())return
            val width = mProductIntroductionDetailList[i].modules!![j].image!!.width
            val height = mProductIntroductionDetailList[i].modules!![j].image!!.height
            val imageParams = imgIntroductionImage.layoutParams as LinearLayout.LayoutParams
            // The display width is the screen width minus 55 dp for expanded groups, or minus 40
            // dp for collapsed ones.
            if (itemLinearLayout.expanded) {
                imageParams.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(55)
            } else {
                imageParams.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(40)
            }
            // Height keeps the source aspect ratio using integer division; for example, a 915 px
            // width and a 750×500 source give 915*500/750 = 610 px. If either source dimension is
            // 0, the height from the layout is kept.
            if (width != 0 && height != 0) {
                imageParams.height = imageParams.width * height / width
            }
            imgIntroductionImage.layoutParams = imageParams
            // GIFs are loaded as animations and everything else as bitmaps, both into the same
            // ImageView.
            if (url.toLowerCase().endsWith("gif")) {
                Glide.with(context).load(url).asGif().into(imgIntroductionImage)
            } else {
                Glide.with(context).load(url).asBitmap().into(imgIntroductionImage)
            }
        }
    }

    /**
     * Builds a table module as a MeasuredListView backed by ProductIntroductionTableAdapter, with
     * row dividers turned off.
     */
    private fun setTableView(i: Int, j: Int, itemLinearLayout: ExpandableLinearLayout) {
        val productIntroductionTableView = this.mLayoutInflater.inflate(R.layout.item_productintroduction_list_table, itemLinearLayout, false)
        val introductionTableLayout = productIntroductionTableView.findViewById(R.id.layout_product_introduction_table) as LinearLayout
        val listProductIntroductionTableList = productIntroductionTableView.findViewById(R.id.listview_product_introduction_table) as MeasuredListView
        ListViewUtils.setListViewHeightBasedOnChildren(listProductIntroductionTableList)
        listProductIntroductionTableList.dividerHeight = 0
        // Precondition: this view must be hosted directly in a ProductDetailSlidingActivity, or
        // this cast throws.
        val activity: ProductDetailSlidingActivity = context as ProductDetailSlidingActivity
        var tableList: ArrayList<ProductIntroductionDetailBean.TableRowBean>? = mProductIntroductionDetailList[i].modules!![j].table
        // A null table is replaced by an empty list, so the adapter always receives a list.
        if (tableList == null) {
            tableList = ArrayList<ProductIntroductionDetailBean.TableRowBean>()
        }
        val introductionTableAdapter = ProductIntroductionTableAdapter(activity, tableList)
        listProductIntroductionTableList.adapter = introductionTableAdapter
        val marginParams = introductionTableLayout.layoutParams as LinearLayout.LayoutParams
        if (itemLinearLayout.expanded) {
            marginParams.setMargins(UIUtils.dp2px(15f), 0, UIUtils.dp2px(5f), 0)
        } else {
            marginParams.setMargins(UIUtils.dp2px(15f), 0, UIUtils.dp2px(5f), 0)
        }
        introductionTableLayout.layoutParams = marginParams
        itemLinearLayout.addChildView(productIntroductionTableView)
    }

    /**
     * Builds a centred link row with an arrow, using the module's text as its label.
     */
    private fun setLinkView(i: Int, j: Int, itemLinearLayout: ExpandableLinearLayout) {
        val productIntroductionLinkView = this.mLayoutInflater.inflate(R.layout.item_productintroduction_list_link, itemLinearLayout, false)
        val introductionLinkLayout = productIntroductionLinkView.findViewById(R.id.layout_product_introduction_link) as LinearLayout
        val introductionLinkTextView = productIntroductionLinkView.findViewById(R.id.tv_product_introduction_link) as TextView
        val introductionLinkImageView = productIntroductionLinkView.findViewById(R.id.img_product_introduction_link_arrow) as ImageView
        introductionLinkTextView.text = mProductIntroductionDetailList[i].modules!![j].text
        introductionLinkLayout.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // The link is read at click time, from the list held when the tap happens.
                val link = mProductIntroductionDetailList[i].modules!![j].link
                if (!TextUtils.isEmpty(link)) {
                    // Only in-app links are handed to the callback
                    if (link!!.startsWith(Constant.BEAST_APP)) {
                        if (mClickCallBack != null) {
                            mClickCallBack!!.onClick(link)
                        }
                    }
                }
                // The click is recorded for analytics whether or not the link went to the
                // callback.
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        // Link rows always get a 24 dp top margin and 13 sp text, whatever the group's expanded
        // state.
        val marginParams = introductionLinkLayout.layoutParams as LinearLayout.LayoutParams
        marginParams.setMargins(0, UIUtils.dp2px(24), 0, 0)
        introductionLinkLayout.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        introductionLinkImageView.visibility = View.VISIBLE
        introductionLinkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        introductionLinkLayout.layoutParams = marginParams
        itemLinearLayout.addChildView(productIntroductionLinkView)
    }
}
