/*
 * Shows a read-only summary of an ordered item's custom cards. The product image, brand, name and
 * quantity come from intent extras, and the blank and written card counts and the vertical card
 * list come from a CustomCard parsed from the JSON in the message extra. The collapsing app bar
 * switches between two headers and records the choice in isStatusBarTransient, which onResume
 * reads to pick the status bar style.
 */
package com.ixdeto.thebeast.view.order.customcard

import android.annotation.SuppressLint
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
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.scroller.LinearLayoutManagerWithSmoothScroller
import com.ixdeto.thebeast.model.bean.CustomCardsBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.GsonUtils

class CustomLabelShowActivity : BaseSlidingActivity() {
    private var customCardShowAdapter: CustomLabelShowAdapter? = null
    var customCardbean: CustomCardsBean.Pack.CustomCard? = null
    var layoutManager: LinearLayoutManager? = null
    private val mGson = GsonUtils.mGson
    val bold: Typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
    override fun initLayout(): Int {
        return R.layout.activity_label_show
    }

    override fun refreshCartSize() {}
    override fun initView() {
        ImmersionBar.with(this)
                .navigationBarColor(R.color.status_bar_bg_color)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init()
    }
    /**
     * Starts true to match the expanded app bar, and only the offset listener changes it.
     */
    var isStatusBarTransient = true
    override fun initHeaderView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.img_left_image).setOnClickListener {
            finish()
        }
        // i is the app bar offset, which is 0 when the bar is fully expanded and grows more
        // negative as it collapses. At -101 or below, the compact cl_head replaces the toolbar.
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener { appBarLayout, i ->
            if (i < -100) {
                findViewById<ConstraintLayout>(R.id.cl_head).visibility = View.VISIBLE
                findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                isStatusBarTransient = false
            } else {
                findViewById<ConstraintLayout>(R.id.cl_head).visibility = View.GONE
                findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                isStatusBarTransient = true
            }
        }
    }
    /**
     * Restyles the status bar from the last header state each time the screen resumes. A
     * transparent bar is used over the expanded header and a colored bar over the compact one.
     */
    override fun onResume() {
        super.onResume()
        if (isStatusBarTransient)
            ImmersionBar.with(this).transparentStatusBar().init()
        else
            ImmersionBar.with(this).statusBarColor(R.color.status_bar_bg_color).init()
    }
    @SuppressLint("NotifyDataSetChanged")
    @ExperimentalStdlibApi
    override fun initData() {
        val message = intent.getStringExtra("message")
        val imageUrl = intent.getStringExtra("imageUrl")
        val brand = intent.getStringExtra("brand")
        val productName = intent.getStringExtra("productName")
        val productCount = intent.getStringExtra("productCount")

        // Gson returns null when the extra is absent, and the !! reads below then throw.
        customCardbean = mGson.fromJson(message, CustomCardsBean.Pack.CustomCard::class.java)
        // If the extra is missing, imageUrl.toString() gives the text "null" rather than passing
        // null to Glide.
        Glide.with(mContext as FragmentActivity).load(imageUrl.toString()).into(findViewById<ImageView>(R.id.iv_product))
        findViewById<TextView>(R.id.tw_brand_name).text  = brand
        findViewById<TextView>(R.id.id_product_name).text = productName
        // When productCount is absent or blank, the quantity view keeps its layout default. For
        // example, "3" is shown as "x3" in the bold font.
        if(productCount!=null&&productCount.isNotBlank()) {
            val quantity = findViewById<TextView>(R.id.tw_quantity)
            quantity.text = ("x$productCount")
            quantity.typeface = bold
        }

        // blankNum and writeNum must both be present, or !! throws.
        findViewById<TextView>(R.id.tvEmptyNums).text = customCardbean!!.blankNum!!.toString()
        findViewById<TextView>(R.id.tvCustomNums).text = customCardbean!!.writeNum!!.toString()

        // The counts are only displayed here, so both views are disabled.
        findViewById<TextView>(R.id.tvEmptyNums).isEnabled=false
        findViewById<TextView>(R.id.tvCustomNums).isEnabled=false

        // The adapter and layout manager are created only when there is at least one card. With
        // null or empty cards, the list gets no adapter.
        customCardbean?.cards?.let {
            if (it.isNotEmpty()) {
                customCardShowAdapter = CustomLabelShowAdapter(mContext!!, customCardbean!!)

                findViewById<RecyclerView>(R.id.list_card).adapter = customCardShowAdapter
                // The layout manager is kept in the layoutManager field and is also set on the
                // list.
                layoutManager = LinearLayoutManagerWithSmoothScroller(
                        mContext,
                        LinearLayoutManager.VERTICAL,
                        false
                ).also { findViewById<RecyclerView>(R.id.list_card).layoutManager = it }
                customCardShowAdapter!!.notifyDataSetChanged()
            }
        }

    }

}
