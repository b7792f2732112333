package com.ixdeto.thebeast.model.discover

/**
 * A file uploaded to OSS, as registered with the server afterwards: its url, type ("IMAGE" or
 * "VIDEO"), pixel size and file size in KB.
 */
class BaseOSSMediaBean {
    var url: String = ""
    var type: String = ""
    var width: Int = 0
    var height: Int = 0
    var size: Long = 0
}
