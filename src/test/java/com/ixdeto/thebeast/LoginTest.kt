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
import org.robolectric.shadows.ShadowToast

/** Login and registration against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Quick login (phone + the SMS code the stand-in sent) registers the phone and stores token and member. */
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

    /** A page's ensureLogged opens the login screen and gets {"logged":true}; once logged in, alreadyLogged. */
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

    /** After the social buttons (their SDKs answer cancelled), login waits for the EULA; a wrong SMS code shows the stand-in's message. */
    @Test
    fun wrongCodeShowsTheStandInMessage() {
        StandInBackend.pointAppAt()
        val login = Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup().get()
        for (id in intArrayOf(R.id.tvQQLogin, R.id.tvWechatLogin, R.id.tvSinaLogin)) login.findViewById<View>(id).performClick()
        login.findViewById<EditText>(R.id.editTel).setText("13912340000")
        login.findViewById<View>(R.id.tvGetVerifyCode).performClick()
        StandInBackend.await { BeastServer.smsCode("+86-13912340000") }!!
        // the app's handling of the "sent" answer clears the remind line: wait for it (its countdown) before logging in
        StandInBackend.await { login.findViewById<TextView>(R.id.tvGetVerifyCode).text.takeIf { it.endsWith("秒后获取") } }!!
        login.findViewById<EditText>(R.id.editVerifyCode).setText("x")
        login.findViewById<View>(R.id.btnLogin).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先勾选同意"))   // the EULA is not ticked yet
        login.findViewById<View>(R.id.layoutBeastEula).performClick()
        login.findViewById<View>(R.id.btnLogin).performClick()
        StandInBackend.await { text(login.window.decorView, "验证码错误") }!!
        assertFalse(login.isFinishing)
    }

    /** In e-mail password login the address stays as typed, without the phone number's grouping spaces. */
    @Test
    fun emailLoginKeepsTheAddressAsTyped() {
        StandInBackend.pointAppAt()
        val login = Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvLoginByPassword).performClick()
        login.findViewById<View>(R.id.tvEmailLogin).performClick()
        login.findViewById<EditText>(R.id.editTel).setText("lily@example.com")
        assertEquals("lily@example.com", login.findViewById<EditText>(R.id.editTel).text.toString())
    }

    /** The login screen's area picker lists the areas sorted under index letters; a pick comes back to it. */
    @Test
    fun areaPickReturnsToLogin() {
        val login = Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup().get()
        login.findViewById<View>(R.id.layoutAreaCode).performClick()
        val open = shadowOf(login).nextStartedActivity
        val picker = Robolectric.buildActivity(CountryAreaActivity::class.java, open).setup().get()
        val list = picker.findViewById<ListView>(R.id.lv_country_code)
        val row = list.adapter.getView(0, null, list)
        assertEquals("M", row.findViewById<TextView>(R.id.catalog).text.toString())
        val hk = (0 until list.count).first { "香港" in list.adapter.getView(it, null, list).findViewById<TextView>(R.id.title).text }
        list.performItemClick(row, hk, hk.toLong())
        shadowOf(login).receiveResult(open, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("+852", login.findViewById<TextView>(R.id.tvAreaCode).text.toString())
    }

    /** Leaving the picker without a pick keeps the area code. */
    @Test
    fun areaPickerClosedKeepsAreaCode() {
        val login = Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup().get()
        login.findViewById<View>(R.id.layoutAreaCode).performClick()
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertEquals("+86", login.findViewById<TextView>(R.id.tvAreaCode).text.toString())
    }

    /** Captcha, SMS code, new password; the old password stops working and the new one logs in. */
    @Test
    fun findPasswordSetsANewPassword() {
        StandInBackend.pointAppAt()
        val login = Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvLoginByPassword).performClick()
        login.findViewById<View>(R.id.tvForgetPassword).performClick()
        val find = Robolectric.buildActivity(FindPasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        find.findViewById<EditText>(R.id.edt_tel).setText("13900000001")
        StandInBackend.await { find.findViewById<ImageView>(R.id.iv_verify).drawable }!!
        find.findViewById<EditText>(R.id.edt_verify).setText(BeastServer.captcha())
        find.findViewById<View>(R.id.btn_next).performClick()
        val next = StandInBackend.await { shadowOf(find).nextStartedActivity }!!
        val verify = Robolectric.buildActivity(PassTelVerifyActivity::class.java, next).setup().get()
        verify.findViewById<EditText>(R.id.edt_verify).setText(StandInBackend.await { BeastServer.smsCode("+86-13900000001") })
        verify.findViewById<EditText>(R.id.edt_password).setText("roses2027")
        verify.findViewById<View>(R.id.btn_next).performClick()
        StandInBackend.await { text(verify.window.decorView, "密码修改成功") }!!
        for (password in listOf("beast2026", "roses2027")) {
            login.findViewById<EditText>(R.id.editTel).setText("13900000001")
            login.findViewById<EditText>(R.id.editPassword).setText(password)
            if (password == "beast2026") login.findViewById<View>(R.id.layoutBeastEula).performClick()
            login.findViewById<View>(R.id.btnLogin).performClick()
            StandInBackend.await { if (password == "beast2026") text(login.window.decorView, "账号或密码错误") else login.isFinishing.takeIf { it } }!!
        }
    }

    /** An empty phone is refused before anything is sent. */
    @Test
    fun findPasswordWithoutPhone() {
        val find = Robolectric.buildActivity(FindPasswordActivity::class.java).setup().get()
        find.findViewById<View>(R.id.btn_next).performClick()
        assertEquals(app.getString(R.string.remind_tel), find.findViewById<TextView>(R.id.tv_remind).text.toString())
    }

    /** A third-party member binds a phone that has no account (with a password for it) and is logged in with it. */
    @Test
    fun socialMemberBindsFreePhone() {
        StandInBackend.pointAppAt()
        val two = bindPhone("WEIBO", "13700000001", "tulip2026")
        StandInBackend.await { two.isFinishing.takeIf { it } }!!
        assertEquals("13700000001", PreferenceUtils.getAccountMobilephone(app))
        assertTrue(PreferenceUtils.isLogined(app))
    }

    /** A third-party member binds a phone that has an account; the merge screen folds it in. */
    @Test
    fun socialMemberBindsTakenPhoneAndMerges() {
        StandInBackend.pointAppAt()
        val two = bindPhone("QQ", StandInBackend.logIn(), null)
        val merge = StandInBackend.await { shadowOf(two).nextStartedActivity }!!
        val screen = Robolectric.buildActivity(AccountMergeActivity::class.java, merge).setup().get()
        screen.findViewById<View>(R.id.tvMergeConfirm).performClick()
        StandInBackend.await { screen.isFinishing.takeIf { it } }!!
        assertTrue(PreferenceUtils.getMember(app)!!.contains("\"QQ\""))
    }

    /** A new third-party member's token stored as the developer screen does; its phone entered, verified, confirmed. */
    private fun bindPhone(type: String, phone: String, password: String?): SocialLoginTwoActivity {
        PreferenceUtils.setLogin(app, false)
        PreferenceUtils.setTokenId(app, BeastServer.socialMember(type))
        val one = Robolectric.buildActivity(SocialLoginActivity::class.java).setup().get()
        one.findViewById<EditText>(R.id.edt_tel).setText(phone)
        one.findViewById<View>(R.id.btn_login).performClick()
        val next = StandInBackend.await { shadowOf(one).nextStartedActivity }!!
        assertEquals(password != null, next.getBooleanExtra("need", false))
        val two = Robolectric.buildActivity(SocialLoginTwoActivity::class.java, next).setup().get()
        two.findViewById<EditText>(R.id.edt_verify).setText(StandInBackend.await { BeastServer.smsCode("+86-$phone") })
        two.findViewById<EditText>(R.id.edt_password).setText(password)
        two.findViewById<View>(R.id.layoutBeastEula).performClick()
        two.findViewById<View>(R.id.btn_login).performClick()
        return two
    }

    /** Without a member's token the stand-in answers 401 and the app's login dialog leads to the login screen. */
    @Test
    fun socialLoginLoggedOutAsksForLogin() {
        StandInBackend.pointAppAt()
        PreferenceUtils.setTokenId(app, "")
        val one = Robolectric.buildActivity(SocialLoginActivity::class.java).setup().get()
        one.findViewById<EditText>(R.id.edt_tel).setText("13912345678")
        one.findViewById<View>(R.id.btn_login).performClick()
        StandInBackend.await { ShadowAlertDialog.getLatestAlertDialog() }!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandInBackend.idle()
        assertEquals(LoginWithRegisterActivity::class.java.name, shadowOf(one).nextStartedActivity.component!!.className)
    }

    /** WeChat's callback screen closes and sends nothing on. */
    @Test
    fun wechatCallbackClosesAndSendsNothing() {
        val intent = Intent().setClassName(app, "com.ixdeto.thebeast.wxapi.WXEntryActivity")
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        assertTrue(wx.isFinishing)
        assertNull(shadowOf(wx).nextStartedActivity)
    }

    /** The page counts down and leads on by itself, or at once through its button, telling the app of the login. */
    @Test
    fun registerSuccessLeadsOn() {
        val page = Robolectric.buildActivity(RegisterSuccessActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(page.isFinishing)
        assertEquals("0秒后自动跳转，", page.findViewById<TextView>(R.id.tv_time).text.toString())
        val now = Robolectric.buildActivity(RegisterSuccessActivity::class.java).setup().get()
        now.findViewById<View>(R.id.tv_finish).performClick()
        assertTrue(now.isFinishing)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Constant.BEAST_BROADCAST.BROADCAST_LOGIN })
    }

    /** The first view under root whose text holds s, or null. */
    private fun text(root: View, s: String): View? = when {
        root is TextView && s in root.text.toString() -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { text(root.getChildAt(it), s) }
        else -> null
    }
}
