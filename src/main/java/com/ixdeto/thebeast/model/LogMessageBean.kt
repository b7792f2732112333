package com.ixdeto.thebeast.model

class LogMessageBean {
    companion object {
        const val info = "info" //    信息

        const val debug = "debug" //    调试

        const val error = "error" //    错误

        const val warn = "warn" //    警告
    }

    /**
     * level is a free String, and the constants above list its expected values.
     */
    var level //    信息的类型（info debug error warn）
: String? = null
    var title //    信息的标题
: String? = null
    var data //    信息的内容
: String? = null
}
