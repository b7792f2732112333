/*
 * Shows one comment image full-screen in a PhotoView. newInstance stores the ImageData in the
 * arguments bundle under a private key, and onCreate reads it back. onCreateView then inflates the
 * layout, finds the PhotoView and starts a Glide load from the image's src, with a placeholder
 * shown meanwhile. The remaining overrides call super and then pass the same lifecycle or
 * visibility event to SensorsDataAutoTrackHelper.
 */
package com.ixdeto.thebeast.view.product.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.view.productdetail.customview.photoViewPager.PhotoView

class ProductCommentImagePreviewFragment : Fragment() {
    private var mImageModel: ImageData? = null
    private var productCommentPhotoView: PhotoView? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super . onCreate (savedInstanceState)
        // The !! means the fragment must get its arguments through newInstance, or onCreate
        // throws. If the key is absent, mImageModel stays null and loadImage does nothing.
        mImageModel = arguments!!.getParcelable(EXTRA_KEY_MEDIA)
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.fragment_product_comment_preview_photo, container, false)

        // findViews must run before loadImage, because loadImage dereferences
        // productCommentPhotoView with !!.
        if (view != null) {
            findViews(view)
            loadImage()
        }

        return view
    }

    private fun loadImage() {
        mImageModel?.run {
            // When src is null, no request is made and the PhotoView keeps whatever the layout
            // gives it.
            if (this.src != null) {
                Glide.with(activity)
                        .load(Uri.parse(this.src))
                        .placeholder(R.mipmap.img_the_beast_default_330_344)
                        .into(productCommentPhotoView!!)
            }
        }
    }

    private fun findViews(contentView: View) {
        // The cast throws if the view with this id in the layout is not a PhotoView.
        productCommentPhotoView = contentView.findViewById<View>(R.id.productCommentPhotoView) as PhotoView
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }


    companion object {
        /**
         * This is the one key that both newInstance and onCreate use, so the value written is the
         * value read.
         */
        private val EXTRA_KEY_MEDIA = "EXTRA_KEY_MEDIA"

        fun newInstance(mediaBean: ImageData): ProductCommentImagePreviewFragment {
            val bundle = Bundle().apply {
                this.putParcelable(EXTRA_KEY_MEDIA, mediaBean)
            }
            return ProductCommentImagePreviewFragment().apply {
                arguments = bundle
            }
        }
    }
}
