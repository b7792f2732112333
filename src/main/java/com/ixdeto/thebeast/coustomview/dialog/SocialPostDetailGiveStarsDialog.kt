/*
 * Shows a full-width dialog pinned to the bottom of the screen, listing FunnyPostStar entries in a
 * vertical RecyclerView. onCreate stores the constructor's context and list reference in lateinit
 * fields. onViewCreated then hands them to the adapter, so that lifecycle order must hold before
 * the list can appear. The window height depends on the entry count: short lists wrap, and longer
 * ones get a height in proportion to the screen width. The llClose view, through onClick, or a tap
 * outside closes it, while the back key is consumed.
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
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.social.SocialPostDetailGiveStartsDialogAdapter

class SocialPostDetailGiveStarsDialog(
    val hostContext:Context,
    val items:ArrayList<PostItemsBean.FunnyPostStar>)

    : DialogFragment(), View.OnClickListener{

    private lateinit var imgClose: ImageView
    private lateinit var postStarsitem: ArrayList<PostItemsBean.FunnyPostStar>
    private lateinit var rv_socialPostItems: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Null until onViewCreated creates it from mContext and postStarsitem.
     */
    var socialPostDetailGiveStartsDialogAdapter: SocialPostDetailGiveStartsDialogAdapter? = null
    /**
     * Filled from hostContext in onCreate; it must run before onViewCreated reads it.
     */
    private lateinit var mContext: Context


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = hostContext
        postStarsitem = items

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
        // onStart runs after onCreateDialog, so this white drawable replaces the rounded one.
        window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        // Full screen width; the height below is derived from this value.
        params.width  = UIUtils.getScreenWidth(activity)

        // Short lists wrap their content; longer ones get a fixed height relative to the width
        if(items.size < 10){
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }else{
            params.height = 438 * params.width / 307
        }
        window.attributes = params
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {



        val rootView = inflater.inflate(R.layout.dialog_social_post_detail_give_stars, container, false)
        imgClose = rootView.findViewById(R.id.imgClose)
        rv_socialPostItems = rootView.findViewById(R.id.rv_socialPostItems)

        return rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unlike the back key, a tap outside does dismiss.
        getDialog()?.setCanceledOnTouchOutside(true)
        // Consume the back key so it does not dismiss the dialog
        getDialog()?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK })

        // onViewCreated runs after onCreateView returns the root, so getView() is non-null here.
        getView()!!.findViewById<LinearLayout>(R.id.llClose).setOnClickListener(this)
        viewManager = LinearLayoutManager(mContext)
        // The adapter is given the list reference stored in onCreate.
        socialPostDetailGiveStartsDialogAdapter = SocialPostDetailGiveStartsDialogAdapter(mContext, postStarsitem)
        rv_socialPostItems.layoutManager = viewManager
        rv_socialPostItems.adapter = socialPostDetailGiveStartsDialogAdapter
    }

    /**
     * llClose is the only view registered with this listener in the code, and any other id falls
     * through with no action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llClose -> {
                dismiss()


            }
        }



    }
}
