/*
 * Turns app links into web addresses. Every address is built from settings read through
 * PreferenceUtils with the application context from UIUtils, so results follow the currently
 * stored configuration. The overloads of getEntryLink pass the work on to UriUtil, while
 * getNormalLink builds its address here.
 */
package com.ixdeto.thebeast.utils

object BeastLinkUtil {
    /**
     * Same as the two-argument overload with retainTitle set to false.
     */
    fun getEntryLink(link: String): String {
        return BeastLinkUtil.getEntryLink(link, false)
    }


    fun getEntryLink(link: String, retainTitle:Boolean): String {

        return UriUtil.getEntryLink(PreferenceUtils.getSystemConfiguration(UIUtils.getContext()),
            PreferenceUtils.getStaticAddress(UIUtils.getContext()),
            link, retainTitle)
    }

    fun getNormalLink(link: String): String {


        if (link.startsWith("beastapp://shop/")) {
            return PreferenceUtils.getStaticAddress(UIUtils.getContext()) +
                    PreferenceUtils.get_ENTRY_SHOP(UIUtils.getContext()) + "?shopId=" + link.replace("beastapp://shop/", "")
        } else if (link.startsWith("beastapp://article/")) {
            return PreferenceUtils.getStaticAddress(UIUtils.getContext()) +
                    PreferenceUtils.get_Article_Detal(UIUtils.getContext()) + "?articleId=" + link.replace("beastapp://article/", "")
        } else if (link.startsWith("beastapp://shop-story/")) {
            return PreferenceUtils.getStaticAddress(UIUtils.getContext()) +
                    PreferenceUtils.get_ENTRY_SHOP_STORY(UIUtils.getContext()) + "?shopId=" + link.replace("beastapp://shop-story/", "")
        }
        return ""

    }


}
