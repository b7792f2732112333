/*
 * Holds a member's account data as mutable Serializable properties: the outer bean carries
 * validity, toast and auth flags plus an optional Member, which nests a level, login methods and a
 * profile with its own title. Every nested type is an inner class, so each instance keeps a
 * reference to its MemberBean, and serializing one also writes that outer bean.
 */
package com.ixdeto.thebeast.model.bean

import java.io.Serializable
import java.util.ArrayList

class MemberBean : Serializable {
    var id: String? = null
    var valid: Boolean = false
    var toast: String? = null
    var authSuccess: Boolean = false
    var authType: String? = null
    var verifiedMobile: Boolean = false
    var member: Member? = null

    inner class Member : Serializable {
        var id: String? = null
        var createTime: Long = 0
        /**
         * Level() is bound to the same MemberBean as this Member, so a new Member starts with an
         * empty level, login list and profile instead of nulls.
         */
        var level: Level? = Level()
        var mobile: String? = null
        var mobileAreaCode: String? = null
        var point: String? = null
        var duePoint: String? = null
        var enroll: Boolean = false
        var loginMethods: ArrayList<LoginMethods>? = ArrayList()
        var profile: Profile? = Profile()
    }

    inner class LoginMethods : Serializable {
        var type: String? = null
        var principal: String? = null
        var mobileAreaCode: String? = null
        var unionId: String? = null
    }

    inner class Profile : Serializable {
        var nickName: String? = null
        var avatarUrl: String? = null
        var title: Title? = Title()
        var birthday: String? = null
        var birthdayEditable: Boolean = false
    }

    inner class Level : Serializable {
        var id: Int = 0
        var name: String? = null
        var levelAvatarUrl: String? = null
    }

    inner class Title : Serializable {
        var id: Int = 0
        var name: String? = null
    }
}
