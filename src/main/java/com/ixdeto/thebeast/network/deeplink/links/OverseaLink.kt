package com.ixdeto.thebeast.network.deeplink.links

/**
 * 只显示海外购
 */
class OverseaLink : BeastDeepLink(path="beastapp://search?overseasOnly=true") {

}
