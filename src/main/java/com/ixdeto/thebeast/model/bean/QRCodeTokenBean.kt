/*
 * Holds a single QR-code token string, which stays null until it is set.
 */
package com.ixdeto.thebeast.model.bean

class QRCodeTokenBean {
    var token: String? = null
}
