/*
 * Lets the user crop a list of images passed in by intent, then returns the cropped list as the
 * activity result. Each LocalMedia gets one BeastCropView, kept at the same index in cropViewList.
 * These views are shown as pages of a ViewPager and linked to a horizontal thumbnail strip that
 * switches pages. One aspect ratio, held in cutType, applies to every image; changing it rebuilds
 * all pages. On confirm, CropUtils crops the images one at a time, each starting only when the
 * previous one reports completion, and the last completion sets RESULT_OK and finishes.
 */
package com.ixdeto.thebeast.view.picture.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.adapter.DiscoverContentImageListToCropAdapter
import com.ixdeto.thebeast.view.discover.listener.CropCompleteListener
import com.ixdeto.thebeast.view.discover.utils.CropUtils
import com.ixdeto.thebeast.view.discover.view.BeastCropView

import kotlinx.android.synthetic.main.activity_discover_media_list_crop.*

import java.io.Serializable

class MediaListCropActivity : BaseSlidingActivity() {

    /**
     * Replaced by the intent extra in initData. From then on it is index-aligned with
     * cropViewList, and the pager, the thumbnail adapter and the crop chain all read it by
     * position.
     */
    private var imageList: ArrayList<LocalMedia>? = ArrayList()
    /**
     * Holds one prebuilt view per image. The pager adds and removes these same instances rather
     * than inflating new ones, and onDestroy releases each of them.
     */
    private val cropViewList = ArrayList<BeastCropView>()
    /**
     * Shared ratio for all pages, one of the three CUT_TYPE strings. The default is replaced in
     * initImageCropScale by the first image's cutType.
     */
    private var cutType: String = "CUT_TYPE_1_1"
    private var cropViewPagerAdapter: PagerAdapter? = null
    private var imageListToCropAdapter: DiscoverContentImageListToCropAdapter? = null
    /**
     * Set in onResume and read in onPause, so each reported view time covers one resumed period.
     */
    private var pageStartTime = 0L
    override fun refreshCartSize() {
    }

    override fun initView() {
        // Other methods pass mContext to the crop views, adapters and tracking calls.
        mContext = this
        initViewPagerSize()
        initConfirmButton()
        initCropControlSize()
        scrollview_crop_control.smoothScrollTo(0, 0)

        Sensor.upPData(mapOf(
                "current_page_type" to "图片裁剪",
                "current_page_name" to "",
                "current_page_id" to ""))
    }

    override fun initHeaderView() {
        header_view.getLeftView().setOnClickListener {
            finish()
        }
    }

    override fun initData() {

        imageList = intent.getSerializableExtra(KEY_LIST_TO_CROP) as ArrayList<LocalMedia>?

        if(imageList==null || imageList!!.size==0){
            ToastUtils.show("照片获取失败")
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        cropViewList.clear()
        val it: Iterator<LocalMedia> = imageList!!.iterator()
        while (it.hasNext()) {
            val localMedia: LocalMedia = it.next()
            val cropView = BeastCropView(mContext)
            cropView.setImagePath(localMedia.path)
            cropView.setLocalMedia(localMedia)
            // Zero padding makes the crop rectangle span the crop view's full bounds.
            cropView.setCropRectPadding(0F)
            cropViewList.add(cropView)
        }
        // Flags the first thumbnail as selected, matching the pager's initial page 0.
        imageList!!.get(0).isSelectedWhenCrop = true

        // initImageCropScale runs first so cutType is already read from the first image when the
        // pager adapter builds its pages.
        initImageCropScale()
        initViewPageData()
        initRecyclerViewAdapter()
    }


    private fun initViewPageData() {
        cropViewPagerAdapter = object : PagerAdapter() {

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // The ratio is reapplied each time a page is instantiated, which is how a ratio
                // change reaches views already built.
                initCropCoverView(cropViewList[position])
                container.addView(cropViewList[position])
                return cropViewList[position]
            }

            private fun initCropCoverView(cropView: BeastCropView) {
                // The ratio is width over height: 3_4 gives 3/4 = 0.75, 4_3 gives 4/3 ≈ 1.3333334,
                // and any unknown type falls back to square.
                when (cutType) {
                    "CUT_TYPE_3_4" -> {
                        cropView.setCropRatio(0.75f)
                    }
                    "CUT_TYPE_4_3" -> {
                        cropView.setCropRatio(1.3333334f)
                    }
                    "CUT_TYPE_1_1" -> {
                        cropView.setCropRatio(1f)
                    }
                    else -> {
                        cropView.setCropRatio(1f)
                    }
                }
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Only detaches the view. It stays in cropViewList and is added again if the page
                // is recreated.
                container.removeView(`object` as View)
            }

            override fun getCount(): Int {
                return imageList!!.size
            }

            // forces every page to be rebuilt so a changed crop ratio is applied
            override fun getItemPosition(`object`: Any): Int {
                return POSITION_NONE
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // Each page's key object is its crop view, so identity comparison is enough.
                return view === `object`
            }
        }
        view_pager_discover_image.adapter = cropViewPagerAdapter
        // keep all crop views alive so each one can be cropped on confirm
        view_pager_discover_image.offscreenPageLimit = imageList!!.size - 1
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_picture_crop))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_picture_crop))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each crop view is released here, including ones that are not currently attached.
        val it: Iterator<BeastCropView> = cropViewList.iterator()
        while (it.hasNext()) {
            val beastCropView: BeastCropView = it.next()
            beastCropView.destroy()
        }
    }

    private fun initRecyclerViewAdapter() {
        recycler_view_image_list_to_crop.apply {
            layoutManager = LinearLayoutManager(mContext).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            // The decoration overrides nothing, so it adds no offsets or drawing.
            addItemDecoration(object : RecyclerView.ItemDecoration() {})
            // The adapter receives the same list instance, so selection flags changed on imageList
            // show up after notifyDataSetChanged.
            imageListToCropAdapter = DiscoverContentImageListToCropAdapter(mContext, imageList!!).apply {
                setOnItemClickListener(object : DiscoverContentImageListToCropAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // mark the tapped image as selected and show its crop view
                        imageList?.forEachIndexed { index, media -> media.isSelectedWhenCrop = index == position }
                        this@apply.notifyDataSetChanged()
                        view_pager_discover_image.currentItem = position
                    }
                })
            }
            adapter = imageListToCropAdapter
        }
    }

    private fun initConfirmButton() {
        tv_image_list_crop_next_step.setOnClickListener {
            val property = HashMap<String, String>()
            property.clear()
            // The tracked type mirrors cutType; anything other than 4:3 or 3:4 is reported as 1_1.
            when (cutType) {
                "CUT_TYPE_4_3" -> {
                    property["type"] = "4_3"
                }
                "CUT_TYPE_3_4" -> {
                    property["type"] = "3_4"
                }
                else -> {
                    property["type"] = "1_1"
                }
            }
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_discover_crop_next), property)
            // The dialog stays up until the last image completes or any crop fails.
            JSProgressDialogUtils.show(mContext, 0)
            cropImageByIndex(0)
        }
    }

    // crops the images one after another, then returns the whole list
    private fun cropImageByIndex(position: Int) {
        var tempPosition = position
        // Position indexes both lists at once, relying on their shared order.
        val beastCropView = cropViewList[position]
        val localMedia = imageList!![position]
        CropUtils(beastCropView,localMedia,object : CropCompleteListener() {
            override fun onCropComplete() {
                // The next crop starts only inside this callback, so crops never overlap. With 3
                // images the chain runs 0, 1, 2, and only after index 2 completes is the result
                // set.
                if (position < imageList!!.size - 1) {
                    tempPosition++
                    cropImageByIndex(tempPosition)
                } else {
                    JSProgressDialogUtils.dismiss()
                    val intent = Intent()
                    // The whole list is returned under KEY_LIST_AFTER_CROP in its original order.
                    intent.putExtra(KEY_LIST_AFTER_CROP, imageList!! as Serializable)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }

            // On failure the activity stays open with all views intact. Pressing confirm again
            // restarts the chain from index 0.
            override fun onError() {
                JSProgressDialogUtils.dismiss()
                Toast.makeText(mContext, "剪裁失败，请重试。。。", Toast.LENGTH_SHORT).show()
            }
        }).cropImage()
    }

    /**
     * Writes the ratio to every media item and to cutType. It does not refresh the pages; each
     * caller does that afterwards.
     */
    private fun setImageListCropState(cropState: String) {
        imageList!!.forEach {
            it.cutType = cropState
        }
        cutType = cropState
    }

    override fun initLayout(): Int = R.layout.activity_discover_media_list_crop

    private fun initImageCropScale() {
        layout_crop_1_1.setOnClickListener {
            selectCrop_1_1()
            setImageListCropState("CUT_TYPE_1_1")
            // Combined with getItemPosition returning POSITION_NONE, this rebuilds every page so
            // initCropCoverView applies the new ratio.
            cropViewPagerAdapter?.notifyDataSetChanged()
        }
        layout_crop_4_3.setOnClickListener {
            selectCrop_4_3()
            setImageListCropState("CUT_TYPE_4_3")
            cropViewPagerAdapter?.notifyDataSetChanged()
        }
        layout_crop_3_4.setOnClickListener {
            selectCrop_3_4()
            setImageListCropState("CUT_TYPE_3_4")
            cropViewPagerAdapter?.notifyDataSetChanged()
        }
        // If the first image's type matches none of the three, no option is highlighted and the
        // pages use the square fallback.
        cutType = imageList!![0].cutType
        when (cutType) {
            "CUT_TYPE_1_1" -> selectCrop_1_1()
            "CUT_TYPE_4_3" -> selectCrop_4_3()
            "CUT_TYPE_3_4" -> selectCrop_3_4()
        }
    }

    private fun selectCrop_1_1() {
        // Each selector marks exactly one icon and label pair as selected and clears the other two
        // pairs.
        img_discover_crop_1_1.isSelected = true
        tv_discover_crop_1_1.isSelected = true

        img_discover_crop_3_4.isSelected = false
        tv_discover_crop_3_4.isSelected = false

        img_discover_crop_4_3.isSelected = false
        tv_discover_crop_4_3.isSelected = false
    }

    private fun selectCrop_4_3() {
        img_discover_crop_1_1.isSelected = false
        tv_discover_crop_1_1.isSelected = false

        img_discover_crop_3_4.isSelected = false
        tv_discover_crop_3_4.isSelected = false

        img_discover_crop_4_3.isSelected = true
        tv_discover_crop_4_3.isSelected = true
    }

    private fun selectCrop_3_4() {
        img_discover_crop_1_1.isSelected = false
        tv_discover_crop_1_1.isSelected = false

        img_discover_crop_3_4.isSelected = true
        tv_discover_crop_3_4.isSelected = true

        img_discover_crop_4_3.isSelected = false
        tv_discover_crop_4_3.isSelected = false
    }

    private fun initViewPagerSize() {
        val layoutParams: RelativeLayout.LayoutParams = view_pager_discover_image.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = UIUtils.getScreenWidth(mContext)
        // Height equals width, so the pager is a screen-wide square.
        layoutParams.height = layoutParams.width
        view_pager_discover_image.layoutParams = layoutParams
    }

    // centers the crop controls vertically in the space left below the square pager
    private fun initCropControlSize() {
        // Subtracts the square pager and fixed dp heights from the screen height. For example, at
        // 3 px per dp on a 1080 × 2340 screen: 2340 − 1080 − (135 + 147 + 540 + 162) = 276, which
        // gives 138 px above and below.
        val marginVertical = (UIUtils.getScreenHeight(mContext) - UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(45) - UIUtils.dp2px(49) - UIUtils.dp2px(180) - UIUtils.dp2px(54)) / 2
        // A negative value means there is not enough room, so the layout's own margins are kept.
        // At 3 px per dp, a 1080 × 1920 screen gives −72 and returns here.
        if (marginVertical < 0) {
            return
        }
        val layoutParams = layout_crop_control.layoutParams as FrameLayout.LayoutParams
        layoutParams.setMargins(UIUtils.dip2px(0.0), marginVertical, UIUtils.dip2px(0.0), marginVertical)
        layout_crop_control.layoutParams = layoutParams
    }

    companion object {
        /**
         * Request and result extras share these keys with the calling screen; both carry a
         * serialized ArrayList of LocalMedia.
         */
        const val KEY_LIST_TO_CROP = "KEY_LIST_TO_CROP"
        const val KEY_LIST_AFTER_CROP = "KEY_LIST_AFTER_CROP"
    }
}
