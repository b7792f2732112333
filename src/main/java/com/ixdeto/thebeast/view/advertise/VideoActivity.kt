package com.ixdeto.thebeast.view.advertise

import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import android.widget.MediaController
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.advertise.VideoPresenter
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : BaseSlidingActivity() {

    // Saved in onPause and restored by seekTo in onStart, so a return from the background resumes
    // playback; 0 plays from the start.
    private var mCurrentPosition: Int = 0

    private var mPresenter : VideoPresenter? = null

    private fun initWindowFlags() {
        val window = window
        val decorView = window.decorView
        decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun initView() {
        tv_skip.setOnClickListener {
            videoView.stopPlayback()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this)
                .transparentStatusBar()
                .fitsSystemWindows(false).init()
    }

    override fun initData() {
        // Both flags are set before the link check below, so they hold even when the activity
        // finishes at once on an empty link.
        PreferenceUtils.set_should_show_ad(mContext, false)
        FileUtils.isAdvertiseShowed = true

        mPresenter = VideoPresenter(object : VideoPresenter.CheckVideoCallBack {
            override fun onScreenLandScape() {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun onScreenProtrait() {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            override fun onFileExistLocal(filePath: String) {
                // The skip button stays hidden until the video is prepared, so it cannot be tapped
                // before playback can begin.
                tv_skip.visibility = View.GONE
                videoView.setOnPreparedListener { tv_skip.visibility = View.VISIBLE }
                videoView.setVideoPath(filePath)

                val controller = MediaController(mContext)
                // A controller is attached but kept invisible, so no playback controls appear over
                // the ad.
                controller.visibility = View.INVISIBLE
                videoView.setMediaController(controller)
                videoView.requestFocus()

                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own; the activity just closes.
                videoView.setOnErrorListener { _, _, _ ->
                    videoView.stopPlayback()
                    finish()
                    true
                }
                videoView.setOnCompletionListener {
                    videoView.stopPlayback()
                    finish()
                }
                videoView.start()
            }

            override fun onFileUnexist() {
                videoView.stopPlayback()
                finish()
            }
        })

        val imageLink = intent.getStringExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_IMAGE)
        val advertisementImageLink = intent.getStringExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_LINK)
        // A null or empty link closes the activity without ever calling checkVideo.
        if (imageLink == null || imageLink.isEmpty()) {
            videoView.stopPlayback()
            finish()
            return
        }

        // Taps on the layout open the link only when it is a deep link; otherwise they do nothing.
        if (advertisementImageLink != null) {
            if (mPresenter!!.checkIsDeepLink(advertisementImageLink)) {
                layout_vedio.setOnClickListener {
                    BeastDeepLinkHelper.directToActivity(this, advertisementImageLink)
                    videoView.stopPlayback()
                    finish()
                }

            }
        }
        mPresenter!!.checkVideo(imageLink)
    }

    override fun onStart() {
        super.onStart()
        videoView.start()
        videoView.seekTo(mCurrentPosition)
    }

    override fun onPause() {
        super.onPause()
        mCurrentPosition = videoView.getCurrentPosition()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.stopPlayback()
    }

    override fun finish() {
        super.finish()
        // The fade runs on every exit path: skip, completion, error, missing file and
        // click-through.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
    }

    override fun initHeaderView() {
    }

    override fun initLayout(): Int {
        return R.layout.activity_video
    }

    // Left empty so Back is ignored; the ad closes only through the paths above.
    override fun onBackPressed() {
    }

    override fun refreshCartSize() {
    }
}
