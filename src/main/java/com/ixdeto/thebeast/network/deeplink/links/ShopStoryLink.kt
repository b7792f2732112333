/*
 * Deep link to the shop-story entry page, with the given shop ID as the shopId query parameter.
 */
package com.ixdeto.thebeast.network.deeplink.links

class ShopStoryLink(shopId:String?) : BeastDeepLink(path="beastapp://entry?name=shop-story&shopId=" + shopId) {

}
