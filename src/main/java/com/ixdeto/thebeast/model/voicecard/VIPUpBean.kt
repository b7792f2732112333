package com.ixdeto.thebeast.model.voicecard

/**
 * VIP level-up notices to show the member: each with the new level (0 to 4), its icon, title,
 * description and the benefits of that level.
 */
class VIPUpBean {
    var notices: ArrayList<Notice>? = ArrayList()

    class Notice {
        var level: Int = 0
        var levelIcon: String? = null
        var title: String? = null
        var desc: String? = null
        var vipBenefits: ArrayList<VipBenefit?> = ArrayList()
    }

    class VipBenefit {
        var icon: String? = null
        var name: String? = null
    }
}
