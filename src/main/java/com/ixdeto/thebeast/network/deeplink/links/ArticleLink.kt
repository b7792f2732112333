package com.ixdeto.thebeast.network.deeplink.links

/**
 * beastapp://article/{articleid}
 */

class ArticleLink(articleId:String?) : BeastDeepLink(path="beastapp://article/$articleId") {
}
