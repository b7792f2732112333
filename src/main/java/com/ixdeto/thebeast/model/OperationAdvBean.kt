/*
 * Describes one operation advertisement by sequence, id and show way, with an optional image and
 * an app link nested inside.
 */
package com.ixdeto.thebeast.model

import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.base.LinkData

class OperationAdvBean {

    var sequence: Int = 0
    var id: Int = 0
    var showWay: Int = 0
    var openImageInfoObj: OpenImageBean? = null
    class OpenImageBean {
        var image: ImageData? = null
        var links: LinksData? = null
    }

    class LinksData {
        var app: LinkData? = null
    }
}
