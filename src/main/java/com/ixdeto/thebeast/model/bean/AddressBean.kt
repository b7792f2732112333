/*
 * Serializable data holder for one address, with receiver details, nested district and ring
 * objects, and two ID-card status flags.
 */
package com.ixdeto.thebeast.model.bean

import java.io.Serializable

class AddressBean : Serializable {
    var asDefault: Boolean = false
    var receiverName: String? = null
    var district: District? = null
    var receiverPhone: String? = null
    /**
     * Defaults to 0, not null, when never set.
     */
    var id: Long = 0
    var ring: Ring? = null
    var location: String? = null
    var idCardValidated: Boolean = false
    var idCardPhotoUploaded: Boolean = false

    class District : Serializable {
        var id: Long = 0
        var name: String? = null
        var fullName: String? = null
    }

    class Ring : Serializable {
        var id: Int = 0
        var name: String? = null
    }
}
