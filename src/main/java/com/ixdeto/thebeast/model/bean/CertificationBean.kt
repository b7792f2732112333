/*
 * Mutable data holder for an identity record with two card photos, two status codes and two
 * boolean flags.
 */
package com.ixdeto.thebeast.model.bean

class CertificationBean {
    var id: String? = null
    var name: String? = null
    var idNumber: String? = null
    var realIdNumber: String? = null
    var userCode: String? = null
    var frontCardPhoto: String? = null
    var backCardPhotoCardPhoto: String? = null
    /**
     * Both status and imgStatus default to -1, not 0.
     */
    var status: Int = -1
    var imgStatus: Int = -1
    var remark: String? = null
    var isDefault: Boolean = false
    var isInEditState: Boolean = false
}
