/*
 * FragmentPagerAdapter asks for each page's fragment through getItem. The adapter builds it from
 * the media at that index. Pages that the fragment manager already holds are reused, so the setup
 * runs once per page.
 */
package com.ixdeto.thebeast.view.product.customview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.mediaresource.BeastMediaBean
import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductImage
import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductVideo
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.productdetail.fragment.PhotoFragment
import com.ixdeto.thebeast.view.productdetail.fragment.VideoFragment

import java.util.ArrayList

/**
 * Pages of the full-screen media preview: a PhotoFragment per image, a VideoFragment per video.
 * Only the video at the start position plays by itself.
 */
class SamplePagerAdapter(fm: FragmentManager,
                         private val mediaList: ArrayList<BeastMediaBean>,
                         private val startPosition: Int) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val mediaBean = mediaList[position]
        if (mediaBean is BeastProductVideo) {
            val videoFragment = VideoFragment.newInstance(mediaBean)
            // Auto-play and the video tracking event apply only to the start page. The event fires
            // when that fragment is created, not each time the page is shown.
            if (startPosition == position) {
                BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.product_detail_video))
                videoFragment.setShouldAutoPlay(true)
            }
            return videoFragment
        } else if (mediaBean is BeastProductImage) {
            return PhotoFragment.newInstance(mediaBean)
        }
        // Any other media type gets a blank Fragment, which keeps the page count equal to
        // mediaList.size.
        return Fragment()
    }

    override fun getCount(): Int {
        return mediaList.size
    }
}
