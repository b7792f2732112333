/*
 * Backs the account settings screen: it sends title or birthday changes to the member update
 * endpoint and reports results through UpdateMemberInfoCallBack, and it performs logout. The fixed
 * title list built at construction is indexed by the position the screen passes in, so list and
 * nameList must stay in the same order. Each request is bound to the activity lifecycle. A
 * successful update stores the new title locally and broadcasts a refresh of the My page, while
 * logout wipes stored login data and closes the activity on both the error and completion paths.
 */
package com.ixdeto.thebeast.presenter.my.accountsetting

import android.content.Intent

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sobot.chat.SobotApi
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.GetLocationPresenter
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.accountsetting.AccountSettingSlidingActivity
import com.ixdeto.thebeast.view.my.accountsetting.AccountSettingSlidingActivity.Companion.TypeTitle

import okhttp3.MediaType
import okhttp3.RequestBody

import java.util.TreeMap

/**
 * Passes the same activity and location callback up to GetLocationPresenter; the code here uses
 * the activity only for lifecycle binding, broadcasts and finishing.
 */
class AccountSettingPresenter(private val mAccountSettingSlidingActivity: AccountSettingSlidingActivity, private val mUpdateMemberInfoCallBack: UpdateMemberInfoCallBack, iGetLocation: IGetLocation) : GetLocationPresenter(mAccountSettingSlidingActivity,iGetLocation) {


    //称谓选择列表
    var list: ArrayList<TypeTitle> = ArrayList()
    //最后展示的名称
    var nameList: ArrayList<String> = ArrayList()

    /**
     * Each title pairs the id sent to the server with a display name; ids 1 to 3 map to 先生, 女士 and
     * 小姐 in that order.
     */
    init {
        list.clear()
        list.add(TypeTitle("1", "先生"))
        list.add(TypeTitle("2", "女士"))
        list.add(TypeTitle("3", "小姐"))

        nameList.clear()
        // Copies names in list order so index i means the same title in both lists, e.g. picker
        // position 2 gives 小姐 with id "3".
        for (i in 0..list.size-1) {
            nameList.add( list [i].name )
        }
    }

    /**
     * 修改会员信息
     *
     * @param modify_type 修改的类型
     * @param value 值
     */
    fun getDataUpdateMemberInfo(modify_type: String , value : String , selected_title_position: Int) {
        // Only one key is filled; an unrecognised modify_type leaves the map empty and the body
        // becomes {}.
        val map = TreeMap<String, String>()
        when(modify_type){
            "TYPE_MODIFY_TITLE"-> map.put("titleId", value)
            "TYPE_MODIFY_BIRTHDAY"-> map.put("birthday", value)
        }
        // For a title change with value "2", the JSON body is {"titleId":"2"}.
        val requestBody = RequestBody.create(MediaType.parse(Constant. NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))

        NetApi.updateMemberInfo(requestBody)
                .compose(mAccountSettingSlidingActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mAccountSettingSlidingActivity))
                .subscribe(object : BaseObserver<Boolean>(mAccountSettingSlidingActivity) {
                    override fun onHandleError(msg: String) {
                        mUpdateMemberInfoCallBack.onModifyMemberInfoFailed(msg)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mAccountSettingSlidingActivity)
                    }

                    override fun onHandleSuccess(value: BaseEntity<Boolean>) {
                        val back = mUpdateMemberInfoCallBack
                        // Only data == true counts as success; false or null reports the server
                        // message as a failure.
                        when (value.data) {
                            true -> {
                                when(modify_type){
                                    "TYPE_MODIFY_TITLE"->{
                                        // selected_title_position is read only here and must be a
                                        // valid index into list (0 to 2); birthday changes ignore
                                        // it.
                                        PreferenceUtils.setAccountTitle( UIUtils.getContext(), list[selected_title_position].name)
                                        back.onModifyTitleSuccess(list[selected_title_position].name )
                                    }
                                    "TYPE_MODIFY_BIRTHDAY"->{
                                        back.onModifyBirthdaySuccess( )
                                    }
                                }
                                //更新我的页面
                                mAccountSettingSlidingActivity.sendBroadcast(Intent( Constant.BEAST_BROADCAST.UPDATE_MY_INDEX_INFO))
                            }
                            else -> back.onModifyMemberInfoFailed(value.message)
                        }
                    }

                })
    }

    /**
     * 退出登录
     */
    fun getDataExitLogin() {

        BeastTrackUtils.onEvent( mAccountSettingSlidingActivity, UIUtils.getString(R.string.event_account_setting_logout))

        // The body is the JSON string literal "false", quotes included, not an object.
        val requestBody = RequestBody.create(MediaType.parse(Constant. NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson("false"))

        NetApi.getExitLogin(requestBody)
                .compose(mAccountSettingSlidingActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<String>(mAccountSettingSlidingActivity) {
                    override fun onHandleError(msg: String) {
                        // Local logout also runs on error, so the device is signed out even when
                        // the server call fails.
                        memberLogout()
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mAccountSettingSlidingActivity)
                    }

                    // Success does nothing itself; cleanup waits for onComplete below.
                    override fun onHandleSuccess(value: BaseEntity<String>) {}
                    override fun onComplete() {
                        super.onComplete()
                        memberLogout()
                    }
                })
    }

    /**
     * 退出登录的相关操作
     */
    private fun memberLogout() {

        // Clears the login flag, tokens and profile fields, then resets level, level id and points
        // to guest defaults.
        PreferenceUtils.setLogin(UIUtils.getContext(), false)
        PreferenceUtils.setTokenId(UIUtils.getContext(), "")
        PreferenceUtils.setToken(UIUtils.getContext(), "")
        PreferenceUtils.setMember(UIUtils.getContext(), "")
        PreferenceUtils.setAccountName(UIUtils.getContext(), "")
        PreferenceUtils.setAccountTitle(UIUtils.getContext(), "")
        PreferenceUtils.setAccountLevel(UIUtils.getContext(), "注册用户")
        PreferenceUtils.setAccountLevelID(UIUtils.getContext(), -2)
        PreferenceUtils.setAccountPoint(UIUtils.getContext(), "0")
        PreferenceUtils.setAccountBirthday(UIUtils.getContext(), "")
        PreferenceUtils.setMessageCount(UIUtils.getContext(), 0)
        PreferenceUtils.setShouldRequestUnboxingRemind(UIUtils.getContext(), true)

        // The cached cart count is zeroed along with the account data.
        FileUtils.mCartSize = 0

        Sensor.upPData(mapOf("is_login" to false,
                "vip_level" to "注册用户"))

        // The stored mobile number must be non-null or the assertion throws; an empty number skips
        // the analytics login call.
        val accountMobilephone = PreferenceUtils.getAccountMobilephone(UIUtils.getContext())!!
        if (accountMobilephone.length > 0){
            SensorsDataAPI.sharedInstance().login(UIUtils.getMD5(accountMobilephone))
        }

        SobotApi.exitSobotChat(mAccountSettingSlidingActivity)

        // Listeners for LOG_OUT are notified before this activity finishes itself.
        mAccountSettingSlidingActivity.sendBroadcast(Intent( Constant.BEAST_BROADCAST.LOG_OUT))

        mAccountSettingSlidingActivity.finish()
    }

    /**
     * 修改信息回调
     */
    interface UpdateMemberInfoCallBack {
        /**
         * 修改称谓成功
         */
        fun onModifyTitleSuccess( name: String)

        /**
         * 修改生日成功
         */
        fun onModifyBirthdaySuccess()

        /**
         * 修改信息失败
         */
        fun onModifyMemberInfoFailed(msg: String?)
    }
}
