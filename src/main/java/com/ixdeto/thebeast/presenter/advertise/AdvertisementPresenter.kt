/*
 * Drives a splash advertisement in two parts: a countdown that reports remaining whole seconds
 * through TimeCountCallBack, and a cache check that either shows a stored ad image or starts its
 * download. setRecLen must be called before startTimeCount, because recLen defaults to 0 and sets
 * the countdown length. The timer field is shared by startTimeCount, cancelTimeCount and onFinish.
 */
package com.ixdeto.thebeast.presenter.advertise

import android.os.CountDownTimer
import androidx.annotation.UiThread
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.utils.DownLoadManager
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.UIUtils
import java.io.File

class AdvertisementPresenter(private var timeCountCallBack: TimeCountCallBack, private var checkAndShowCallBack: CheckAndShowCallBack) {
    private var recLen: Int = 0
    private var timer: CountDownTimer? = null
    /**
     * True only for a non-empty link starting with Constant.BEAST_APP.
     */
    fun checkIsDeepLink(deepLink: String): Boolean {
        return deepLink.isNotEmpty() && deepLink.startsWith(Constant.BEAST_APP)
    }

    fun setRecLen(recLen: Int) {
        this.recLen = recLen
    }


    @UiThread
    fun startTimeCount() {
        // Reports the full length at once, before the first tick arrives.
        timeCountCallBack.onShow(recLen)
        // Any earlier timer is cancelled so that only one countdown sends callbacks.
        timer?.cancel()
        timer = object : CountDownTimer((recLen * 1000).toLong(), 500) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks every 500 ms and rounds toward the next second: 4500 ms gives 4.5,
                // truncated to 4, plus 1 is 5.
                timeCountCallBack.onShow((millisUntilFinished / 1000f).toInt() + 1)
            }

            override fun onFinish() {
                // Clearing the field lets a later cancelTimeCount do nothing.
                timer = null
                timeCountCallBack.onShowFinish()
            }
        }.start()
    }

    /**
     * Stops a running countdown so that no further callbacks arrive.
     */
    @UiThread
    fun cancelTimeCount() {
        timer?.cancel()
        timer = null
    }

    fun checkAndShowAd(advertisementImageUrl: String) {
        val file = FileUtils.getDiskCacheDir(UIUtils.getContext(), Constant.CACHE_FILE_PATH.ADVERTISE_CACHE)
        if (!file.exists()) {
            file.mkdirs()
        }
        // The cached file is looked up as cache dir, separator and a name derived from the URL,
        // and is shown only if it exists and is complete.
        if (FileUtils.isFileExistsAndFull(UIUtils.getContext(), file.toString() + File.separator + getFileName(advertisementImageUrl), getFileName(advertisementImageUrl))) {
            checkAndShowCallBack.onSuccess(advertisementImageUrl)
        } else {
            // A missing or incomplete file starts a background download and reports onFail at
            // once, so the ad is not shown this time.
            val downLoadManager = DownLoadManager(file)
            downLoadManager.startAdTask(advertisementImageUrl, getFileName(advertisementImageUrl))
            checkAndShowCallBack.onFail()
        }
    }

    fun getFileName(advertisementImageUrl: String): String {
        return FileUtils.getFileNameByUrl(advertisementImageUrl)
    }

    interface TimeCountCallBack {
        fun onShow(remainTime: Int)
        fun onShowFinish()
    }

    interface CheckAndShowCallBack {
        fun onSuccess(url: String)
        fun onFail()
    }
}
