package com.ixdeto.thebeast.model

class JSTitleBean {
    var type: String? = null //(图片image 地址url 文本text)
    /**
     * How value is read depends on type, which is image, url or text.
     */
    var value: String? = null
}
