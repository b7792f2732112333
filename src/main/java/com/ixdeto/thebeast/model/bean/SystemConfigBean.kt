/*
 * Holds system configuration as mutable nullable properties, grouped into nested holders for
 * upgrade info, entry links, sharing, menus, boot ads, icon font and tab icon. Every nested type
 * except TabIconBean is an inner class, so creating one needs an existing SystemConfigBean
 * instance, as in config.Menu(...). Most list and holder properties start as empty instances
 * rather than null, while share and the string fields start null.
 */
package com.ixdeto.thebeast.model.bean

import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.base.LinkData

class SystemConfigBean {

    var beastId: String ?=null
    var code: String ?=null
    var indexUrl: String ?=null
    var message: String ?=null
    /**
     * Unlike upgrade, entry, iconFont and tabIcon, share starts null, so readers must check it
     * before use.
     */
    var share: Share ?=null
    var ssl = false
    var tracker: String ?=null
    var upgrade  :Upgrade?= Upgrade()
    var webviewDomainWhitelist :ArrayList<String>?= ArrayList<String>()

    var webviewVerifiedDomains :ArrayList<String>?= ArrayList()
    var webviewCacheDomains :ArrayList<String>?= ArrayList()

    inner class Upgrade{
        var changelog: String?=null
        var force = false
        var notify = false
        var version: String?=null
    }

    var entry: Entry?= Entry()
    inner class Entry{
        var cart: String?=null
        var eula: String?=null
        var faq: String?=null
        var index: String?=null
        var order: String?=null
        var product: String?=null
        var receipt: String?=null
        var shop: String?=null
        var store: String?=null
    }

    inner class Share{
        var content: String ?=null
        var image: String ?=null
        var link: String ?=null
        var menuText:String ?=null
        var title:String ?=null
    }

    var menuGroup  :ArrayList<MenuGroup> ?= ArrayList<MenuGroup> ()
    var menuUC :ArrayList<Menu>?  = ArrayList<Menu> ()
    var bootAd  : ArrayList<BootAdvertisementBean>?  = ArrayList<BootAdvertisementBean>()

    var qrcodePrefixes  : ArrayList<String>?  = ArrayList<String>()
    var iconFont :IconFont? =  IconFont()
    inner class IconFont{
        var downLoadUrl: String ?=null
        var iconfontVersion = 0
        var iconfontMap: HashMap<String, String> ?= HashMap()
    }

    var tabIcon: TabIconBean? = TabIconBean()
    /**
     * Declared without inner, so it can be built without an outer SystemConfigBean.
     */
    class TabIconBean{
        var link: LinkData? = null
        var clickImage: ImageData? = null
        var image: ImageData? = null
        var isLogin = false
        var title: String? = null
    }

    inner class MenuGroup{
        var items : ArrayList<Menu> ?= ArrayList<Menu>()

    }
    inner class BootAdvertisementBean{
        /**
         * Defaults to IMAGE when no type is assigned.
         */
        var type: String? = "IMAGE"
        var link: String?=null
        var src: String ?=null
        var since = 0L
        var until = 0L
    }

    /**
     * Every constructor argument is copied into its property by init; isFirst is the only property
     * left at its default false.
     */
    inner class Menu(expand: Boolean, text: String, link: String, icon: String, items: ArrayList<Menu>, emphasize: Boolean, isSelected: Boolean, unDealCount: Int) {
        var expand = false
        var text: String
        var link: String
        var icon: String
        /**
         * The initial empty list is replaced by the items argument in init, so after construction
         * it is never this default instance.
         */
        var items : ArrayList<Menu> ?= ArrayList<Menu> ()
        // taken from the constructor argument in init
        var emphasize = false
        var isFirst = false
        var unDealCount = 0
        var isSelected = false//用户选定

        init {
            this.expand = expand
            this.text = text
            this.link = link
            this.icon = icon
            this.items = items
            this.emphasize = emphasize
            this.isSelected = isSelected
            this.unDealCount = unDealCount
        }
    }


}
