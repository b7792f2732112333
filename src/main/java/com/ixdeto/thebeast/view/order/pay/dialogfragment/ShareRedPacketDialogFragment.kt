/*
 * Shows a dialog with a background image whose URL comes from the fragment arguments, plus cancel
 * and confirm buttons and a tappable check row. The host registers click listeners before showing
 * it. A tap on confirm goes to the product listener when the row is checked and to the plain
 * confirm listener otherwise. The window is resized in onStart from the screen width, and the
 * arguments must be set, because initData dereferences them with !!.
 */
package com.ixdeto.thebeast.view.order.pay.dialogfragment

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.shadowImage.ShadowProperty
import com.ixdeto.thebeast.coustomview.shadowImage.ShadowViewHelper
import com.ixdeto.thebeast.utils.UIUtils

class ShareRedPacketDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * A null listener means that tap does nothing here, but it is still tracked in onClick.
     */
    private var cancel_share_listener: View.OnClickListener? = null
    private var confirm_share_listener: View.OnClickListener? = null
    private var confirm_share_listener_with_product: View.OnClickListener? = null

    /*
     * 红包背景图
     */
    private var imageUrl: String? = null

    /*
     * 是否勾选
     */
    private var isShareCheckd = false

    private lateinit var layout_share_red_packet_dialog: ConstraintLayout
    private lateinit var tv_share_confirm: TextView
    private lateinit var tv_cancel: TextView
    private lateinit var img_share_bg: ImageView
    private lateinit var iw_share_product_check: ImageView
    private lateinit var ll_bottom_check: LinearLayout

    fun setCancelShareListener(listener: View.OnClickListener) {
        cancel_share_listener = listener
    }

    fun setConfirmShareListener(listener: View.OnClickListener) {
        confirm_share_listener = listener
    }

    fun setConfirmShareWithProductListener(listener: View.OnClickListener) {
        confirm_share_listener_with_product = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(1, 0)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Throws if the dialog has no window, so the later !! calls on the window never see null.
        dialog.window?:throw NullPointerException()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val params = dialog.window!!.attributes
        params.gravity = Gravity.CENTER
        // The width is the screen width minus 56dp.
        params.width = UIUtils.getScreenWidth(activity) - UIUtils.dp2px(56)//图片宽度
        // The height keeps a 438:307 ratio to the width, plus 50dp. Multiplying before dividing
        // keeps integer precision: a width of 1000px gives 438000 / 307 = 1426px, before the 50dp
        // is added.
        params.height = params.width * 438 / 307 + UIUtils.dp2px(50)
        dialog.window!!.attributes = params
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        if (dialog.window != null) {
            // This background is cleared at creation; onStart later sets a transparent drawable.
            dialog.window!!.setBackgroundDrawable(null)
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.dialog_share_red_packet, container, false)
        layout_share_red_packet_dialog = view.findViewById<View>(R.id.layout_share_red_packet_dialog) as ConstraintLayout
        tv_share_confirm = view.findViewById<View>(R.id.tv_share_confirm) as TextView
        tv_cancel = view.findViewById<View>(R.id.tv_cancel) as TextView
        img_share_bg = view.findViewById<View>(R.id.img_share_bg) as ImageView
        iw_share_product_check = view.findViewById<View>(R.id.iw_share_product_check) as ImageView
        ll_bottom_check = view.findViewById<View>(R.id.ll_bottom_check) as LinearLayout

        // Toggles the check flag, which starts false and is not saved across recreation. From
        // checked it shows btn_confirm_record_pressed and unchecks; from unchecked it shows
        // cycle_checked and checks.
        ll_bottom_check.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if(isShareCheckd ){
                    iw_share_product_check.setBackgroundResource(R.drawable.btn_confirm_record_pressed)
                    isShareCheckd = !isShareCheckd
                }else{
                    iw_share_product_check.setBackgroundResource(R.drawable.cycle_checked)
                    isShareCheckd = !isShareCheckd
                }
            }
        });


        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the dialog that onCreateDialog has already built by this point.
        dialog.setCanceledOnTouchOutside(false)
        tv_cancel.setOnClickListener(this)
        tv_share_confirm.setOnClickListener(this)
        // Must run after onCreateView, because initData uses img_share_bg.
        initData()
    }

    override fun dismiss() {
        // Every dismiss goes through dismissAllowingStateLoss, so dismissing after the state is
        // saved does not throw.
        super.dismissAllowingStateLoss()
    }


    /**
     * 初始化数据
     */
    private fun initData() {
        val bundle = arguments
        imageUrl = bundle!!.getString(ShareRedPacketDialogFragment.Companion.STRING_IMAGE_URL)

        // With no URL, the image view keeps whatever the layout gives it.
        if (imageUrl != null) {
            Glide.with(activity)
                    .load(imageUrl!!)
                    .into(img_share_bg)
        }
        //添加阴影效果
        val property = ShadowProperty().setShadowColor(0x78000000).setShadowRadius(UIUtils.dip2px(0))
        // Attaches the shadow property to the background image view.
        ShadowViewHelper.bindShadowHelper(property, img_share_bg as View?)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel->{
                cancel_share_listener?.onClick(v)
            }
            R.id.tv_share_confirm->{
                // The check flag decides which confirm listener gets the tap.
                if(isShareCheckd){
                    confirm_share_listener_with_product?.onClick(v)
                }else{
                    confirm_share_listener?.onClick(v)
                }
            }
        }
        // Runs for every click, even ids that neither branch handles.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    companion object {
        /**
         * The argument key that initData reads the image URL from.
         */
        const val STRING_IMAGE_URL = "STRING_IMAGE_URL"
    }
}
