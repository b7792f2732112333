/*
 * Holds a reminder's texts, type, link type, benefit id and tip icon. type is a free String
 * alongside two named constants.
 */
package com.ixdeto.thebeast.model.benefit

class BenefitReminderBean {
    var name: String? = null
    var nameTip: String? = null
    var btnText: String? = null
    var type: String? = null

    var linkType: String? = null

    var benefitId = 0

    var tipIcon: String? = null


    companion object {
        const val TYPE_VIP_BENEFIT = "VIP_BENEFIT"
        const val TYPE_DEEPLINK = "DEEPLINK"
    }

}
