/*
 * Holds a nullable local video path and its hash string.
 */
package com.ixdeto.thebeast.model

class JsRecordBean {
    /**
     * 本地视频路径
     */
    var url: String? = null

    /**
     * 视频的hash值
     */
    var hash: String? = null
}
