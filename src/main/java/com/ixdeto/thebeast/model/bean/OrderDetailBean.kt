/*
 * Mutable holder for one order's detail: price, state, payment, delivery choices, address,
 * packages with their logistics, and linked groupon and final-order data. Every field has a
 * default, so an instance can be created empty and filled field by field. Most nested types are
 * inner, so each is tied to an OrderDetailBean instance; the three nested plain classes can be
 * created alone.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class OrderDetailBean {
    var id: String? = null
    var cancelable: Boolean = false
    var price: Double = 0.toDouble()
    var state: State? = null
    var shareOrder: OrderProductCommentBean? = null
    /**
     * Defaults to an empty string, unlike the other String fields, so an unset value is not null.
     */
    var orderType: String? = ""
    /**
     * List fields start as empty lists but stay nullable, so readers must handle both null and
     * empty.
     */
    var packages: ArrayList<Packages>? = ArrayList()
    var priceSteps: ArrayList<PriceSteps>? = ArrayList()
    var payMethods: ArrayList<String>? = ArrayList()
    var payment: Payment? = null
    var useBdayDiscount: Boolean = false
    var payExpireTime: Long = 0L
    var deliverableDate: DeliverableDate? = null
    var deliverableTimeSlot: DeliverableTimeSlots? = null
    var anonymous: Boolean = false
    var createTime: Long = 0L
    var tsrOrderInvoiceEnum: String? = null
    var furniture: Furniture? = null
    var address: Address? = null
    var card: String? = null
    var hasOverseaProducts: Boolean = false
    var redirect: OrderSimpleBean.RedirectBean? = null
    var thirdpartyOrderCodes: ArrayList<String>? = ArrayList()
    var grouponVO: OrderGrouponBean? = null
    var newCard: NewCardBean? = null
    var finalOrderVO: FinalOrderVO? = null
    var tsOrderIdentity: OrderSimpleBean.OrderIdentity? = null
    var thirdpartyOrderTypeEnum: String? = null

    /**
     * Being inner, it needs an outer instance to construct, as in detail.State().
     */
    inner class State {
        var type: String? = null
        var name: String? = null
        var desc: String? = null
    }

    inner class PackState {
        var type: String? = null
        var desc: String? = null
    }

    inner class Packages {
        /**
         * PackState and Logistics are built eagerly through the same enclosing OrderDetailBean
         * this Packages belongs to, so state and logistics are non-null until overwritten.
         */
        var state: PackState? = PackState()
        var sendDate: String? = null
        var receiveDate: String? = null
        var packs: ArrayList<OrderPacks>? = ArrayList()
        var logistics: Logistics? = Logistics()
        var id: String? = null
        var highlight: Boolean = false
        var tsLogisticsDetailVO: LogisticsDetailVOBean? = null
        var limitDeliveryTime: String? = null
    }

    /**
     * Not inner, so it is constructed without an OrderDetailBean instance.
     */
    class LogisticsDetailVOBean {
        var items: ArrayList<LogisticsDetailVOItemBean>? = ArrayList()

    }

    class LogisticsDetailVOItemBean {
        var dateTime: String? = null
        var desc: String? = null
    }

    inner class Logistics {
        var id: String? = null
        var type: String? = null
        var companyName: String? = null
        var companyPhone: String? = null
        var desc: String? = null
        var dateTime: String? = null
    }

    inner class Address {
        /**
         * District starts as a new instance, so it is non-null until set otherwise.
         */
        var district: District? = District()
        var location: String? = null
        var asDefault: Boolean = false
        var id: String? = null
        var zipCode: String? = null
        var receiverName: String? = null
        var idCardValidated: Boolean = false
        var receiverPhone: String? = null
    }

    inner class District {
        var id: String? = null
        var name: String? = null
        var fullName: String? = null
    }

    inner class Payment {
        var type: String? = null
        var name: String? = null
    }

    inner class PriceSteps {
        var name: String? = null
        var price: Double = 0.toDouble()
        var desc: String? = null
    }

    inner class Furniture {
        var clauseLink: String? = null
    }

    inner class DeliverableDate {
        var available: Boolean = false
        var desc: String? = null
        var text: String? = null
    }

    inner class DeliverableTimeSlots {
        var id: String? = null
        var text: String? = null
    }


    class FinalOrderVO {
        var orderCode: String? = null
        /**
         * Compare against the companion constants below, which spell out the three listed values.
         */
        var payStatus: String? = null//预定阶段：NOTSTARTED，开始支付尾款：STARTED，尾款支付完成或超时：FINISHED

        companion object {
            const val NOTSTARTED: String          =   "NOTSTARTED"
            const val STARTED: String             =   "STARTED"
            const val FINISHED: String            =   "FINISHED"
        }
    }

    companion object {
        /**
         * Compile-time constants reachable as OrderDetailBean.JING_DONG without any instance.
         */
        const val JING_DONG: String = "JING_DONG"
        const val TIAN_MAO: String = "TIAN_MAO"
    }
}
