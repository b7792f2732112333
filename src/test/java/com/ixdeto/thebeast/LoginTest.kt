package com.ixdeto.thebeast

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import beastserver.BeastServer
import com.google.android.material.tabs.TabLayout
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.jsbridge.BeastJsCallback
import com.ixdeto.thebeast.jsbridge.BeastJsInterface
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.login.CountryAreaActivity
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.login.accountmerge.AccountMergeActivity
import com.ixdeto.thebeast.view.login.social.SocialLoginActivity
import com.ixdeto.thebeast.view.login.social.SocialLoginTwoActivity
import com.ixdeto.thebeast.view.register.FindPasswordActivity
import com.ixdeto.thebeast.view.register.PassTelVerifyActivity
import com.ixdeto.thebeast.view.register.RegisterSuccessActivity
import com.ixdeto.thebeast.wxapi.WXEntryActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J48–J53: login and registration against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** J48: quick login (phone + the SMS code the stand-in sent) registers the phone and stores token and member. */
    @Test
    fun quickLoginStoresTokenAndMember() {
        StandInBackend.pointAppAt()
        val phone = StandInBackend.logIn()
        assertTrue(PreferenceUtils.getTokenId(app)!!.isNotEmpty())
        assertEquals(phone, PreferenceUtils.getAccountMobilephone(app))
        // the account tab shows the member the stand-in made
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(4)!!.select()
        StandInBackend.await { text(main.window.decorView, "用户" + phone.takeLast(4)) }!!
    }

    /** J48: a page's ensureLogged opens the login screen and gets {"logged":true}; once logged in, alreadyLogged. */
    @Test
    fun jsEnsureLoggedGetsTheLoginAnswer() {
        StandInBackend.pointAppAt()
        PreferenceUtils.setLogin(app, false)
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = ArrayList<String>()
        val js = BeastJsInterface(page, BeastHeaderView(page), BeastBridgeWebView(page), BeastJsCallback { json, _ -> answers += json }, "")
        js.ensureLogged("""{"callbackId":"c1"}""")
        assertEquals(LoginWithRegisterActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        StandInBackend.logIn()
        js.ensureLogged("""{"callbackId":"c2"}""")
        assertEquals(listOf("""{"logged":true}""", """{"alreadyLogged":true}"""), answers)
    }

    /** J48 mistake: after the social buttons (their SDKs answer cancelled) a wrong SMS code shows the stand-in's message. */
    @Test
    fun wrongCodeShowsTheStandInMessage() {
        StandInBackend.pointAppAt()
        val login = Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup().get()
        for (id in intArrayOf(R.id.tvQQLogin, R.id.tvWechatLogin, R.id.tvSinaLogin)) login.findViewById<View>(id).performClick()
        login.findViewById<EditText>(R.id.editTel).setText("13912340000")
        login.findViewById<View>(R.id.tvGetVerifyCode).performClick()
        StandInBackend.await { BeastServer.smsCode("+86-13912340000") }!!
        login.findViewById<EditText>(R.id.editVerifyCode).setText("x")
        login.findViewById<View>(R.id.layoutBeastEula).performClick()
        login.findViewById<View>(R.id.btnLogin).performClick()
        StandInBackend.await { text(login.window.decorView, "验证码错误") }!!
        assertFalse(login.isFinishing)
    }

    /** The first view under root whose text holds s, or null. */
    private fun text(root: View, s: String): View? = when {
        root is TextView && s in root.text.toString() -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { text(root.getChildAt(it), s) }
        else -> null
    }
}
