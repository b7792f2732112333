/*
 * Shows a non-cancelable dialog announcing a VIP level-up, built from the first notice in a
 * VIPUpBean. It picks a background and button colour scheme by level, loads the level icon and up
 * to three benefit icons with Glide, and sets the title, description and benefit names. The dialog
 * closes only through the close icon, while the more button forwards to an optional listener that
 * the host sets on the dialog. All of this work happens in onCreate, so the bean's contents are
 * read once, when the dialog is first created.
 */
package com.ixdeto.thebeast.view.main.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.voicecard.VIPUpBean

/**
 * Fills its views from the first entry of vipUpBean's notices. If vipUpBean or its notices are null
 * or empty, the layout is shown unchanged.
 */
class VIPLevelUpNoticeDialog(context: Context, private val vipUpBean: VIPUpBean?) : Dialog(context) {

    /**
     * Read at click time rather than in onCreate, so it can be assigned before or after show();
     * when it is null, tapping the more button does nothing.
     */
    var operationAdvertisementClickListener: OperationAdvertisementClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_level_up)
        // With cancel disabled, back presses and taps outside do not close the dialog, so the
        // close icon's dismiss() is the only way out.
        setCancelable(false)

        // Each lookup casts to a non-null view type, so a layout lacking any one of these ids
        // makes onCreate throw.
        val wholeView = findViewById<View>(R.id.ll_whole_view) as LinearLayout

        val ivClose = findViewById<View>(R.id.iv_close) as ImageView
        val imgLevelIcon = findViewById<View>(R.id.img_levelIcon) as ImageView
        val tvTitle = findViewById<View>(R.id.tv_title) as TextView
        val tvDesc = findViewById<View>(R.id.tv_desc) as TextView
        val imgIcon1 = findViewById<View>(R.id.img_icon1) as ImageView
        val tvName1 = findViewById<View>(R.id.tv_name1) as TextView
        val imgIcon2 = findViewById<View>(R.id.img_icon2) as ImageView
        val tvName2 = findViewById<View>(R.id.tv_name2) as TextView
        val imgIcon3 = findViewById<View>(R.id.img_icon3) as ImageView
        val tvName3 = findViewById<View>(R.id.tv_name3) as TextView
        val btnCheckMore = findViewById<View>(R.id.btn_check_more) as Button

        ivClose.setOnClickListener {
            dismiss()
        }
        btnCheckMore.setOnClickListener {
            operationAdvertisementClickListener?.onClickMore()
        }

        if (vipUpBean?.notices != null) {
            if (vipUpBean.notices!!.size > 0) {
                // The whole fill, colours included, runs only when there are three or more
                // benefits, so with two benefits the dialog keeps its layout defaults. A level
                // outside 0 to 3 matches no colour branch and keeps the layout colours, but the
                // icons and texts are still filled.
                if (vipUpBean?.notices!![0].vipBenefits.size > 2) {
                    // Colour scheme depends on the VIP level
                    if (vipUpBean.notices!![0].level == 0) {
                        wholeView.setBackgroundColor(Color.parseColor("#FBC978"))
                        btnCheckMore.setBackgroundColor(Color.parseColor("#984C46"))
                        btnCheckMore.setTextColor(Color.parseColor("#FFFFFF"))
                    } else if (vipUpBean.notices!![0].level == 1) {
                        wholeView.setBackgroundColor(Color.parseColor("#96AE79"))
                        btnCheckMore.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        btnCheckMore.setTextColor(Color.parseColor("#000000"))
                    } else if (vipUpBean.notices!![0].level == 2) {
                        wholeView.setBackgroundColor(Color.parseColor("#FF6152"))
                        btnCheckMore.setBackgroundColor(Color.parseColor("#13354E"))
                        btnCheckMore.setTextColor(Color.parseColor("#FFFFFF"))
                    } else if (vipUpBean.notices!![0].level == 3) {
                        wholeView.setBackgroundColor(Color.parseColor("#A5C8D2"))
                        btnCheckMore.setBackgroundColor(Color.parseColor("#305C6B"))
                        btnCheckMore.setTextColor(Color.parseColor("#FFFFFF"))
                    }

                    // skipMemoryCache(true) makes Glide bypass its in-memory cache for this load,
                    // so the image comes from the disk cache or the source each time the dialog is
                    // created.
                    Glide.with(context)
                        .load(vipUpBean?.notices!![0].levelIcon)
                        .skipMemoryCache(true)
                        .into(imgLevelIcon)
                    tvTitle.text = vipUpBean?.notices!![0].title
                    tvDesc.text = vipUpBean?.notices!![0].desc
                    val items = vipUpBean?.notices!![0].vipBenefits!!
                    // Indices 0, 1 and 2 map to the three icon and name slots. A list of five
                    // benefits fills all three slots and skips indices 3 and 4. A null entry gives
                    // Glide a null model and sets that slot's name text to null.
                    for (index in items.indices) {
                        println("item at $index is ${items[index]}")
                        if (index == 0) {
                            Glide.with(context)
                                .load(items[0]?.icon)
                                .skipMemoryCache(true)
                                .into(imgIcon1)
                            tvName1.text = items[0]?.name
                        } else if (index == 1) {
                            Glide.with(context)
                                .load(items[1]?.icon)
                                .skipMemoryCache(true)
                                .into(imgIcon2)
                            tvName2.text = items[1]?.name
                        } else if (index == 2) {
                            Glide.with(context)
                                .load(items[2]?.icon)
                                .skipMemoryCache(true)
                                .into(imgIcon3)
                            tvName3.text = items[2]?.name
                        }
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host to react to the more button; the dialog does not dismiss itself on
     * that click.
     */
    interface OperationAdvertisementClickListener {
        fun onClickMore()
    }

}
