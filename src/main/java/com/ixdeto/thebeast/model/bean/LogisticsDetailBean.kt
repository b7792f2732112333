package com.ixdeto.thebeast.model.bean

class LogisticsDetailBean {
    var id:            String? = null
    var type:          String? = null // 类型 - DELIVERING 配送中 | RECEIVED 已签收 | DELIVERED 已送达
    var companyName:   String? = null // 物流公司
    var companyPhone:  String? = null // 物流公司联系电话
    var items: ArrayList<LogisticsItem>? = arrayListOf()

    /**
     * LogisticsItem is an inner class, so each one needs an enclosing LogisticsDetailBean to be
     * created.
     */
    inner class LogisticsItem {
        var desc:     String? = null
        var dateTime: String? = null
    }
}
