/*
 * Groups the hot search keywords, one default keyword and optional banners.
 */
package com.ixdeto.thebeast.model.bean

import com.ixdeto.thebeast.model.base.BannerBean

class HotSearchListBean {
    var hotKeys: ArrayList<HotSearchBean>? = arrayListOf()
    var defaultKeyword: HotSearchBean? = null
    var banners: ArrayList<BannerBean>? = null

    constructor()

    /**
     * The constructor needs a non-null hotKeys list but accepts null for the default keyword and
     * for banners.
     */
    constructor(hotKeys:ArrayList<HotSearchBean>,defaultKeyword:HotSearchBean?,banners:ArrayList<BannerBean>?):this(){
        this.hotKeys = hotKeys
        this.defaultKeyword = defaultKeyword
        this.banners = banners
    }
}
