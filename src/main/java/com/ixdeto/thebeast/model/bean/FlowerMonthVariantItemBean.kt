package com.ixdeto.thebeast.model.bean

class FlowerMonthVariantItemBean {

    /**
     * selectType reads "" when unset, and "" matches none of these three
     * states.
     */
    companion object {
        const val SELECT_TYPE_DISABLE = "SELECT_TYPE_DISABLE"
        const val SELECT_TYPE_SELECTED = "SELECT_TYPE_SELECTED"
        const val SELECT_TYPE_ABLE = "SELECT_TYPE_ABLE"
    }

    // 字段可能为空（如反序列化时），此时返回空串
    var choice: String? = null // 选项
        get() = field ?: ""
        private set
    var selectType: String? = null // 选择状态 可选/已选/不可选
        get() = field ?: ""

    constructor()

    /**
     * Delegates to the no-argument constructor first, which leaves both fields null.
     */
    constructor(choice: String, selectType: String):this(){
        this.choice = choice
        this.selectType = selectType
    }
}
