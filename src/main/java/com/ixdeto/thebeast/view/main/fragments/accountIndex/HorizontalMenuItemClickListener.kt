/*
 * Routes taps on the account page's horizontal menu. Each click is first mapped to analytics
 * events by its deep link, and then it either opens the deep link, asks for login, or opens the
 * service-type dialog. A login-gated link is stored in FileUtils.deeplink_after_login before the
 * login dialog shows. The clicked position indexes the fragment's mAccountIndexMenuList to name
 * the button in the registration event.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.accountIndex.adapter.AccountIndexMiddleHorizontalMenuAdapter

/**
 * 点击事件监听器
 */
class HorizontalMenuItemClickListener : AccountIndexMiddleHorizontalMenuAdapter.OnMenuItemClickListener {

    private val recyclerView: RecyclerView
    private val fragment: AccountHomePageFragment

    constructor(recyclerView: RecyclerView, fragment: AccountHomePageFragment) {
        this.recyclerView = recyclerView
        this.fragment = fragment
    }

    /**
     * Tracking runs before the branch, so a tap is counted even when the user is then sent to log
     * in.
     */
    override fun onItemClick(position: Int, deepLink: String, shouldLogin: Boolean) {
        //统计相关跳转事件
        trackerMenuLink(deepLink)

        //跳转
        if (deepLink.length > 0) {
            if (shouldLogin && !fragment.checkIsLogin()) {
                // The link is kept in a shared field before the login dialog appears.
                FileUtils.deeplink_after_login = deepLink
                UIUtils.alertDialogLogin(fragment.activity, false)
                Sensor.t(
                    "RegisterButtonClick",
                    mapOf("button_name" to fragment.mAccountIndexMenuList.get(position).title)
                )
            } else {
                BeastDeepLinkHelper.directToActivity(fragment.activity as Activity, deepLink)
            }
        } else {
            //咨询
            fragment.showSelectServiceTypeDialog()
        }
    }

    /**
     * 统计相关事件
     */
    private fun trackerMenuLink(deepLink: String) {
        // Four links are tracked. The cart link sends only the umbrella event and no Sensor event,
        // and any other link sends nothing.
        when (deepLink) {
            //全部订单
            "beastapp://order-list" -> {
                BeastTrackUtils.onEvent(fragment.mContext, UIUtils.getString(R.string.event_order))
                Sensor.t("PersonalCenter", mapOf("button_name" to "全部订单"))
            }
            //收藏
            "beastapp://favourite" -> {
                BeastTrackUtils.onEvent(
                    fragment.mContext,
                    UIUtils.getString(R.string.event_favorite_my)
                )
                Sensor.t("PersonalCenter", mapOf("button_name" to "我的收藏"))
            }
            //优惠券
            "beastapp://coupon" -> {
                BeastTrackUtils.onEvent(fragment.mContext, UIUtils.getString(R.string.event_coupon))
                Sensor.t("PersonalCenter", mapOf("button_name" to "优惠卡券"))
            }
            //购物车
            "beastapp://cart" -> {
                BeastTrackUtils.onEvent(
                    recyclerView.context,
                    UIUtils.getString(R.string.event_cart_my)
                )
            }
        }
    }
}
