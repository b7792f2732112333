/*
 * Opens the Sobot customer-service chat for the signed-in member. startService turns on chat
 * notifications with the app's logos, then fills a fresh Information object from values stored in
 * PreferenceUtils plus the caller's avatar URL, and hands it to SobotApi.startSobotChat. The skill
 * group is chosen by whether the stored member level equals 3. Each call rebuilds the Information,
 * so it reflects the account data stored at that moment.
 */
package com.ixdeto.thebeast.utils.sobot

import android.app.Activity
import android.text.TextUtils
import com.sobot.chat.SobotApi
import com.sobot.chat.api.model.Information
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.UIUtils

class SobotHelper {
    companion object {
        fun startService(activity: Activity, imageHeader: String?) {
            // Notifications are configured before the chat opens, using the small and large logo
            // drawables.
            SobotApi.setNotificationFlag(activity,
                    true,
                    R.drawable.sobot_logo_small_icon,
                    R.drawable.sobot_logo_icon)
            val info = Information()
            info.appkey = "YOUR_SOBOT_APPKEY" //*必填*：当前接入的appkey
            // The member id gets a fixed prefix, so stored member id 42 is sent as
            // android_beast_42.
            info.uid = "android_beast_${PreferenceUtils.getMemberId(UIUtils.getContext())}" //*必填*：当前登录用户唯一标识
            info.uname = PreferenceUtils.getAccountName(UIUtils.getContext()) //对应当前登录用户名字
            info.realname = PreferenceUtils.getAccountName(UIUtils.getContext())
            info.email = "" //对应当前登录用户邮箱
            info.face = imageHeader //对应当前登录用户头像地址
            info.qq = ""

            // 自定义字段，将在用户详情中展示
            val customerFields = HashMap<String, String>()
            customerFields["weixin"] = ""
            customerFields["weibo"] = ""
            // Only a stored title equal to 先生 maps to 男, and any other title is sent as 女.
            customerFields["sex"] =
                    if (StringUtils.equals(PreferenceUtils.getAccountTitle(UIUtils.getContext()), "先生")) "男" else "女"
            // A null birthday becomes an empty string because the map is declared to hold non-null
            // String values.
            customerFields["birthday"] =
                    PreferenceUtils.getAccountBirthday(UIUtils.getContext()) ?: ""
            info.customerFields = customerFields //*选填*：自定义用户字段
            // 按会员等级指定技能组
            info.skillSetId = if (PreferenceUtils.getAccountLevelID(activity) == 3) "d8aed2e542b249f28fc9aa03d6fe5d01" else "6c93b294ccc5406d9041ce2b5fcab067"
            info.remark = ""
            info.visitTitle = "" //*选填*：访客的首次view的页面，指定URL和title
            info.visitUrl = "" //*选填*：访客的首次view的页面，指定URL和title
            info.setShowSatisfaction(false)
            info.setArtificialIntelligence(false)
            TextUtils.isEmpty("")
            info.artificialIntelligenceNum = 1
            info.skillSetName = "" //*选填*：用户指定转人工客服传的参数，技能名称
            info.setUseVoice(false) //*选填*：指定是否输入语音
            info.initModeType = -1
            // The chat starts last so that every field set above is already in the Information
            // passed in.
            SobotApi.startSobotChat(activity, info)
        }
    }
}
