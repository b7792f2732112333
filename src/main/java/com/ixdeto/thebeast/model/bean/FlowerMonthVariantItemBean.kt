package com.ixdeto.thebeast.model.bean

class FlowerMonthVariantItemBean {

    /**
     * getSelectType returns "" when selectType is unset, and "" matches none of these three
     * states.
     */
    companion object {
        const val SELECT_TYPE_DISABLE = "SELECT_TYPE_DISABLE"
        const val SELECT_TYPE_SELECTED = "SELECT_TYPE_SELECTED"
        const val SELECT_TYPE_ABLE = "SELECT_TYPE_ABLE"
    }

    private var choice: String? = null // 选项
    private var selectType: String? = null // 选择状态 可选/已选/不可选

    constructor()

    /**
     * Delegates to the no-argument constructor first, which leaves both fields null.
     */
    constructor(choice: String, selectType: String):this(){
        this.choice = choice
        this.selectType = selectType
    }

    // 字段可能为空（如反序列化时），此时返回空串
    fun getChoice(): String = choice ?: ""

    fun getSelectType(): String = selectType ?: ""

    /**
     * Only selectType has a setter, so choice is fixed once constructed.
     */
    fun setSelectType(selectType: String) {
        this.selectType = selectType
    }
}
