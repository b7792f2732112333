/*
 * Handles the login presenter's result for the combined login/register screen. A success whose
 * member has a non-empty mobile stores the token id, the bean and member JSON, and profile fields
 * in preferences and in the shared header maps. It then broadcasts login and a cart refresh and
 * finishes the activity, either at once or later through AttachStateListener when a toast is
 * shown. A success without a mobile hands the bean to a social-login screen when the member lists
 * login methods. Avatar preferences are reset on every success, while a failure or error only
 * writes text into tvRemind.
 */
package com.ixdeto.thebeast.view.login

import android.content.Intent
import android.widget.TextView

import com.tendcloud.tenddata.TalkingDataProfile
import com.tendcloud.tenddata.TalkingDataSDK
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.presenter.login.LoginPresenter
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.social.SocialLoginActivity
import com.ixdeto.thebeast.view.login.social.SocialLoginTwoActivity

class PostLoginCallback(val activity: LoginWithRegisterActivity) : LoginPresenter.PostLoginCallBack {
    override fun onLoginSuccess(bean: MemberBean, type: String) {
        // Only a member with a non-empty mobile counts as fully logged in; for example, a member
        // whose mobile is null takes the else branch below.
        if (null != bean.member && null != bean.member!!.mobile && !(bean.member!!.mobile!!.isEmpty())) {

            activity.loginSuccess = true
            //成功登陆
            if (bean.member!!.enroll) {
                //首次注册登录，统计注册事件
                TalkingDataSDK.onRegister(bean.member!!.id ?: "", TalkingDataProfile.createProfile(), "")
            }
            PreferenceUtils.setLogin(UIUtils.getContext(), true)
            PreferenceUtils.setTokenId(UIUtils.getContext(), bean.id ?: "")
            PreferenceUtils.setLogin(UIUtils.getContext(), true)
            // The same token id goes into preferences and into both header maps as Authorization,
            // so keep these in step when changing how the token is stored.
            MainApplication.mainHeaders.put("Authorization", bean.id ?: "")
            MainApplication.h5Headers.put("Authorization", bean.id ?: "")
            // Both the whole bean and its member are kept as JSON through the shared Gson
            // instance.
            PreferenceUtils.setToken(UIUtils.getContext(), GsonUtils.mGson.toJson(bean))
            PreferenceUtils.setMember(UIUtils.getContext(), GsonUtils.mGson.toJson(bean.member))
            PreferenceUtils.setMemberId(UIUtils.getContext(), bean.member!!.id ?: "")
            PreferenceUtils.setMemberTelHeader(UIUtils.getContext(), bean.member!!.mobileAreaCode ?: "")

            PreferenceUtils.setAccountMobilephone(UIUtils.getContext(), bean.member!!.mobile ?: "")
            PreferenceUtils.setAccountPoint(UIUtils.getContext(), bean.member!!.point ?: "")
            // Profile, title and level are optional; when one is missing, its preferences are left
            // as they were.
            if (bean.member!!.profile != null) {

                PreferenceUtils.setAccountName(UIUtils.getContext(), bean.member!!.profile!!.nickName ?: "")
                PreferenceUtils.setAccountBirthday(UIUtils.getContext(), bean.member!!.profile!!.birthday ?: "")
                if (bean.member!!.profile!!.title != null) {

                    PreferenceUtils.setAccountTitle(UIUtils.getContext(), bean.member!!.profile!!.title!!.name ?: "")
                }
            }
            if (bean.member!!.level != null) {

                PreferenceUtils.setAccountLevel(UIUtils.getContext(), bean.member!!.level!!.name ?: "")
                PreferenceUtils.setAccountLevelID(UIUtils.getContext(), bean.member!!.level!!.id)
            }

            // With a non-empty toast, the broadcasts and finish are handed to AttachStateListener;
            // without one they run here directly.
            if (bean.toast != null && !bean.toast!!.isEmpty()) {

                ToastUtils.show(bean.toast, AttachStateListener(this))

            } else {
                //login in success
                val broadcastIntent = Intent(Constant.BEAST_BROADCAST.BROADCAST_LOGIN)
                // The login broadcast goes before the cart refresh, the same order
                // AttachStateListener uses.
                activity.mContext.sendBroadcast(broadcastIntent)
                activity.mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
                activity.finish()
            }

        } else {

            activity.loginSuccess = false
            // The token id is saved even when the member has no mobile, and SocialLoginActivity
            // also receives it as an extra.
            PreferenceUtils.setTokenId(UIUtils.getContext(), bean.id ?: "")

            // If there are no login methods, neither social screen is launched and the activity
            // stays open.
            if (bean.member != null && bean.member!!.loginMethods != null && bean.member!!.loginMethods!!.size > 0) {

                var telFlag = false
                var tel: String? = ""
                var telHeader: String? = ""

                // When several MOBILE entries carry a principal, the last one wins for both tel
                // and telHeader.
                for (loginMethodBean in bean.member!!.loginMethods!!) {
                    if (loginMethodBean.type == "MOBILE") {
                        if (!loginMethodBean.principal.isNullOrEmpty()) {
                            tel = loginMethodBean.principal
                            telHeader = loginMethodBean.mobileAreaCode
                            telFlag = true
                        }
                    }
                }

                if (telFlag) {
                    //tel isNot Empty
                    PreferenceUtils.setTokenId(UIUtils.getContext(), bean.id ?: "")
                    // This path sends merge true and need false, along with the number and area
                    // code taken from the MOBILE entry.
                    val intent = Intent(activity.mContext, SocialLoginTwoActivity::class.java)
                    intent.putExtra(Constant.MEMBER, bean)
                    intent.putExtra("merge", true)
                    intent.putExtra("need", false)
                    intent.putExtra("tel", tel)
                    intent.putExtra("telHeader", telHeader)
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    //tel Empty
                    val intent = Intent(activity, SocialLoginActivity::class.java)
                    // LoginType passes on the type argument that the presenter supplied.
                    intent.putExtra(Constant.MEMBER, bean)
                    intent.putExtra(Constant.TOKEN_ID, bean.id)
                    intent.putExtra("LoginType", type)
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
        }
        // The flag is reset first, so it ends up true only when the profile avatar is used; a
        // level avatar is stored with the flag left false.
        PreferenceUtils.setAvatarUrlSet(UIUtils.getContext(), false)
        if (bean.member?.profile?.avatarUrl != null && !bean.member!!.profile!!.avatarUrl!!.isEmpty()) {
            PreferenceUtils.setAvatarUrl(UIUtils.getContext(), bean.member!!.profile!!.avatarUrl!!)
            PreferenceUtils.setAvatarUrlSet(UIUtils.getContext(), true)
        } else if (bean.member?.level?.levelAvatarUrl != null && !bean.member!!.level!!.levelAvatarUrl!!.isEmpty()) {

            PreferenceUtils.setAvatarUrl(UIUtils.getContext(), bean.member!!.level!!.levelAvatarUrl!!)
        }
    }

    /**
     * Shows the presenter's message as it is; a null message leaves tvRemind blank.
     */
    override fun onLoginFail(message: String?) {

        activity.findViewById<TextView>(R.id.tvRemind).text = message
    }

    /**
     * Errors with no message show the generic server reminder string.
     */
    override fun onLoginError() {

        activity.findViewById<TextView>(R.id.tvRemind).text = UIUtils.getString(R.string.remind_server)
    }
}
