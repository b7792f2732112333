/*
 * Shows the signed-in member's profile and lets them edit avatar, nickname, salutation, a one-time
 * birthday, phone and home area, with links to password, certification, homepage, account
 * association and unregister screens. initData reads values from intent extras, falling back to
 * preferences. It then builds the birthday picker and area selector and asks the presenter for
 * provinces. Presenter callbacks feed province, city and district lists into the area dialog and
 * report update results. Changing the avatar takes three steps: pick an image, crop it into
 * mImageFile, then compress and upload it to OSS before sending the stored path to
 * updateMemberInfo. A broadcast receiver refreshes the masked phone number, and the time on screen
 * is measured from onResume to onPause.
 */
package com.ixdeto.thebeast.view.my.accountsetting

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.airbnb.deeplinkdispatch.DeepLink
import com.bumptech.glide.Glide
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.OptionsPickerView
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.coustomview.TimePickerView
import com.ixdeto.thebeast.coustomview.dialog.AccountUnRegisteDialog
import com.ixdeto.thebeast.coustomview.dialog.AreaSelectorDialog
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.my.accountsetting.AccountSettingPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ImageUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.activity.ClipDiscoverAvatarActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverPersonalHomePageActivity
import com.ixdeto.thebeast.view.discover.utils.GetImagePath
import com.ixdeto.thebeast.view.my.address.activity.MyLocationSlidingActivity
import com.ixdeto.thebeast.view.my.certification.MyCertificationActivity
import com.ixdeto.thebeast.view.my.homepage.MyHomePageActivity
import com.ixdeto.thebeast.view.picture.BeastOssUploadUtils

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.TreeMap

import kotlinx.android.synthetic.main.activity_amount_setting.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Opened either normally or through this deep link; initData checks the is_deep_link_flag extra to
 * send logged-out deep-link visitors to login.
 */
@DeepLink("beastapp://profile-settings")
class AccountSettingSlidingActivity : BaseSlidingActivity(), View.OnClickListener, AccountSettingPresenter.UpdateMemberInfoCallBack, IGetLocation {

    /**
     * Created in initData only after the login check passes; the many !! uses below rely on
     * initData having reached that point.
     */
    private var mPresenter: AccountSettingPresenter? = null
    /**
     * Holds the unmasked number; tv_tel shows a masked copy, and this raw value is what
     * ModifyTelActivity receives.
     */
    private var mTel: String? = null // 手机号
    private var areaSelectorDialog: AreaSelectorDialog? = null
    // 生日相关
    private var pvTime: TimePickerView? = null

    /**
     * Index chosen in the salutation picker; it indexes the presenter's list to find the id that
     * is sent to the server.
     */
    private var selected_title_position = 0

    /**
     * Tells the presenter which field the pending update targets; it is set just before each
     * getDataUpdateMemberInfo call.
     */
    private var modify_type = TYPE_MODIFY_TITLE
    /**
     * Filled when a date is picked, sent when the user confirms, and shown in tv_birthday by
     * onModifyBirthdaySuccess, so it must stay unchanged until that callback.
     */
    private var selected_birthday_string = ""
    /**
     * Set in onResume and read in onPause to report how long the page was visible.
     */
    private var pageStartTime = 0L

    /**
     * The back arrow only finishes the activity; the click is also reported to the analytics
     * helper.
     */
    override fun initHeaderView() {
        header_view.setLeftDrawable(R.mipmap.ic_back)
        header_view.img_left_image.setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Wires every row to onClick, registers the phone-update receiver and sets up the optional
     * discover entry and the scroll-dependent title.
     */
    override fun initView() {
        setMContext(this)
        // 头像
        layout_avatar.setOnClickListener(this)
        // 退出
        tv_exit.setOnClickListener(this)
        // 修改密码
        lly_modified_password.setOnClickListener(this)
        // 修改手机
        lly_modified_tel.setOnClickListener(this)
        // 修改姓名
        layout_modify_name.setOnClickListener(this)
        // 账号关联
        layout_account_association.setOnClickListener(this)
        // 称呼
        lly_modified_salutation.setOnClickListener(this)
        // 生日
        lly_modified_birthday.setOnClickListener(this)
        // 地址
        layout_my_location.setOnClickListener(this)
        // 修改住址
        tv_my_domicile.setOnClickListener(this)
        // 认证
        lly_certification.setOnClickListener(this)
        // 个人主页
        layout_my_homepage.setOnClickListener(this)

        layout_account_unregiste.setOnClickListener(this)
        // 广播
        registerBroadReceiver()
        // The discover avatar and nickname row, with its divider, appears only when preferences
        // grant discover edit authority; otherwise both are removed from layout.
        if (PreferenceUtils.get_has_edit_discover_authority(mContext)) {
            line_my_discover_avatar_nickname.visibility = View.VISIBLE
            layout_my_discover_avatar_nickname.visibility = View.VISIBLE
            layout_my_discover_avatar_nickname.setOnClickListener {
                startActivity(Intent(mContext, DiscoverPersonalHomePageActivity::class.java))
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        } else {
            line_my_discover_avatar_nickname.visibility = View.GONE
            layout_my_discover_avatar_nickname.visibility = View.GONE
        }


        // The header title is shown only once the scroll passes 83dp (converted to pixels) or is
        // negative, and is cleared in between, so it appears after the top info block scrolls
        // away.
        scrollView_info.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            val height = UIUtils.dp2px(83)
            if (scrollY < 0 || height < scrollY) {
                header_view.setMiddleText("个人资料")
            } else {
                header_view.setMiddleText("")
            }
        }
    }

    /**
     * Registration here must be matched by unregisterReceiver in onDestroy.
     */
    private fun registerBroadReceiver() {
        val intentFilter = IntentFilter(Constant.BEAST_BROADCAST.UPDATE_MOBILE_PHONE)
        registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Steps run in order: page analytics, then the deep-link login gate, and only then the
     * presenter and dialogs.
     */
    override fun initData() {
        Sensor.upPData(mapOf("current_page_type" to "账号设置", "current_page_name" to "", "current_page_id" to ""))
        if (intent != null && intent.getBooleanExtra("is_deep_link_flag", false)
            && !PreferenceUtils.isLogined(mContext)
        ) {
            // Stores the link so the login flow can reopen this page; the activity finishes before
            // the login dialog is shown and returns without creating the presenter.
            FileUtils.deeplink_after_login = "beastapp://profile-settings"
            finish()
            UIUtils.alertDialogLogin(this, false)
            return
        }
        mPresenter = AccountSettingPresenter(this, this, this)
        // Starts the province request; its result reaches onGetProvincesSuccess, which fills the
        // first column of the area dialog.
        mPresenter!!.getDataProvinces("1")
        initBirthdayDialog()
        setMemberInfo()
        initAreaSelectorDialog()
    }


    override fun initLayout(): Int {
        return R.layout.activity_amount_setting
    }

    // 设置生日
    private fun initBirthdayDialog() {
        // The year range runs from 1950 to the current year, and the picker starts on today's date
        // with no wrap-around.
        val timePickerView = TimePickerView(mContext)
        timePickerView.setTitle("请选择生日")
        val currentYear = TimeUtils.getCurrentYear()
        timePickerView.setRange(1950, currentYear.toInt())
        timePickerView.setTime(Date())
        timePickerView.setCyclic(false)
        timePickerView.setDialogOutSideCancelable(true)
        timePickerView.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
            // Picking a date does not save it; it stores the formatted string and asks for
            // confirmation, because the birthday cannot be changed again once saved.
            override fun onTimeSelect(date: Date) {
                selected_birthday_string = TimeUtils.dateToStr(date)
                val customJSDialog = CustomJSDialog.getInstance(mContext)
                customJSDialog!!.setContent("会员在生日期间将享受生日特权，确认后不可修改！")
                customJSDialog.setContentTextSize(18f)
                customJSDialog.setPositiveButton("确定", true, birthdayDialogButtonClickListener)
                customJSDialog.setNegativeButton("取消", false, birthdayDialogButtonClickListener)
                customJSDialog.showDialog()
            }
        })
        pvTime = timePickerView
    }

    /**
     * The guard keeps an existing dialog, and the option lists already loaded into it, instead of
     * building a new one.
     */
    private fun initAreaSelectorDialog() {
        if (areaSelectorDialog != null) {
            return
        }
        areaSelectorDialog = AreaSelectorDialog(mContext).apply {
            setTitle("请选择住址")
            setOnAreaItemSelectedListener(object : AreaSelectorDialog.OnAreaItemSelectedListener {
                // Choosing province index i requests cities by the id at options1Items[i]; the
                // cities arrive in onGetCitySuccess. This only works while the dialog's lists line
                // up index for index with the presenter's lists.
                override fun option1(option1: Int) {
                    mPresenter!!.getDataCity(mPresenter!!.options1Items[option1].id.toString())
                }

                override fun option2(option2: Int) {
                    // Same cascade one level down: the chosen city id requests districts, which
                    // arrive in onGetDistrictSuccess.
                    mPresenter!!.getDataDistrict(mPresenter!!.options2Items[option2].id.toString())
                }

                override fun option3(option3: Int) {
                }

                // The chosen address is stored only in preferences and in the text view; no server
                // request is made here.
                override fun setArea(address: String, optionsSelected: Int) {
                    this@AccountSettingSlidingActivity.findViewById<TextView>(R.id.tv_my_domicile).text = address
                    PreferenceUtils.setAccountDomicile(mContext, address)
                }
            })
        }
    }

    /**
     * 设置个人资料
     */
    private fun setMemberInfo() {
        // Each value comes from the launching intent's extras when a bundle exists, using the
        // preference value as the default for a missing key, and otherwise straight from
        // preferences.
        val avatarUrl: String?
        val nickName: String?
        val titleDesc: String?
        val birthday: String?
        val point: String?
        val levelName: String?
        mTel = null
        var isBirthdayEditable = false
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            avatarUrl = bundle.getString(Constant.MemberInfo.AVATAR_URL, PreferenceUtils.getAvatarUrl(mContext))
            nickName = bundle.getString(Constant.MemberInfo.MEMBERINFO_NICKNAME, PreferenceUtils.getAccountName(mContext))
            titleDesc = bundle.getString(Constant.MemberInfo.MEMBERINFO_TITLEDESC, PreferenceUtils.getAccountTitle(mContext))
            birthday = bundle.getString(Constant.MemberInfo.MEMBERINFO_BIRTHDAY, PreferenceUtils.getAccountBirthday(mContext))
            point = bundle.getString(Constant.MemberInfo.MEMBERINFO_POINT, PreferenceUtils.getAccountPoint(mContext))
            levelName = bundle.getString(Constant.MemberInfo.MEMBERINFO_LEVEL_NAME, PreferenceUtils.getAccountLevel(mContext))
            mTel = bundle.getString(Constant.MemberInfo.MEMBERINFO_VERIFIED_PHONE, PreferenceUtils.getAccountMobilephone(mContext))
            // Unless the caller says otherwise, the birthday is editable only while no birthday is
            // stored.
            isBirthdayEditable = bundle.getBoolean(Constant.MemberInfo.MEMBERINFO_BIRTHDAY_EDITABLE, PreferenceUtils.getAccountBirthday(mContext).isNullOrEmpty())
        } else {
            avatarUrl = PreferenceUtils.getAvatarUrl(mContext)
            nickName = PreferenceUtils.getAccountName(mContext)
            titleDesc = PreferenceUtils.getAccountTitle(mContext)
            birthday = PreferenceUtils.getAccountBirthday(mContext)
            point = PreferenceUtils.getAccountPoint(mContext)
            levelName = PreferenceUtils.getAccountLevel(mContext)
            mTel = PreferenceUtils.getAccountMobilephone(mContext)
            isBirthdayEditable = PreferenceUtils.getAccountBirthday(mContext).isNullOrEmpty()
        }
        Glide.with(baseContext)
            .load(avatarUrl)
            .placeholder(R.mipmap.img_the_beast_default_130_136)
            .into(imageAvatar)
        // Empty values show the unset placeholder; points default to 0 and the level defaults to
        // an empty string.
        tv_name.text = if (nickName.isNullOrEmpty()) "未设置" else nickName
        tv_salutation.text = if (titleDesc.isNullOrEmpty()) "未设置" else titleDesc
        tv_birthday.text = if (birthday.isNullOrEmpty()) "未设置" else birthday
        tv_integration.text = if (point.isNullOrEmpty()) "0" else point
        tv_vip_level.text = if (levelName.isNullOrEmpty()) "" else levelName.toString()

        // 如果生日为空则可修改一次，修改后不可再次修改
        lly_modified_birthday.isClickable = isBirthdayEditable
        // The arrow is shown only while the birthday row is clickable, so it marks that the
        // birthday can still be edited.
        img_birthday_arrow.visibility = if (isBirthdayEditable) View.VISIBLE else View.GONE
        // Masks four digits. For example, 13812345678 becomes 138****5678, and +8613812345678
        // (longer than 10 characters) becomes +86138****5678. Numbers of 7 characters or fewer are
        // shown unmasked.
        val tel = mTel
        // 手机号中间四位打码，带 +86 前缀时后移三位
        tv_tel.text = if (tel != null && tel.length > 7) {
            if (tel.startsWith("+86") && tel.length > 10) {
                tel.replaceRange(6, 10, "****")
            } else {
                tel.replaceRange(3, 7, "****")
            }
        } else {
            tel
        }
        // An empty stored domicile shows the please_select string.
        tv_my_domicile.text = if (PreferenceUtils.getAccountDomicile(mContext).isNullOrEmpty())
            getString(R.string.please_select) else PreferenceUtils.getAccountDomicile(mContext)
    }


    /**
     * Results other than RESULT_OK are ignored for all three request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.BEAST_REQUEST_CODE.ACCOUNT_MODIFY_NAME_REQUEST) {
                //修改用户名称返回
                val name = data?.getStringExtra(Constant.MODIFY_ACCOUNT_NAME)
                // A null or empty name leaves both the view and the stored name unchanged.
                if (name != null && name != "") {
                    findViewById<TextView>(R.id.tv_name).text = name
                    PreferenceUtils.setAccountName(UIUtils.getContext(), name)
                }
            } else if (requestCode == REQUEST_AVATAR) {
                if (data != null) {
                    // Starts empty so that a result without a URI, or a URI that cannot be
                    // resolved, skips cropping.
                    var path: String? = ""
                    val uri = data.data
                    if (uri != null) {
                        path = GetImagePath.getPath(this, uri)
                    }
                    // The temp file is created before cropping because clipAvatar passes its path
                    // as the crop output, and the REQUEST_IMAGE_CROP branch later reads the same
                    // file.
                    mImageFile = FileUtils.createTempImageFile()
                    if (path != null && path.isNotEmpty()) {
                        clipAvatar(path)
                    }
                }
            } else if (requestCode == REQUEST_IMAGE_CROP) {
                // Returns without uploading when this instance has no temp file.
                val imageFile = mImageFile ?: return
                // The compressed file is forced non-null before it is passed to uploadAvatar.
                val compressImageFromFile = ImageUtils.compressImageFromFile(imageFile)
                uploadAvatar(compressImageFromFile!!)
            }
        }
    }

    /**
     * The annotation marks this handler for the analytics SDK, which is also called explicitly at
     * the end for every click, including ids that match no branch.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            // 头像
            R.id.layout_avatar -> {
                // The gallery picker opens only after storage permission is granted; if it is
                // denied, the user gets a toast and nothing else happens.
                SoulPermission.getInstance()
                    .checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        object : CheckRequestPermissionListener {
                            override fun onPermissionOk(permission: Permission) {
                                val intent = Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                intent.type = "image/*"
                                startActivityForResult(intent, REQUEST_AVATAR)
                            }

                            override fun onPermissionDenied(permission: Permission) {
                                ToastUtils.show("很抱歉，未能获取相册权限。")
                            }

                        })

            }
            // 修改密码
            R.id.lly_modified_password -> {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_account_setting_pwd))
                startActivity(
                    Intent(mContext, ModifyPasswordActivity::class.java)
                )
            }
            // 修改手机
            R.id.lly_modified_tel -> {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_account_setting_phone))
                //修改手机号码
                val intentTel = Intent(mContext, ModifyTelActivity::class.java)
                // Passes the raw, unmasked number held in mTel.
                intentTel.putExtra("tel", mTel)
                startActivity(intentTel)
            }
            // 修改姓名
            R.id.layout_modify_name -> {
                val intentName = Intent(mContext, ModifyNameActivity::class.java)
                // If the view shows the unset placeholder, an empty string is sent so the editor
                // does not prefill the placeholder as a name.
                intentName.putExtra(
                    Constant.ACCOUNT_NAME, if (tv_name.text == "未设置" || tv_name.text == "") "" else tv_name.text.toString()
                )
                // The result comes back in onActivityResult under ACCOUNT_MODIFY_NAME_REQUEST.
                startActivityForResult(
                    intentName,
                    Constant.BEAST_REQUEST_CODE.ACCOUNT_MODIFY_NAME_REQUEST
                )
            }
            // 账号关联
            R.id.layout_account_association -> {
                startActivity(Intent(mContext, AccountAssociationActivity::class.java))
            }
            // 称呼
            R.id.lly_modified_salutation -> {
                // The picker shows nameList, but the chosen index is used to read an id from the
                // presenter's list, so the two lists must be parallel. Success comes back in
                // onModifyTitleSuccess.
                val optionsPickerView = OptionsPickerView<String?>(mContext)
                optionsPickerView.setTitle("选择称谓")
                optionsPickerView.setPicker(mPresenter!!.nameList)
                optionsPickerView.setCyclic(false)
                // The picker always starts on the first option, whatever salutation is currently
                // set.
                optionsPickerView.setSelectOptions(0)
                optionsPickerView.setDialogOutSideCancelable(true)
                optionsPickerView.setOnoptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int) {
                        //返回的分别是三个级别的选中位置
                        selected_title_position = options1
                        modify_type = TYPE_MODIFY_TITLE
                        mPresenter!!.getDataUpdateMemberInfo(
                            modify_type,
                            mPresenter!!.list[selected_title_position].id, selected_title_position
                        )
                    }
                })
                optionsPickerView.show()
            }
            // 生日
            R.id.lly_modified_birthday -> {
                // Reached only while the birthday row is clickable; the safe call covers a picker
                // that was never built.
                pvTime?.show()
            }
            // 地址
            R.id.layout_my_location -> {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_account_setting_address))
                //我的地址
                startActivity(
                    Intent(mContext, MyLocationSlidingActivity::class.java)
                )
            }
            // 住址
            R.id.tv_my_domicile -> {
                // Gravity is set before show, and the attributes are copied back after show so
                // that the full-width, wrap-height size applies to the window that is now showing,
                // placing the dialog at the bottom of the screen.
                areaSelectorDialog?.let {
                    val window = it.window
                    if (window != null) {
                        val wl = window.attributes //获得窗口属性
                        window.setGravity(Gravity.BOTTOM) //设置窗口显示位置
                        areaSelectorDialog?.show()
                        wl.copyFrom(window.attributes) //获得窗口属性
                        wl.width = WindowManager.LayoutParams.MATCH_PARENT
                        wl.height = WindowManager.LayoutParams.WRAP_CONTENT
                        window.attributes = wl //设置窗口属性
                    }
                }
            }
            // 认证
            R.id.lly_certification -> {
                //我的认证
                val intent = Intent(mContext, MyCertificationActivity::class.java)
                // These two extras tell the certification screen where it was opened from and ask
                // it to check the photo.
                intent.putExtra("KEY_EXTRA_IS_FROM_MY", true)
                intent.putExtra("KEY_EXTRA_SHOULD_CHECK_PHOTO", true)
                startActivity(intent)
            }
            // 个人主页
            R.id.layout_my_homepage -> {
                //我的主页
                startActivity(
                    Intent(mContext, MyHomePageActivity::class.java)
                )
            }
            // 退出
            R.id.tv_exit -> createExitDialog()

            // Uses the same bottom, full-width window setup as the area dialog, with an extra
            // setLayout call after show.
            R.id.layout_account_unregiste -> {
                //注销账号
                val dialog = AccountUnRegisteDialog(mContext, R.style.Theme_dialog)
                val wl = dialog.window?.attributes
                dialog.window?.setGravity(Gravity.BOTTOM) //设置窗口显示位置
                dialog.show()
                wl?.width = WindowManager.LayoutParams.MATCH_PARENT
                wl?.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.window?.attributes = wl //设置窗口属性
                dialog.window?.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            }
            else -> {

            }
        }
        // Runs once for every click, after whichever branch handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * 创建推出登录
     */
    private fun createExitDialog() {
        val customJSDialog = CustomJSDialog.getInstance(mContext)
        customJSDialog!!.setTitle("确定要退出登录吗？")
        customJSDialog.setContent("")
        customJSDialog.setPositiveButton("退出", false, quitLoginDialogButtonClickListener)
        customJSDialog.setNegativeButton("取消", false, quitLoginDialogButtonClickListener)
        customJSDialog.showDialog()
    }

    /**
     * Starts page tracking and records the start time that onPause turns into a duration.
     */
    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_profile))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    /**
     * Each resume and pause pair reports one view_time interval measured from pageStartTime.
     */
    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_profile))
        Sensor.t("ViewScreenTime",
            mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    /**
     * Matches the registration made in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
    }

    /**
     * 广播接受者
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Reads the new number from preferences rather than from the intent, then applies the same
        // masking rule as setMemberInfo.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Constant.BEAST_BROADCAST.UPDATE_MOBILE_PHONE) {
                val tvTel = findViewById<View>(R.id.tv_tel) as TextView
                val tel: String? = PreferenceUtils.getAccountMobilephone(mContext)
                tvTel.text = if ((tel != null) && tel.length > 7) {
                    if (tel.startsWith("+86") && tel.length > 10) {
                        tel.replaceRange(6, 10, "****")
                    } else {
                        tel.replaceRange(3, 7, "****")
                    }
                } else {
                    tel
                }
            }
        }
    }

    /**
     * Confirming sends the picked birthday string with -1 as the position, since only a salutation
     * update uses the position. The row is locked only in onModifyBirthdaySuccess, after the
     * server accepts the change.
     */
    private val birthdayDialogButtonClickListener = DialogInterface.OnClickListener { di, which ->
        when (which) {
            //取消
            DialogInterface.BUTTON_NEGATIVE -> {
                di.dismiss() }
            //确认
            DialogInterface.BUTTON_POSITIVE -> {
                modify_type = TYPE_MODIFY_BIRTHDAY
                mPresenter!!.getDataUpdateMemberInfo(modify_type, selected_birthday_string, -1)
                di.dismiss()
            }
        }
        SensorsDataAutoTrackHelper.trackDialog(di, which)
    }

    /**
     * Logout is handed to the presenter; the dialog is dismissed either way.
     */
    private val quitLoginDialogButtonClickListener = DialogInterface.OnClickListener { di, which ->
        when (which) {
            //取消
            DialogInterface.BUTTON_NEGATIVE -> di.dismiss()
            //确认
            DialogInterface.BUTTON_POSITIVE -> {
                mPresenter!!.getDataExitLogin()
                di.dismiss()
            }
            else -> {
            }
        }
        SensorsDataAutoTrackHelper.trackDialog(di, which)
    }

    /**
     * 修改title 回调
     */
    override fun onModifyTitleSuccess(name: String) {
        ToastUtils.show("修改成功")
        findViewById<TextView>(R.id.tv_salutation).text = name
    }

    /**
     * 修改生日 回调
     */
    override fun onModifyBirthdaySuccess() {
        ToastUtils.show("修改成功")
        lly_modified_birthday.isClickable = false
        img_birthday_arrow.visibility = View.GONE
        tv_birthday.text = selected_birthday_string
    }

    /**
     * 修改个人信息 失败
     */
    override fun onModifyMemberInfoFailed(msg: String?) {
        // Every failed member-info update is shown as a toast with the server message.
        ToastUtils.show(msg)
    }



    /**
     * Temp file shared by the pick and crop steps: it is created on REQUEST_AVATAR and read on
     * REQUEST_IMAGE_CROP.
     */
    private var mImageFile: File? = null

    /**
     * Sends the original image path and the crop output path; the !! assumes onActivityResult has
     * already created mImageFile.
     */
    private fun clipAvatar(path: String) {
        val intent = Intent(mContext, ClipDiscoverAvatarActivity::class.java)
        intent.putExtra("image_path_original",path)
        intent.putExtra("image_path_after_crop",mImageFile!!.absolutePath)
        startActivityForResult(intent, REQUEST_IMAGE_CROP)
    }

    /**
     * 获取省 回调
     */
    override fun onGetProvincesSuccess(provincesList: ArrayList<String>) { // 无需添加“全国”
        // The province list goes straight into the first column; the cascade in
        // initAreaSelectorDialog indexes the presenter's options1Items in the same order.
        areaSelectorDialog?.setOptions1Items(provincesList)
    }

    /**
     * 获取城市列表 回调
     */
    override fun onGetCitySuccess(cityList: ArrayList<String>) {
        areaSelectorDialog?.setOptions2Items(cityList)
    }

    /**
     * 获取区域列表 回调
     */
    override fun onGetDistrictSuccess(districtList: ArrayList<String>) {
        areaSelectorDialog?.setOptions3Items(districtList)
    }

    /**
     * The location-callback members below have nothing to do on this screen, apart from showing
     * location errors.
     */
    override fun onGetRingFail() {
    }

    override fun onGetRingSuccess(ringList: ArrayList<AddressBean.Ring>) {
    }

    override fun refreshCartSize() {
    }

    override fun onGetLocationError(msg: String) {
        ToastUtils.show(msg)
    }

    /**
     * The request codes tell the pick result apart from the crop result in onActivityResult; the
     * type strings tell the presenter which field to update.
     */
    companion object {
        const val REQUEST_AVATAR = 12
        const val REQUEST_IMAGE_CROP = 13
        const val TYPE_MODIFY_TITLE = "TYPE_MODIFY_TITLE"
        const val TYPE_MODIFY_BIRTHDAY = "TYPE_MODIFY_BIRTHDAY"

        /**
         * Plain holder pairing an id with a display name.
         */
        class TypeTitle(var id: String, var name: String)
    }

    /**
     * 上传文件到OSS 回调
     */
    private fun uploadAvatar(uploadFile: File) {
        // Shows a progress dialog while uploading. On success it sends only the relative OSS path
        // to the server, and it refreshes the avatar and stored URL only when the server returns
        // true.
        BeastOssUploadUtils.ossUploadSingleFile(mContext, uploadFile, object : BeastOssUploadUtils.OssUploadSingleFileCallBack{
            override fun onOssUploading() {
                JSProgressDialogUtils.show(mContext, 0)
            }

            override fun onOssUploadSuccess(
                mOSSUploadedUrl: String,
                fileToUpload: File
            ) {
                val url : String?
                if (PreferenceUtils.getDebugFlag(mContext) == "true") {
                    url = "https://imgtest.cdn.example/$mOSSUploadedUrl"
                } else {
                    url = "https://img.cdn.example/$mOSSUploadedUrl"
                }
                // The request body carries only the relative path under avatarUrl, while Glide and
                // preferences receive the prefixed URL.
                val map = TreeMap<String, String?>()
                map["avatarUrl"] = mOSSUploadedUrl
                val body = RequestBody.create(
                    MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
                    GsonUtils.mGson.toJson(map)
                )
                // The request is bound to the activity lifecycle and shows a loading indicator
                // through the shared schedulers.
                NetApi.updateMemberInfo(body)
                    .compose(mContext.bindToLifecycle())
                    .compose(RxSchedulers.composeShowLoading(mContext))
                    .subscribe(object: BaseObserver<Boolean>(mContext){
                        override fun onHandleSuccess(value: BaseEntity<Boolean>) {
                            // A false or null result leaves the old avatar and the stored URL
                            // unchanged.
                            if (value.data == true) {
                                Glide.with(mContext)
                                    .load(url)
                                    .into(findViewById<RoundImageView>(R.id.imageAvatar))
                                PreferenceUtils.setAvatarUrl(mContext,url)
                            }
                        }

                        // An authentication failure prompts the user to log in again.
                        override fun onHandleAuthentication() {
                            UIUtils.alertDialogLogin(mContext)
                        }

                        override fun onHandleError(msg: String) {
                            ToastUtils.show(msg)
                        }

                    })

            }

            override fun onOssUploadFailed(clientException: ClientException?, serviceException: ServiceException?) {
                // UI work is posted to the main thread, and error details are only printed to the
                // log.
                runOnUiThread {
                    JSProgressDialogUtils.dismiss()
                    ToastUtils.show("上传失败")
                }
                clientException?.printStackTrace()
                if (serviceException != null) { // 服务异常
                    println("PutObject====ErrorCode: ${serviceException.errorCode} RawMessage: ${serviceException.rawMessage}")
                }
            }

        })
    }
}
