/*
 * Holds a member's level data: current level and points, a perfect-point entry, and the table of
 * levels with their minimum points.
 */
package com.ixdeto.thebeast.model.account

import java.util.ArrayList

class AccountLevelInfoBean {
    var anniversary:Long=0
    var level=0
    var levelPoints=0f
    var perfectPoint: PerfectPointBean? = null
    var points=0f
    var levels: ArrayList<LevelBean>? =ArrayList()

    class PerfectPointBean{
        var points=0
        var state:String? = null
    }

    class LevelBean{
        var level=0
        var minPoint=0
        var name: String? =null
    }

    /**
     * The PerfectPointBean state string is compared against these plain string values.
     */
    interface STATE{
        companion object {
             val STATE_PRE="PRE"
             val STATE_VALID="VALID"
             val STATE_USED="USED"
             val STATE_NONE="NONE"
        }
    }
}
