/*
 * Classifies app deep-link strings: getPageType maps a link to a page label, and getPageId pulls
 * an identifier out of it. Both run the same chain of checks, exact matches first and then prefix
 * matches, so the first branch that fits decides the result. Neither method keeps state, so they
 * can be called in any order.
 */
package com.ixdeto.thebeast.network.deeplink

class DeepLinkInfo {
    /**
     * Exact links each get their own label and each prefix form shares one label; a link that no
     * branch matches falls through to the entry-page label at the end.
     */
    fun getPageType(link : String) : String{
        var pageType : String = ""

        if (link == "beastapp://order") {
            pageType = "确认订单页-商品确认订单"
        }else if(link == "beastapp://cart"){
            pageType = "购物车页-普通购物车"
        }else if(link == "beastapp://coupon"){
            pageType = "优惠卡券-优惠券"
        }else if(link == "beastapp://favourite"){
            pageType = "我的收藏"
        }else if(link == "beastapp://order-list"){
            pageType = "订单列表"
        }else if(link == "beastapp://settings"){
            pageType = "账号设置"
        }else if(link == "beastapp://index"){
            pageType = "首页"
        }else if(link == "beastapp://my"){
            pageType = "我的"
        }else if(link == "beastapp://profile-settings"){
            pageType = "个人资料"
        }else if(link == "beastapp://scan"){
            pageType = "扫描"
        }else if(link == "beastapp://message"){
            pageType = "消息中心"
        }else if(link == "beastapp://benefit"){
            pageType = "我的特权"
        }else if(link == "beastapp://score"){
            pageType = "我的积分"
        }else if(link == "beastapp://discover"){
            pageType = "发现"
        }else if(link == "beastapp://beastStore"){
            pageType = "门店"
        }else if(link == "beastapp://entry?name=points-benefit"){
            pageType = "积分兑换"
        }else if(link == "beastapp://entry?name=welfare"){
            pageType = "welfare"
        }else if(link == "beastapp://entry?name=receipt"){
            pageType = "receipt"
        }else if(link.startsWith("beastapp://product/")){
            pageType = "商品详情页-普通商品"
        }else if(link.startsWith("beastapp://shop/")){
            pageType = "门店页"
        }else if(link.startsWith("beastapp://article/")){
            pageType = "专题页"
        }else if(link.startsWith("beastapp://order/")){
            pageType = "专题页"
        }else if(link.startsWith("beastapp://logistics/")){
            pageType = "物流详情"
        }else if(link.startsWith("beastapp://brand/")){
            pageType = "商品列表页-品牌列表"
        }else if(link.startsWith("beastapp://shop-story/")){
            pageType = "封面故事页"
        }else if(link.startsWith("beastapp://campaign?")){
            pageType = "换购列表"
        }else if(link.startsWith("beastapp://entry?")){
            // Every entry? link not matched exactly above ends with an empty label, whichever arm
            // of this when runs.
            when(link){
                "beastapp://entry?name=flower-list" -> {
                    pageType = ""
                }
                else -> {
                    pageType = ""
                }
            }
        }else if(link.startsWith("beastapp://search")){
            when{
                link == "beastapp://search?title=新鲜上架&new=1" -> {
                    pageType = "商品列表页-新鲜上架"
                }
                link.startsWith("beastapp://search?fromCategoryMainType=all") ->{
                    pageType = "商品列表页-全部商品"
                }
                else -> {
                    pageType = "商品列表页"
                }
            }
        }else{
            // Also reached by links of other schemes and by the empty string.
            pageType = "entry页"
        }
        return pageType
    }

    /**
     * Returns the text after a known prefix, or an empty string for exact links, parameter-style
     * links and links no branch matches, because the chain has no else branch.
     */
    fun getPageId(link : String) : String{
        var pageId : String = ""

        if (link == "beastapp://order") {
            pageId = ""
        }else if(link == "beastapp://cart"){
            pageId = ""
        }else if(link == "beastapp://coupon"){
            pageId = ""
        }else if(link == "beastapp://favourite"){
            pageId = ""
        }else if(link == "beastapp://order-list"){
            pageId = ""
        }else if(link == "beastapp://settings"){
            pageId = ""
        }else if(link == "beastapp://index"){
            pageId = ""
        }else if(link == "beastapp://my"){
            pageId = ""
        }else if(link == "beastapp://profile-settings"){
            pageId = ""
        }else if(link == "beastapp://scan"){
            pageId = ""
        }else if(link == "beastapp://message"){
            pageId = ""
        }else if(link == "beastapp://benefit"){
            pageId = ""
        }else if(link == "beastapp://score"){
            pageId = ""
        }else if(link == "beastapp://discover"){
            pageId = ""
        }else if(link == "beastapp://beastStore"){
            pageId = ""
        }else if(link == "beastapp://entry?name=points-benefit"){
            pageId = ""
        }else if(link == "beastapp://entry?name=welfare"){
            pageId = ""
        }else if(link == "beastapp://entry?name=receipt"){
            pageId = ""
        }else if(link.startsWith("beastapp://product/")){
            pageId = link.substringAfter("beastapp://product/")
        }else if(link.startsWith("beastapp://shop/")){

            pageId = link.substringAfter("beastapp://shop/")
        }else if(link.startsWith("beastapp://article/")){
            pageId = link.substringAfter("beastapp://article/")
        }else if(link.startsWith("beastapp://order/")){
            pageId = link.substringAfter("beastapp://order/")
        }else if(link.startsWith("beastapp://logistics/{provider-type}/{code}")){
            pageId = ""
        }else if(link.startsWith("beastapp://brand/")){
            pageId = link.substringAfter("beastapp://brand/")
        }else if(link.startsWith("beastapp://shop-story/")){
            pageId = link.substringAfter("beastapp://shop-story/")

        }else if(link.startsWith("beastapp://campaign?")){
            pageId = ""
        }else if(link.startsWith("beastapp://entry?")){
            pageId = ""
        }else if(link.startsWith("beastapp://search")){
            pageId = ""
        }
        return pageId
    }


}
