/*
 * Shows the discover author's profile as an editable list and sends each changed field to the
 * presenter one at a time. The author bean arrives in the launching intent, and
 * setDiscoverAuthorInfoData flattens it into fixed-order rows that the adapter renders. A row
 * click records its position in clickPosition and then opens a picker, a text-input dialog or the
 * gallery. Whichever one produces a value, updateAuthorInfo pairs it with that row's title.
 * Avatars go through gallery pick, crop, compress and upload before the returned media id is
 * submitted. On commit success the bean is rebuilt into the list and broadcast to other screens.
 */
package com.ixdeto.thebeast.view.discover.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.OptionsPickerView
import com.ixdeto.thebeast.model.KeyValueBean
import com.ixdeto.thebeast.model.ObjectDataBean
import com.ixdeto.thebeast.model.discover.BaseMediaBeanUploaded
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.presenter.discover.DiscoverEditProfilePresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ImageUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.adapter.DiscoverProfileRecyclerViewAdapter
import com.ixdeto.thebeast.view.discover.utils.DiscoverProfileDecoration
import com.ixdeto.thebeast.view.discover.utils.GetImagePath
import com.ixdeto.thebeast.view.discover.view.ProfileInputBoxDialogFragment
import java.io.File

/**
 * Acts as the adapter's row-click listener and as the presenter's callback for both avatar upload
 * and field commit, so all three flows end up back in this activity.
 */
class DiscoverEditProfileActivity : BaseSlidingActivity(), DiscoverProfileRecyclerViewAdapter.DiscoverEditProfileItemClickListener, DiscoverEditProfilePresenter.UploadDiscoverAvatarCallBack, DiscoverEditProfilePresenter.CommitDiscoverInfoCallBack {
    private var discoverEditProfilePresenter:DiscoverEditProfilePresenter? = null
    private var discoverProfileRecyclerViewAdapter: DiscoverProfileRecyclerViewAdapter? = null
    /**
     * The adapter receives this same list instance, so it is cleared and refilled in place and
     * then followed by notifyDataSetChanged instead of being replaced.
     */
    private  val dataList = arrayListOf<EditProfileBean>()
    /**
     * Holds the row index of the last click and stays -1 until one happens. Every picker, dialog
     * and upload callback reads it through updateAuthorInfo, so each click handler must set it
     * before opening its editor.
     */
    private var clickPosition = -1

    private var agePickerView: OptionsPickerView<String>? = null
    private var ageList: ArrayList<String>? = null
    private var statusPickerView: OptionsPickerView<String>? = null
    private var statusList: ArrayList<String>? = null
    private var sexPickerView: OptionsPickerView<String>? = null
    private var sexList: ArrayList<String>? = null
    private var constellationPickerView: OptionsPickerView<String>? = null
    private var constellationList: ArrayList<String>? = null
    /**
     * Holds the media id from the last avatar upload response, where 0 means the response carried
     * no usable id.
     */
    private var discoverAvatarId:Int = 0
    /**
     * Set from the intent in initData and replaced by the server's copy after each successful
     * commit. Dialog defaults and the age preselection read from it.
     */
    private var discoverAuthorInfoBean :DiscoverAuthorInfoBean ? = null

    override fun initView() {
        mContext = this

        val recyclerViewProfile = findViewById<RecyclerView>(R.id.recyclerViewProfile)
        recyclerViewProfile.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false)
        recyclerViewProfile.addItemDecoration(DiscoverProfileDecoration())
        discoverProfileRecyclerViewAdapter = DiscoverProfileRecyclerViewAdapter(mContext, dataList)
        discoverProfileRecyclerViewAdapter?.setDiscoverEditProfileItemClickListener(this)
        recyclerViewProfile.adapter = discoverProfileRecyclerViewAdapter
        initConstellationPickerView()
        initSexPickerView()
        initStatusPickerView()

        // Hides the header title while row 0, the first section heading, is the first visible
        // item, and shows the edit-profile title once it scrolls away.
        recyclerViewProfile.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager
                if (lm is LinearLayoutManager) {
                    val first = lm.findFirstVisibleItemPosition()
                    findViewById<BeastHeaderView>(R.id.beastHeaderView).apply {
                        if (first == 0){
                            setMiddleText("")
                        }else{
                            setMiddleText(getString(R.string.string_discover_edit_profile))
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds an age picker over the strings "1" to "99", so list index equals age minus one.
     */
    private fun initAgePickerView() {
        val tempList = ArrayList<String>()
        for (i in 1..99) {
            tempList.add(i.toString())
        }
        // Stored in the field so the select listener below can map a picked index back to its age
        // string.
        this@DiscoverEditProfileActivity.ageList = tempList

        agePickerView = OptionsPickerView<String>(mContext)
        agePickerView?.run {
            setTitle("年龄")
            setPicker(tempList)
            isCyclic = false
            // Preselects the current age. For example, age 25 gives index 24, and with no bean the
            // default of 1 gives index 0.
            setSelectOptions((discoverAuthorInfoBean?.age ?: 1) - 1)
            setDialogOutSideCancelable(true)
            setOnoptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int) {
                    // Sends the age as text, so picking index 24 submits "25" under the title of
                    // the clicked row.
                    updateAuthorInfo(this@DiscoverEditProfileActivity.ageList!![options1])
                }
            })
        }
    }


    private fun initStatusPickerView() {
        val tempList = ArrayList<String>()
        // The picker shows each entry's key, the display label, in list order, so a picked index
        // maps straight back into the same list.
        for (item in DISCOVER_PROFILE_PERSONAL_STATUS_LIST) {
            tempList.add(item.key)
        }

        this@DiscoverEditProfileActivity.statusList = tempList

        statusPickerView = OptionsPickerView<String>(mContext)
        statusPickerView?.run {
            setTitle("现状")
            setPicker(tempList)
            isCyclic = false
            setSelectOptions(0)
            setDialogOutSideCancelable(true)
            setOnoptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int) {
                    // Submits the entry's value instead of the label the user saw. Index 0, for
                    // example, submits "SINGLE".
                    updateAuthorInfo(DISCOVER_PROFILE_PERSONAL_STATUS_LIST[options1].value)
                }
            })
        }
    }

    private fun initSexPickerView() {
        val tempList = ArrayList<String>()
        for (item in DISCOVER_PROFILE_GENDER_LIST) {
            tempList.add(item.key)
        }

        this@DiscoverEditProfileActivity.sexList = tempList

        sexPickerView = OptionsPickerView<String>(mContext)
        sexPickerView?.run {
            setTitle("性别")
            setPicker(tempList)
            isCyclic = false
            setSelectOptions(0)
            setDialogOutSideCancelable(true)
            setOnoptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int) {
                    // Index 2 submits "SIR", following the order of the gender list in the
                    // companion object.
                    updateAuthorInfo(DISCOVER_PROFILE_GENDER_LIST[options1].value)
                }
            })
        }
    }


    private fun initConstellationPickerView() {
        val tempList = ArrayList<String>()
        for (item in DISCOVER_PROFILE_CONSTELLATION_LIST) {
            tempList.add(item.key)
        }

        this@DiscoverEditProfileActivity.constellationList = tempList

        constellationPickerView = OptionsPickerView<String>(mContext)
        constellationPickerView?.run {
            setTitle("星座")
            setPicker(tempList)
            isCyclic = false
            setSelectOptions(0)
            setDialogOutSideCancelable(true)
            setOnoptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int) {
                    // Submits the English constant for the chosen sign, such as "LEO" for index 4.
                    updateAuthorInfo(DISCOVER_PROFILE_CONSTELLATION_LIST[options1].value)
                }
            })
        }
    }

    override fun refreshCartSize() = Unit

    override fun initHeaderView() {
        findViewById<BeastHeaderView>(R.id.beastHeaderView).run {
            leftView.setOnClickListener {
                finish()
            }
        }
    }


    /**
     * The presenter is created first so that later callbacks have a target. A missing extra or
     * bundle falls back to an empty DiscoverAuthorInfoBean rather than null.
     */
    override fun initData() {
        discoverEditProfilePresenter = DiscoverEditProfilePresenter(this, this, this)
        val bundle = intent?.extras
        val authorInfo = bundle?.getParcelable<DiscoverAuthorInfoBean>("EXTRA_KEY_FOR_PARCELABLE_DISCOVER_AUTHOR_INFO") ?: DiscoverAuthorInfoBean()
        discoverAuthorInfoBean = authorInfo
        setDiscoverAuthorInfoData(discoverAuthorInfoBean)
        discoverProfileRecyclerViewAdapter?.notifyDataSetChanged()

        // Runs after discoverAuthorInfoBean is set because the age picker reads the current age
        // for its preselection. The other pickers are built in initView and always preselect 0.
        initAgePickerView()
    }

    /**
     * Row order fixes the positions the click handlers report: 0 heading, 1 avatar, 2 nickname, 3
     * heading, 4 age, 5 sex, 6 constellation, 7 status, 8 job, 9 interest, 10 resume. Null fields
     * become empty strings.
     */
    private fun setDiscoverAuthorInfoData(authorInfo: DiscoverAuthorInfoBean?) {
        dataList.clear()
        dataList.add(EditProfileBean(ITEM_TYPE_TITLE, getString(R.string.string_discover_required_information), ""))
        dataList.add(EditProfileBean(ITEM_TYPE_AVATAR, getString(R.string.string_discover_avatar), authorInfo?.avatarUrl ?: ""))
        dataList.add(EditProfileBean(ITEM_TYPE_CONTENT, getString(R.string.string_discover_nickname), authorInfo?.nickName ?: ""))
        dataList.add(EditProfileBean(ITEM_TYPE_TITLE, getString(R.string.string_discover_selection_information), ""))
        // An age of 0 shows as an empty cell. Without a bean, the null age turns into the text
        // "null".
        dataList.add(EditProfileBean(ITEM_TYPE_CONTENT, getString(R.string.string_discover_age), if (authorInfo?.age == 0) "" else authorInfo?.age.toString()))
        dataList.add(EditProfileBean(ITEM_TYPE_CONTENT, getString(R.string.string_discover_sex), authorInfo?.genderValue ?: ""))
        dataList.add(EditProfileBean(ITEM_TYPE_CONTENT, getString(R.string.string_discover_constellation), authorInfo?.constellationValue ?: ""))
        dataList.add(EditProfileBean(ITEM_TYPE_CONTENT, getString(R.string.string_discover_status), authorInfo?.personalStatusValue ?: ""))
        dataList.add(EditProfileBean(ITEM_TYPE_CONTENT, getString(R.string.string_discover_job), authorInfo?.career ?: ""))
        dataList.add(EditProfileBean(ITEM_TYPE_CONTENT, getString(R.string.string_discover_interest), authorInfo?.interest ?: ""))
        dataList.add(EditProfileBean(ITEM_TYPE_CONTENT, getString(R.string.string_discover_resume), authorInfo?.profile ?: ""))
    }


    /**
     * Opens the text-input dialog, passing the hint, the character limit, the prefilled text and
     * the required flag as fragment arguments. The tag passed in is the row title.
     */
    private fun showInputDialogFragment(hint: String, tag: String, maxCount: Int, contentDefault: String, isRequired: Boolean) {
        val inputBoxDialogFragment = ProfileInputBoxDialogFragment().apply {
            setInputConfirmSendListener(object : ProfileInputBoxDialogFragment.InputConfirmListener {
                override fun onInputConfirmSend(content: String) {
                    // Position 2 is the nickname row. Input shorter than 2 characters, or input
                    // rejected by validateEditByNickname, shows a toast and returns without
                    // submitting anything.
                    if(clickPosition == 2){
                        // A one-element holder array passed to the validator. Its contents are not
                        // read afterwards.
                        val fixTips = Array<String>(1,{""})
                        if(content.length < 2 || !StringUtils.validateEditByNickname(content, fixTips)) {
                            ToastUtils.show("请输入正确格式。")
                            return
                        }
                    }

                    // Position 8 is the job row, which runs the same validator but only when the
                    // text is non-empty, so clearing the field is still submitted.
                    if(clickPosition == 8 && content.isNotEmpty()){
                        val fixTips = Array<String>(1,{""})
                        if(!StringUtils.validateEditByNickname(content, fixTips)) {
                            ToastUtils.show("请输入正确格式。")
                            return
                        }
                    }
                    updateAuthorInfo(content)
                }
            })
        }
        val bundle = Bundle().apply {
            putString("STRING_INPUT_HINT", hint)
            putInt("INT_INPUT_MAX_NUMBER", maxCount)
            putString("STRING_CONTENT_DEFAULT", contentDefault)
            putBoolean("KEY_IS_REQUIRED", isRequired)
        }
        inputBoxDialogFragment.arguments = bundle
        inputBoxDialogFragment.show( fragmentManager,tag)
    }

    /**
     * Target file for the cropped avatar, shared between the pick result, clipAvatar and the crop
     * result.
     */
    private var mImageFile:File? = null
    /**
     * Handles two chained results. The gallery pick launches the crop screen, and the crop result
     * triggers the upload. Any result other than RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_AVATAR -> {
                if (data != null) {
                    val uri = data.data
                    var imgPath: String? = ""
                    if (uri != null) {
                        imgPath = GetImagePath.getPath(this, uri)
                    }
                    // target file for the cropped avatar
                    mImageFile = FileUtils.createTempImageFile()
                    // A null or empty resolved path ends the flow silently without opening the
                    // crop screen.
                    if (imgPath != null && imgPath.isNotEmpty()) {
                        clipAvatar(imgPath)
                    }
                }
            }
            // Compresses the file the crop screen wrote to and uploads the result, and the
            // presenter then reports back through onUploading and the upload callbacks.
            REQUEST_IMAGE_CROP -> {if(mImageFile != null){
                uploadAvatar(ImageUtils.compressImageFromFile(mImageFile!!))
            }}
        }
    }

    /**
     * Set in onResume and read in onPause to report how long the screen was visible.
     */
    private var pageStartTime:Long = 0

    protected override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_discover_edit_profile))
        BeastTrackUtils.onTimerResume(mContext!!)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    protected override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_discover_edit_profile))
        // Reports the visible duration measured from the pageStartTime set in the most recent
        // onResume.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext!!)
    }


    private fun uploadAvatar(file:File){
        discoverEditProfilePresenter!!.uploadAvatar(file)
    }

    /**
     * Submits the value under dataList[clickPosition].titleName, the localized row label. For
     * example, a status pick after clicking row 7 sends the status title with "SINGLE". It needs
     * clickPosition to be a valid index.
     */
    private fun updateAuthorInfo(value:String){
        discoverEditProfilePresenter!!.updateDiscoverAuthorInfo(dataList[clickPosition].titleName, value)
    }

    /**
     * Passes the crop screen both the source path and the output path, and its result returns as
     * REQUEST_IMAGE_CROP.
     */
    private fun clipAvatar(filePath: String){
        val intent = Intent(mContext, ClipDiscoverAvatarActivity::class.java)
        intent.putExtra("image_path_original", filePath)
        intent.putExtra("image_path_after_crop", mImageFile!!.absolutePath)
        startActivityForResult(intent, REQUEST_IMAGE_CROP)
    }

    override fun onAvatarClick(position: Int) {
        clickPosition = position
        // The gallery opens only after storage permission is granted, and a denial shows a toast
        // and leaves the profile unchanged.
        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,object : CheckRequestPermissionListener{
            override fun onPermissionOk(permission: Permission) {
                val intent = Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                this@DiscoverEditProfileActivity.startActivityForResult(intent, REQUEST_AVATAR)
            }

            override fun onPermissionDenied(permission: Permission) {
                ToastUtils.show("很抱歉，未能获取相册权限。")
            }
        })

    }

    override fun onNickNameClick(position: Int) {
        clickPosition = position
        val tag = getString(R.string.string_discover_nickname)
        val contentString = discoverAuthorInfoBean?.nickName ?: ""
        showInputDialogFragment("2-24个字符，支持中英文，数字，下划线和.", tag, 24, contentString, true)
    }

    override fun onAgeClick(position: Int) {
        clickPosition = position
        if (agePickerView != null){
            agePickerView!!.show()
        }
    }

    override fun onSexClick(position: Int) {
        clickPosition = position
        if (sexPickerView != null){
            sexPickerView!!.show()
        }
    }

    override fun onConstellationClick(position: Int) {
        clickPosition = position
        if (constellationPickerView != null){
            constellationPickerView!!.show()
        }
    }

    override fun onStatusClick(position: Int) {
        clickPosition = position
        if (statusPickerView != null){
            statusPickerView!!.show()
        }
    }

    override fun onJobClick(position: Int) {
        clickPosition = position
        val tag = getString(R.string.string_discover_job)
        val contentString = discoverAuthorInfoBean?.career ?: ""
        showInputDialogFragment("请输入你的职业，10字以内", tag, 10, contentString, false)
    }

    override fun onInterestClick(position: Int) {
        clickPosition = position
        val tag = getString(R.string.string_discover_interest)
        val contentString = discoverAuthorInfoBean?.interest ?: ""
        showInputDialogFragment("请输入你的爱好，比如旅行，音乐等，50字以内", tag, 50, contentString, false)
    }

    override fun onResumeClick(position: Int) {
        clickPosition = position
        val tag = getString(R.string.string_discover_resume)
        val contentString = discoverAuthorInfoBean?.profile ?: ""
        showInputDialogFragment("请输入个人简介，50字以内", tag, 50, contentString, false)
    }

    override fun onUploading() {
        JSProgressDialogUtils.show(mContext!!, 0)
    }

    /**
     * Dismisses the progress dialog from onUploading, then checks the response envelope before
     * extracting the media id.
     */
    override fun onUploadDiscoverAvatarSuccess(value: String) {
        JSProgressDialogUtils.dismiss()
        val toObject = GsonUtils.mGson.fromJson(value, ObjectDataBean::class.java)
        // The upload counts as failed when parsing yields null, when code is missing, or when code
        // does not start with the OK status prefix.
        if (null == toObject || toObject.code == null || !toObject.code!!.startsWith(Constant.HTTP_STATUS_CODE.STATUS_OK)) {
            ToastUtils.show("上传失败")
            return
        }
        // Converts data back to JSON and parses it again to turn the untyped payload into
        // BaseMediaBeanUploaded.
        val toJson = GsonUtils.mGson.toJson(toObject.data)
        val baseMediaBeanUploaded = GsonUtils.mGson.fromJson(toJson, BaseMediaBeanUploaded::class.java)
        discoverAvatarId = baseMediaBeanUploaded.mediaId
        if (discoverAvatarId != 0) {
            ToastUtils.show("上传成功")
            // Sends the new media id as the avatar value. This works because clickPosition still
            // points at row 1 from onAvatarClick.
            updateAuthorInfo(discoverAvatarId.toString())
        } else {
            ToastUtils.show("上传失败")
        }
    }

    override fun onUploadDiscoverAvatarError() {
        JSProgressDialogUtils.dismiss()
        ToastUtils.show("上传失败")
    }

    /**
     * Keeps the server's updated bean so that later dialog defaults show the committed values.
     */
    override fun onCommitDiscoverInfoSuccess(discoverAuthorInfoBean: DiscoverAuthorInfoBean) {
        this.discoverAuthorInfoBean = discoverAuthorInfoBean
        val intent = Intent(Constant.DISCOVER_BROADCAST.SETUP_AUTHOR)
        val bundle = Bundle().apply {
            putParcelable(Constant.DISCOVER_KEY_EXTRA.AUTHOR_DATA, discoverAuthorInfoBean)
        }
        intent.putExtras(bundle)
        // Broadcasts the updated bean under the SETUP_AUTHOR action so that other screens
        // listening for it can refresh.
        sendBroadcast(intent)

        // Rebuilds every row from the returned bean rather than patching the single edited row.
        setDiscoverAuthorInfoData(discoverAuthorInfoBean)
        discoverProfileRecyclerViewAdapter?.notifyDataSetChanged()
    }

    override fun onCommitDiscoverInfoFailed(msg: String) {
        ToastUtils.show(msg)
    }

    override fun initLayout(): Int {
        return R.layout.activity_discover_edit_profile
    }

    companion object {
        /**
         * One list row. itemType selects the layout, titleName is the row label and also the field
         * key sent to the presenter, and info is the current value shown.
         */
        class EditProfileBean(val itemType:Int, val titleName:String ,var info:String)

        /**
         * Row view types read by the adapter: section heading, text row and avatar row.
         */
        const val ITEM_TYPE_TITLE = 1
        const val ITEM_TYPE_CONTENT = 2
        const val ITEM_TYPE_AVATAR = 3

        /**
         * Request codes used to tell the gallery-pick result apart from the crop result in
         * onActivityResult.
         */
        const val REQUEST_AVATAR = 12
        const val REQUEST_IMAGE_CROP = 13
        /**
         * Pairs each display label (key) shown in a picker with the constant (value) sent to the
         * presenter. The picker index equals the list index.
         */
        private val DISCOVER_PROFILE_PERSONAL_STATUS_LIST = arrayListOf(KeyValueBean("单身", "SINGLE"),
                KeyValueBean("非单身", "NON_SINGLE"), KeyValueBean("一言难尽", "HARD_TO_SAY"),
                KeyValueBean("保密", "SECRET"))
        private val DISCOVER_PROFILE_GENDER_LIST = arrayListOf(KeyValueBean("女士", "LADY"),
                KeyValueBean("小姐", "MISS"), KeyValueBean("先生", "SIR"))
        private val DISCOVER_PROFILE_CONSTELLATION_LIST = arrayListOf(KeyValueBean("白羊座", "ARIES"),
                KeyValueBean("金牛座", "TAURUS"),KeyValueBean("双子座", "GEMINI"),
                KeyValueBean("巨蟹座", "CANCER"),KeyValueBean("狮子座", "LEO"),
                KeyValueBean("处女座", "VIRGO"),KeyValueBean("天秤座", "LIBRA"),
                KeyValueBean("天蝎座", "SCORPIO"),KeyValueBean("射手座", "SAGITTARIUS"),
                KeyValueBean("摩羯座", "CAPRICORNUS"),KeyValueBean("水瓶座", "AQUARIUS"),
                KeyValueBean("双鱼座", "PISCES"))
    }
}
