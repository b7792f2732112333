package com.ixdeto.thebeast

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import beastserver.BeastServer
import java.time.Duration
import com.ixdeto.thebeast.StandInBackend.await
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.jsbridge.BeastJsInterface
import com.ixdeto.thebeast.jsbridge.BridgeWebView
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.my.accountsetting.AccountAssociationActivity
import com.ixdeto.thebeast.view.my.accountsetting.ModifyPasswordActivity
import com.ixdeto.thebeast.view.my.accountsetting.ModifyTelActivity
import com.ixdeto.thebeast.view.my.address.activity.MyLocationSlidingActivity
import com.ixdeto.thebeast.view.my.coupon.fragment.CouponFragment
import com.ixdeto.thebeast.view.my.homepage.ItemPostFragment
import com.ixdeto.thebeast.view.my.homepage.ItemTopicFragment
import com.ixdeto.thebeast.view.my.homepage.MyHomePageActivity
import com.ixdeto.thebeast.view.my.message.fragment.MessageAllFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The account screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Opens a link as the system does (a VIEW intent through the manifest's DeepLinkActivity); the screen it starts, started. */
    private fun open(link: String): Activity {
        return start(StandInBackend.dispatch(link)!!)
    }

    /** The first view under root whose text holds s (a list's rows made from its adapter), or null. */
    private fun text(root: View, s: String): TextView? =
            if (root is TextView && s in root.text.toString()) root else rows(root).firstNotNullOfOrNull { text(it, s) }

    /** The view of a's screen showing s, once the stand-in's answer is in (fails with what the screen shows). */
    private fun shown(a: Activity, s: String): TextView = await { text(a.window.decorView, s) } ?: error("no '$s' in " + texts(a.window.decorView))

    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else rows(v).flatMap { texts(it) }

    private fun rows(v: View): List<View> = when (v) {
        is RecyclerView -> v.adapter?.let { a -> (0 until a.itemCount).map { a.createViewHolder(v, a.getItemViewType(it)).also { h -> a.bindViewHolder(h, it) }.itemView } }.orEmpty()
        is AdapterView<*> -> v.adapter?.let { a -> (0 until a.count).map { a.getView(it, null, v) } }.orEmpty()
        is ViewGroup -> (0 until v.childCount).map { v.getChildAt(it) }
        else -> listOf()
    }

    private fun member() = NetApi.getDataMemberInfo().blockingFirst().data!!

    /** A new name from the profile screen is stored and shown there; a wrong old password is refused, the right one changes it. */
    @Test
    fun nameAndPasswordChange() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn("13900000001")   // the data's account with a password (beast2026)
        val profile = open("beastapp://profile-settings")
        profile.findViewById<View>(R.id.layout_modify_name).performClick()
        val asked = shadowOf(profile).nextStartedActivityForResult
        val name = start(asked.intent)
        name.findViewById<EditText>(R.id.edittext_name).setText("  ")
        name.findViewById<BeastHeaderView>(R.id.header_view).rightView.performClick()
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast())
        name.findViewById<EditText>(R.id.edittext_name).setText("花花")
        name.findViewById<BeastHeaderView>(R.id.header_view).rightView.performClick()
        await { name.isFinishing.takeIf { it } }!!
        shadowOf(profile).receiveResult(asked.intent, shadowOf(name).resultCode, shadowOf(name).resultIntent)
        assertEquals("花花", profile.findViewById<TextView>(R.id.tv_name).text.toString())   // the profile shows the new name
        assertEquals("花花", member().profile!!.nickName)
        for ((old, said) in listOf("wrong1" to "原密码错误", "beast2026" to "修改成功", "beast2026" to "原密码错误")) {
            val password = start(Intent(app, ModifyPasswordActivity::class.java))
            password.findViewById<EditText>(R.id.edt_password_one).setText(old)
            password.findViewById<EditText>(R.id.edt_password_two).setText("lily2027")
            ShadowToast.reset()
            password.findViewById<View>(R.id.btn_modified).performClick()
            assertEquals(said, await { ShadowToast.getTextOfLatestToast() })
        }
    }

    /** The phone changes in two steps (a code to the old phone, then one to the new); a wrong code is refused. */
    @Test
    fun phoneChange() {
        StandInBackend.pointAppAt()
        val phone = StandInBackend.logIn()
        val one = start(Intent(app, ModifyTelActivity::class.java).putExtra("tel", phone))
        one.findViewById<View>(R.id.btn_auth).performClick()
        one.findViewById<EditText>(R.id.edt_verify).setText(await { BeastServer.smsCode("+86-$phone") })
        // the button submits the code once the app has the stand-in's answer that it was sent
        await { one.findViewById<TextView>(R.id.btn_auth).text.takeIf { it == one.getString(R.string.modify_tel_auth) } }
        one.findViewById<View>(R.id.btn_auth).performClick()
        val two = start(await { shadowOf(one).nextStartedActivity }!!)
        val newPhone = "136" + phone.takeLast(8)
        // twelve digits pasted: grouped 3-4-4, then cut to the +86 limit of 13 characters
        two.findViewById<EditText>(R.id.edt_tel).setText(newPhone + "0")
        assertEquals("${newPhone.take(3)} ${newPhone.substring(3, 7)} ${newPhone.substring(7)}", two.findViewById<EditText>(R.id.edt_tel).text.toString())
        two.findViewById<EditText>(R.id.edt_tel).setText(newPhone)
        two.findViewById<View>(R.id.tv_get_verify).performClick()
        val code = await { BeastServer.smsCode("+86-$newPhone") }!!
        // the app's handling of the "sent" answer clears tv_remind: wait for it (its countdown) before submitting
        await { two.findViewById<TextView>(R.id.tv_get_verify).text.takeIf { it.endsWith("秒后获取") } }!!
        for (c in listOf(code.reversed() + "9", code)) {
            two.findViewById<EditText>(R.id.edt_verify).setText(c)
            two.findViewById<View>(R.id.btn_auth).performClick()
            if (c != code) assertEquals("验证码错误", await { two.findViewById<TextView>(R.id.tv_remind).text.toString().takeIf { it.isNotEmpty() } })
        }
        await { two.isFinishing.takeIf { it } }!!
        assertEquals(newPhone, PreferenceUtils.getAccountMobilephone(app))
        assertEquals(newPhone, member().mobile)
    }

    /** An e-mail account of the stand-in is linked (a wrong password is refused); its sign-in joins the member's. */
    @Test
    fun emailAccountLinked() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val list = start(Intent(app, AccountAssociationActivity::class.java))
        list.findViewById<View>(R.id.layout_email_account_association).performClick()
        val email = start(shadowOf(list).nextStartedActivity)
        for (password in listOf("nope", "oldshop1")) {
            email.findViewById<EditText>(R.id.edit_email_account).setText("old.shop@example.com")
            email.findViewById<EditText>(R.id.edit_email_password).setText(password)
            email.findViewById<View>(R.id.tv_relate).performClick()
            if (password == "nope") assertEquals("邮箱或密码错误", await { email.findViewById<TextView>(R.id.tv_error_warnning).text.toString().takeIf { it.isNotEmpty() } })
        }
        await { email.isFinishing.takeIf { it } }!!
        assertTrue(member().loginMethods!!.any { it.type == "EMAIL" && it.principal == "old.shop@example.com" })
    }

    /** The list shows the stand-in's addresses; an edit is stored and listed; an empty name is refused. */
    @Test
    fun addressEdited() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val list = start(Intent(app, MyLocationSlidingActivity::class.java))
        val row = shown(list, "王小花")
        assertTrue(text(list.window.decorView, "北京市 北京市 朝阳区") != null)
        generateSequence(row as View) { it.parent as? View }.first { it.findViewById<View>(R.id.fl_modified) != null }
                .findViewById<View>(R.id.fl_modified).performClick()
        val req = shadowOf(list).nextStartedActivityForResult
        val edit = start(req.intent)
        edit.findViewById<EditText>(R.id.edt_name).setText("")
        edit.findViewById<View>(R.id.btn_save).performClick()
        assertEquals(app.getString(R.string.remind_receive_name), ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.edt_name).setText("王大花")
        edit.findViewById<EditText>(R.id.edt_location).setText("建国路 99 号")
        edit.findViewById<View>(R.id.btn_save).performClick()
        await { edit.isFinishing.takeIf { it } }!!
        shadowOf(list).receiveResult(req.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        shown(list, "建国路 99 号")
        // the ring the form showed (王小花's) is saved with the edit
        assertEquals("三环内", NetApi.getMyAddress().blockingFirst().data!!.first { it.receiverName == "王大花" }.ring?.name)
    }

    /** JS selectAddress opens the list; the address picked goes back to the page's callback. */
    @Test
    fun jsSelectAddressAnswersThePage() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val page = start(Intent(app, BeastWebviewActivity::class.java).putExtra(Constant.WEBVIEW_URL, "http://127.0.0.1:${StandInBackend.port}/h5/cart"))
        val web = page.findViewById<BeastBridgeWebView>(R.id.webView)
        val bridge = shadowOf(web).getJavascriptInterface("androidBridge") as BeastJsInterface
        bridge.selectAddress("""{"callbackId":"cb40","data":{"addressId":0}}""")
        val req = await { shadowOf(page).nextStartedActivityForResult }!!
        val pick = start(req.intent)
        val row = shown(pick, "李木")
        generateSequence(row as View) { it.parent as? View }.last().findViewById<View>(R.id.lly_click_area).performClick()
        assertTrue(pick.isFinishing)
        BridgeWebView::class.java.getDeclaredMethod("onPageLoadFinished").apply { isAccessible = true }.invoke(web)
        shadowOf(page).callOnActivityResult(req.requestCode, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        StandInBackend.idle()
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js, "cb40" in js && "中关村大街 27 号" in js)
    }

    /** The coupons in each state with counts and what each is for; a code redeemed adds one, a wrong one is refused. */
    @Test
    fun couponsAndCodes() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val coupons = open("beastapp://coupon")
        shown(coupons, "满 299 减 30")
        shown(coupons, "到店消费可用，无门槛")   // the store coupon says what it is for ("null无门槛" before)
        val counts = (coupons as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<CouponFragment>()[0]
        // the welcome coupon and the data's (the counts come from calls of their own)
        assertNotNull(await { listOf(counts.mUntappedCount, counts.mOverdueCount, counts.mUsedCount).takeIf { it == listOf(4, 1, 1) } })
        coupons.findViewById<View>(R.id.convert_coupon).performClick()
        val convert = start(shadowOf(coupons).nextStartedActivity)
        for (code in listOf("WRONG1", "SPRING2027")) {
            convert.findViewById<EditText>(R.id.edt_convert).setText(code)
            convert.findViewById<View>(R.id.btn_convert).performClick()
            if (code == "WRONG1") assertEquals("兑换码无效", await { convert.findViewById<TextView>(R.id.tv_remind).text.toString().takeIf { it.isNotEmpty() } })
        }
        await { convert.isFinishing.takeIf { it } }!!
        assertEquals(5, NetApi.getCouponList("true", "false", "false").blockingFirst().data!!.size)
    }

    /** A gift card is bound by number and password (a wrong password is refused), listed and recorded. */
    @Test
    fun giftCardBound() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val bind = start(Intent(app, com.ixdeto.thebeast.view.my.coupon.activity.BindingGiftCardActivity::class.java))
        for (password in listOf("000000", "880011")) {
            bind.findViewById<EditText>(R.id.et_card_no).setText("G200000001")
            bind.findViewById<EditText>(R.id.et_card_password).setText(password)
            bind.findViewById<View>(R.id.btnBinding).performClick()
            if (password == "000000") assertEquals("卡号或密码错误", await { bind.findViewById<TextView>(R.id.tvSocialLoginTitle).text.toString().takeIf { it.isNotEmpty() } })
        }
        await { bind.isFinishing.takeIf { it } }!!
        assertTrue(NetApi.getGiftCardByType("usable").blockingFirst().data!!.any { it.cardNo == "G200000001" && it.balance == 300f })
        val records = start(Intent(app, com.ixdeto.thebeast.view.my.coupon.fragment.GiftcardRecordActivity::class.java))
        shown(records, "G200000001")
    }

    /** The products favourited are listed; one removed is gone from the stand-in. */
    @Test
    fun favouriteRemoved() {
        StandInBackend.pointAppAt()
        val phone = StandInBackend.logIn()
        BeastServer.addFavourite("+86-$phone", "P2001")
        BeastServer.addFavourite("+86-$phone", "P1002")
        val favourites = open("beastapp://favourite")
        val name = shown(favourites, "永生玫瑰方盒")
        favourites.findViewById<View>(R.id.lly_delete).performClick()   // nothing picked: nothing sent
        favourites.findViewById<BeastHeaderView>(R.id.header_view).rightView.performClick()
        generateSequence(name as View) { it.parent as? View }.first { it.findViewById<View>(R.id.iv_selector) != null }
                .findViewById<View>(R.id.iv_selector).performClick()
        favourites.findViewById<View>(R.id.lly_delete).performClick()
        await { NetApi.getFavoriteProduct("0", "20").blockingFirst().data!!.items!!.takeIf { it.size == 1 } }!!
        assertEquals("P1002", NetApi.getFavoriteProduct("0", "20").blockingFirst().data!!.items!![0].item!!.id)
    }

    /** Messages of each kind from the stand-in; the rows shown are marked read a second in; a tap follows the message's link. */
    @Test
    fun messagesReadAndFollowed() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val unread = { NetApi.getBeastMessageCount().blockingFirst().data!! }
        val before = unread()
        val messages = open("beastapp://message")
        shown(messages, "订单已发货")
        val row = shown(messages, "积分到账")
        // a second on from the all-messages list's load (its answer may come after the other tabs' rows are shown)
        assertNotNull(await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); unread().takeIf { it < before } })
        generateSequence(row as View) { it.parent as? View }.last().findViewById<View>(R.id.layout_message_item).performClick()
        assertEquals("beastapp://score", shadowOf(messages).nextStartedActivity.dataString)   // a VIEW intent the manifest's DeepLinkActivity takes
    }

    /** With the system's notifications off, the all-messages list shows the messages below its prompt row. */
    @Test
    fun messagesShownWithNotificationsOff() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val messages = open("beastapp://message") as FragmentActivity
        val all = messages.supportFragmentManager.fragments.first { it is MessageAllFragment }
        assertNotNull(await { all.view?.let { text(it, "打开系统推送提醒") } })
        assertNotNull(await { all.view?.let { text(it, "积分到账") } })
    }

    /** My homepage lists the posts I starred, from the stand-in's social data, and their topics. */
    @Test
    fun homePageStars() {
        StandInBackend.pointAppAt()
        val phone = StandInBackend.logIn()
        BeastServer.addStar("+86-$phone", 502)
        val home = start(Intent(app, MyHomePageActivity::class.java).putExtra("currentIndex", 2))
        shown(home, "玫瑰醒花")
        shown(home, "养花小技巧")
    }

    /** My homepage's topics tab lists the topics I posted in, its posts tab the posts I wrote. */
    @Test
    fun homePagePostsAndTopics() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn("13900000001")   // the data's author of post 505 (换水小窍门), in the topic 养花小技巧
        val home = start(Intent(app, MyHomePageActivity::class.java).putExtra("currentIndex", 0)) as FragmentActivity
        fun tab(type: Class<*>) = home.supportFragmentManager.fragments.firstOrNull { type.isInstance(it) }?.view
        assertNotNull(await { tab(ItemTopicFragment::class.java)?.let { text(it, "养花小技巧") } })
        assertNotNull(await { tab(ItemPostFragment::class.java)?.let { text(it, "换水小窍门") } })
    }

    /** The point records and the total the stand-in computed. */
    @Test
    fun pointRecords() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val points = open("beastapp://score")
        shown(points, "购物奖励")
        assertEquals("238", points.findViewById<TextView>(R.id.tv_current_integration).text.toString().substringBefore('.'))
    }

    /** Logged out, the link leads to the login screen and opens no list. */
    @Test
    fun loggedOutLinkAsksForLogin() {
        StandInBackend.pointAppAt()
        PreferenceUtils.setLogin(app, false)
        PreferenceUtils.setTokenId(app, "")
        val coupons = open("beastapp://coupon")
        assertTrue(coupons.isFinishing)
        assertEquals(LoginWithRegisterActivity::class.java.name, shadowOf(coupons).nextStartedActivity.component!!.className)
    }

    /** beastapp://article/{id} loads the stand-in's article page; an unknown id finds none. */
    @Test
    fun articlePage() {
        StandInBackend.pointAppAt()
        StandInBackend.launchFromLauncher()   // stores the config's article entry
        for (id in listOf("71", "404")) {
            val web = open("beastapp://article/$id").findViewById<android.webkit.WebView>(R.id.beast_web_view)
            val url = shadowOf(web).lastLoadedUrl
            assertEquals("http://127.0.0.1:${StandInBackend.port}/h5/article?articleId=$id", url)
            val page = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            assertEquals(if (id == "71") 200 else 404, page.responseCode)
            if (id == "71") assertTrue(page.inputStream.reader().readText().contains("冬日花礼指南"))
        }
    }

    /** JS selectIdCardAuthentication lists the member's certifications; the one picked goes back to the page. */
    @Test
    fun certificationPicked() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val page = start(Intent(app, BeastWebviewActivity::class.java).putExtra(Constant.WEBVIEW_URL, "http://127.0.0.1:${StandInBackend.port}/h5/order"))
        val web = page.findViewById<BeastBridgeWebView>(R.id.webView)
        val bridge = shadowOf(web).getJavascriptInterface("androidBridge") as BeastJsInterface
        bridge.selectIdCardAuthentication("""{"callbackId":"cb47","data":{"needCardPicture":false}}""")
        val req = await { shadowOf(page).nextStartedActivityForResult }!!
        assertEquals(BeastBridgeWebView.REQUESTCODE_SELECT_CERTIFICATION, req.requestCode)
        val pick = start(req.intent)
        val row = shown(pick, "李木")
        generateSequence(row as View) { it.parent as? View }.last().performClick()
        assertTrue(pick.isFinishing)
        BridgeWebView::class.java.getDeclaredMethod("onPageLoadFinished").apply { isAccessible = true }.invoke(web)
        shadowOf(page).callOnActivityResult(req.requestCode, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        StandInBackend.idle()
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js, "cb47" in js && "110108198805054321" in js)
        assertFalse(PreferenceUtils.getTokenId(app).isNullOrEmpty())
    }
}
