/*
 * Carries the link, image, title, content and path used to share an item; any of them may be null.
 */
package com.ixdeto.thebeast.model

class ShareBean {
    var link: String? = null
    var image: String? = null
    var title: String? = null
    var content: String? = null
    var path: String? = null
}
