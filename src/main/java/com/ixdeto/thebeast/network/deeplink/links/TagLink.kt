package com.ixdeto.thebeast.network.deeplink.links

/**
 * Tag
 * to beastapp://search?labelId=223
 * 关心的是labelId
 */
class TagLink(tag:String?) : BeastDeepLink(path="beastapp://search?labelId=" + tag){
}
