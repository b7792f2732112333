package com.ixdeto.thebeast.network.deeplink.links

/**
 * ListLink
 * ListID
 * to beastapp://search?listId=223
 */
class ListLink(listID: String?) : BeastDeepLink(path="beastapp://search?listId=$listID") {

}
