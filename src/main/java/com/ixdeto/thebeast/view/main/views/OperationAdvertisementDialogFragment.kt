/*
 * Shows an advertisement image in a centred, transparent dialog and reports taps on the image or
 * the close icon to a listener the caller supplies. The caller passes an ImageData parcelable in
 * the arguments under KEY_EXTRA_IMAGE_DATA. initData reads it, sizes imgAdv to the dialog width
 * with the image's aspect ratio and loads its src with Glide. Back and outside touches are blocked
 * and neither tap closes the dialog itself, so closing is left to the listener or the caller.
 */
package com.ixdeto.thebeast.view.main.views

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.utils.UIUtils

class OperationAdvertisementDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(null)
        return dialog
    }

    override fun onStart() {
        // The gravity and size set after this call replace the window defaults; for example, a
        // screen width of 1080 px with dp2px(100) returning 300 gives a window 780 px wide.
        super.onStart()
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)

        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = UIUtils.getScreenWidth(activity) - UIUtils.dp2px(100)
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
    }

    private lateinit var imgAdv: ImageView
    private lateinit var imgClose: ImageView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_dialog_operation_advertisement, container, false)
        imgAdv = view.findViewById(R.id.imgAdv)
        imgClose= view.findViewById(R.id.imgClose)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        initView()
        initData()
    }

    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }

    interface OperationAdvertisementClickListener {
        fun onClickOperationAdvertisement()
        fun onCloseOperationAdvertisement()
    }

    /**
     * This is a plain field, not kept in the arguments, so a recreated fragment has it null and
     * ignores taps on both images until it is set again.
     */
    var operationAdvertisementClickListener: OperationAdvertisementClickListener? = null

    private fun initView() {
        imgAdv.setOnClickListener {
            operationAdvertisementClickListener?.onClickOperationAdvertisement()
        }
        imgClose.setOnClickListener {
            operationAdvertisementClickListener?.onCloseOperationAdvertisement()
        }
    }

    private var mImageData: ImageData? = null
    private var mImageUrl: String? = null

    private fun initData() {
        // The arguments must be set before the dialog is shown, or this call throws. If the entry
        // is missing, mImageData stays null, so no resizing and no load happen.
        mImageData = arguments.getParcelable(KEY_EXTRA_IMAGE_DATA)
        mImageData?.let {
            // Skipping non-positive sizes avoids a division by zero. For example, an image 600
            // wide and 400 high in a 780 px slot gets 400 * 780 / 600 = 520 px; multiplying first
            // keeps integer truncation small.
            if (0 < it.height && 0 < it.width) {
                // This cast needs imgAdv's parent in the layout to be a LinearLayout.
                val layoutParams: LinearLayout.LayoutParams = imgAdv.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = UIUtils.getScreenWidth(activity) - UIUtils.dp2px(100)
                layoutParams.height = it.height * layoutParams.width / it.width
                imgAdv.layoutParams = layoutParams
            }
        }

        mImageUrl = mImageData?.src
        if (!mImageUrl.isNullOrEmpty()) {
            // Lowercasing makes the suffix test ignore case, so both GIF and gif take the animated
            // path.
            if (mImageUrl!!.toLowerCase().endsWith("gif")) {
                Glide.with(this)
                        .load(mImageUrl)
                        .asGif()
                        .placeholder(R.mipmap.img_the_beast_default_330_344)
                        .into(imgAdv)
            } else {
                Glide.with(this)
                        .load(mImageUrl)
                        .placeholder(R.mipmap.img_the_beast_default_330_344)
                        .into(imgAdv)
            }
        }
    }

    companion object {
        const val KEY_EXTRA_IMAGE_DATA = "KEY_EXTRA_IMAGE_DATA"
    }
}
