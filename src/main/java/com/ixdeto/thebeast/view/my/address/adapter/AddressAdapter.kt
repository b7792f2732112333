/*
 * Binds a list of AddressBean rows to item views for a RecyclerView and forwards taps to a
 * listener. onBindViewHolder attaches click handlers that report the bound position, and then
 * loadData fills the row from the bean. The adapter reads the list by reference, so its owner
 * changes the list and calls notifyDataSetChanged to refresh the rows.
 */
package com.ixdeto.thebeast.view.my.address.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.AddressBean

class AddressAdapter(private var addressList: List<AddressBean>, private val onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<AddressAdapter.Companion.AddressViewHolder>() {

    var currentPosition: Int = -1
    /**
     * When true, every bound row hides its delete area. It is read only in loadData, so a change
     * shows only after a rebind.
     */
    var mIsJs: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Companion.AddressViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_my_location, parent, false)
        return Companion.AddressViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: Companion.AddressViewHolder, position: Int) {
        // Tags the row view with its bean so code holding the view can read the bean from it.
        viewHolder.itemView.tag = addressList[position]

        // Listeners are replaced on every bind, so a recycled view reports the position it was
        // last bound to. The edit frame goes to onItemClick, and the click area goes to
        // onItemSelected.
        viewHolder.flModified.setOnClickListener {
            onItemClickListener.onItemClick(position)
        }
        viewHolder.llyClickArea.setOnClickListener {
            onItemClickListener.onItemSelected(position)
        }
        loadData(viewHolder, position)
    }

    private fun loadData(viewHolder: Companion.AddressViewHolder, position: Int) {
        var receiverName = addressList[position].receiverName
        if (!receiverName.isNullOrEmpty()) {
            val replLength = receiverName.length
            // Names over 9 characters are cut to the first 9 plus "...". A 12-character name shows
            // as 9 characters and an ellipsis, while a 9-character name stays whole.
            if (replLength > 9) {
                val str = receiverName.substring(0, 9)
                receiverName = str + "..."
            }
        }
        viewHolder.tvName.text = receiverName
        viewHolder.tvPhone.text = addressList[position].receiverPhone
        if (addressList[position].district != null && addressList[position].district?.fullName != null) {
            viewHolder.tvFullName.text = addressList[position].district?.fullName
        } else {
            // Set to empty on purpose, because a recycled view may still show a previous row's
            // district.
            viewHolder.tvFullName.text = ""
        }
        viewHolder.tvLocation.text = addressList[position].location
        if (addressList[position].asDefault) {
            viewHolder.tvDefaultAddress.visibility = View.VISIBLE
        } else {
            // INVISIBLE hides the badge but keeps its layout space.
            viewHolder.tvDefaultAddress.visibility = View.INVISIBLE
        }

        if (mIsJs) {
            viewHolder.llyDelete.visibility = View.GONE
        } else {
            viewHolder.llyDelete.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return addressList.size
    }

    companion object {
        /**
         * Looks up each child view once when the holder is created, so later binds do not search
         * the view tree again.
         */
        class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvName: TextView = view.findViewById(R.id.tv_receiverName)
            var tvPhone: TextView = view.findViewById(R.id.tv_receiverPhone)
            var tvFullName: TextView = view.findViewById(R.id.tv_full_name)
            var tvLocation: TextView = view.findViewById(R.id.tv_location)
            var flModified: FrameLayout = view.findViewById(R.id.fl_modified)
            var tvDefaultAddress: TextView = view.findViewById(R.id.tv_default_address)
            var llyDelete: LinearLayout = view.findViewById(R.id.lly_delete)
            var llyClickArea: LinearLayout = view.findViewById(R.id.lly_click_area)
        }
    }

    /**
     * Implemented by the owning screen, which gets the adapter position captured at bind time.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)

        fun onItemSelected(position: Int)
    }

}
