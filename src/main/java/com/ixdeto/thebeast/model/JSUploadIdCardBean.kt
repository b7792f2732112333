/*
 * Holds an address id that defaults to 0, a nullable name and a picture flag that defaults to
 * false.
 */
package com.ixdeto.thebeast.model

class JSUploadIdCardBean {
    /**
     * 收货地址id
     */
    var addressId: Long = 0

    var idCardName: String? = null

    /**
     * 是否需要上传真实的二代身份证正反面照片 默认false
     */
    var needCardPicture = false
}
