/*
 * Shows a list of CertificationBean entries as rows and reports row actions to a listener. The
 * RecyclerView asks onCreateViewHolder for a row view, and CertificationViewHolder looks up its
 * child views once. onBindViewHolder then fills the texts from the bean at the given position. It
 * also sets the click listeners, which pass that position to certificationListClickCallBack. The
 * shouldCheckPhoto flag decides whether the state label and row click follow imgStatus or status.
 */
package com.ixdeto.thebeast.view.my.certification.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.CertificationBean
import com.ixdeto.thebeast.view.my.certification.adapter.CertificationListRecyclerAdapter.Companion.CertificationViewHolder

import java.util.ArrayList

/**
 * The adapter keeps the caller's ArrayList, not a copy, so the owner must call a notify method
 * after changing the list. shouldCheckPhoto is fixed for the adapter's lifetime.
 */
class CertificationListRecyclerAdapter(private val mContext: Context,
                                       private val certificationBeanList: ArrayList<CertificationBean>,
                                       private val shouldCheckPhoto: Boolean) : RecyclerView.Adapter<CertificationViewHolder>() {
    /**
     * Every click handler calls this with the safe-call operator, so while it is null a click does
     * only the tracking call.
     */
    var certificationListClickCallBack: CertificationListClickCallBack? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertificationViewHolder {
        // The row is inflated against parent with attachToRoot false, so its layout params fit the
        // RecyclerView, which attaches the view itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_certification_list, parent, false)
        return CertificationViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count is read from the shared list each time, so it shows the list's size at
        // that moment.
        return certificationBeanList.size
    }

    /**
     * Every listener here captures the position passed to this bind, not the holder's current
     * adapter position.
     */
    override fun onBindViewHolder(holder: CertificationViewHolder, position: Int) {
        holder.layoutDefault.setOnClickListener {
            // A row that is already the default still gets tracked, but no set-default callback is
            // sent for it.
            if (!certificationBeanList[position].isDefault)
                certificationListClickCallBack?.onClickSetDefault(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        holder.tvDelete.setOnClickListener {
            // Delete sends only the position; removing the entry and notifying the adapter is left
            // to the callback.
            certificationListClickCallBack?.onClickDelete(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Inside apply, name, idNumber, isInEditState, imgStatus and status all refer to this
        // bean's properties.
        certificationBeanList[position].apply {
            holder.tvName.text = name
            holder.tvDefault.visibility = if (certificationBeanList[position].isDefault) View.VISIBLE else View.GONE
            holder.tvIdCard.text = idNumber

            // The edit area, holding the default toggle and delete, shows only while this bean's
            // isInEditState is true.
            holder.layoutEdit.visibility = if (isInEditState) View.VISIBLE else View.GONE
            holder.imgDefaultState.setImageResource(if (certificationBeanList[position].isDefault)
                R.drawable.ic_cancel_order_state_selected else R.drawable.ic_cancel_order_state_normal)

            val tvState = holder.tvState
            // The two fields use different codes for the same meaning. For example, "under review"
            // is imgStatus 1 when photos are checked and status 0 when they are not. Both route
            // the row click to onCertificationListItemClick.
            if (shouldCheckPhoto) {
                // Codes 0 and 3 route the row click to onClickToUpdate, and codes 1 and 2 route it
                // to onCertificationListItemClick. For example, imgStatus 3 shows the
                // warning-coloured label, and tapping the row calls onClickToUpdate(position).
                when (imgStatus) {
                    0 -> {
                        tvState.text = "请上传身份证照片"
                        tvState.setTextColor(Color.parseColor("#E19448"))
                        //重新上传
                        tvState.visibility = View.VISIBLE
                        holder.itemView.setOnClickListener {
                            certificationListClickCallBack?.onClickToUpdate(position)
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }
                    }
                    1 -> {
                        tvState.text = "审核中"
                        tvState.setTextColor(Color.parseColor("#6AA55C"))
                        //如果是审核中，则可以点击该证件查看详细信息
                        tvState.visibility = View.VISIBLE
                        holder.itemView.setOnClickListener {
                            certificationListClickCallBack?.onCertificationListItemClick(position)
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }
                    }
                    2 -> {
                        tvState.text = "已验证"
                        tvState.setTextColor(Color.parseColor("#6AA55C"))
                        tvState.visibility = View.VISIBLE
                        holder.itemView.setOnClickListener {
                            certificationListClickCallBack?.onCertificationListItemClick(position)
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }
                    }
                    3 -> {
                        tvState.text = "照片不清晰，请重新上传"
                        tvState.setTextColor(Color.parseColor("#E19448"))
                        tvState.visibility = View.VISIBLE
                        holder.itemView.setOnClickListener {
                            certificationListClickCallBack?.onClickToUpdate(position)
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }
                    }
                    else -> {
                        // The listener is cleared because a recycled holder would otherwise keep
                        // the click action of the row it showed before.
                        tvState.visibility = View.GONE
                        holder.itemView.setOnClickListener(null)
                    }
                }
            } else {
                // Status 2 routes the row click to onClickToUpdate, and statuses 0 and 1 route it
                // to onCertificationListItemClick. Any other value hides the label and clears the
                // click.
                when (status) {
                    0 -> {
                        tvState.text = "审核中"
                        tvState.setTextColor(Color.parseColor("#6AA55C"))
                        //如果是审核中，则可以点击该证件查看详细信息
                        tvState.visibility = View.VISIBLE
                        holder.itemView.setOnClickListener {
                            certificationListClickCallBack?.onCertificationListItemClick(position)
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }
                    }
                    1 -> {
                        tvState.text = "已验证"
                        tvState.setTextColor(Color.parseColor("#6AA55C"))
                        tvState.visibility = View.VISIBLE
                        holder.itemView.setOnClickListener {
                            certificationListClickCallBack?.onCertificationListItemClick(position)
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }
                    }
                    2 -> {
                        tvState.text = "审核失败"
                        tvState.setTextColor(Color.parseColor("#E19448"))
                        //如果是失败，则需要点击重新录入
                        tvState.visibility = View.VISIBLE
                        holder.itemView.setOnClickListener {
                            certificationListClickCallBack?.onClickToUpdate(position)
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }
                    }
                    else -> {
                        tvState.visibility = View.GONE
                        holder.itemView.setOnClickListener(null)
                    }
                }
            }
        }

    }

    companion object {
        /**
         * The casts throw if an id is missing from the row layout or names a view of another type.
         * The views are found once per holder and reused on every bind.
         */
        class CertificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvName = view.findViewById(R.id.tvName) as TextView
            var tvDefault = view.findViewById(R.id.tvDefault) as TextView
            var tvIdCard = view.findViewById(R.id.tvIdCard) as TextView
            var tvState = view.findViewById(R.id.tvState) as TextView
            var layoutEdit = view.findViewById(R.id.layoutEdit) as RelativeLayout
            var layoutDefault = view.findViewById(R.id.layoutDefault) as LinearLayout
            var imgDefaultState = view.findViewById(R.id.imgDefaultState) as ImageView
            var tvDelete = view.findViewById(R.id.tvDelete) as TextView
        }
    }

    /**
     * Each method receives the adapter position that was captured when the row was last bound.
     */
    interface CertificationListClickCallBack {
        fun onCertificationListItemClick(position: Int)
        fun onClickSetDefault(position: Int)
        fun onClickDelete(position: Int)
        fun onClickToUpdate(position: Int)
    }
}
