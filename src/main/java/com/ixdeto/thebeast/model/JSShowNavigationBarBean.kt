package com.ixdeto.thebeast.model

/**
 * 导航栏相关配置数据
 */
class JSShowNavigationBarBean {
    var bgColor: String? = null  // 导航栏背景色
    var shadowColor: String? = null  //底部阴影色
    var show = false  // 是否显示导航栏
    var animation = false // 显示的时候是否要有动画
    var alpha: String? = null //透明度
    var statusStyle: statusTheme? = null  // 状态栏样式

    enum class statusTheme { LIGHT, DARK }

    /**
     * Nullable, so a missing key stays null rather than reading as false.
     */
    var immersion: Boolean? = null //顶部是否覆盖顶部状态栏

}
