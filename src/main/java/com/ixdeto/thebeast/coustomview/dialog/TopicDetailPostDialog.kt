/*
 * Shows a centered dialog that previews a post, with its picture, text and an optional author
 * avatar and name, plus a cancel button and a save button. Every value it shows arrives through
 * constructor properties. onCreateView looks up the views, onStart sizes the window, and
 * onViewCreated fills the views, loading images with Glide. The save button passes the current
 * postId to TopicDetailPostcallBack and leaves the dialog open. The back key is swallowed, so the
 * dialog closes only by an outside tap or the cancel button.
 */
package com.ixdeto.thebeast.coustomview.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.model.ShareBean
import com.ixdeto.thebeast.utils.UIUtils

class TopicDetailPostDialog(var mContext: Context? = null,
                                var topicDetailPostListener: TopicDetailPostcallBack? = null,
                                var shareContent: ShareBean? = null, //文章分享
                                id: String = "", //收藏文章id
                                var content: String = "", //收藏文章内容
                                var shareImage: PostItemsBean.FunnyImage? = null, //收藏文章图片
                                var funnyAuthorImg: String = "",
                                var funnyAuthorName: String = "") : DialogFragment(), View.OnClickListener {
    private lateinit var img_alert_bg: ImageView
    private lateinit var btn_cancel: Button
    private lateinit var btn_postSave: Button
    private lateinit var tv_postContent: TextView

    /**
     * The id can only be changed from outside through setId, so a caller can point the save button
     * at another post while the dialog is open.
     */
    var postId: String = id
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Recreated by the system (rotation, process restore) it has none of the constructor's
        // values, so it closes.
        if (mContext == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            // This rounded background does not last: onStart runs after this and replaces it with
            // a transparent drawable.
            it.setBackgroundDrawable(activity?.resources?.getDrawable(R.drawable.bg_12_round))
        }
        return dialog
    }


    interface TopicDetailPostcallBack {
        fun savePost(id: String)
    }

    fun setId(id: String) {
        this.postId = id
    }

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        // The width is the screen minus 74dp. For example, on a 1080px screen at density 3 this is
        // 1080 - 222 = 858px.
        lp.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(74F)
        window.attributes = lp
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var view: View = inflater.inflate(R.layout.dialogfragment_topic_detail_post, container, false)
        this.img_alert_bg = view.findViewById<ImageView>(R.id.img_alert_bg)
        this.tv_postContent = view.findViewById<TextView>(R.id.tv_postContent)
        this.btn_cancel = view.findViewById<Button>(com.sobot.chat.R.id.btn_cancel)
        this.btn_postSave = view.findViewById<Button>(R.id.btn_postSave)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getDialog() != null){
            getDialog()!!.setCanceledOnTouchOutside(true) //设置点击外部是否可以退出
        }
        // 拦截返回键
        getDialog()?.setOnKeyListener(object: DialogInterface.OnKeyListener{
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the back key, so the back key never closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true
                }
                return false
            }
        })
        Glide.with(mContext!!)
                .load(shareContent!!.image)
                .into(img_alert_bg)
        var layoutParams: FrameLayout.LayoutParams = img_alert_bg!!.layoutParams as FrameLayout.LayoutParams
        // The picture is 40dp narrower than the dialog window, which leaves room for the 20dp left
        // and right margins set below.
        layoutParams.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(74) - UIUtils.dp2px(40)
        // The height keeps the aspect ratio of shareImage, even though the picture itself is
        // loaded from shareContent. For example, a 780px width with a 1200x800 image gives 780 *
        // 800 / 1200 = 520px, using integer division.
        layoutParams.height = layoutParams.width * shareImage!!.height / shareImage!!.width
        layoutParams.setMargins(UIUtils.dp2px(20F), UIUtils.dp2px(20F), UIUtils.dp2px(20F), 0)
        img_alert_bg.layoutParams = layoutParams
        tv_postContent.setText(content)
        btn_cancel.setOnClickListener {
            dismiss()
        }
        btn_postSave.setOnClickListener {
            // The listener is called with the current postId. Closing the dialog after a save is
            // left to the listener.
            topicDetailPostListener!!.savePost(postId)
        }
        // The author row is shown only when both the avatar URL and the name are non-empty.
        // Otherwise both views are hidden.
        if (funnyAuthorImg!!.isNotEmpty() && funnyAuthorName!!.isNotEmpty()){
            requireView().findViewById<RoundImageView>(R.id.authorImg).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_author).visibility = View.VISIBLE
            Glide.with(mContext!!)
                    .load(funnyAuthorImg)
                    .into(requireView().findViewById<RoundImageView>(R.id.authorImg))
            requireView().findViewById<TextView>(R.id.tv_author).text = funnyAuthorName
        } else {
            requireView().findViewById<RoundImageView>(R.id.authorImg).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_author).visibility = View.GONE
        }
    }

    override fun dismiss() {
        // Both the cancel button and onCreate call this. Closing with state loss allowed avoids an
        // IllegalStateException when it happens after the host has saved its state.
        super.dismissAllowingStateLoss()
    }

    override fun onClick(v: View?) {
    }
}
