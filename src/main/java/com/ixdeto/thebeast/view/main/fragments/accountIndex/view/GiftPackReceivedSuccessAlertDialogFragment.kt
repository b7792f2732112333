/*
 * Shows a modal dialog that reports a received gift pack: it reads a BenefitReceiveAlertBean from
 * the fragment arguments, shows its title and icon, and lists its items, where a tapped row may
 * open a deep link. onCreateView inflates the layout and binds the views. onViewCreated then
 * blocks outside taps and the back key and loads the bean, so the views exist before any data is
 * written to them. onStart makes the window transparent and full width. Every close goes through
 * dismiss, and onDismiss passes the event on to mOnDismissListener.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.ItemDecoration.GiftPackReceiveSuccessAlertContentDecoration
import com.ixdeto.thebeast.model.benefit.BenefitReceiveAlertBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper

@SuppressLint("ValidFragment")
class GiftPackReceivedSuccessAlertDialogFragment :
    DialogFragment() {

    /**
     * Calls requireContext on every read, so it throws if the fragment is not attached; it is only
     * read in setData, after the view exists.
     */
    private val mContext: Context get() = requireContext()

    companion object {
        // The caller must put the Parcelable bean under this key, otherwise initData closes the
        // dialog at once.
        const val KEY_EXTRA_RECEIVE_ALERT_BEAN = "KEY_EXTRA_RECEIVE_ALERT_BEAN"

        // Row holder for the gift list; its views are looked up once per inflated row.
        class GiftPackReceiveSuccessAlertContentViewHolder(mItemView: View) :
            RecyclerView.ViewHolder(mItemView) {
            var tvContentTitle: TextView = mItemView.findViewById<View>(R.id.tvContentTitle) as TextView
            var imgArrow: ImageView = mItemView.findViewById<View>(R.id.imgArrow) as ImageView

        }
    }

    /**
     * Filled from the arguments in initData, which overwrites any value set from outside.
     */
    var alertBean: BenefitReceiveAlertBean? = null

    private var mView: View? = null

    private lateinit var imgClose: ImageView
    private lateinit var imgGiftIcon: ImageView
    private lateinit var lineHeader: View
    private lateinit var tvAlertTitle: TextView
    private lateinit var recyclerViewGiftList: RecyclerView
    private lateinit var tvConfirm: TextView

    /**
     * Called from onDismiss after the base class has handled the dismissal; set it before showing
     * the dialog.
     */
    var mOnDismissListener: DialogInterface.OnDismissListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 无标题
        setStyle(STYLE_NO_TITLE, 0)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.layout_gift_pack_receive_success_alert, container)

        initView()

        return mView
    }

    /**
     * Assigns the lateinit views, which must happen before setData reads them; onCreateView runs
     * this before onViewCreated calls initData.
     */
    private fun initView() {
        imgClose = mView!!.findViewById(R.id.imgClose)
        imgGiftIcon = mView!!.findViewById(R.id.imgGiftIcon)
        lineHeader = mView!!.findViewById(R.id.lineHeader)
        tvAlertTitle = mView!!.findViewById(R.id.tvAlertTitle)
        recyclerViewGiftList = mView!!.findViewById(R.id.recyclerViewGiftList)
        tvConfirm = mView!!.findViewById(R.id.tvConfirm)

        imgClose.setOnClickListener {
            dismiss()
        }
        tvConfirm.setOnClickListener {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping outside the dialog does not close it.
        dialog!!.setCanceledOnTouchOutside(false)

        // Swallow the back key so the dialog can only be closed by its buttons
        dialog!!.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                true
            } else false
        }
        initData()

    }

    private fun initData() {
        alertBean = arguments?.getParcelable(KEY_EXTRA_RECEIVE_ALERT_BEAN)

        // Without a bean, the dialog closes and setData is skipped, because setData dereferences
        // alertBean with !!.
        if (alertBean == null) {
            dismiss()
            return
        }

        setData()
    }

    private fun setData() {
        tvAlertTitle.text = alertBean!!.title
        val icon = alertBean!!.icon

        // A null or empty icon loads the bundled default image directly. Otherwise the same image
        // is the placeholder while the URL loads.
        if (icon.isNullOrEmpty()) {
            Glide.with(mContext)
                .load(R.mipmap.img_the_beast_default_130_136)
                .into(imgGiftIcon)
        } else {
            Glide.with(mContext)
                .load(icon)
                .placeholder(R.mipmap.img_the_beast_default_130_136)
                .into(imgGiftIcon)
        }

        // The list is built only when items has at least one entry. Otherwise both the list and
        // the header line are hidden.
        if (alertBean!!.items.isNullOrEmpty().not()) {
            recyclerViewGiftList.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            recyclerViewGiftList.addItemDecoration(GiftPackReceiveSuccessAlertContentDecoration())
            recyclerViewGiftList.adapter = object :
                RecyclerView.Adapter<GiftPackReceiveSuccessAlertContentViewHolder>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): GiftPackReceiveSuccessAlertContentViewHolder {
                    val inflate = layoutInflater.inflate(
                        R.layout.layout_item_gift_pack_received_success_alert_content,
                        parent,
                        false
                    )
                    return GiftPackReceiveSuccessAlertContentViewHolder(inflate)
                }

                override fun getItemCount(): Int {
                    // Reads items from alertBean on every call, so the count follows the current
                    // bean.
                    return alertBean!!.items!!.size
                }

                override fun onBindViewHolder(
                    holder: GiftPackReceiveSuccessAlertContentViewHolder,
                    position: Int
                ) {
                    // Only the first string of contents is shown. Rows whose contents are null or
                    // empty keep the layout's own text and get no click listener.
                    val contentList = alertBean!!.items!![position].contents
                    if (contentList.isNullOrEmpty().not()) {
                        holder.tvContentTitle.text = contentList!![0]
                        holder.itemView.setOnClickListener {
                            val linkType = alertBean!!.items!![position].linkType
                            val beastDeepLink =
                                BeastDeepLinkBuilder.buildByTypeAndCondition(linkType ?: "", "")
                            if (beastDeepLink != null) {
                                // Needs an attached activity; activity!! throws if the fragment
                                // has been detached.
                                BeastDeepLinkHelper.directToActivity(activity!!, beastDeepLink)
                            }
                        }
                    }
                }
            }
        } else {
            recyclerViewGiftList.visibility = View.GONE
            lineHeader.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog!!.window
        dialogWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //关键属性，设置对话框布局背景透明情况下，去边框/外框/阴影
        val displayMetrics = DisplayMetrics()
        val windowManager = activity!!.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val lp = dialogWindow.attributes
        // The window is centred and spans the screen width, while its height follows the content.
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT //宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT //高度
        // Assigning the attributes back is what applies these changes to the window; the window
        // exists once onStart runs.
        dialogWindow.attributes = lp
    }

    /**
     * The close button, the confirm button and a missing bean all end here. Dismissing with state
     * loss allowed avoids an exception if the host has already saved its state.
     */
    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the fragment has handled the dismissal, so it sees the dialog
        // already closed.
        if (mOnDismissListener != null) {
            mOnDismissListener?.onDismiss(dialog)
        }

    }
}
