/*
 * Shows a list of actions anchored to the bottom of the screen, with labels, an optional text
 * color and the cancel text taken from the arguments bundle. onViewCreated builds an adapter over
 * the label list. Tapping a row dismisses the dialog and reports the row's position to the
 * HandleItemClickListener, while the cancel button only dismisses.
 */
package com.ixdeto.thebeast.view.discover.view

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R

class SelectHandleListDialogFragment : DialogFragment() {

    companion object {
        const val KEY_EXTRA_HANDEL_LIST_COLOR = "KEY_EXTRA_HANDEL_LIST_COLOR"
        const val KEY_EXTRA_TEXT_CANCEL = "KEY_EXTRA_TEXT_CANCEL"
        const val KEY_EXTRA_LIST_HANDEL = "KEY_EXTRA_LIST_HANDEL"
    }

    private lateinit var listHandleList: ListView
    private lateinit var tvCancel: TextView
    /**
     * Optional; with no listener set, a row tap just dismisses.
     */
    private var handleItemClickListener: HandleItemClickListener? = null

    fun setHandleItemClickListener(listener: HandleItemClickListener) {
        handleItemClickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.layout_handle_list_dialog_fragment, container, false)
        listHandleList = v.findViewById(R.id.listViewHandleList)
        tvCancel = v.findViewById(R.id.tvCancel)
        initView()
        return v
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside touches do not close the dialog, so it closes through the cancel button, a row
        // tap or the back key.
        dialog.setCanceledOnTouchOutside(false)
        initData()
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this,view,savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // The window gets a transparent background, full width at the bottom and content height,
        // and the activity behind it is dimmed by half.
        dialog.window!!.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes.apply {
                gravity = Gravity.BOTTOM
                alpha = 1.0f
                dimAmount = 0.5f
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

    }

    private fun initView() {
        tvCancel.setOnClickListener {
            dismiss()
        }
    }


    private fun initData() {

        arguments?.getString(KEY_EXTRA_TEXT_CANCEL)?.let {
            tvCancel.text = it
        }

        // A missing list gives an empty adapter, so only the cancel button shows.
        val list: ArrayList<String> = arguments?.getStringArrayList(KEY_EXTRA_LIST_HANDEL) ?: ArrayList()
        // Parsed with Color.parseColor for every row, so it must be a form that method reads, such
        // as "#RRGGBB" or "#AARRGGBB". An unreadable value throws when a row is built, and null
        // keeps the layout's color.
        val colorString = arguments?.getString(KEY_EXTRA_HANDEL_LIST_COLOR)

        val handleListAdapter = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // Each call inflates a new row and does not reuse convertView.
                val v = LayoutInflater.from(activity).inflate(R.layout.item_handle_list_dialog_fragment, parent, false)
                val tvHandelText = v.findViewById<TextView>(R.id.tvHandelText)
                colorString?.let {
                    tvHandelText.setTextColor(Color.parseColor(it))
                }
                tvHandelText.text = list[position]
                tvHandelText.setOnClickListener {
                    dismiss()
                    // The dialog is dismissed before the callback runs. position is the zero-based
                    // index into the label list, so the caller maps it back using the order it
                    // passed in.
                    handleItemClickListener?.onHandleItemClickListener(position)
                }
                return v
            }

            override fun getItem(position: Int): Any {
                return list[position]
            }

            // Row ids are the positions themselves.
            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getCount(): Int {
                return list.size
            }

        }
        listHandleList.adapter = handleListAdapter

    }

    /**
     * This override and the two below forward visibility changes to the SensorsData auto-track
     * helper.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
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

    interface HandleItemClickListener {
        fun onHandleItemClickListener(position: Int)
    }
}
