/*
 * Holds one nullable path string, which stays null until it is set.
 */
package com.ixdeto.thebeast.model

/**
 * Android跳转并打开微信小程序
 */
class JSOpenWXMiniProgramBean {
    var path: String? = null
}
