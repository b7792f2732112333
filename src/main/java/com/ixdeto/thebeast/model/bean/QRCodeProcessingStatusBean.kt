/*
 * Holds a QR-code status string, to be compared against the CONFIRMED, SCANNED and WAITING
 * constants.
 */
package com.ixdeto.thebeast.model.bean

class QRCodeProcessingStatusBean {
    var status: String? = null

    interface QRCodeProcessingStatus {
        companion object {
            const val CONFIRMED = "CONFIRMED"// 已确认
            const val SCANNED = "SCANNED"// 已扫描
            const val WAITING = "WAITING"// 等待中
        }
    }
}
