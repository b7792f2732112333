package com.ixdeto.thebeast.network.deeplink.links

/**
 * 新鲜上架
 * beastapp://search?title=新鲜上架&new=1
 */
class NewLink : BeastDeepLink(path="beastapp://search?title=新鲜上架&new=1") {

}
