package com.ixdeto.thebeast.network.deeplink.links

/**
 * AllLink
 * to beastapp://search
 */
class AllLink : BeastDeepLink(path="beastapp://search") {

}
