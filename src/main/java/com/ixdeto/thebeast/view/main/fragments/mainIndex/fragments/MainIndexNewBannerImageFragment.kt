/*
 * Shows one image page of the main-page banner pager. newInstance packs the image data, corner
 * radius and side paddings into the arguments Bundle, onCreate reads them back, and onCreateView
 * inflates the card layout, sizes it and starts the Glide load. The image width fills the screen
 * minus both paddings, and the height keeps the image's aspect ratio. Taps on the image are
 * forwarded to mlistener, which the owner sets on the instance.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.NewBannerViewHolder

/**
 * @类描述: 新版主页banner轮播的ViewPagerFragment图片页
 */
class MainIndexNewBannerImageFragment : Fragment() {

    lateinit var cardViewItemImage: CardView
    lateinit var imgBannerItemImage: ImageView

    private var mImageData: ImageData? = null

    private var mRadius: Float = 0f

    private var mLeftPadding: Float = 0f

    private var mRightPadding: Float = 0f

    /**
     * Set directly by the owner rather than stored in arguments, so an instance recreated from
     * saved state starts with it null and taps do nothing.
     */
    var mlistener: NewBannerViewHolder.NewBannerViewPagerAdapter.BannerItemClickListenerWithOutPosition? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! calls throw if the fragment was built without newInstance, since only newInstance
        // sets arguments here.
        mImageData = arguments!!.getParcelable(EXTRA_KEY_MEDIA)
        mRadius = arguments!!.getFloat(EXTRA_KEY_RADIUS)
        mLeftPadding = arguments!!.getFloat(EXTRA_KEY_LEFT_PADDING)
        mRightPadding = arguments!!.getFloat(EXTRA_KEY_RIGHT_PADDING)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_fragment_main_index_new_banner_item_image, container, false)
        if (view != null) {
            // Views must be bound first because both following steps read the lateinit view
            // fields.
            findViews(view)
            setItemLayoutParams()
            loadImage()
        }
        return view
    }

    private fun loadImage() {
        if (mImageData != null && mImageData!!.src != null) {
            mImageData!!.src?.run {
                if (this.isNotEmpty()) {
                    // The case-insensitive suffix check sends GIFs through the GIF URL builder
                    // with animated loading, while other sources use the banner image URL.
                    if (toLowerCase().endsWith("gif")) {
                        val drawableRequestBuilder = Glide.with(UIUtils.getContext())
                                .load(ImageUrlHelper.getBannerGifUrl(this))
                                .asGif()
                        drawableRequestBuilder.placeholder(R.mipmap.img_the_beast_default_330_344).into(imgBannerItemImage)
                    } else {
                        val drawableRequestBuilder = Glide.with(UIUtils.getContext())
                                .load(ImageUrlHelper.getMainPageBannerImageUrl(this))
                        drawableRequestBuilder.placeholder(R.mipmap.img_the_beast_default_330_344).into(imgBannerItemImage)
                    }
                }
            }
        }
    }

    private fun setItemLayoutParams() {
        // Without a positive width and height the layout keeps its own size, though the corner
        // radius below is still applied.
        if (mImageData != null && mImageData!!.height > 0 && mImageData!!.width > 0) {
            val layoutParams = imgBannerItemImage.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(mLeftPadding) - UIUtils.dp2px(mRightPadding)
            // Integer math: a 1080 px screen minus two 45 px paddings gives a width of 990, and a
            // 660x330 image then gives a height of 990*330/660 = 495.
            layoutParams.height = layoutParams.width * mImageData!!.height / mImageData!!.width
            imgBannerItemImage.layoutParams = layoutParams
            // One params object is shared by both views, and the cast only works if the image's
            // parent hands out FrameLayout params.
            cardViewItemImage.layoutParams = layoutParams
        }
        cardViewItemImage.radius = UIUtils.dp2px(mRadius).toFloat()

    }


    private fun findViews(contentView: View) {
        cardViewItemImage = contentView.findViewById(R.id.cardViewItemImage)
        imgBannerItemImage = contentView.findViewById(R.id.imgBannerItemImage)
        imgBannerItemImage.setOnClickListener {
            mlistener?.onClick()
        }
    }

    companion object {
        private val EXTRA_KEY_MEDIA = "EXTRA_KEY_MEDIA"
        private val EXTRA_KEY_RADIUS = "EXTRA_KEY_RADIUS"
        private val EXTRA_KEY_LEFT_PADDING = "EXTRA_KEY_LEFT_PADDING"
        private val EXTRA_KEY_RIGHT_PADDING = "EXTRA_KEY_RIGHT_PADDING"

        /**
         * Radius and paddings are in dp and are converted to pixels only when the view is laid
         * out.
         */
        fun newInstance(imageData: ImageData, radius: Float, leftPadding: Float, rightPadding: Float): MainIndexNewBannerImageFragment {
            val arguments = Bundle()
            arguments.putParcelable(EXTRA_KEY_MEDIA, imageData)
            arguments.putFloat(EXTRA_KEY_RADIUS, radius)
            arguments.putFloat(EXTRA_KEY_LEFT_PADDING, leftPadding)
            arguments.putFloat(EXTRA_KEY_RIGHT_PADDING, rightPadding)
            val fragment = MainIndexNewBannerImageFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
