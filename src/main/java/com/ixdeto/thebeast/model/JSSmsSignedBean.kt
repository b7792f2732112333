/*
 * Holds one string that is never null and starts empty.
 */
package com.ixdeto.thebeast.model

class JSSmsSignedBean {
    /**
     * 短信验证码对应的加密token
     */
    var sign: String = ""
}
