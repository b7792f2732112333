/*
 * A page of social topics, where each Item may carry Share data with a title, text, two links and
 * an image.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class SocialTopicsBean {
   var offset: Int = 0
   var limit: Int = 20
   /**
    * The paging fields are non-null, so an unfilled bean reports offset 0, limit 20 and total 6.
    */
   var total: Int = 6
   var items: ArrayList<Item>? = null

    class Share{
        var title: String = ""//分享标题
        var content: String = ""//分享内容
        var link: String = ""//twitter分享链接
        var path: String = ""//微信分享链接
        var image: String = ""//分享图
    }

    class Item{
        var share: Share? = null
        /**
         * id and topicType read -1 rather than null when unset.
         */
        var id: Int = -1
        var topicType: Int = -1
        var title: String = ""
        var content: String = ""
        var mainPic: String = ""
        var listPic: String = ""
        var sharePic: String = ""
        var recommend: Boolean = false
        var postCount: Int? = null//参与条数，new created 没有
    }
}
