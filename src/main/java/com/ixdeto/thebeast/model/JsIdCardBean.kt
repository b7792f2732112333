/*
 * Holds a required id number and two optional base64 pictures that start null.
 */
package com.ixdeto.thebeast.model

class JsIdCardBean(no: String) {

    /**
     * 身份证号
     */
    var no: String = no

    /**
     * 身份证正面base64
     */
    var frontPic: String? = null

    /**
     * 身份证反面base64
     */
    var backPic: String? = null

    /**
     * Fills both pictures at once. The one-argument constructor leaves them null.
     */
    constructor(no: String, frontPic: String, backPic: String) : this(no) {
        this.frontPic = frontPic
        this.backPic = backPic
    }

}
