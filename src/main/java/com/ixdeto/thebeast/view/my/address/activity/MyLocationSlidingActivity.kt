/*
 * Shows the user's saved addresses in a scrolling list and keeps that list in step with the add
 * and edit screen. initData builds a MyLocationPresenter with this activity as every callback,
 * wires an AddressAdapter to the shared mAddressList and asks the presenter for the list.
 * onGetAddressListSuccess then refills that same list in place and redraws it. Tapping the add
 * button or a row's edit area opens AddLocationActivity for a result, and a matching result code
 * with non-null data starts a fresh fetch. Tracking calls log clicks, page start and end, and the
 * time between onResume and onPause.
 */
package com.ixdeto.thebeast.view.my.address.activity

import android.app.Activity
import android.content.Intent
import android.widget.Button

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.presenter.my.address.MyLocationPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.address.adapter.AddressAdapter

import java.io.Serializable
import java.util.TreeMap

class MyLocationSlidingActivity : BaseSlidingActivity(), MyLocationPresenter.GetAddressListCallBack, MyLocationPresenter.CheckAuthCallBack {

    /**
     * Created in initAdapter over mAddressList; the presenter success callback tells it to redraw.
     */
    private var mAddressAdapter: AddressAdapter? = null
    private var mPresenter: MyLocationPresenter? = null
    /**
     * Set on each onResume; onPause measures how long the page was visible from this value.
     */
    private var pageStartTime: Long = 0

    /**
     * Shown in the header only after the list has scrolled past the threshold set in initView.
     */
    private var stringTitle = "我的地址"

    /**
     * Shared by reference with the adapter, so it must be changed in place with clear and addAll,
     * not reassigned, or the adapter keeps drawing the old list.
     */
    var mAddressList: ArrayList<AddressBean> = ArrayList()

    /**
     * Reused for every row event and cleared before each use, so the tracked map carries only the
     * current index.
     */
    private val eventMap = TreeMap<String, String>()

    override fun initView() {

        mContext = this

        findViewById<Button>(R.id.btn_add_location).setOnClickListener {
            val intent = Intent(mContext, AddLocationActivity::class.java)
            // Marks a new address, while the edit path instead passes the existing bean under
            // "address".
            intent.putExtra("is_add", true)
            intent.putExtra("is_from_activity", false)
            startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.ADD_CODE_AREA_REQUEST)

            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_address_add_new))
        }
        findViewById<NestedScrollView>(R.id.scrollviewAddress).setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->

            val showTitle = UIUtils.dp2px(43)
            // The title appears once the scroll passes 43 dp converted to pixels, and also for a
            // negative offset. For example, scrollY 0 clears the title and any value above the
            // converted 43 dp shows it.
            if (scrollY < 0 || scrollY > showTitle) {

                findViewById<BeastHeaderView>(R.id.header_view).setMiddleText(stringTitle)
            } else {

                findViewById<BeastHeaderView>(R.id.header_view).setMiddleText("")
            }
        }
    }

    override fun initHeaderView() {
        findViewById<BeastHeaderView>(R.id.header_view).let {
            it.setLeftDrawable(R.mipmap.ic_back)
            it.img_left_image.setOnClickListener {
                finish()
            }
        }
    }

    override fun initData() {
        // The activity serves as the context and as both the address-list and auth callbacks.
        mPresenter = MyLocationPresenter(this, this, this)
        initAdapter()
        findViewById<RecyclerView>(R.id.rcv_address).let {
            it.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            it.setPadding(UIUtils.dip2px(4.0), 0, UIUtils.dip2px(4.0), 0)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = mAddressAdapter
        }

        //加载直接显示的时候的地址
        mPresenter!!.getDataAddressList()
        Sensor.upPData(mapOf("current_page_type" to "选择地址页", "current_page_name" to "", "current_page_id" to ""))
    }

    private fun initAdapter() {
        mAddressAdapter = AddressAdapter(mAddressList, object : AddressAdapter.OnItemClickListener {

            override fun onItemClick(position: Int) {
                val intent = Intent(mContext, AddLocationActivity::class.java)
                // Passes the tapped bean so AddLocationActivity edits it; the position is the one
                // the adapter captured at its last bind.
                intent.putExtra("address", mAddressList[position] as Serializable)
                intent.putExtra("is_from_activity", false)
                startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.UPDATE_CODE_AREA_REQUEST)

                eventMap.clear()
                eventMap.put("index", position.toString())
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_address_edit), eventMap)
            }

            override fun onItemSelected(position: Int) {
                // Only redraws the rows; the selection itself is not stored in this activity.
                mAddressAdapter!!.notifyDataSetChanged()

                eventMap.clear()
                eventMap.put("index", position.toString())
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_click_result_address), eventMap)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_myAddress))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_myAddress))
        // The duration is counted from pageStartTime, which the preceding onResume set, so each
        // pause pairs with the last resume.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The choice rests on resultCode alone, so any of these three codes reloads the list
        // whichever request opened the child screen. A null data intent skips the reload.
        when (resultCode) {
            Constant.BEAST_RESULT_CODE.ADD_CODE_AREA_RESULT,
            Constant.BEAST_RESULT_CODE.UPDATE_CODE_AREA_RESULT,
            Constant.BEAST_RESULT_CODE.DELETE_AREA_RESULT -> {
                if (data != null) {
                    mPresenter!!.getDataAddressList()
                }
            }
        }
    }

    override fun onGetAddressListSuccess(addressList: ArrayList<AddressBean>) {
        // Refills the list in place so the adapter, which holds this same list, shows the new rows
        // after the notify.
        mAddressList.clear()
        mAddressList.addAll(addressList)
        mAddressAdapter?.notifyDataSetChanged()
    }

    override fun onGetAddressListFailed(msg: String) {
        // The presenter's failure message is shown to the user as a toast.
        ToastUtils.show(msg)
    }

    /**
     * The presenter calls this when the auth check fails; it shows the login dialog, using the
     * current context cast to an Activity.
     */
    override fun onAuthFail() {
        // 获取当前activity
        UIUtils.alertDialogLogin(mContext as Activity?)
    }

    override fun initLayout(): Int {
        return R.layout.activity_my_location
    }

    override fun refreshCartSize() {

    }

    companion object {
        /**
         * Same key that initAdapter uses for the address extra it passes when editing.
         */
        const val ADDRESS = "address"
    }

}
