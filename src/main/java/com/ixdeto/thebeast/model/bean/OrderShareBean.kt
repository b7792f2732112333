/*
 * Carries the title, text, link, images and path for sharing an order, plus optional FancyData
 * images.
 */
package com.ixdeto.thebeast.model.bean

class OrderShareBean {

    var title: String? = null
    var content: String? = null
    var link: String? = null
    var image: String? = null
    var fancyData: FancyData? = null
    var path: String? = null
    var miniShareImage: String? = null

    inner class FancyData {
        var dialogImage: String? = null
        var shareImage: String? = null
    }

}
