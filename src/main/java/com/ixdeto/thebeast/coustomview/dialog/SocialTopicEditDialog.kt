/*
 * Shows an edit/delete menu for one post as a transparent, full-width sheet at the bottom of the
 * screen. Its data comes only through the constructor: the context, the topic and post ids, the
 * main media and the delete callback. A copy the system recreates without these values closes
 * itself in onCreate. Edit opens PostTopicActivity with the post's details. Delete opens a
 * separate confirmation dialog and closes this sheet, and only the confirmation's positive button
 * reaches the callback.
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
import android.view.WindowManager
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.social.PostTopicActivity

class SocialTopicEditDialog(private val mContext: Context? = null, private val topicId: String = "", private val postId: String = "", private val mainMedia: PostItemsBean.MainMedia? = null, private val mSocialTopicEditDialogCallBack: SocialTopicEditDialogCallBack? = null) : DialogFragment(), View.OnClickListener {

    interface SocialTopicEditDialogCallBack {
        fun onDeletePost()
    }

    private lateinit var bt_editPost: Button
    private lateinit var bt_deletePost: Button
    private lateinit var bt_cancel: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (rotation, process restore) it has none of the constructor's
        // values, so it closes.
        if (mContext == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The transparent background is set here and again in onStart, so only the inflated layout
        // draws any background.
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog;
    }

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = UIUtils.getScreenWidth(activity)
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_social_topic_edit, container, false)
        bt_editPost = view.findViewById(R.id.bt_editPost)
        bt_deletePost = view.findViewById(R.id.bt_deletePost)
        bt_cancel = view.findViewById(R.id.bt_cancel)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
        // Consume the back key; the dialog closes by touching outside or via its buttons
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        bt_editPost.setOnClickListener(this)
        bt_deletePost.setOnClickListener(this)
        bt_cancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_editPost -> {
                // mContext must have been passed to the constructor. The three extras are keyed
                // topicId, postId and mediaLinks, and the last one holds mainMedia serialized to
                // JSON by GsonUtils.mGson.
                val intent = Intent(mContext!!, PostTopicActivity::class.java)
                intent.putExtra("topicId", topicId)
                intent.putExtra("postId", postId)
                intent.putExtra("mediaLinks", GsonUtils.mGson.toJson(mainMedia))
                // The activity is started from the fragment with request code 101, so any result
                // it returns comes back tagged with that code.
                startActivityForResult(intent, 101)
                dialog?.dismiss()
            }
            R.id.bt_deletePost -> {
                // The confirmation dialog is built from the hosting activity, separate from this
                // sheet, which is dismissed right after the confirmation is shown below.
                val customJSDialog = CustomJSDialog.getInstance(activity)
                customJSDialog.setTitle("是否确认删除帖子？")
                // Cancelling only closes the confirmation, and nothing is reported to the
                // callback.
                customJSDialog.setNegativeButton("取消", false, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                    }
                })
                customJSDialog.setPositiveButton("删除", false, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Confirming reports through the callback from the constructor, which must
                        // have been supplied, and then closes the confirmation.
                        mSocialTopicEditDialogCallBack!!.onDeletePost();
                        dialog?.dismiss()
                    }
                })
                customJSDialog.showDialog()
                dialog?.dismiss()
            }
            R.id.bt_cancel -> {
                dialog?.dismiss()
            }
        }
    }
}
