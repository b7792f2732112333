/*
 * Holds a single flag, needPassword, false until set.
 */
package com.ixdeto.thebeast.model.bean

class CheckVerifiedBean {

    /**
     * 是否需要强制认证
     */
    var needPassword: Boolean = false


}
