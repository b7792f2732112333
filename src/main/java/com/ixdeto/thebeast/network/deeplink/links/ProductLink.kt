package com.ixdeto.thebeast.network.deeplink.links

/**
 * ProductLink
 * 入参product id
 * to beastapp://product/{id}
 */
class ProductLink(productID: String?) : BeastDeepLink(path = "beastapp://product/$productID") {

}
