/*
 * Drives a form screen for adding or editing a delivery address. It collects a name, a phone
 * number, a province/city/district area, street text, an optional ring and a default flag, and
 * hands them to AddLocationPresenter, which reports back through the callback interfaces this
 * class implements. initData reads the intent to choose add or edit mode, builds the presenter,
 * prefills fields in edit mode and starts the area chain by requesting provinces. Picking a
 * province requests cities, picking a city requests districts, and picking a district stores its
 * id and requests rings, whose names feed a separate bottom sheet. Success callbacks set an
 * activity result and finish, while error callbacks only show a toast.
 */
package com.ixdeto.thebeast.view.my.address.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.dialog.ActionSheetDialog
import com.ixdeto.thebeast.coustomview.dialog.AreaSelectorDialog
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.model.bean.SelectRingBean
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.my.address.AddLocationPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.address.adapter.SelectRingAdapter

import kotlinx.android.synthetic.main.activity_add_location.*

import java.util.TreeMap

/**
 * Passing this activity as every callback lets one presenter report add, update, delete,
 * validation, auth and area-list results straight back to the form.
 */
class AddLocationActivity : BaseSlidingActivity(), AddLocationPresenter.AddAddressCallBack, AddLocationPresenter.UpdateAddressCallBack, AddLocationPresenter.AuthFailedCallBack, AddLocationPresenter.CheckAddressContentCallBack,
    AddLocationPresenter.DeleteAddressCallBack, IGetLocation {

    private var mPresenter: AddLocationPresenter? = null
    private var isAdd: Boolean = false

    //是否设置为默认地址
    private var mIsDefault: Boolean = false
    /**
     * Id of the address being edited; it stays 0 in add mode and is sent with update and delete
     * requests.
     */
    private var mAddressId: Long = 0
    //区县id
    private var mDistrictId: Long = -1
    /**
     * Reused for each tracking event and cleared before each switch event, so only the current
     * value key is sent.
     */
    private var eventMap = TreeMap<String, String>()
    /**
     * Set in onResume and read in onPause to report how long the screen was visible.
     */
    private var pageStartTime: Long = 0
    /**
     * Re-entry guard for the phone TextWatcher: the formatter's own setText fires onTextChanged
     * again, and this flag makes that nested call reset itself and return.
     */
    private var isRun: Boolean = false
    /**
     * Separator inserted between phone digit groups; the save handler strips spaces, so it never
     * reaches the presenter.
     */
    private var addString = " "
    /**
     * True when launched with the js extra; onAddAddressSuccess then returns JSON plus callBackId
     * instead of the bean.
     */
    private var mIsJs: Boolean = false
    private var callBackId: String? = null

    private var areaSelectorDialog: AreaSelectorDialog? = null

    /**
     * Selected ring id, -1 when none; cleared whenever a new district is chosen.
     */
    internal var mRingId = -1L
    /**
     * Rings of the current district as last delivered by onGetRingSuccess; entries with a null
     * name are skipped by both the picker and onDismiss.
     */
    internal var mListRing: ArrayList<AddressBean.Ring> = ArrayList()
    /**
     * Index into the named rings only, not into mListRing; -1 means nothing chosen yet.
     */
    internal var mCurrentPosition = -1

    override fun initLayout(): Int {
        return R.layout.activity_add_location
    }

    override fun refreshCartSize() {

    }

    override fun initHeaderView() {
        header_view.leftView.setOnClickListener { finish() }
    }

    override fun initView() {
        mContext = this@AddLocationActivity
        switch_button.setImageResource(R.mipmap.ic_switch_on, R.mipmap.ic_switch_off, R.mipmap.ic_btn_switch)
        switch_button.setSwitchState(false)
        // Only flips mIsDefault and logs the new value; nothing is saved until the save button is
        // pressed.
        switch_button.setOnSwitchListener { on ->
            eventMap.clear()
            if (on) {
                mIsDefault = true
                eventMap["value"] = "true"
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_address_click_default), eventMap)
            } else {
                mIsDefault = false
                eventMap["value"] = "false"
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_address_click_default), eventMap)
            }
        }
        edt_tel.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Regroups digits as 3 then blocks of 4. For example, 13812345678 becomes 138 1234
            // 5678: i starts at 3 after the first group, the loop adds 1234 and moves i to 7, and
            // since 7+4 is not below 11, 5678 becomes the tail. Three digits or fewer get no space
            // because i falls back to 0, and 1234 becomes 123 4.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    if (isRun) {
                        isRun = false
                        return
                    }
                    isRun = true
                    var result = ""
                    // Existing spaces are removed first, so regrouping always starts from bare
                    // digits after each edit.
                    val input = s.toString().replace(" ", "")
                    var i = 3
                    if (i < input.length) {
                        result += input.substring(0, 3) + addString
                    } else {
                        i = 0
                    }
                    while (i + 4 < input.length) {
                        result += input.substring(i, i + 4) + addString
                        i += 4
                    }
                    result += input.substring(i, input.length)
                    // This setText re-enters onTextChanged, which sees isRun true, clears it and
                    // returns; the cursor is then moved to the end.
                    edt_tel.setText(result)
                    edt_tel.setSelection(result.length)
                } catch (e: Exception) {
                    // On any exception the raw text is written back; the nested call again only
                    // clears isRun.
                    edt_tel.setText(s.toString())
                }
            }
        })
        layoutDelete.setOnClickListener { createDialog() }
        btn_save.setOnClickListener { _ ->
            val receiverName = edt_name.text.toString().trim()
            // Formatting spaces are stripped before the phone is validated and sent.
            val receiverPhone = edt_tel.text.toString().trim().replace(" ", "")
            val address = tv_area.text.toString().trim()
            val location = edt_location.text.toString().trim()
            // When checkAddressContent returns true, the click ends here and no request is sent.
            if (mPresenter!!.checkAddressContent(receiverName, receiverPhone, address, location, mDistrictId)) {
                return@setOnClickListener
            }

            // isAdd picks create versus update, and update also needs mAddressId. The empty string
            // is passed as the fourth argument in both calls.
            if (isAdd) {
                mPresenter!!.getDataAddAddress(receiverName, receiverPhone, address, "", location, mDistrictId, mRingId, mIsDefault)
            } else {
                mPresenter!!.getDataUpdateAddress(receiverName, receiverPhone, address, "", location, mDistrictId, mRingId, mIsDefault, mAddressId)
            }
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(if (isAdd) R.string.event_address_click_save else R.string.event_address_click_save_edit))
        }
        lly_select_area.setOnClickListener { _ ->
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(if (isAdd) R.string.event_address_click_area else R.string.event_address_click_area_reset))
            // The dialog is built in initData via initAreaSelectorDialog, so this requires that
            // initData ran first.
            val window = areaSelectorDialog!!.window!!
            window.let {

                val layoutParams = window.attributes
                window.setGravity(Gravity.BOTTOM)
                areaSelectorDialog!!.show()

                // Attributes are read back after show() and overwritten with full width and
                // wrapped height, so the sheet spans the screen at the bottom.
                layoutParams.copyFrom(window.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                window.attributes = layoutParams
            }
        }
        lly_select_ring.setOnClickListener { _ ->
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_address_click_rang))
            val bean = SelectRingBean()
            bean.title = "选择范围"

            // Only named rings are listed, so option index i matches the i-th named ring that
            // onDismiss rebuilds.
            val list: ArrayList<String> = ArrayList()
            if (mListRing.size > 0) {
                for (i in 0..mListRing.size - 1)
                    if (mListRing[i].name != null) {
                        list.add(mListRing[i].name!!)
                    }
            }
            bean.options = list
            val dialog = ActionSheetDialog(mContext)
            dialog.setOnSetParamsListener(object : ActionSheetDialog.OnSetParamsListener {
                override fun onSetParams() {

                    dialog.setRecyclerViewLayout(LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false))
                    dialog.setTitleCenter()

                    dialog.llyDialog.setBackgroundColor(UIUtils.getColor(R.color.window_background))

                    val adapter = SelectRingAdapter(dialog.recyclerView, bean.options ?: ArrayList())
                    adapter.setLoadingComplete()
                    // With no earlier choice, the last option is preselected and stored; with an
                    // empty list this is size - 1 = -1, so nothing is selected.
                    if (mCurrentPosition == -1) {
                        adapter.currentPosition = bean.options!!.size - 1
                        mCurrentPosition = bean.options!!.size - 1
                    } else {
                        adapter.currentPosition = mCurrentPosition
                    }
                    adapter.setOnItemClickListener(object : SelectRingAdapter.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            adapter.currentPosition = position
                            mCurrentPosition = position

                            adapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                    })
                    dialog.setRecyclerViewAdapter(adapter)
                    dialog.setTitle(bean.title)
                    dialog.setHideButton()
                }

                // Runs on every dismiss, whether or not an item was tapped. It indexes the
                // filtered list: rings [A, unnamed, B] give options [A, B], so position 1 selects
                // B rather than mListRing[1]. Because onSetParams stores the preselected last
                // index, a dismiss without a tap still fills the row with the last named ring.
                override fun onDismiss() {
                    var indexRing = mCurrentPosition
                    val namedRings = mListRing.filter { it.name != null }
                    // Skips -1 and any position left over from a longer list.
                    if (indexRing > -1 && namedRings.size > indexRing) {
                        tv_ring.text = namedRings[indexRing].name
                        mRingId = namedRings[indexRing].id.toLong()
                        tv_ring.setTextColor(UIUtils.getColor(R.color.textColorPrimary))
                    }
                }
            })
            // Same bottom, full-width placement as the area selector.
            val window = dialog.window!!

            window.let {

                val layoutParams = window.attributes
                window.setGravity(Gravity.BOTTOM)
                dialog.show()
                layoutParams.copyFrom(window.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                window.attributes = layoutParams
            }
        }
    }

    override fun initData() {
        // Extras decide the mode; is_add defaults to false, so a missing extra opens edit mode.
        isAdd = intent.getBooleanExtra("is_add", false)
        mIsJs = intent.getBooleanExtra("js", false)
        callBackId = intent.getStringExtra("StartIntentStringExtraJSCallbackId")
        header_view.setMiddleText(UIUtils.getString(if (isAdd) R.string.add_address else R.string.update_address))
        if (isAdd) {
            Sensor.upPData(
                mapOf(
                    "current_page_type" to "添加地址",
                    "current_page_name" to "",
                    "current_page_id" to ""
                )
            )
        } else {
            Sensor.upPData(
                mapOf(
                    "current_page_type" to "编辑地址",
                    "current_page_name" to "",
                    "current_page_id" to ""
                )
            )
        }
        // The presenter must exist before initAddress, which may request rings, and before the
        // province request below.
        mPresenter = AddLocationPresenter(this, this@AddLocationActivity, this@AddLocationActivity, this@AddLocationActivity, this@AddLocationActivity, this@AddLocationActivity, this@AddLocationActivity)
        if (!isAdd) {
            initAddress()
        }
        layoutDelete.visibility = if (isAdd) View.GONE else View.VISIBLE
        // Built before getDataProvinces so the province list delivered to onGetProvincesSuccess
        // has a dialog to fill; that callback skips a null dialog.
        initAreaSelectorDialog()

        mPresenter!!.getDataProvinces("1")
    }

    private fun initAreaSelectorDialog() {
        if (areaSelectorDialog == null) {
            areaSelectorDialog = AreaSelectorDialog(mContext)
            areaSelectorDialog!!.setOnAreaItemSelectedListener(object : AreaSelectorDialog.OnAreaItemSelectedListener {
                // The index maps into the presenter's options1Items, so those items must be in the
                // same order as the names given to setOptions1Items; the same holds for
                // options2Items below.
                override fun option1(index: Int) {
                    val provincesBean = mPresenter!!.options1Items[index]
                    mPresenter!!.getDataCity(provincesBean.id.toString())
                }

                override fun option2(index: Int) {
                    val cityBean = mPresenter!!.options2Items[index]
                    mPresenter!!.getDataDistrict(cityBean.id.toString())
                }

                override fun option3(index: Int) {

                }

                // Called with the final district choice. Its id replaces mDistrictId, and the ring
                // choice is cleared because rings belong to a district and are fetched again for
                // the new one.
                override fun setArea(area: String, index: Int) {
                    tv_area.text = area
                    mDistrictId = mPresenter!!.options3Items[index].id
                    mRingId = -1L
                    mCurrentPosition = -1
                    tv_ring.text = ""

                    tv_area.setTextColor(UIUtils.getColor(R.color.textColorPrimary))
                    mPresenter!!.getDataRing(mDistrictId.toString())
                }
            })
        }
    }

    private fun initAddress() {
        // Edit mode only; without an address extra, all fields stay empty and mAddressId stays 0.
        if (intent.getSerializableExtra("address") != null) {
            val bean = intent.getSerializableExtra("address") as AddressBean
            mAddressId = bean.id
            edt_name.setText(bean.receiverName)
            edt_tel.setText(bean.receiverPhone)
            tv_area.text = bean.district?.fullName
            tv_area.setTextColor(UIUtils.getColor(android.R.color.black))
            edt_location.setText(bean.location)

            mIsDefault = bean.asDefault
            // mDistrictId keeps -1 when the bean has no district.
            bean.district?.let { mDistrictId = bean.district!!.id }
            switch_button.setSwitchState(bean.asDefault)

            //ring
            if (bean.ring != null && !TextUtils.isEmpty(bean.ring!!.name)) {
                lly_select_ring.visibility = View.VISIBLE
                tv_ring.text = bean.ring!!.name
                mRingId = bean.ring!!.id.toLong()
                tv_ring.setTextColor(UIUtils.getColor(android.R.color.black))

                // Loads the district's rings so the picker can be reopened; the row is shown here
                // before they arrive.
                mPresenter!!.getDataRing(bean.district?.id.toString())
            }
            // Applies the same 3-4-4 grouping as the TextWatcher to the saved phone. The watcher
            // also fires on these setText calls and regroups the same digits.
            if (!TextUtils.isEmpty(bean.receiverPhone)) {
                var result = ""
                val input = bean.receiverPhone!!.trim().replace(" ", "")
                var i = 3
                if (i < input.length) {
                    result += input.substring(0, 3) + addString
                } else {
                    i = 0
                }
                while (i + 4 < input.length) {
                    result += input.substring(i, i + 4) + addString
                    i += 4
                }
                result += input.substring(i, input.length)
                edt_tel.setText(result)
            }
        }
    }

    // 弹出删除收货地址
    private fun createDialog() {
        val dialog = CustomJSDialog.getInstance(mContext)
        dialog.setTitle("确认删除地址？")
        dialog.setContent("")
        dialog.setPositiveButton("确认", false, deleteAddressDialogButtonClickListener)
        dialog.setNegativeButton("取消", true, deleteAddressDialogButtonClickListener)
        dialog.showDialog()
    }

    /**
     * which is -1 for the positive button and -2 for the negative button, matching
     * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    private val deleteAddressDialogButtonClickListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            -1 // 删除地址
            -> {
                dialog.dismiss()
                // Only the positive button sends the delete, using mAddressId from initAddress.
                mPresenter?.getDataDeleteAddress(mAddressId)
            }
            -2 -> dialog.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(if (isAdd) R.string.page_addAddress else R.string.page_editAddress))
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(if (isAdd) R.string.page_addAddress else R.string.page_editAddress))
        // Duration is measured from pageStartTime, set in onResume.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
    }

    /**
     * 获取省份s
     */
    override fun onGetProvincesSuccess(provincesList: ArrayList<String>) {
        areaSelectorDialog?.setOptions1Items(provincesList)
    }

    /**
     * 获取城市s
     */
    override fun onGetCitySuccess(cityList: ArrayList<String>) {
        areaSelectorDialog?.setOptions2Items(cityList)
    }

    /**
     * 获取区域s
     */
    override fun onGetDistrictSuccess(districtList: ArrayList<String>) {
        areaSelectorDialog?.setOptions3Items(districtList)
    }

    /**
     * Replaces the list and shows the ring row; mCurrentPosition is not touched here, since
     * setArea already reset it for a new district.
     */
    override fun onGetRingSuccess(ringList: java.util.ArrayList<AddressBean.Ring>) {
        lly_select_ring.visibility = View.VISIBLE
        mListRing = ringList
    }

    /**
     * Hides the ring row; a previously set mRingId is still sent on save.
     */
    override fun onGetRingFail() {
        lly_select_ring.visibility = View.GONE
    }

    override fun onGetLocationError(msg: String) {
        ToastUtils.show(msg)
    }

    // update address
    override fun onUpdateAddressSuccess(bean: AddressBean) {
        ToastUtils.show(UIUtils.getString(R.string.update_address_success))
        val intent = Intent()
        intent.putExtra("address", bean)
        setResult(Constant.BEAST_RESULT_CODE.UPDATE_CODE_AREA_RESULT, intent)
        finish()
    }

    override fun onUpdateAddressError(msg: String) {
        ToastUtils.show(msg)
    }

    // add address
    override fun onAddAddressSuccess(bean: AddressBean) {
        ToastUtils.show(UIUtils.getString(R.string.add_address_success))
        val intent = Intent()
        // A web-page caller gets the bean as JSON and its callback id with RESULT_OK; other
        // callers get the bean itself with the add result code.
        if (mIsJs) {
            intent.putExtra("ResultIntentStringExtraJSCallbackParam", GsonUtils.mGson.toJson(bean))
            intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
            setResult(Activity.RESULT_OK, intent)
        } else {
            intent.putExtra("address", bean)
            setResult(Constant.BEAST_RESULT_CODE.ADD_CODE_AREA_RESULT, intent)
        }

        finish()
    }

    override fun onAddAddressError(msg: String) {
        ToastUtils.show(msg)
    }

    override fun checkFailed(msg: String) {
        ToastUtils.show(msg)
    }

    override fun onAuthFailed() {
        // mContext was set to this activity in initView, so the cast holds.
        UIUtils.alertDialogLogin(mContext as Activity)
    }

    // 删除地址

    override fun onDeleteSuccess() {
        // The delete result carries an empty intent, so callers only see the result code.
        ToastUtils.show("删除成功")
        setResult(Constant.BEAST_RESULT_CODE.DELETE_AREA_RESULT, Intent())
        finish()
    }

    override fun onDeleteFailed(msg: String) {
        ToastUtils.show(msg)
    }
}
