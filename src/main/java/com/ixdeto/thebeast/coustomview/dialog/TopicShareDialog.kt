/*
 * Shows a centered share-preview dialog with an image loaded by URL, a title, the share text and
 * cancel/save buttons. Everything it shows comes from constructor properties that the caller sets
 * before showing it. The lifecycle then styles the window in onCreateDialog and onStart, binds
 * views in onCreateView and fills them in onViewCreated. Save hands id_2 to the
 * TopicSharecallBack, and the handler itself does not close the dialog. Click handlers and
 * visibility hooks also report to the SensorsData tracker.
 */
package com.ixdeto.thebeast.coustomview.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.ShareBean
import com.ixdeto.thebeast.utils.UIUtils

/**
 * Every parameter has a default, so Kotlin also emits the no-argument constructor that fragment
 * recreation uses. The setter of id_2 is exposed to Java as setId.
 */
class TopicShareDialog(
    var mContext: Context? = null,
    var topicDetailPostListener: TopicSharecallBack? = null,
    var shareContent: ShareBean? = null,
    @set:JvmName("setId")
    var id_2: String = "",
    var shareImage: String = "",
    var shareTitle:String = ""
) : DialogFragment(), View.OnClickListener {

    /**
     * These views are assigned in onCreateView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var img_alert_bg: ImageView
    private lateinit var tv_postContent: TextView
    private lateinit var btn_cancel: Button
    private lateinit var btn_postSave: Button

    /**
     * Receives id_2 each time the save button is tapped.
     */
    interface TopicSharecallBack {
        fun savePost(id: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the title bar; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
        // Recreated by the system (rotation, process restore) it has none of the constructor's
        // values, so it closes.
        if (mContext == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            // onStart runs after this and replaces the background with transparent, so that
            // transparent background is what finally shows.
            val drawable = activity?.resources?.getDrawable(R.drawable.bg_12_round)
            window.setBackgroundDrawable(drawable)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params: WindowManager.LayoutParams = window.attributes
        params.gravity = Gravity.CENTER
        // The dialog is the screen width minus 74dp, centered, leaving 37dp on each side; for
        // example, 1080px at density 3 gives 1080 - 222 = 858px.
        params.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(74f)
        window.attributes = params
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialogfragment_topic_detail_post, container, false)
        img_alert_bg = view.findViewById(R.id.img_alert_bg)
        tv_postContent = view.findViewById(R.id.tv_postContent)
        btn_cancel = view.findViewById(R.id.btn_cancel)
        btn_postSave = view.findViewById(R.id.btn_postSave)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
        // Swallow the back key so it does not close the dialog
        dialog?.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // Throws if mContext was never set.
        Glide.with(mContext!!).load(shareImage).into(img_alert_bg)
        val layoutParams = img_alert_bg.layoutParams as FrameLayout.LayoutParams
        // The width is the dialog width minus the 20dp side margins, and the height keeps a 4:3
        // portrait ratio with integer division; at 1080px and density 3 that is 738 by 984px.
        layoutParams.width =
            UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(74) - UIUtils.dp2px(40)
        layoutParams.height = 4 * layoutParams.width / 3
        layoutParams.setMargins(
            UIUtils.dp2px(20f),
            UIUtils.dp2px(20f),
            UIUtils.dp2px(20f),
            0
        )
        img_alert_bg.layoutParams = layoutParams
        // Throws if shareContent was not supplied.
        tv_postContent.text = shareContent!!.content
        btn_cancel.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        btn_postSave.setOnClickListener {
            // Throws if no listener was set when save is tapped.
            topicDetailPostListener!!.savePost(id_2)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // requireView() is the view just created; this shows the title and hides the author avatar
        // and name that the layout also holds.
        requireView().findViewById<TextView>(R.id.tv_postTitle).text=shareTitle
        requireView().findViewById<TextView>(R.id.tv_postTitle).visibility=View.VISIBLE
        requireView().findViewById<RoundImageView>(R.id.authorImg).visibility=View.GONE
        requireView().findViewById<TextView>(R.id.tv_author).visibility=View.GONE
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Routes every dismissal here, including the ones from onCreate and the cancel button, so
     * closing after state is saved does not throw IllegalStateException.
     */
    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }

    override fun onClick(v: View?) {
        // Only reports the click to the tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // These hooks tell the tracker when the fragment is hidden, resumed or made visible.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
