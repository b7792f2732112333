package com.ixdeto.thebeast

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonParser
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.jsbridge.BeastJsInterface
import com.ixdeto.thebeast.jsbridge.BridgeWebView
import com.ixdeto.thebeast.jsbridge.Message
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.order.orderdetail.activity.OrderDetailSlidingActivity
import com.ixdeto.thebeast.view.order.pay.BuySucceedSlidingActivity
import com.ixdeto.thebeast.view.order.pay.ChoosePayWayActivity
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.ShopCartActivity
import com.ixdeto.thebeast.view.product.views.RecommendProductRecyclerViewWithGridLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Cart, order confirmation and payment against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class CartPayTest {

    /** The header's cart button (set by the store page) opens the cart page with the token; the page adds a product and says so: the badge shows the stand-in's count. */
    @Test
    fun headerCartOpensCartPageAndBadgeFollowsStandIn() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val (store, cart) = cartFromHeader()
        assertEquals("${base()}/h5/cart", shadowOf(cart).lastLoadedUrl)
        assertEquals(PreferenceUtils.getTokenId(store), shadowOf(cart).lastAdditionalHttpHeaders["Authorization"])
        page(cart, "http", """{"url":"app/cart/packs","method":"POST","data":"[{\"spvId\":\"P1001-19\",\"count\":2}]"}""", "add")
        assertTrue(answer(cart, "add")!!.contains("\\\"code\\\":\\\"200\\\""))
        page(cart, "cartChanged", "{}")
        val badge = store.findViewById<BeastHeaderView>(R.id.header_view).tv_cart_size
        assertNotNull(StandInBackend.await { badge.text.toString().takeIf { it == "2" } })
        page(cart, "http", """{"url":"app/cart/packs","method":"POST","data":"[{\"spvId\":\"P1002-6\",\"count\":1}]"}""", "add2")
        answer(cart, "add2")
        page(cart, "notify", """{"type":"${Constant.STRING_WEBVIEW_JS_BRIDGE.CART_SIZE_CHANGE}"}""")
        assertNotNull(StandInBackend.await { badge.text.toString().takeIf { it == "3" } })
    }

    /** Logged out, from a left cart button: the cart page gets no token and a cart change shows no badge (the app asks nothing). */
    @Test
    fun loggedOutCartHasNoTokenAndNoBadge() {
        StandInBackend.pointAppAt()
        // PreferenceUtils keeps one SharedPreferences for the JVM: an earlier test's login is undone as logging out does
        PreferenceUtils.setLogin(RuntimeEnvironment.getApplication(), false)
        PreferenceUtils.setTokenId(RuntimeEnvironment.getApplication(), "")
        val (store, cart) = cartFromHeader(left = true)
        assertEquals("", shadowOf(cart).lastAdditionalHttpHeaders["Authorization"])
        page(cart, "cartChanged", "{}")
        assertEquals(View.INVISIBLE, store.findViewById<BeastHeaderView>(R.id.header_view).tv_cart_size.visibility)
    }

    /** beastapp://cart opens the cart page; its settle link (beastapp://order) the confirm page, whose submit makes the stand-in's order of the cart. */
    @Test
    fun cartLinkSettlesToConfirmPageWhichMakesTheOrder() {
        val (confirm, order) = orderFromCart()
        val web = web(confirm)
        assertEquals("${base()}/h5/order", shadowOf(web).lastLoadedUrl)
        assertEquals(PreferenceUtils.getTokenId(confirm), shadowOf(web).lastAdditionalHttpHeaders["Authorization"])
        assertEquals(confirm.getString(R.string.sure_order), confirm.findViewById<BeastHeaderView>(R.id.beast_header_view).tv_middle_title.text)
        assertEquals(598.0, order.get("price").asDouble, 0.0)
        assertEquals("PAYING", order.getAsJsonObject("state").get("type").asString)
    }

    /** Buy now: the order preview (as buy now asks it for the chosen variant and count) opens the confirm screen, whose page gets the stand-in's preview. */
    @Test
    fun buyNowPreviewOpensConfirmScreen() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        StandInBackend.launchFromLauncher()
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailSlidingActivity::class.java).putExtra(Constant.PRODUCT_ID, "P1001")
        val detail = Robolectric.buildActivity(ProductDetailSlidingActivity::class.java, intent).setup().get()
        detail.mPresenter!!.getDataOrderPreview("P1001-19", "2")
        val next = StandInBackend.await { shadowOf(detail).nextStartedActivity }!!
        val preview = JsonParser.parseString(next.getStringExtra("confirm")).asJsonObject
        assertEquals(598.0, preview.get("amount").asDouble, 0.0)
        val confirm = Robolectric.buildActivity(BeastWebviewActivity::class.java, next).setup().get()
        assertEquals("${base()}/h5/order?from=product", shadowOf(web(confirm)).lastLoadedUrl)
        assertEquals(confirm.getString(R.string.sure_order), confirm.findViewById<BeastHeaderView>(R.id.beast_header_view).tv_middle_title.text)
        assertEquals(next.getStringExtra("confirm"), BeastBridgeWebView.mOpenData)
    }

    /** A confirm page with nothing to confirm (an empty cart) gets the stand-in's refusal. */
    @Test
    fun confirmWithEmptyCartIsRefused() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val confirm = web(viaLink("beastapp://order"))
        page(confirm, "http", """{"url":"app/order?from=cart","method":"POST","data":"{}"}""", "submit")
        assertTrue(answer(confirm, "submit")!!.contains("\\\"code\\\":\\\"400\\\""))
    }

    /** JS pay opens the pay ways (request 5); Alipay gets the stand-in's order info, the SDK stand-in cancels, the pay state answers unpaid and the page hears false. */
    @Test
    fun payFromConfirmPageAnswersUnpaid() {
        val (confirm, order) = orderFromCart()
        val id = order.get("id").asString
        page(web(confirm), "pay", """{"orderId":"$id","methods":["ALIPAY","WEIXIN"],"talkData":{"amount":598}}""", "pay")
        val started = shadowOf(confirm).nextStartedActivityForResult
        assertEquals(BeastBridgeWebView.REQUESTCODE_PAY, started.requestCode)
        val pay = Robolectric.buildActivity(ChoosePayWayActivity::class.java, started.intent).setup().get()
        assertEquals(View.VISIBLE, pay.findViewById<View>(R.id.layout_weixin_pay).visibility)
        assertEquals(View.GONE, pay.findViewById<View>(R.id.layout_unionpay).visibility)
        pay.findViewById<View>(R.id.layout_alipay).performClick()
        val result = StandInBackend.await { shadowOf(pay).resultIntent }!!
        assertEquals("false", result.getStringExtra("ResultIntentStringExtraJSCallbackParam"))
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertFalse(pay.isFinishing)
        shadowOf(confirm).receiveResult(started.intent, Activity.RESULT_OK, result)
        assertEquals("false", answer(web(confirm), "pay"))
        assertFalse(confirm.isFinishing)
    }

    /** Without WeChat: the WeChat way asks to install it and fetches no order info. */
    @Test
    fun weChatPayWithoutWeChatAsksToInstallIt() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), ChoosePayWayActivity::class.java)
                .putStringArrayListExtra(Constant.PAY_WAY_LIST, arrayListOf("WEIXIN")).putExtra(Constant.ORDER_CODE, "O1")
        val pay = Robolectric.buildActivity(ChoosePayWayActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, pay.findViewById<View>(R.id.layout_alipay).visibility)
        pay.findViewById<View>(R.id.layout_weixin_pay).performClick()
        assertEquals("请确认安装微信最新版，谢谢！", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(pay).resultIntent)
    }

    /** JS paySuccess opens the pay-result page: the order's actions and page from the stand-in, recommendations, to the order detail. */
    @Test
    fun paySuccessShowsOrderActionsAndRecommendations() {
        val (confirm, order) = orderFromCart()
        val id = order.get("id").asString
        page(web(confirm), "paySuccess", """{"orderId":"$id"}""")
        val result = Robolectric.buildActivity(BuySucceedSlidingActivity::class.java, shadowOf(confirm).nextStartedActivity).setup().get()
        val link = result.findViewById<TextView>(R.id.textViewExchangeLink)
        assertEquals("订单待付款，去支付", StandInBackend.await { link.text.toString().ifEmpty { null } })
        assertEquals("${base()}/h5/order-action?orderId=$id", shadowOf(result.findViewById<WebView>(R.id.webview_buy_succeed)).lastLoadedUrl)
        val grid = result.findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)
        assertNotNull(StandInBackend.await { grid.recyclerViewRecommendList!!.adapter?.itemCount?.takeIf { it > 0 } })
        result.findViewById<View>(R.id.tv_buy_succeed_see_order_small).performClick()
        val detail = shadowOf(result).nextStartedActivity
        assertEquals(OrderDetailSlidingActivity::class.java.name, detail.component!!.className)
        assertEquals(id, detail.getStringExtra(Constant.ORDER_CODE))
        assertTrue(result.isFinishing)
        val shown = Robolectric.buildActivity(OrderDetailSlidingActivity::class.java, detail).setup().get()
        assertNotNull("the order's products", StandInBackend.await { shown.findViewById<ListView>(R.id.listview_order_content_one_package).adapter?.count?.takeIf { it > 0 } })
    }

    /** With an order the stand-in doesn't know: no actions and no page. */
    @Test
    fun paySuccessOfUnknownOrderShowsNoActions() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), BuySucceedSlidingActivity::class.java).putExtra(Constant.ORDER_CODE, "O-none")
        val result = Robolectric.buildActivity(BuySucceedSlidingActivity::class.java, intent).setup().get()
        val web = result.findViewById<View>(R.id.webview_buy_succeed)
        assertNotNull(StandInBackend.await { web.visibility.takeIf { it == View.GONE } })
        assertEquals(View.GONE, result.findViewById<View>(R.id.textViewExchangeLink).visibility)
    }

    /** The stand-in's address as the app reaches it. */
    private fun base() = "http://127.0.0.1:${StandInBackend.port}"

    /** The store page (beastapp://entry?name=store, after the launcher stored the entry pages) sets the header's cart button (left or right) as pages do; its tap opens the cart. */
    private fun cartFromHeader(left: Boolean = false): Pair<Activity, WebView> {
        StandInBackend.launchFromLauncher()
        val store = viaLink("beastapp://entry?name=store")
        page(web(store), if (left) "setLeftButtons" else "setRightButtons", """{"buttons":[{"type":"CART"}]}""")
        val header = store.findViewById<BeastHeaderView>(R.id.header_view)
        val button = if (left) header.layout_shopping_car_left else header.layout_shopping_car
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        return store to web(opened(store, ShopCartActivity::class.java))
    }

    /** The activity of the class that from started last, set up with its intent. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        var next = shadowOf(from).nextStartedActivity
        while (next.component?.className != type.name) next = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** A beastapp:// link as a VIEW intent through the manifest's link activity; the screen it opens, set up. */
    private fun viaLink(link: String, view: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))): Activity {
        val next = StandInBackend.dispatch(view)!!
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }

    private fun web(a: Activity): WebView = a.findViewById(R.id.webView) ?: a.findViewById(R.id.beast_web_view)

    /** The page calls a bridge method with {data, callbackId}, as its script does. */
    private fun page(web: WebView, method: String, data: String, callbackId: String = "cb") {
        val bridge = shadowOf(web).getJavascriptInterface("androidBridge") as BeastJsInterface
        BeastJsInterface::class.java.getMethod(method, String::class.java).invoke(bridge, """{"data":$data,"callbackId":"$callbackId"}""")
        StandInBackend.idle()
    }

    /** The answer the app handed the page for callbackId (it waits in the web view's queue: Robolectric's WebView loads no page). */
    private fun answer(web: WebView, callbackId: String): String? = StandInBackend.await {
        val field = BridgeWebView::class.java.getDeclaredField("startupMessages").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(web) as List<Message<*>>).lastOrNull { it.responseId == callbackId }?.responseData
    }

    /**
     * Logged in: beastapp://cart's page adds two roses (as its recommendations do), its settle link opens the confirm page
     * (beastapp://order), whose submit makes the order of the cart; the confirm screen and the order the stand-in made.
     */
    private fun orderFromCart(): Pair<Activity, com.google.gson.JsonObject> {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        StandInBackend.launchFromLauncher()
        val cart = viaLink("beastapp://cart")
        page(web(cart), "http", """{"url":"app/cart/packs","method":"POST","data":"[{\"spvId\":\"P1001-19\",\"count\":2}]"}""", "add")
        answer(web(cart), "add")
        Thread.sleep(600) // the app drops a second link within 600 ms
        page(web(cart), "open", """{"url":"beastapp://order"}""")
        val confirm = viaLink("", shadowOf(cart).nextStartedActivity)
        page(web(confirm), "http", """{"url":"app/order?from=cart","method":"POST","data":"{}"}""", "submit")
        val body = JsonParser.parseString(answer(web(confirm), "submit")).asJsonObject.get("body").asString
        return confirm to JsonParser.parseString(body).asJsonObject.getAsJsonObject("data")
    }
}
