package com.ixdeto.thebeast.view.main.fragments.accountIndex.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.benefit.BenefitReminderBean
import com.ixdeto.thebeast.model.benefit.MyBenefitBean
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink
import com.ixdeto.thebeast.view.main.fragments.accountIndex.adapter.BenefitListToReceiveAdapter

/**
 * The benefit block of the account page: the benefits waiting to be received (with "all
 * benefits" leading to the benefit page) and the benefits already received (with "benefit centre"
 * leading to the privilege centre). Each section hides itself while its list is empty. Taps are
 * handed to the PrivilegeViewCallBack.
 */
class AccountIndexPrivilegeView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    companion object {
        const val TYPE_BENEFIT_TO_RECEIVE = "TYPE_BENEFIT_TO_RECEIVE"
        const val TYPE_MY_PRIVILEGE = "TYPE_MY_PRIVILEGE"
        const val TYPE_WELFARE_STORE = "TYPE_WELFARE_STORE"
    }

    private val layoutBenefitToReceive: View
    private val recyclerViewBenefitToReceive: RecyclerView
    private val layoutBenefitReceived: View
    private val recyclerViewBenefitReceived: RecyclerView

    private var privilegeViewCallBack: PrivilegeViewCallBack? = null
    private val reminderList = ArrayList<BenefitReminderBean>()
    private val receivedList = ArrayList<MyBenefitBean>()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_account_index_privilege, this)
        layoutBenefitToReceive = findViewById(R.id.layoutBenefitToReceive)
        recyclerViewBenefitToReceive = findViewById(R.id.recyclerViewBenefitToReceive)
        layoutBenefitReceived = findViewById(R.id.layoutBenefitReceived)
        recyclerViewBenefitReceived = findViewById(R.id.recyclerViewBenefitReceived)

        findViewById<View>(R.id.tvToBenefit).setOnClickListener { privilegeViewCallBack?.onClickToBenefit() }
        findViewById<View>(R.id.tvToPrivilege).setOnClickListener { privilegeViewCallBack?.onClickToPrivilege() }

        // Both lists sit inside the page's scroll view and never scroll themselves.
        recyclerViewBenefitToReceive.isNestedScrollingEnabled = false
        recyclerViewBenefitToReceive.layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        recyclerViewBenefitToReceive.adapter = BenefitListToReceiveAdapter(context, reminderList).apply {
            mBenefitListToReceiveClickListener = object : BenefitListToReceiveAdapter.BenefitListToReceiveClickListener {
                override fun onClickReceive(position: Int, title: String?, index: String?, btnText: String?) {
                    privilegeViewCallBack?.onClickToReceiveBenefit(reminderList[position].benefitId, title, index, btnText)
                }

                override fun onClickDeepLink(deeplink: BeastDeepLink, title: String?, index: String?) {
                    privilegeViewCallBack?.onClickDeepLink(deeplink, TYPE_BENEFIT_TO_RECEIVE, title, index)
                }

                override fun onBenefitListItemClick(position: Int, title: String?, index: String?) {
                    privilegeViewCallBack?.onClickToRequestPrivilegeDetail(reminderList[position].benefitId, TYPE_BENEFIT_TO_RECEIVE, title, index)
                }
            }
        }

        recyclerViewBenefitReceived.isNestedScrollingEnabled = false
        recyclerViewBenefitReceived.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerViewBenefitReceived.adapter = ReceivedBenefitAdapter()

        layoutBenefitToReceive.visibility = View.GONE
        layoutBenefitReceived.visibility = View.GONE
    }

    fun setPrivilegeViewCallBack(callBack: PrivilegeViewCallBack) {
        this.privilegeViewCallBack = callBack
    }

    fun setBenefitListToReceive(list: List<BenefitReminderBean>?) {
        reminderList.clear()
        list?.let { reminderList.addAll(it) }
        layoutBenefitToReceive.visibility = if (reminderList.isEmpty()) View.GONE else View.VISIBLE
        recyclerViewBenefitToReceive.adapter?.notifyDataSetChanged()
    }

    fun setBenefitListHasReceived(list: List<MyBenefitBean>?) {
        receivedList.clear()
        list?.let { receivedList.addAll(it) }
        layoutBenefitReceived.visibility = if (receivedList.isEmpty()) View.GONE else View.VISIBLE
        recyclerViewBenefitReceived.adapter?.notifyDataSetChanged()
    }

    private class ReceivedBenefitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgBenefitIcon: ImageView = view.findViewById(R.id.imgBenefitIcon)
        val tvBenefitName: TextView = view.findViewById(R.id.tvBenefitName)
        val tvBenefitDesc: TextView = view.findViewById(R.id.tvBenefitDesc)
    }

    /**
     * A received benefit with a link opens it; one without asks for its detail. The index is
     * "2-position".
     */
    private inner class ReceivedBenefitAdapter : RecyclerView.Adapter<ReceivedBenefitViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceivedBenefitViewHolder =
            ReceivedBenefitViewHolder(LayoutInflater.from(context).inflate(R.layout.item_account_index_benefit_received, parent, false))

        override fun getItemCount(): Int = receivedList.size

        override fun onBindViewHolder(holder: ReceivedBenefitViewHolder, position: Int) {
            val benefit = receivedList[position]
            holder.tvBenefitName.text = benefit.name ?: ""
            val desc = benefit.quota?.desc ?: benefit.state?.desc ?: benefit.briefDesc?.firstOrNull()
            holder.tvBenefitDesc.text = desc ?: ""
            holder.tvBenefitDesc.visibility = if (desc.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (benefit.detailIcon.isNullOrEmpty()) {
                holder.imgBenefitIcon.setImageDrawable(null)
            } else {
                Glide.with(context).load(benefit.detailIcon).into(holder.imgBenefitIcon)
            }
            holder.itemView.setOnClickListener {
                val index = "2-$position"
                val link = benefit.link
                if (!link.isNullOrEmpty()) {
                    privilegeViewCallBack?.onClickDeepLink(BeastDeepLink(link), TYPE_WELFARE_STORE, benefit.name, index)
                } else {
                    privilegeViewCallBack?.onClickToRequestPrivilegeDetail(benefit.id, TYPE_MY_PRIVILEGE, benefit.name, index)
                }
            }
        }
    }

    interface PrivilegeViewCallBack {
        fun onClickToRequestPrivilegeDetail(benefitId: Int, type: String, title: String?, index: String?)

        fun onClickToBenefit()

        fun onClickToPrivilege()

        fun onClickToReceiveBenefit(benefitId: Int, title: String?, index: String?, btnText: String?)

        fun onClickDeepLink(deeplink: BeastDeepLink, type: String, title: String?, index: String?)
    }
}
