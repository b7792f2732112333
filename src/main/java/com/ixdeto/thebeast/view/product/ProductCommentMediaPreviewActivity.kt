/*
 * Shows a swipeable full-screen preview of comment images and videos passed in through the
 * launching intent, starting at a chosen index. initData reads the media list, start index and a
 * show-details flag from the extras, then builds a pager adapter that makes one image or video
 * fragment per item. setDataWithPosition uses the same list and flag fields to redraw the
 * "n/total" counter and, when the flag is set, the commenter's name, text and star rating for the
 * current page. initLayout adds the full-screen window flag, initView styles the system bars with
 * ImmersionBar, and onDestroy tears that styling down.
 */
package com.ixdeto.thebeast.view.product

import android.view.View
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.orderComment.UnboxingTempMediaBean
import com.ixdeto.thebeast.view.product.fragment.ProductCommentImagePreviewFragment
import com.ixdeto.thebeast.view.product.fragment.ProductCommentVideoPreviewFragment

import kotlinx.android.synthetic.main.activity_product_comment_media_preview.*

import java.util.ArrayList

class ProductCommentMediaPreviewActivity : BaseSlidingActivity() {

    public override fun refreshCartSize() {
    }

    override fun initHeaderView() {
        imgBack.setOnClickListener {
            finish()
        }
    }

    companion object {
        /**
         * Intent extra keys: MEDIA_LIST holds a parcelable ArrayList of UnboxingTempMediaBean,
         * MEDIA_POSITION the start index (default 0), and MEDIA_SHOW_DESC whether comment details
         * appear (default false).
         */
        const val MEDIA_LIST = "MEDIA_LIST"
        const val MEDIA_POSITION = "MEDIA_POSITION"
        const val MEDIA_SHOW_DESC = "MEDIA_SHOW_DESC"
    }

    public override fun initData() {
        // With no extras, or a missing or empty list, nothing is set up and the pager is left
        // without an adapter.
        intent?.extras?.let {
            clickPosition = it.getInt(MEDIA_POSITION, 0)
            shouldShowDesc = it.getBoolean(MEDIA_SHOW_DESC, false)
            mOriginalCommentMediaBeanList = it.getParcelableArrayList(MEDIA_LIST)
            if (mOriginalCommentMediaBeanList != null && mOriginalCommentMediaBeanList!!.size > 0) {
                // The header is drawn by hand for the first item because the page listener is
                // attached only after currentItem is set, so it never fires for the starting page.
                setDataWithPosition(clickPosition)
                viewPagerPreview.adapter = ProductCommentMediaPreviewPageAdapter(mOriginalCommentMediaBeanList!!, clickPosition, supportFragmentManager)
                viewPagerPreview.currentItem = clickPosition
                viewPagerPreview.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    // Keeps the counter and comment details in step with each swipe.
                    override fun onPageSelected(position: Int) {
                        setDataWithPosition(position)
                    }
                })
            }
        }
    }

    private var clickPosition = 0
    private var shouldShowDesc = false;
    /**
     * Starts as an empty list but is replaced by getParcelableArrayList, which returns null when
     * the extra is absent, hence the null checks.
     */
    private var mOriginalCommentMediaBeanList: ArrayList<UnboxingTempMediaBean>? = ArrayList()

    private fun setDataWithPosition(position: Int) {
        mOriginalCommentMediaBeanList!!.let {
            // Out-of-range positions leave the header unchanged. For example, position 2 in a list
            // of 5 shows "3/5".
            if (it.size > position) {
                var unboxingTempMediaBean = it.get(position)
                tvPositionTitle.text = (position + 1).toString() + "/" + it.size
                // When the flag is false, the name, content and rating views are all hidden, so no
                // details are shown for any page.
                if (shouldShowDesc) {
                    tvCommentNickName.visibility = View.VISIBLE
                    tvCommentContent.visibility = View.VISIBLE
                    viewOrderCommentDegreeOfSatisfactionHeaderView.visibility = View.VISIBLE
                    tvCommentNickName.text = unboxingTempMediaBean.nickName
                    tvCommentContent.text = unboxingTempMediaBean.content
                    viewOrderCommentDegreeOfSatisfactionHeaderView.setStar(unboxingTempMediaBean.satisfaction)
                } else {
                    tvCommentNickName.visibility = View.GONE
                    tvCommentContent.visibility = View.GONE
                    viewOrderCommentDegreeOfSatisfactionHeaderView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The pager asks getItem for a fragment per position. clickPosition is kept so that only the
     * tapped video is told to play.
     */
    class ProductCommentMediaPreviewPageAdapter(private val mediaList: ArrayList<UnboxingTempMediaBean>, private val clickPosition: Int, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            val unboxingTempMediaBean = this.mediaList[position]
            // The type string picks the fragment. Missing image or video data is replaced by empty
            // default objects, and any other type gets a blank Fragment, so the page count still
            // matches the list.
            return when (unboxingTempMediaBean.type) {
                "IMAGE" -> {
                    this.createPhotoFragment(unboxingTempMediaBean.image
                            ?: ImageData())
                }
                "VIDEO" -> {
                    this.createVideoFragment(unboxingTempMediaBean.video
                            ?: DiscoverBean.VideoBean(), position)
                }
                else -> {
                    Fragment()
                }
            }
        }

        override fun getCount(): Int = this.mediaList.size

        private fun createPhotoFragment(imageBean: ImageData): ProductCommentImagePreviewFragment {
            return ProductCommentImagePreviewFragment.newInstance(imageBean)
        }

        // Only the video the user tapped on starts playing by itself
        private fun createVideoFragment(videoBean: DiscoverBean.VideoBean, position: Int): ProductCommentVideoPreviewFragment {
            return ProductCommentVideoPreviewFragment.newInstance(videoBean).apply {
                if (clickPosition == position)
                    shouldAutoPlay = true
            }
        }
    }

    public override fun initView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar_bg_color)
                .navigationBarColor(R.color.status_bar_bg_color)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init()
    }

    public override fun initLayout(): Int {
        // The flag is added while the layout id is handed back, so the status bar is hidden for
        // this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return R.layout.activity_product_comment_media_preview
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar state that initView set up for this activity.
        ImmersionBar.with(this).destroy()
    }

}
