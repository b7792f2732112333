/*
 * Summarises one benefit and reuses BenefitDetailBean's quota and state beans, so changes to those
 * nested types affect both.
 */
package com.ixdeto.thebeast.model.benefit

class MyBenefitBean {
    var id = 0
    var name: String? = null
    var detailIcon: String? = null
    var link: String? = null
    var redeemable = false
    var briefDesc: ArrayList<String>? = ArrayList()

    var quota: BenefitDetailBean.BenefitQuotaBean? = null
    var state: BenefitDetailBean.BenefitStateBean? = null
}
