/*
 * Carries a selection result as an action string and an index. The action is meant to be one of
 * the two constants nested below, and the index defaults to 0.
 */
package com.ixdeto.thebeast.model

/**
 * 单筛选器弹出 用户选择结果
 */
class JSSelectResultBean {
    var action: String? = null
    var index: Int = 0



    /**
     * 限定返回的结果类型
     */
    interface SelectResultType{
        companion object {
            /**
             * 用户点击某个选项
             */
            val USER_SELECT = "USER_SELECT"

            /**
             * 点击蒙层取消选择
             */
            val USER_CANCEL = "USER_CANCEL"

        }
    }
}
