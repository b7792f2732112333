/*
 * Holds the header data for a topic detail page, including its pictures and a nested ShareBean for
 * sharing.
 */
package com.ixdeto.thebeast.model

class SocialTopicDetailTopAreaBean {

    var id: Int? = null
    var topicType: Int? = null
    var listPic: String? = null
    var postCount: String? = null
    var title: String? = null
    var content: String? = null
    var recommend: String? = null
    var mainPic: String? = null
    var share: ShareBean? = null
    var sharePic: String? = null

}
