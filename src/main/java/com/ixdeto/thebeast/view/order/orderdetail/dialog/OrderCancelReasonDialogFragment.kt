/*
 * Shows a dialog listing three fixed cancellation reasons as single-choice rows and, on confirm,
 * passes the chosen reason's text to a host-supplied callback. onCreate sets the style,
 * onCreateView inflates the layout and wires both buttons, onViewCreated blocks back-key and
 * outside-touch dismissal and fills the list and adapter, and onStart sizes the window. Row taps
 * update cancelReasonList and selectedPosition, and the confirm button reads both.
 */
package com.ixdeto.thebeast.view.order.orderdetail.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.R

class OrderCancelReasonDialogFragment : DialogFragment() {

    private var mView: View? = null
    private lateinit var recyclerViewReasonList: RecyclerView
    private lateinit var tvBack: TextView
    private lateinit var tvCancelOrder: TextView
    private var cancelReasonList: ArrayList<CancelReasonBean> = ArrayList()
    /**
     * Starts at 0 to match the first reason, which initData creates already selected; row taps
     * keep this index and the isSelected flags in step.
     */
    private var selectedPosition=0
    /**
     * Assigned by the host before showing; while it is null, confirming only closes the dialog.
     */
    var clickCancelOrderCallBack:ClickCancelOrderCallBack?=null

    interface ClickCancelOrderCallBack{
        fun onClickCancelOrder(reason:String?)
    }

    //取消原因
    class CancelReasonBean() : Parcelable {
        var id: String? = null
        var desc: String? = null
        var isSelected: Boolean = false

        /**
         * Reads fields in the same order writeToParcel writes them, and turns the flag byte back
         * into true only when it is nonzero.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readString()
            desc = parcel.readString()
            isSelected = parcel.readByte() != 0.toByte()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(desc)
            parcel.writeByte(if (isSelected) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CancelReasonBean> {
            override fun createFromParcel(parcel: Parcel): CancelReasonBean {
                return CancelReasonBean(parcel)
            }

            override fun newArray(size: Int): Array<CancelReasonBean?> {
                return arrayOfNulls(size)
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 lets the dialog pick the default theme for the no-title style.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater?.inflate(R.layout.layout_dialog_fragment_order_cancel_reason, container, false)

        // The inflated view is force-unwrapped here, so a null inflater would throw at this point.
        recyclerViewReasonList = mView!!.findViewById(R.id.recyclerViewReasonList)
        tvBack = mView!!.findViewById(R.id.tvBack)
        tvCancelOrder = mView!!.findViewById(R.id.tvCancelOrder)

        initView()

        return mView!!
    }

    private fun initView() {
        tvBack.setOnClickListener {
            //点击返回
            this@OrderCancelReasonDialogFragment.dismiss()
        }

        tvCancelOrder.setOnClickListener {
            //点击确定取消
            this@OrderCancelReasonDialogFragment.dismiss()
            // The dialog is closed first, then the callback receives the desc of the row at
            // selectedPosition, e.g. the third reason after the user taps row 2.
            clickCancelOrderCallBack?.onClickCancelOrder(cancelReasonList[selectedPosition].desc)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        //拦截返回键，不关闭弹窗
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        initData()
    }

    private fun initData() {
        cancelReasonList.add(CancelReasonBean().apply {
            id = "1"
            desc = "不想买了"
            isSelected = true
        })
        cancelReasonList.add(CancelReasonBean().apply {
            id = "2"
            desc = "信息填错，重新拍"
            isSelected = false
        })
        cancelReasonList.add(CancelReasonBean().apply {
            id = "3"
            desc = "其他原因"
            isSelected = false
        })

        recyclerViewReasonList.layoutManager = LinearLayoutManager(recyclerViewReasonList.context, LinearLayoutManager.VERTICAL, false)
        // The adapter reads cancelReasonList directly, so changes made by row taps show up on the
        // next bind.
        recyclerViewReasonList.adapter = object : RecyclerView.Adapter<CancelReasonViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CancelReasonViewHolder {
                val view = LayoutInflater.from(recyclerViewReasonList.context).inflate(R.layout.item_cancel_reason_list, parent, false)
                return CancelReasonViewHolder(view)
            }

            override fun getItemCount(): Int {
                return cancelReasonList.size
            }

            override fun onBindViewHolder(holder: CancelReasonViewHolder, position: Int) {
                holder.itemView.setOnClickListener {
                    // Clearing every flag before setting one keeps exactly one row selected; e.g.
                    // with row 0 selected, tapping row 2 gives false, false, true.
                    cancelReasonList.forEach { bean ->
                        bean.isSelected=false
                    }
                    cancelReasonList[position].isSelected=true
                    selectedPosition=position
                    // Rebinds all rows so the previously selected row's icon also switches back to
                    // the normal drawable.
                    notifyDataSetChanged()
                }
                holder.tvCancelReasonDesc.text = cancelReasonList[position].desc
                holder.imgSelectState.setImageResource(
                    if (cancelReasonList[position].isSelected) R.drawable.ic_cancel_order_state_selected
                    else R.drawable.ic_cancel_order_state_normal
                )
            }
        }
    }

    override fun dismiss() {
        // Every dismissal goes through the state-loss-tolerant variant, so closing after the host
        // has saved its state does not throw.
        super.dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        //透明背景，宽度铺满并居中显示
        val dialog: Dialog = dialog
        // Assumes the dialog already has a window once onStart runs.
        val window: Window = dialog.window!!
        // The transparent background lets the inflated layout draw its own shape instead of the
        // default dialog frame.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val lp: WindowManager.LayoutParams = window.attributes
        lp.gravity = Gravity.CENTER
        // Full width with wrap-content height makes the centred dialog span the screen
        // horizontally while fitting its content vertically.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    companion object{
        /**
         * Looks up the text and icon views once per inflated row, so later binds reuse them.
         */
        class CancelReasonViewHolder(view:View):RecyclerView.ViewHolder(view){
            var tvCancelReasonDesc:TextView=view.findViewById(R.id.tvCancelReasonDesc)
            var imgSelectState:ImageView=view.findViewById(R.id.imgSelectState)
        }
    }
}
