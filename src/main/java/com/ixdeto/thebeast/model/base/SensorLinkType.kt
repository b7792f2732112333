/*
 * Turns a link type and value into a page type label and a page id; deeplink values go to a new
 * DeepLinkInfo on each call.
 */
package com.ixdeto.thebeast.model.base

import com.ixdeto.thebeast.network.deeplink.DeepLinkInfo

class SensorLinkType(){
    /**
     * Unknown types and none give an empty string; only deeplink reads value.
     */
    fun get_page_type(type :String,value :String):String {
        when{
            type.equals("none") -> return ""
            type.equals("article") -> return "专题页"
            type.equals("store") -> return "门店页"
            type.equals("list") -> return "搜索页"
            type.equals("category") -> return "商品列表页-分类列表"
            type.equals("product") -> return "商品详情页-普通商品"
            type.equals("oversea") -> return "商品列表页-海淘列表"
            type.equals("deeplink") -> return DeepLinkInfo().getPageType(value)
            type.equals("program") -> return "跳转小程序"
        }
        return ""
    }
    /**
     * Returns value unchanged for every type except deeplink.
     */
    fun get_page_id(type :String,value :String):String {
        if (type.equals("deeplink"))
            return DeepLinkInfo().getPageId(value)
        return value
    }
}
