/*
 * Renders one home-page image module: a picture, plus an overlay strip split into up to three
 * side-by-side tap zones, each with its own link. onBind accepts only a ModuleData of type "image"
 * and parses its data into an ImageCutBean. It loads the picture, wires the three zone listeners,
 * sizes the picture from its aspect ratio, and then splits that same width among the zones. A tap
 * either opens a mini programme through LinkUtil or builds a deep link for mainItemClickListener,
 * and it records analytics events either way.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.base.SensorLinkType
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.LinkUtil
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem
import java.util.Locale

/**
 * 主页 切图
 */
class MainImageCuttingViewHolder(private val activity: FragmentActivity, itemView: View, private val mainItemClickListener: MainItemClickListener) : BaseMainViewHolder<BaseMainItem>(itemView) {
    /**
     * imgMainImage shows the picture, and layoutClickView is laid over it with the same layout
     * params; the widths of its three children decide which part of the picture each tap lands in.
     */
    private var imgMainImage = itemView.findViewById<View>(R.id.imgMainImage) as SimpleDraweeView
    private var layoutClickView = itemView.findViewById<View>(R.id.layoutClickView) as LinearLayout
    /**
     * Tap zones are ordered left to right, and a zone set to width zero takes no taps.
     */
    private var viewClick1 = itemView.findViewById<View>(R.id.viewClick1)
    private var viewClick2 = itemView.findViewById<View>(R.id.viewClick2)
    private var viewClick3 = itemView.findViewById<View>(R.id.viewClick3)

    /**
     * Holds the bean from the latest bind and is replaced each time an image module is bound.
     */
    private var imageCutData: MainPageDataBean.ImageCutBean? = null

    /**
     * Binds are ignored unless the item is a ModuleData; for other types the view keeps whatever
     * it last showed.
     */
    override fun onBind(position: Int, iItem: BaseMainItem) {
        if (iItem is MainPageDataBean.ModuleData) {
            val mainPageDataBean = iItem
            if (mainPageDataBean.type != "image")
                return

            // Serialising the untyped data and parsing it back is how the generic payload becomes
            // a typed ImageCutBean.
            imageCutData = GsonUtils.mGson.fromJson(GsonUtils.mGson.toJson(mainPageDataBean.data), MainPageDataBean.ImageCutBean::class.java)

            // Gson yields null here when the data serialises to JSON null, so nothing is drawn or
            // wired.
            if (imageCutData == null)
                return

            imageCutData?.let {

                it.image?.src?.let {
                    // An empty src skips image loading, but the listeners and sizes below are
                    // still applied.
                    if (it.isNotEmpty()) {
                        // The suffix test ignores case, so "banner.GIF" takes the animated Fresco
                        // path with autoplay on.
                        if (it.lowercase(Locale.ROOT).endsWith("gif")) {
                            imgMainImage.controller = Fresco.newDraweeControllerBuilder()
                                    .setAutoPlayAnimations(true)
                                    .setUri(Uri.parse(ImageUrlHelper.getDailyGifUrl(it))).build()
                        } else {
                            LoadBitmapUtils.loadBitmap(imgMainImage, ImageUrlHelper.getMainPageDailyImageUrl(it))
                        }
                    }
                }

                // Listeners capture this bean and position at bind time, so a later bind replaces
                // them with the new module's data.
                setClickListener(position, it)
                dealImageViewParams(it)
                dealClickViewParams(it)
            }
        }
    }

    /**
     * Sizes the picture to the screen width, or to the screen width less 30dp, and keeps the
     * source aspect ratio.
     */
    private fun dealImageViewParams(imageCutBean: MainPageDataBean.ImageCutBean) {
        val image = imageCutBean.image ?: return

        // A zero dimension would divide by zero below, so the params from the last bind are left
        // in place.
        if (image.width == 0 || image.height == 0) return

        val layoutParams = imgMainImage.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = if (imageCutBean.fullWidth)
            UIUtils.getScreenWidth(UIUtils.getContext())
        else
            UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(30)
        // Multiplying before dividing keeps integer precision: a 990px width and a 750x300 image
        // give 990*300/750 = 396px.
        layoutParams.height = layoutParams.width * image.height / image.width
        // The top gap of 15dp is opt-in through topGap; the bottom gap of 15dp is the default
        // unless noBottomGap is set.
        layoutParams.setMargins(0, if (imageCutBean.topGap) UIUtils.dp2px(15) else 0, 0, if (imageCutBean.noBottomGap) 0 else UIUtils.dp2px(15))
        imgMainImage.layoutParams = layoutParams

        // The overlay gets the very same params object, so it matches the picture's size and
        // margins exactly.
        layoutClickView.layoutParams = layoutParams
    }

    /**
     * Splits the drawn width into three zones at two cut points, position and position1, which are
     * measured on a 0–375 scale.
     */
    private fun dealClickViewParams(imageCutData: MainPageDataBean.ImageCutBean) {
        val width = if (imageCutData.fullWidth)
            UIUtils.getScreenWidth(UIUtils.getContext())
        else
            UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(30)
        val params1 = viewClick1.layoutParams as LinearLayout.LayoutParams
        val params2 = viewClick2.layoutParams as LinearLayout.LayoutParams
        val params3 = viewClick3.layoutParams as LinearLayout.LayoutParams

        // A positive position means the first zone runs from the left edge to that cut.
        if (imageCutData.position > 0) {
            // With a 990px width and position 125, the first zone is 990*125/375 = 330px.
            params1.width = (width * imageCutData.position / 375).toInt()
            viewClick1.layoutParams = params1

            // When both cuts are in order, zone two spans between them and zone three takes the
            // rest; for example, cuts at 125 and 250 on 990px give 330, 330 and 330.
            if (imageCutData.position1 >= imageCutData.position) {
                params2.width = (width * (imageCutData.position1 - imageCutData.position) / 375).toInt()
                viewClick2.layoutParams = params2
                params3.width = width - params1.width - params2.width
                viewClick3.layoutParams = params3
            } else if (imageCutData.position1 == 0f) {
                params2.width = width - params1.width
                viewClick2.layoutParams = params2
                params3.width = 0
                viewClick3.layoutParams = params3
            }
        } else if (imageCutData.position1 > 0) {
            // Here position is not positive, so there is no first zone and position1 alone splits
            // the width between zones two and three.
            params1.width = 0
            viewClick1.layoutParams = params1

            params2.width = (width * imageCutData.position1 / 375).toInt()
            viewClick2.layoutParams = params2

            params3.width = width - params2.width
            viewClick3.layoutParams = params3
        } else {
            // When neither cut is positive, the first zone covers the whole picture.
            params1.width = width
            viewClick1.layoutParams = params1
            params2.width = 0
            viewClick2.layoutParams = params2
            params3.width = 0
            viewClick3.layoutParams = params3
        }
    }

    /**
     * Each zone follows the same pattern with its own flag, link and title fields, while all three
     * report trackTitle as the operation name.
     */
    private fun setClickListener(position: Int, imageCutData: MainPageDataBean.ImageCutBean) {
        viewClick1.setOnClickListener {
            // The mini-programme path is chosen by the flag alone, and the deep-link fields are
            // not consulted.
            if (imageCutData.toMiniProgram) {
                val type = imageCutData.link?.type
                val value = imageCutData.link?.value

                if (!type.isNullOrEmpty()) {
                    LinkUtil.gotoMiniProgramme(type, value ?: "", activity)
                }
                // Analytics errors are swallowed here. In this zone the event is sent even when
                // the type is empty and nothing was opened.
                try {
                    Sensor.t("OperationClick", mapOf("operation_module" to "图片", "operation_module_number" to position + 1,
                            "operation_name" to (imageCutData.trackTitle ?: ""), "module_number" to 1,
                            "skip_page_type" to SensorLinkType().get_page_type(type ?: "", value ?: ""),
                            "skip_page_name" to "",
                            "skip_page_id" to SensorLinkType().get_page_id(type ?: "", value ?: "")
                    ))
                } catch (ex: Exception) {
                }
            } else if (imageCutData.link != null) {
                // A null builder means the link could not be mapped, so nothing happens beyond the
                // auto-track call at the end.
                val build = BeastDeepLinkBuilder
                        .buildByTypeAndCondition(imageCutData.link?.type ?: "", imageCutData.link?.value)
                if (build != null) {
                    // The module's title is passed to the destination as a "title" query parameter
                    // only when it is non-empty.
                    if (!imageCutData.title.isNullOrEmpty()) build.addQuery("title", imageCutData.title!!)
                    BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_index_image), HashMap<String, String>().apply {
                        // The index is the raw list position joined with a zero-based zone number;
                        // for example, position 3 in this zone gives "3-0", while Sensor below
                        // reports the one-based 4.
                        put("index", "$position-0")
                        put("title", imageCutData.trackTitle ?: "")
                    })

                    // Unlike the mini-programme path, this Sensor call has no try block, so an
                    // exception here would stop the listener call below.
                    Sensor.t("OperationClick", mapOf("operation_module" to "图片", "operation_module_number" to position + 1,
                            "operation_name" to (imageCutData.trackTitle ?: ""), "module_number" to 1,
                            "skip_page_type" to SensorLinkType().get_page_type(imageCutData.link?.type ?: "", imageCutData.link?.value
                            ?: ""),
                            "skip_page_name" to "",
                            "skip_page_id" to SensorLinkType().get_page_id(imageCutData.link?.type ?: "", imageCutData.link?.value
                            ?: "")
                    ))

                    // Navigation itself is left to the listener, which receives the builder with
                    // its query already added.
                    mainItemClickListener.onItemClickListener(build)
                }
            }
            // Runs after either branch, and also when no link applies, so every tap is
            // auto-tracked.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // This matches zone one but uses link2, title2 and toMiniProgram2, and here the
        // OperationClick event is sent only when a mini-programme type is present.
        viewClick2.setOnClickListener {
            if (imageCutData.toMiniProgram2) {
                val type = imageCutData.link2?.type
                val value = imageCutData.link2?.value
                if (!type.isNullOrEmpty()) {
                    LinkUtil.gotoMiniProgramme(type, value ?: "", activity)
                    try {
                        Sensor.t("OperationClick", mapOf("operation_module" to "图片", "operation_module_number" to position + 1,
                                "operation_name" to (imageCutData.trackTitle ?: ""), "module_number" to 1,
                                "skip_page_type" to SensorLinkType().get_page_type(type ?: "", value ?: ""),
                                "skip_page_name" to "",
                                "skip_page_id" to SensorLinkType().get_page_id(type ?: "", value ?: "")
                        ))
                    } catch (ex: Exception) {
                    }
                }
            } else if (imageCutData.link2 != null) {
                val build = BeastDeepLinkBuilder
                        .buildByTypeAndCondition(imageCutData.link2?.type ?: "", imageCutData.link2?.value)
                if (build != null) {
                    if (!imageCutData.title2.isNullOrEmpty()) build.addQuery("title", imageCutData.title2!!)
                    BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_index_image), HashMap<String, String>().apply {
                        // The zone-two suffix is "-1", so position 3 gives "3-1".
                        put("index", "$position-1")
                        put("title", imageCutData.trackTitle ?: "")
                    })

                    Sensor.t("OperationClick", mapOf("operation_module" to "图片", "operation_module_number" to position + 1,
                            "operation_name" to (imageCutData.trackTitle ?: ""), "module_number" to 1,
                            "skip_page_type" to SensorLinkType().get_page_type(imageCutData.link2?.type ?: "", imageCutData.link2?.value
                            ?: ""),
                            "skip_page_name" to "",
                            "skip_page_id" to SensorLinkType().get_page_id(imageCutData.link2?.type ?: "", imageCutData.link2?.value
                            ?: "")
                    ))

                    mainItemClickListener.onItemClickListener(build)
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Zone three uses link3, title3 and toMiniProgram3, and it reports with the same rules as
        // zone two.
        viewClick3.setOnClickListener {
            if (imageCutData.toMiniProgram3) {
                val type = imageCutData.link3?.type
                val value = imageCutData.link3?.value
                if (!type.isNullOrEmpty()) {
                    LinkUtil.gotoMiniProgramme(type, value ?: "", activity)
                    try {
                        Sensor.t("OperationClick", mapOf("operation_module" to "图片", "operation_module_number" to position + 1,
                                "operation_name" to (imageCutData.trackTitle ?: ""), "module_number" to 1,
                                "skip_page_type" to SensorLinkType().get_page_type(type ?: "", value ?: ""),
                                "skip_page_name" to "",
                                "skip_page_id" to SensorLinkType().get_page_id(type ?: "", value ?: "")
                        ))
                    } catch (ex: Exception) {
                    }
                }
            } else if (imageCutData.link3 != null) {
                val build = BeastDeepLinkBuilder
                        .buildByTypeAndCondition(imageCutData.link3?.type ?: "", imageCutData.link3?.value)
                if (build != null) {
                    if (!imageCutData.title3.isNullOrEmpty()) build.addQuery("title", imageCutData.title3!!)
                    BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_index_image), HashMap<String, String>().apply {
                        // The zone-three suffix is "-2", so position 3 gives "3-2".
                        put("index", "$position-2")
                        put("title", imageCutData.trackTitle ?: "")
                    })

                    Sensor.t("OperationClick", mapOf("operation_module" to "图片", "operation_module_number" to position + 1,
                            "operation_name" to (imageCutData.trackTitle ?: ""), "module_number" to 1,
                            "skip_page_type" to SensorLinkType().get_page_type(imageCutData.link3?.type ?: "", imageCutData.link3?.value
                            ?: ""),
                            "skip_page_name" to "",
                            "skip_page_id" to SensorLinkType().get_page_id(imageCutData.link3?.type ?: "", imageCutData.link3?.value
                            ?: "")
                    ))

                    mainItemClickListener.onItemClickListener(build)
                }
            }

            // As in the other zones, the auto-track call runs whichever branch was taken.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
