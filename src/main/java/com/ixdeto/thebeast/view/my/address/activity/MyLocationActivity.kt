/*
 * Shows the user's saved addresses in a list and lets them add, edit or, when opened with the "js"
 * extra, pick one to send back to the caller. initData builds the adapter over mAddressList and
 * asks MyJsLocationPresenter for the list. The presenter answers through onGetAddressListSuccess,
 * onGetAddressListFailed or onAuthFail. Add and edit open AddLocationActivity for a result, and
 * onActivityResult reloads the list when that screen returns data. In picking mode, selecting a
 * row serialises it to JSON and returns it with the caller's callback id.
 */
package com.ixdeto.thebeast.view.my.address.activity

import android.app.Activity
import android.content.Intent
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.presenter.my.address.MyJsLocationPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.address.adapter.AddressAdapter
import kotlinx.android.synthetic.main.activity_my_location.*
import java.io.Serializable
import java.util.TreeMap

class MyLocationActivity : BaseSlidingActivity(), MyJsLocationPresenter.GetAddressListCallBack, MyJsLocationPresenter.CheckAuthCallBack {
    /**
     * The same list object is handed to AddressAdapter, so it is refilled in place and never
     * reassigned.
     */
    var mAddressList: ArrayList<AddressBean>
    internal var mAddressAdapter: AddressAdapter? = null
    internal var mIsClick: Boolean = false
    private var mIsJs: Boolean = false
    /**
     * Index of the selected row, or -1 when nothing is selected; initAdapter resets it to -1.
     */
    private var mCurrentPosition: Int = 0
    private var mPresenter: MyJsLocationPresenter? = null
    private var stringTitle = "我的地址"

    private var callBackId: String? = null

    private var pageStartTime: Long = 0

    /**
     * Scratch map reused for every tracking event; it is cleared before each use so values from an
     * earlier event are not sent.
     */
    private val eventMap = TreeMap<String, String>()

    override fun initLayout(): Int {
        return R.layout.activity_my_location
    }

    init {
        mAddressList = ArrayList()
    }

    override fun initView() {
        mContext = this
        btn_add_location!!.setOnClickListener { v ->
            val intent = Intent(mContext, AddLocationActivity::class.java)
            intent.putExtra("is_add", true)
            intent.putExtra("is_from_activity", true)
            startActivityForResult(intent, REQUEST_CODE_AREA)
            //埋点
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_address_add_new_in_select))
        }
        // Swaps the header title with the big in-page title as the user scrolls.
        scrollviewAddress.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(scrollView: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                val height = UIUtils.dp2px(43)
                // Past the UIUtils.dp2px(43) threshold the in-page title has scrolled away, so the
                // header shows stringTitle; otherwise the header stays blank to avoid a doubled
                // title.
                if(scrollY <0 || height < scrollY){
                    header_view!!.setMiddleText(stringTitle)
                }else{
                    header_view!!.setMiddleText("")
                }
            }
        })

        val currentPageParam = hashMapOf<String, String>()
        currentPageParam["current_page_type"] = "我的地址"
        currentPageParam["current_page_name"] = ""
        currentPageParam["current_page_id"] = ""
        Sensor.upPData(currentPageParam)
    }


    override fun refreshCartSize() {

    }


    override fun initHeaderView() {
        // Both values come from the launching intent; callBackId is only echoed back in the
        // picking result.
        mIsJs = intent.getBooleanExtra("js", false)
        callBackId = intent.getStringExtra("StartIntentStringExtraJSCallbackId")
        header_view!!.getLeftView().setOnClickListener { v ->
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        stringTitle = "我的地址"
        //JS页面跳转过来要显示管理
        if (mIsJs) {
            stringTitle = "选择地址"
            header_view!!.setRightText("管理")
            // Each tap flips mIsClick: "完成" sets adapter.mIsJs false (edit mode), and "管理" sets it
            // back to true (pick mode). The adapter is redrawn each time.
            header_view!!.getRightView().setOnClickListener { v ->
                mIsClick = !mIsClick
                if (mIsClick) {
                    header_view!!.setRightText("完成")
                    mAddressAdapter?.mIsJs = false
                    mAddressAdapter?.notifyDataSetChanged()
                    //埋点
                    BeastTrackUtils.onEvent(header_view!!.mContext, UIUtils.getString(R.string.event_address_manage))
                } else {
                    header_view!!.setRightText("管理")
                    mAddressAdapter?.mIsJs = true
                    mAddressAdapter?.notifyDataSetChanged()
                    //埋点
                    BeastTrackUtils.onEvent(header_view!!.mContext, UIUtils.getString(R.string.event_address_complete))
                }
            }
        }
        // The stringTitle chosen here is also the text the scroll listener later puts into the
        // header.
        tvAddressTitle.setText(stringTitle)
    }

    override fun initData() {
        // The activity passes itself as context and as both callback interfaces, so replies arrive
        // in the overrides below.
        mPresenter = MyJsLocationPresenter(this, this, this)
        initAdapter()
        rcv_address!!.setLayoutManager(LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false))
        rcv_address!!.setPadding(UIUtils.dip2px(4.0), 0, UIUtils.dip2px(4.0), 0)
        rcv_address!!.setItemAnimator(DefaultItemAnimator())
        rcv_address!!.setAdapter(mAddressAdapter)

        // The list starts empty; rows appear only once onGetAddressListSuccess fills mAddressList.
        mPresenter?.getDataAddressList()
        val currentPageParam = hashMapOf<String, String>()
        currentPageParam["current_page_type"] = "选择地址页"
        currentPageParam["current_page_name"] = ""
        currentPageParam["current_page_id"] = ""
        Sensor.upPData(currentPageParam)
    }




    /**
     * Wires row taps to edit and select, then copies the current mIsJs into the adapter and clears
     * the selection to -1.
     */
    private fun initAdapter() {
        mAddressAdapter = AddressAdapter(mAddressList, object : AddressAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(mContext, AddLocationActivity::class.java)
                intent.putExtra("is_from_activity", true)
                // The tapped AddressBean is passed as a Serializable extra so the edit screen
                // starts from its current fields.
                intent.putExtra("address", mAddressList[position] as Serializable)
                startActivityForResult(intent, REQUEST_CODE_AREA_UPDATE)

                eventMap.clear()
                //埋点
                eventMap["index"]=position.toString()
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_address_edit_in_select),eventMap)
            }

            override fun onItemSelected(position: Int) {
                // The adapter and the activity each keep their own copy of the selected index, so
                // both must be set.
                mAddressAdapter!!.currentPosition = position
                mCurrentPosition = position
                mAddressAdapter!!.notifyDataSetChanged()

                //JS页面跳转过来，有选中回调
                if (mIsJs) {
                    //传值给js
                    var json = "{}"
                    // An empty list or a -1 index sends "{}". For example, picking position 2 of
                    // three addresses sends the Gson JSON of mAddressList[2].
                    if (mAddressList.size >= 1 && mCurrentPosition != -1) {
                        json = GsonUtils.mGson.toJson(mAddressList[mCurrentPosition])
                    }
                    val intent = Intent()
                    intent.putExtra("ResultIntentStringExtraJSCallbackParam", json)
                    intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                eventMap.clear()
                //埋点
                eventMap["index"]=position.toString()
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_click_result_address),eventMap)
            }
        })
        // The adapter keeps whatever mIsJs holds at this moment; later changes happen only through
        // the manage toggle.
        mAddressAdapter!!.mIsJs = mIsJs
        mAddressAdapter!!.currentPosition = -1
        mCurrentPosition = -1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data triggers no reload, so leaving the edit screen without returning
        // data leaves the list as it was.
        if ((requestCode == REQUEST_CODE_AREA || requestCode == REQUEST_CODE_AREA_UPDATE) && data != null) {
            mPresenter?.getDataAddressList()
        }
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_selectAddress))
        BeastTrackUtils.onTimerResume(mContext)

        // This is the start time for the screen-time event sent from onPause.
        pageStartTime = TimeUtils.getTimeMillis()

    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_selectAddress))
        // The view time is measured from the pageStartTime set in the latest onResume, so each
        // visible stretch is reported separately.
        Sensor.t("ViewScreenTime",
            mapOf(
                "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
            )
        )
        BeastTrackUtils.onTimerPause(mContext)

    }





    override fun onGetAddressListSuccess(addressList: ArrayList<AddressBean>) {
        // The list is cleared and refilled instead of replaced, because the adapter was built over
        // this object. Duplicates from an earlier load do not build up.
        mAddressList.clear()
        mAddressList.addAll(addressList)
        mAddressAdapter?.notifyDataSetChanged()
    }

    override fun onGetAddressListFailed(msg: String) {
        ToastUtils.show(msg)
    }

    override fun onAuthFail() {
        // An auth failure from the presenter shows the login dialog instead of a toast.
        UIUtils.alertDialogLogin(mContext)
    }

    companion object {

        const val ADDRESS = "address"

        /**
         * These request codes tell onActivityResult whether the result came from adding or from
         * editing. It handles both the same way.
         */
        const val REQUEST_CODE_AREA = 1
        const val REQUEST_CODE_AREA_UPDATE = 2
    }


}
