/*
 * Handles each hot-search response by refilling the activity's hot-keyword and banner lists,
 * updating the search header's hint, and rebuilding the ad strip under the search box. Both lists
 * are cleared before the null check, so a null response leaves them empty and the ad strip empty
 * too. The strip is rebuilt from activity.banners after the keyword work, with one inflated image
 * view per banner. A click on a banner is routed through the deep-link builder to open the linked
 * screen.
 */
package com.ixdeto.thebeast.view.product

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.base.BannerBean
import com.ixdeto.thebeast.model.bean.HotSearchBean
import com.ixdeto.thebeast.model.bean.HotSearchListBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.views.ProductSearchHeaderView

internal class HotSearchListConsumer(private val activity: ProductSearchSlidingActivity) : io.reactivex.functions.Consumer<HotSearchListBean?> {

    override fun accept(hotSearchBean: HotSearchListBean?) {
        // Clearing first means each delivery replaces the old data rather than adding to it.
        activity.hotSearchList.clear()
        activity.banners.clear()
        if (hotSearchBean != null) {
            // A missing hotKeys or banners list is treated as empty, so addAll never gets null.
            activity.hotSearchList.addAll(hotSearchBean.hotKeys ?: ArrayList<HotSearchBean>())
            activity.banners.addAll(hotSearchBean.banners ?: ArrayList<BannerBean>())
            activity.setHotSearchFlowLayout(activity.hotSearchList)
            // With a default keyword, it is stored on the activity and its name becomes both hint
            // and hint text; without one the header falls back to its default hint.
            if (hotSearchBean.defaultKeyword != null) {
                activity.defaultSearchBean = hotSearchBean.defaultKeyword
                activity.findViewById<ProductSearchHeaderView>(R.id.layout_product_search_headerview).setHint(hotSearchBean.defaultKeyword!!.name)
                activity.findViewById<ProductSearchHeaderView>(R.id.layout_product_search_headerview).setHintText(hotSearchBean.defaultKeyword!!.name)
            } else {
                activity.findViewById<ProductSearchHeaderView>(R.id.layout_product_search_headerview).setDefaultHint()
            }
        }

        val inflater = LayoutInflater.from(activity)
        // Emptying the container before the loop stops repeated deliveries from stacking duplicate
        // banners.
        activity.findViewById<LinearLayout>(R.id.llSearchAds).removeAllViews()

        for (banner in activity.banners) {
            val screenWidth = UIUtils.getScreenWidth(activity.mContext)
            val imageContainer = inflater.inflate(R.layout.item_corner_image_view, null)
            // Width is the screen width minus 40dp, matching the 20dp side margins below, and
            // height keeps the banner's aspect ratio; e.g. a 1080px screen at density 3 gives
            // 1080-120=960px width, and a 750x300 banner gets 300/750*960=384px height.
            val imageLayoutParams = LinearLayout.LayoutParams(screenWidth - UIUtils.dp2px(40f), (banner.height / banner.width.toDouble() * (screenWidth - UIUtils.dp2px(40f))).toInt())
            imageLayoutParams.setMargins(UIUtils.dp2px(20f), UIUtils.dp2px(0f), UIUtils.dp2px(20f), UIUtils.dp2px(20f))
            imageContainer.layoutParams = imageLayoutParams
            // SOURCE disk caching keeps the downloaded original so later rebuilds can reuse it.
            Glide.with(activity.mContext).load(banner.src).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageContainer.findViewById<View>(R.id.imgBannerView) as ImageView)
            val clickListener = BannerClickListener(banner)
            imageContainer.setOnClickListener(clickListener)
            activity.findViewById<LinearLayout>(R.id.llSearchAds).addView(imageContainer)
        }

    }

    /**
     * On click, the banner's link type and value become a deep link; the link and both fields must
     * be non-null, and a null endpoint makes the click do nothing.
     */
    private inner class BannerClickListener internal constructor(internal var banner: BannerBean) : View.OnClickListener {

        override fun onClick(v: View) {
            val endpoint = BeastDeepLinkBuilder.buildByTypeAndCondition(this.banner.link!!.type!!, this.banner.link!!.value!!)
            endpoint?.let { BeastDeepLinkHelper.directToActivity(activity.mContext as Activity, it) }
        }
    }
}
