package com.ixdeto.thebeast.network.deeplink.links

/**
 * beastapp://shop/{shopId}
 */

class ShopLink(shopId:String?) : BeastDeepLink(path = "beastapp://shop/$shopId") {

}
