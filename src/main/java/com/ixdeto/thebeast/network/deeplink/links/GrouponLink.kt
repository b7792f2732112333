/*
 * Deep link to the group-purchase entry page, with the given product ID as its productId
 * parameter.
 */
package com.ixdeto.thebeast.network.deeplink.links

class GrouponLink(productId: String?) : BeastDeepLink(path="beastapp://entry?name=group-purchase&productId=$productId") {

}
