package com.ixdeto.thebeast.network.deeplink.links

/**
 * class
 * BuLink
 * buID to search
 * to beastapp://search?buId=24
 */
class BuLink(buID: String?) : BeastDeepLink(path="beastapp://search?buId=$buID") {

}
