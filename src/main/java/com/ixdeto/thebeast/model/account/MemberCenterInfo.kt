/*
 * Holds member center page data. The brand list and the top and bottom tab lists all use
 * AccountIndexVerticalBean, while shapes use ShapeBean, which keeps its image as a plain string
 * rather than ImageData.
 */
package com.ixdeto.thebeast.model.account

import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.base.LinkData

import java.util.ArrayList

class MemberCenterInfo{
    var brands :ArrayList<AccountIndexVerticalBean>? = ArrayList() //品牌关注
    var shapes :ArrayList<ShapeBean>? = ArrayList()
    var tabsTop :ArrayList<AccountIndexVerticalBean>? = ArrayList()
    var tabsBottom :ArrayList<AccountIndexVerticalBean>? = ArrayList()

    /**
     * Declared open, so other classes may extend it.
     */
    open class AccountIndexVerticalBean{
        var bottom=0
        var image :ImageData? = null
        var link :LinkData? = null
        // Marks entries that require a logged-in user before the link is followed.
        var login =false
        var title : String? = null
    }

    class ShapeBean{
        var image :String? = null
        var key :String? = null
        var link :LinkData? = null
        var login =false
        var text :String? = null
        var title :String? = null
    }
}
