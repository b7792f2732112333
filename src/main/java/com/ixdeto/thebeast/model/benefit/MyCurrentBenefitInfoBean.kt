/*
 * Groups three lists (benefits, reminders and vip benefits), each starting empty rather than null.
 */
package com.ixdeto.thebeast.model.benefit

class MyCurrentBenefitInfoBean {
    var benefits: ArrayList<MyBenefitBean>? = ArrayList()
    var reminders: ArrayList<BenefitReminderBean>? = ArrayList()
    var vipBenefits: ArrayList<SimpleBenefitBean>? = ArrayList()

}
