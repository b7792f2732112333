package com.ixdeto.thebeast.model.discover

/**
 * Count of new discover dynamics for the member and the time range (ms) they were counted in.
 */
class DynamicRemindCountBean {
    var count: Int = 0
    var startTime: Long = 0
    var endTime: Long = 0
}
