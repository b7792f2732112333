package com.ixdeto.thebeast.network.deeplink.links

/**
 * NoneLink
 * 没有内容也没有后续
 */
class NoneLink : BeastDeepLink(path = "") {

}
