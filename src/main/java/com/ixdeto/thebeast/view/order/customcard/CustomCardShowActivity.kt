/*
 * Shows one order item's custom cards in read-only form. The card data arrives as a JSON string in
 * the intent extra "message", and the product image, brand, name and quantity arrive as separate
 * string extras. initData parses the JSON into a CustomCard, fills the product header and the
 * blank and written counts, then attaches a CustomCardShowAdapter to the vertical card list.
 * initHeaderView wires both back controls to finish() and swaps the full toolbar for a compact
 * header as the app bar collapses.
 */
package com.ixdeto.thebeast.view.order.customcard

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.scroller.LinearLayoutManagerWithSmoothScroller
import com.ixdeto.thebeast.model.bean.CustomCardsBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.GsonUtils

import kotlin.ExperimentalStdlibApi

class CustomCardShowActivity: BaseSlidingActivity() {
    var customCardbean: CustomCardsBean.Pack.CustomCard? = null
    var customCardsNums: Int = 0
    var emptyCardsNums: Int = 0
    var totalCardsNums: Int = 0
    private val mGson: Gson = GsonUtils.mGson
    private var customCardShowAdapter: CustomCardShowAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    /**
     * Loaded once when the activity is created and applied only to the quantity label.
     */
    val bold: Typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
    override fun initView() {
        // Draws the layout full-screen under the system bars and uses dark status-bar icons.
        ImmersionBar.with(this).navigationBarColor(R.color.status_bar_bg_color).fullScreen(true).statusBarDarkFont(true).init()
    }

    override fun refreshCartSize() {

    }

    override fun initHeaderView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<ImageView>(R.id.img_left_image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // The offset i is 0 when the bar is fully expanded and grows more negative as it
            // collapses, so -150 shows the compact header, and scrolling back to -50 restores the
            // toolbar.
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
                // Show the compact header instead of the toolbar once scrolled past 100px
                if (i < -100) {
                    findViewById<ConstraintLayout>(R.id.cl_head).visibility = View.VISIBLE
                    findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                } else {
                    findViewById<ConstraintLayout>(R.id.cl_head).visibility = View.GONE
                    findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                }
            }
        })
    }

    @ExperimentalStdlibApi
    override fun initData() {
        // Every extra is read as a String, and getStringExtra gives null for a missing key.
        val messageInfo = intent.getStringExtra("message")
        val imageUrl = intent.getStringExtra("imageUrl")
        val brand = intent.getStringExtra("brand")
        val productName = intent.getStringExtra("productName")
        val productCount = intent.getStringExtra("productCount")
        // The parsed card must be non-null with blankNum and writeNum set, because the !! reads
        // below throw otherwise.
        this.customCardbean = mGson.fromJson(messageInfo, CustomCardsBean.Pack.CustomCard::class.java)
        Glide.with(mContext as FragmentActivity).load(imageUrl.toString())
            .into(findViewById(R.id.iv_product))

        findViewById<TextView>(R.id.tw_brand_name).text = brand
        findViewById<TextView>(R.id.id_product_name).text = productName
        // A quantity of "3" is shown as "x3". A null or blank quantity leaves the layout's own
        // text in place.
        if (!productCount.isNullOrBlank()) {
            findViewById<TextView>(R.id.tw_quantity).text = "x" + productCount
            findViewById<TextView>(R.id.tw_quantity).setTypeface(bold);
        }
        findViewById<TextView>(R.id.tvEmptyNums).text = this.customCardbean!!.blankNum!!.toString()
        findViewById<TextView>(R.id.tvCustomNums).text = this.customCardbean!!.writeNum!!.toString()
        // Disabled so the counts act as display-only labels.
        findViewById<TextView>(R.id.tvEmptyNums).isEnabled = false
        findViewById<TextView>(R.id.tvCustomNums).isEnabled = false
        // The adapter is created only when there is at least one card, which its item count relies
        // on, since that count reads cards with !!.
        if (this.customCardbean != null && this.customCardbean!!.cards!= null && !this.customCardbean!!.cards!!.isEmpty()) {

            customCardShowAdapter = CustomCardShowAdapter(mContext as Context, this.customCardbean!!)
            findViewById<RecyclerView>(R.id.list_card).adapter = customCardShowAdapter
            // Vertical and not reversed, so the first card is at the top.
            layoutManager = LinearLayoutManagerWithSmoothScroller(mContext as Context, RecyclerView.VERTICAL, false)
            findViewById<RecyclerView>(R.id.list_card).layoutManager = layoutManager
            customCardShowAdapter?.notifyDataSetChanged()
        }
    }
    override fun initLayout(): Int {
        return R.layout.activity_custom_card_show
    }
}
