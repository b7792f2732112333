/*
 * Holds two nullable color strings, both null until they are set.
 */
package com.ixdeto.thebeast.model

class JsNavigationColorBean {
    /**
     * 导航栏 背景颜色
     */
    var bgColor: String? = null

    /**
     * 底部阴影颜色
     */
    var shadowColor: String? = null
}
