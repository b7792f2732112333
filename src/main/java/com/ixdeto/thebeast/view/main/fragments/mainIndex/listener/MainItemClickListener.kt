/*
 * Callback that main-page items call with the BeastDeepLink of the tapped item.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.listener

import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink

/**
 * @类描述: 主页各种item的跳转监听
 */
interface MainItemClickListener {

    fun onItemClickListener(deepLink: BeastDeepLink)
}
