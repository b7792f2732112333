/*
 * A share result: a page type, and a business-data string read according to that type.
 */
package com.ixdeto.thebeast.model.bean

class ShareResultBean {
    /**
     * 页面类型，目前只有 PRODUCT
     */
    var pageType: String? = null
    /**
     * 业务数据，详见 pageType
     */
    var busiParam: String? = null//产品ID或者别的id



    companion object {
        const val PRODUCT = "PRODUCT"
    }
}
