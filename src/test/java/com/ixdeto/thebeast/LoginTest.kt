package com.ixdeto.thebeast

import com.ixdeto.thebeast.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J48–J53: login and registration against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /** J48: quick login (phone + the SMS code the stand-in sent) registers the phone and stores token and member. */
    @Test
    fun quickLoginStoresTokenAndMember() {
        StandInBackend.pointAppAt()
        val phone = StandInBackend.logIn()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(PreferenceUtils.getTokenId(app)!!.isNotEmpty())
        assertEquals(phone, PreferenceUtils.getAccountMobilephone(app))
    }
}
