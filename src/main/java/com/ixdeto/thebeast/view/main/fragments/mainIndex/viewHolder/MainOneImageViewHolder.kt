/*
 * Binds one "image-index" main-page module into a list row. It converts the module's untyped data
 * into ImageIndexData, sizes the image to the screen width, and loads it either as an auto-playing
 * GIF through a Fresco controller or as a still bitmap. A click handler then either opens a mini
 * program or builds a deep link for the listener, and both paths send tracking events. Up to three
 * non-empty text items fill the text views below the image. Views are looked up once at
 * construction, and imageIndexData is reassigned on every bind and read by the click lambda when
 * the click happens.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.base.SensorLinkType
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.LinkUtil
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem

/**
 * The activity is needed only to launch mini programs, and the listener receives the deep link
 * built on click.
 */
class MainOneImageViewHolder(private val activity: FragmentActivity, itemView: View, private val mainItemClickListener: MainItemClickListener) : BaseMainViewHolder<BaseMainItem>(itemView) {
    private val imgMainImage: SimpleDraweeView = itemView.findViewById<View>(R.id.imgMainImage) as SimpleDraweeView
    private val layoutFirst: LinearLayout
    private val viewRect: View
    private val textViewFirst: TextView
    private val textViewSecond: TextView
    private val textViewThird: TextView

    /**
     * One builder is kept per holder and reused on each bind: setUri replaces the previous URI and
     * build creates a fresh controller, with auto-play so GIFs animate once loaded.
     */
    private val gifBuilder: PipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)

    /**
     * Kept as a field rather than a local so that the click lambda reads the data from the most
     * recent bind of this holder.
     */
    private var imageIndexData: MainPageDataBean.ImageIndexData? = null

    /**
     * Items that are not ModuleData, or whose type is not "image-index", return at once and leave
     * the views exactly as the previous bind left them.
     */
    override fun onBind(position: Int, iItem: BaseMainItem) {
        if (iItem is MainPageDataBean.ModuleData) {
            if (iItem.type != "image-index") {
                return
            }
            // Round-tripping through JSON turns the untyped data into the typed bean; with Gson,
            // null data serializes to "null", which parses back to null and hits the return below.
            imageIndexData = GsonUtils.mGson.fromJson(GsonUtils.mGson.toJson(iItem.data), MainPageDataBean.ImageIndexData::class.java)
            // The old listener is cleared before the null check so a recycled row never keeps the
            // previous item's click action.
            imgMainImage.setOnClickListener(null)
            if (imageIndexData == null) {
                return
            }
            // Fit the image to the screen width while keeping its aspect ratio
            if (imageIndexData!!.image != null && imageIndexData!!.image!!.width != 0 && imageIndexData!!.image!!.height != 0) {
                val rlParams = imgMainImage.layoutParams as RelativeLayout.LayoutParams
                rlParams.width = UIUtils.getScreenWidth(UIUtils.getContext())
                // Integer arithmetic keeps the aspect ratio: a 1080-pixel screen and a 750x500
                // image give 1080 * 500 / 750 = 720. The zero checks above keep this division from
                // dividing by zero.
                rlParams.height = rlParams.width * imageIndexData!!.image!!.height / imageIndexData!!.image!!.width
                imgMainImage.layoutParams = rlParams
            }
            val imageUrl = if (imageIndexData!!.image == null) null else imageIndexData!!.image!!.src
            if (!imageUrl.isNullOrEmpty()) {
                // This matches only when the URL text itself ends in "gif", in any case, so a URL
                // with a query string after the extension takes the bitmap path.
                if (imageUrl!!.toLowerCase().endsWith("gif")) {
                    val newImageUrl = ImageUrlHelper.getDailyGifUrl(imageUrl)
                    imgMainImage.controller = gifBuilder
                            .setUri(Uri.parse(newImageUrl))
                            .build()
                } else {
                    val newImageUrl = ImageUrlHelper.getMainPageDailyImageUrl(imageUrl)
                    LoadBitmapUtils.loadBitmap(imgMainImage, newImageUrl)
                }
            }
            if (imageIndexData!!.link != null) {
                imgMainImage.setOnClickListener {

                    // The mini-program path needs a non-empty link type, and the value falls back
                    // to an empty string.
                    if(imageIndexData!!.toMiniProgram) {
                        val type = imageIndexData!!.link?.type
                        val value = imageIndexData!!.link?.value ?: ""

                        if (type!=null && type.isNotEmpty()) {
                            LinkUtil.gotoMiniProgramme(type, value, activity)

                            try {

                                // position + 1 reports a 1-based module number, so position 0 is
                                // logged as 1. Any exception from building or sending the event is
                                // swallowed, so the mini-program launch above still stands.
                                Sensor.t(
                                        "OperationClick",
                                        mapOf("operation_module" to "图片",
                                                "operation_module_number" to position + 1,
                                                "operation_name" to (imageIndexData?.trackTitle ?: ""),
                                                "module_number" to 1,
                                                "skip_page_type" to SensorLinkType().get_page_type(type, value),
                                                "skip_page_name" to "",
                                                "skip_page_id" to SensorLinkType().get_page_id(type, value)))

                            } catch (e: Exception) {
                            }
                        }
                    }
                    else {
                        // A missing type becomes an empty string. If the builder returns null, the
                        // click does nothing: no tracking and no navigation.
                        val deepLink = BeastDeepLinkBuilder.buildByTypeAndCondition(imageIndexData!!.link!!.type
                                ?: "", imageIndexData!!.link!!.value)
                        if (deepLink != null) {
                            val title = imageIndexData!!.title
                            if (!title.isNullOrEmpty()) {
                                // The module title travels to the target page as a "title" query
                                // parameter when it is present.
                                deepLink.addQuery("title", title!!)
                            }
                            BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_index_textImage), HashMap<String, String>().apply {
                                // The index is logged as "position-0", so the row at position 3
                                // logs "3-0".
                                put("index", "$position-0")
                                put("title", imageIndexData?.trackTitle ?: "")
                            })

                            val type = imageIndexData?.link?.type ?: ""
                            val value = imageIndexData?.link?.value ?: ""

                            Sensor.t(
                                    "OperationClick",
                                    mapOf("operation_module" to "压字图",
                                            "operation_module_number" to position + 1,
                                            "operation_name" to "",
                                            "module_number" to 1,
                                            "skip_page_type" to SensorLinkType().get_page_type(type, value),
                                            "skip_page_name" to "",
                                            "skip_page_id" to SensorLinkType().get_page_id(type, value)))

                            // The listener is called last, after both tracking calls, with the
                            // deep link that may carry the added title.
                            mainItemClickListener.onItemClickListener(deepLink)
                        }
                    }
                }
            }

            val textItems = imageIndexData!!.items
            if (textItems != null) {
                // Items with null or empty text are dropped before counting, so later items move
                // up. For example, ["", "A", "B"] puts "A" in the first view and "B" in the
                // second.
                val visiableItems = textItems.filter { !it.text.isNullOrEmpty() }
                when (visiableItems.size) {
                    1 -> {
                        layoutFirst.visibility = View.VISIBLE
                        textViewSecond.visibility = View.GONE
                        textViewThird.visibility = View.GONE
                        setFirstView(visiableItems[0])
                    }
                    2 -> {
                        layoutFirst.visibility = View.VISIBLE
                        textViewSecond.visibility = View.VISIBLE
                        textViewThird.visibility = View.GONE
                        setFirstView(visiableItems[0])
                        setOtherView(visiableItems[1], textViewSecond)
                    }
                    3 -> {
                        layoutFirst.visibility = View.VISIBLE
                        textViewSecond.visibility = View.VISIBLE
                        textViewThird.visibility = View.VISIBLE
                        setFirstView(visiableItems[0])
                        setOtherView(visiableItems[1], textViewSecond)
                        setOtherView(visiableItems[2], textViewThird)
                    }
                    else -> {
                        // This branch covers both zero and more than three visible items, and in
                        // both cases all text views are hidden.
                        layoutFirst.visibility = View.GONE
                        textViewSecond.visibility = View.GONE
                        textViewThird.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun getFileName(advertisementImageUrl: String) : String {
        return FileUtils.getFileNameByUrl(advertisementImageUrl)
    }

    /**
     * The text colour and the viewRect background both come from textColor. A null or empty colour
     * falls back to black, "#000000", and Color.parseColor accepts forms such as "#RRGGBB".
     */
    private fun setFirstView(textItem: MainPageDataBean.ImageIndexTextItem) {
        textViewFirst.text = textItem.text
        var color = textItem.textColor
        if (color == null || color.isEmpty()) {
            color = "#000000"
        }
        textViewFirst.setTextColor(Color.parseColor(color))
        color = textItem.textColor
        if (color == null || color.isEmpty()) {
            color = "#000000"
        }
        viewRect.setBackgroundColor(Color.parseColor(color))
    }

    /**
     * Same black fallback as the first view, but with no rect to colour, so one helper serves both
     * the second and third text views.
     */
    private fun setOtherView(textItem: MainPageDataBean.ImageIndexTextItem, textView: TextView) {
        textView.text = textItem.text
        var color = textItem.textColor
        if (color == null || color.isEmpty()) {
            color = "#000000"
        }
        textView.setTextColor(Color.parseColor(color))
    }

    /**
     * Fills the views declared without initializers. It runs after gifBuilder is created because
     * Kotlin runs initializers and init blocks in declaration order.
     */
    init {
        layoutFirst = itemView.findViewById<View>(R.id.layoutFirst) as LinearLayout
        viewRect = itemView.findViewById(R.id.viewRect)
        textViewFirst = itemView.findViewById<View>(R.id.textViewFirst) as TextView
        textViewSecond = itemView.findViewById<View>(R.id.textViewSecond) as TextView
        textViewThird = itemView.findViewById<View>(R.id.textViewThird) as TextView
    }
}
