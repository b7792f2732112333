/*
 * Supplies the pages of a ViewPager that shows a list of images and can loop endlessly. Looping is
 * faked by reporting MULTIPLE_COUNT times the real count and mapping each page to an image by
 * modulo. finishUpdate then moves the pager back from either end onto a page that shows the same
 * image. setViewPager must be called for that jump to happen. Each page sizes its image view to
 * the screen width and the image's aspect ratio, loads GIFs as autoplaying animations, and
 * forwards clicks to an optional listener.
 */
package com.ixdeto.thebeast.view.main.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.UIUtils
import java.util.ArrayList

class DiscoverImageListPagerAdapter(private val mDatas: ArrayList<ImageData>, private val hasOffset: Boolean): PagerAdapter() {

    /**
     * With looping on, an image list of 3 reports 900 pages.
     */
    private val MULTIPLE_COUNT = 300
    private var canLoop = true
    private var viewPager: ViewPager? = null
    private var mImageListItemClickListener: ImageListItemClickListener? = null

    companion object {
        class LocalImageHolder {
            var imgContent: SimpleDraweeView? = null
        }
    }

    fun setCanLoop(canLoop: Boolean) {
        this.canLoop = canLoop
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
    }

    fun setImageListItemClickListener(listener: ImageListItemClickListener) {
        this.mImageListItemClickListener = listener
    }

    fun toRealPosition(position: Int): Int {
        val realCount = getRealCount()

        // Example with 3 images: page 7 maps to image 7 % 3 = 1. An empty list maps every page to
        // 0 and avoids dividing by zero.
        return if (realCount == 0) 0 else position % realCount
    }

    private fun getRealCount(): Int {
        return mDatas.size
    }

    override fun getCount(): Int {
        return if (canLoop) MULTIPLE_COUNT * getRealCount() else getRealCount()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        //对ViewPager页号求模取出View列表中要显示的项

        val pos = toRealPosition(position)
        val imageData = mDatas.get(pos)

        val localImageHolder = LocalImageHolder()

        val view = LayoutInflater.from(container.context).inflate(R.layout.item_content_viewpager_img, container, false)
        localImageHolder.imgContent = view.findViewById<SimpleDraweeView>(R.id.img_content)
        val src = imageData.src

        if (!src.isNullOrEmpty()) {

            // Resizing is skipped unless both dimensions are known, which also keeps the division
            // below from dividing by zero.
            if (imageData.width != 0 && imageData.height != 0) {
                val width = imageData.width
                val height = imageData.height
                // This cast requires the image view's parent in item_content_viewpager_img to be a
                // LinearLayout; any other parent throws ClassCastException.
                val params = localImageHolder.imgContent!!.getLayoutParams() as LinearLayout.LayoutParams
                if (hasOffset) {
                    params.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(40)
                } else {
                    params.width = UIUtils.getScreenWidth(UIUtils.getContext())
                }
                // Keeps the aspect ratio using integer maths: on a 1080 px screen without offset,
                // an 800x600 image gets a height of 1080 * 600 / 800 = 810 px.
                params.height = params.width * height / width
                localImageHolder.imgContent!!.layoutParams = params
            }

            // The extension check ignores case, so ".GIF" also gets the animated controller.
            if (src.toLowerCase().endsWith("gif")) {
                val draweeController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(ImageUrlHelper.getDailyGifUrl(src)))
                    .build();
                localImageHolder.imgContent!!.controller = draweeController
            } else {
                LoadBitmapUtils.loadBitmap(localImageHolder.imgContent!!, ImageUrlHelper.getMainPageDailyImageUrl(src))
            }
        }

        // The listener field is read at click time, so a listener set after the page was built
        // still receives clicks.
        view.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                mImageListItemClickListener?.let {
                    it.onClick()
                }
            }
        })

        container.addView(view)
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem removes it directly.
        return view;
    }

    override fun finishUpdate(container: ViewGroup) {

        //到了第一项或最后一项时，不带动画跳到显示同一数据的位置，以便继续循环
        val currentItem = if (viewPager !== null) {
            viewPager!!.currentItem
        } else {
            0
        }

        // Example with 3 images and 900 pages: page 0 jumps to page 3, and page 899 jumps to page
        // 2. Both targets show the same image as the page being left, so the swap without
        // animation is not visible. Any other page is set to itself.
        val currentPosition = if (currentItem == 0) {
            getRealCount()
        } else if (currentItem == count - 1) {
            getRealCount() - 1
        } else {
            currentItem
        }

        if (viewPager != null) {
            try {
                // Errors thrown by setCurrentItem during the pager's own update pass are
                // swallowed, and the position simply stays where it was.
                viewPager!!.setCurrentItem(currentPosition, false)
            } catch (e: IllegalStateException) {
                //忽略
            }

        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            container.removeView(`object`)
        }
    }

    interface ImageListItemClickListener {
        fun onClick()
    }
}
