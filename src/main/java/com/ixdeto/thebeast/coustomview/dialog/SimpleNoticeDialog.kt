/*
 * Shows a centered notice that can be closed only with its confirm button, which opens
 * PostTopicActivity for the given topic and post. The constructor arguments are held as fields and
 * read when the button is tapped. mainMedia travels to the activity as a JSON string made by
 * GsonUtils. Window styling happens in two steps: onCreateDialog sets a rounded background, then
 * onStart swaps in plain white and sizes the window. The button is bound in onCreateView and gets
 * its listener in onViewCreated.
 */
package com.ixdeto.thebeast.coustomview.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.social.PostTopicActivity

class SimpleNoticeDialog(private var mContext:Context, private var topicId: String, private var postId: String,
                         private var mainMedia:PostItemsBean.MainMedia):
        DialogFragment() {


    /**
     * Assigned in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var bt_confirm: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog?.window
        if (dialog != null && window != null) {
            // activity!! throws if the fragment is not attached when the dialog is built.
            window.setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.bg_12_round))
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()

        val dialog = getDialog()
        val window = dialog!!.window
        // onStart runs after onCreateDialog, so this white drawable replaces the rounded one set
        // there.
        window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val params = window.attributes
        params.gravity = Gravity.CENTER
        // Eighty percent of the screen width, truncated, for example 1080 px gives 864.
        params.width = (UIUtils.getScreenWidth(activity) * 0.8).toInt()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {



        val rootView = inflater.inflate(R.layout.dialog_simple_notice, container, false)
        bt_confirm = rootView.findViewById<View>(R.id.bt_confirm) as Button

        return rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taps outside the window do not close the notice.
        getDialog()?.setCanceledOnTouchOutside(false)
        // Consume the back key so the notice can only be closed with the confirm button
        getDialog()?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK })

        bt_confirm.setOnClickListener {
            val intent = Intent(mContext,PostTopicActivity::class.java)
            intent.putExtra("topicId",topicId)
            intent.putExtra("postId",postId)
            // The whole MainMedia object goes under mediaLinks as one JSON string.
            intent.putExtra("mediaLinks",GsonUtils.mGson.toJson(mainMedia))
            // Launched before dismissing, while the fragment still has a host, which
            // Fragment.startActivity needs.
            startActivity(intent)
            dismiss()

        }
    }


}
