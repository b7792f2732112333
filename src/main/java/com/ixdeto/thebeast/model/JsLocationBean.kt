package com.ixdeto.thebeast.model

/**
 * Answer of the H5 getLocation call: whether location access is granted and, when a position is
 * known, that position (null otherwise).
 */
class JsLocationBean {
    var authorized: Boolean = false
    var location: JsLocation? = null

    class JsLocation {
        var latitude: Double = 0.0
        var longitude: Double = 0.0
    }
}
