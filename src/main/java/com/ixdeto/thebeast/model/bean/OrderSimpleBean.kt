/*
 * Holds a summary of one order: its type, id, times, price, state, packs, address, pay methods and
 * optional related records. The nested classes here are not inner, so they can be created without
 * an OrderSimpleBean.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class OrderSimpleBean {

    var orderType: String? = null
    var id: String? = null
    var createTime: Long = 0
    var payExpireTime: Long = 0
    var hasOverseaProducts: Boolean = false
    var price: Float = 0.toFloat()
    var state: OrderState? = OrderState()
    var packs: ArrayList<OrderPacks>? = ArrayList<OrderPacks>()
    /**
     * Address can only be built through an OrderDetailBean instance, so each OrderSimpleBean also
     * creates one OrderDetailBean for its default address.
     */
    var address: OrderDetailBean.Address? = OrderDetailBean().Address()
    var payMethods: ArrayList<String>? = ArrayList()
    var grouponVO: OrderGrouponBean? = null
    var shareOrder: OrderProductCommentBean? = null
    var tsOrderIdentity: OrderIdentity? = null
    var redirect: RedirectBean? = null
    var finalOrderVO: FinalOrderVO? = null
    var thirdpartyOrderTypeEnum: String? = null
    var thirdpartyOrderCodes: ArrayList<String>? = ArrayList()

    class OrderIdentity {

        var name: String? = null
        var idNumber: String?= null
        // A plain String, so it can hold values other than the three constants below.
        var auditStatus: String? = null
        var failReson: String? = null

        companion object {
            const val VERIFIED = "VERIFIED"
            const val UNDER_REVIEW = "UNDER_REVIEW"
            const val AUDIT_FAILURE = "AUDIT_FAILURE"
        }
    }

    class RedirectBean {

        var paySuccess: String? = null
    }

    class FinalOrderVO {

        /**
         * The constants sit in the companion, so they are read as FinalOrderVO.STARTED without an
         * instance.
         */
        companion object {

            const val NOTSTARTED = "NOTSTARTED"
            const val STARTED = "STARTED"
            const val FINISHED = "FINISHED"

        }

        var payStatus: String? = null
        var orderCode: String? = null
    }

    companion object {
        const val JING_DONG: String = "JING_DONG"
        const val TIAN_MAO: String = "TIAN_MAO"
    }

}
