/*
 * A gift card with its state, face value, balance, expiry, a selection flag and optional tips made
 * of titled rules.
 */
package com.ixdeto.thebeast.model.bean

import java.io.Serializable

/**
 * 礼品模型
 */
class GiftCardBean : Serializable {
    var state: String? = null // 状态 ACTIVATED / DEACTIVATED / USED 已激活（可用） / 使用中（不可叠加卡密） /已失效（已用完/已过期）
    var title: String? = null
    var desc: String? = null
    var cardNo: String? = null
    var amount: Float? = null //包含折扣的面值 折扣券指优惠金额
    var balance: Float? = null
    var isSelected = false
    var expireDateStr: String? = null
    var cardType: Int? = 0 // 0:现金券  1:折扣券
    var isDisable: Boolean? = false // 额外添加字段用于区分是否不可用 默认可用
    var tips: Tips? = null

    /**
     * Tips is an inner class, so each instance holds a reference to its GiftCardBean, and Java
     * serialization writes that bean out with it.
     */
    inner class Tips : Serializable {
        var title: String? = null
        var rules: ArrayList<Rule>? = null
    }

    inner class Rule : Serializable {
        var title: String? = null
        var desc: String? = null
    }
}
