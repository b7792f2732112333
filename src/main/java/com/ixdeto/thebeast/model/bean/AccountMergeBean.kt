/*
 * Data holder for two optional account entries, a mergeable flag and two message strings.
 */
package com.ixdeto.thebeast.model.bean

import java.io.Serializable

class AccountMergeBean {
    var attention: String? = null
    var mergeable: Boolean = false
    var toast: String? = null
    var primary: AccountBean? = null
    var subtle: AccountBean? = null

    /**
     * Only this nested class is Serializable, not the outer one.
     */
    class AccountBean : Serializable {
        var id: String? = null
        var member: MemberBean.Member? = null
    }
}
