/*
 * Shows a saved love card order read-only: the product image, brand, name and quantity, then the
 * blank and written card counts and a vertical list of cards. initData parses the card from the
 * "message" intent extra as JSON and attaches CustomLoveCardShowAdapter only when the card has
 * cards. initHeaderView makes both back controls finish the activity and swaps the toolbar for a
 * compact header as the app bar collapses.
 */
package com.ixdeto.thebeast.view.order.customlovecard

import android.graphics.Typeface
import android.view.View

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

import kotlinx.android.synthetic.main.activity_custom_love_card_show.*

class CustomLoveCardShowActivity : BaseSlidingActivity(){

    private val mGson: Gson = GsonUtils.mGson
    var customCardbean: CustomCardsBean.Pack.CustomCard? = null
    val bold: Typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
    private var customCardShowAdapter: CustomLoveCardShowAdapter? = null
    var totalCardsNums : Int = 0
    var customCardsNums : Int = 0
    var emptyCardsNums : Int = 0
    var layoutManager: androidx.recyclerview.widget.LinearLayoutManager? = null

    override fun initView() {

        ImmersionBar.with(this)
            .navigationBarColor(R.color.status_bar_text_color)
            .fullScreen(true)
            .statusBarDarkFont(true)

            .init()
    }

    override fun refreshCartSize() {

    }

    override fun initHeaderView() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
        img_left_image.setOnClickListener {
            finish()
        }

        // The offset is 0 when the bar is fully expanded and turns negative as it collapses, so an
        // offset of -150 shows the compact header and -50 shows the toolbar.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            if (i < -100) {
                // collapsed: show the compact header instead of the toolbar
                cl_head.visibility = View.VISIBLE
                toolbar.visibility = View.GONE

            } else {
                // expanded: show the toolbar and hide the compact header
                cl_head.visibility = View.GONE
                toolbar.visibility = View.VISIBLE
            }
        })



    }

    @ExperimentalStdlibApi
    override fun initData() {
        // All five extras are read as strings, so productCount is text and not a number.
        val jsonstring = intent.getStringExtra("message")
        val imageUrl = intent.getStringExtra("imageUrl")
        val brand = intent.getStringExtra("brand")
        val productName = intent.getStringExtra("productName")
        val productCount = intent.getStringExtra("productCount")

        // The JSON must describe a single CustomCard, the same shape the adapter binds.
        customCardbean = mGson.fromJson(jsonstring, CustomCardsBean.Pack.CustomCard::class.java)

        //初始化商品三个值
        Glide.with(mContext!!)
            .load(imageUrl.toString())
            .into(iv_product)
        tw_brand_name.text = brand
        id_product_name.text = productName
        if (!productCount.isNullOrBlank()) {
            // A count of "3" shows as "x3"; a null or blank count leaves the quantity view as the
            // layout defines it.
            tw_quantity.text = "x${productCount}"
            tw_quantity.typeface = bold
        }

        // blankNum and writeNum must be present in the JSON, because !! throws on null.
        tvEmptyNums.text = customCardbean!!.blankNum!!.toString()
        tvCustomNums.text = customCardbean!!.writeNum!!.toString()

        // The count views are disabled so they stay read-only here.
        tvEmptyNums.isEnabled = false
        tvCustomNums.isEnabled = false

        //初始化清单显示_要显示的张数为0时不做其余的处理
        if (customCardbean != null && !customCardbean!!.cards.isNullOrEmpty()) {

            // The adapter gets the same bean instance parsed above; with no cards, no adapter or
            // layout manager is attached and the list stays empty.
            customCardShowAdapter = CustomLoveCardShowAdapter(mContext!!, customCardbean!!)
            list_card.adapter = customCardShowAdapter
            layoutManager = LinearLayoutManagerWithSmoothScroller(mContext!!, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
            list_card.layoutManager = layoutManager

            customCardShowAdapter!!.notifyDataSetChanged()



        }


    }

    override fun initLayout(): Int = R.layout.activity_custom_love_card_show
}
