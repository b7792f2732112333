package com.ixdeto.thebeast

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.provider.MediaStore
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import com.ixdeto.thebeast.coustomview.dialog.ActionSheetDialog
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.jsbridge.BeastJsInterface
import com.ixdeto.thebeast.model.bean.OrderPacks
import com.ixdeto.thebeast.model.bean.OrderSimpleBean
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.order.customcard.CustomCardShowActivity
import com.ixdeto.thebeast.view.order.customlovecard.CustomLoveCardShowActivity
import com.ixdeto.thebeast.view.product.ShopCartActivity
import android.os.Looper
import java.io.File
import java.time.Duration
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.ixdeto.thebeast.StandInBackend.await
import com.ixdeto.thebeast.StandInBackend.idle
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.order.orderdetail.activity.OrderDetailSlidingActivity
import com.ixdeto.thebeast.view.order.orderlist.fragment.OrderAllFragment
import com.ixdeto.thebeast.view.order.pay.ChoosePayWayActivity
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

/** Orders after purchase, against the stand-in's orders of a new account. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    /** Opens a screen as a started intent: the beastapp:// link goes through the manifest's DeepLinkActivity first. */
    private fun open(intent: Intent): Activity {
        val next = if (intent.data?.scheme == "beastapp") StandInBackend.dispatch(intent)!! else intent
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }

    private fun open(link: String) = open(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The rows the order list's tab (ALL, PAYING, DELIVERING, DONE) shows. */
    private fun rows(list: Activity, tab: String): List<View> {
        val f = (list as FragmentActivity).supportFragmentManager.fragments
                .first { it.arguments?.getString(OrderAllFragment.ORDER_LIST_TYPE_TAB) == tab }
        val lv = f.requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).refreshableView
        val a = (lv.adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: lv.adapter ?: return emptyList()
        return (0 until a.count).map { a.getView(it, null, lv) }
    }

    /** Logs a new account in and opens its order list from the link; the rows of the ALL tab once loaded. */
    private fun orderList(): Pair<Activity, List<View>> {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val list = open("beastapp://order-list")
        return list to await { rows(list, "ALL").takeIf { it.size == 4 } }!!
    }

    /** The review form of the third product of the list's third order, reached through "my reviews", satisfaction given. */
    private fun reviewForm(): ReviewForm {
        val (list, all) = orderList()
        all[2].findViewById<View>(R.id.tv_go_to_comment_order_earn_points).performClick()
        val mine = open(shadowOf(list).nextStartedActivity)
        val lv = mine.findViewById<android.widget.ListView>(R.id.listViewMyOrderComment)
        val goods = await { lv.adapter?.takeIf { it.count == 3 } }!!
        goods.getView(2, null, lv).findViewById<View>(R.id.tvCommentOrderStateToClick).performClick()
        val write = shadowOf(mine).nextStartedActivityForResult
        val post = open(write.intent)
        post.findViewById<View>(R.id.viewBarOrderCommentDegreeOfSatisfaction).findViewById<View>(R.id.imageView4).performClick()
        return ReviewForm(mine, lv, write, post)
    }

    private inner class ReviewForm(val mine: Activity, val lv: android.widget.ListView, val write: ShadowActivity.IntentForResult, val post: Activity) {
        /** Posts the review, hands its result back to "my reviews" and opens the review's detail from there. */
        fun postAndOpenDetail(): Activity {
            post.findViewById<View>(R.id.tvPostCommentConfirm).performClick()
            // the screen closes once its "评价成功" toast has had its time
            assertNotNull(await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); post.isFinishing.takeIf { it } })
            shadowOf(mine).receiveResult(write.intent, shadowOf(post).resultCode, shadowOf(post).resultIntent)
            assertEquals("查看评价", await { lv.adapter.getView(2, null, lv).findViewById<TextView>(R.id.tvCommentOrderStateToClick).text.toString().takeIf { it == "查看评价" } })
            lv.adapter.getView(2, null, lv).findViewById<View>(R.id.tvCommentOrderStateToClick).performClick()
            return open(shadowOf(mine).nextStartedActivity)
        }
    }

    /** The list by state, newest first, with the payment countdown, paged; a row opens payment or its order; logged out, the link asks for a login. */
    @Test
    fun orderListShowsOrdersByStateAndOpensOne() {
        StandInBackend.pointAppAt()
        PreferenceUtils.setLogin(RuntimeEnvironment.getApplication(), false) // the app's settings outlive a test in this JVM
        val loggedOut = open("beastapp://order-list")
        assertTrue(loggedOut.isFinishing)
        assertEquals(LoginWithRegisterActivity::class.java.name, shadowOf(loggedOut).nextStartedActivity.component!!.className)

        val (list, all) = orderList()
        assertNotNull(await { listOf("PAYING", "DELIVERING", "DONE").map { rows(list, it).size }.takeIf { it == listOf(1, 2, 1) } })
        idle()
        val countdown = all[0].findViewById<TextView>(R.id.tv_order_expired).text.toString()
        assertTrue(countdown, countdown.matches(Regex("待付款，\\d\\d小时\\d\\d分\\d\\d秒后取消")))
        assertEquals("配送中", all[1].findViewById<TextView>(R.id.tv_order_expired).text.toString())
        assertEquals(View.VISIBLE, all[0].findViewById<View>(R.id.tv_pay_or_confirm).visibility)
        assertEquals(View.VISIBLE, all[1].findViewById<View>(R.id.layout_idcard_check).visibility)
        // pulled up, the list asks for the page after its 4 orders and shows there is no more
        val allTab = (list as FragmentActivity).supportFragmentManager.fragments
                .first { it.arguments?.getString(OrderAllFragment.ORDER_LIST_TYPE_TAB) == "ALL" } as OrderAllFragment
        allTab.onPullUpToRefresh(null)
        val footer = allTab.requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView
        assertEquals("没有更多啦", await { footer.pull_to_refresh_textview.text.toString().takeIf { it.isNotEmpty() } })
        all[0].findViewById<View>(R.id.tv_pay_or_confirm).performClick()
        val pay = shadowOf(list).nextStartedActivityForResult
        assertEquals(ChoosePayWayActivity::class.java.name, pay.intent.component!!.className)
        assertEquals(29900, pay.intent.getIntExtra(Constant.ORDER_PRICE, 0))
        // a price with cents goes to payment to the cent
        val lv = allTab.requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).refreshableView
        val orders = (lv.adapter as HeaderViewListAdapter).wrappedAdapter
        (orders.getItem(0) as OrderSimpleBean).price = 9.9f
        all[0].findViewById<View>(R.id.tv_pay_or_confirm).performClick()
        assertEquals(990, shadowOf(list).nextStartedActivityForResult.intent.getIntExtra(Constant.ORDER_PRICE, 0))
        // a row whose order comes without a state still shows
        (orders.getItem(3) as OrderSimpleBean).state = null
        assertEquals(View.GONE, orders.getView(3, null, lv).findViewById<View>(R.id.tv_pay_or_confirm).visibility)
        all[2].findViewById<View>(R.id.tv_to_order_detail).performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(OrderDetailSlidingActivity::class.java.name, detail.component!!.className)
        assertTrue(detail.getStringExtra(Constant.ORDER_CODE)!!.startsWith("C"))
    }

    /** The detail from the list: state, receiver; cancelled with a reason, then deleted; an unknown order shows the error. */
    @Test
    fun orderDetailShowsOrderAndCancelsIt() {
        val (list, all) = orderList()
        all[0].findViewById<View>(R.id.tv_to_order_detail).performClick()
        val detail = open(shadowOf(list).nextStartedActivity)
        await { text(detail, R.id.tv_order_state).takeIf { it == "待付款" } }
        assertEquals("待付款", text(detail, R.id.tv_order_state))
        assertTrue(text(detail, R.id.tv_order_receiver).contains("王小花"))
        assertTrue(text(detail, R.id.tv_order_state_describe).matches(Regex("请在 \\d\\d小时\\d\\d分\\d\\d秒 内付款，超时订单将自动取消")))
        detail.findViewById<View>(R.id.tv_cancel_or_confirm).performClick()
        idle()
        val reasons = detail.fragmentManager.findFragmentByTag("TAG_ORDER_CANCEL_REASON")
        reasons.view!!.findViewById<View>(R.id.tvCancelOrder).performClick()
        assertNotNull(await { text(detail, R.id.tv_order_state).takeIf { it == "已取消" } })
        assertEquals(1, await { rows(list, "ALL").filter { it.findViewById<TextView>(R.id.tv_order_expired).text == "已取消" }.takeIf { it.isNotEmpty() } }!!.size)
        detail.findViewById<View>(R.id.tv_delete_order).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_confirm).performClick()
        assertNotNull(await { detail.isFinishing.takeIf { it } })
        assertNotNull(await { rows(list, "ALL").takeIf { it.size == 3 } })

        open("beastapp://order/NO-SUCH-ORDER")
        assertNotNull("订单不存在", await { ShadowToast.getTextOfLatestToast().takeIf { it == "订单不存在" } })
    }

    /** The logistics of a package from the order's packages: carrier, phone, timeline; an unknown waybill shows none. */
    @Test
    fun logisticsShowsTimeline() {
        val (list, all) = orderList()
        all[1].findViewById<View>(R.id.tv_to_order_detail).performClick()
        val detail = open(shadowOf(list).nextStartedActivity)
        val packages = await { detail.findViewById<android.widget.ListView>(R.id.listview_logistics_info).adapter?.takeIf { it.count == 2 } }!!
        packages.getView(0, null, null).findViewById<View>(R.id.layout_order_package_logistic).performClick()
        val packageIntent = shadowOf(detail).nextStartedActivity
        val logistics = open(packageIntent)
        val timeline = logistics.findViewById<RecyclerView>(R.id.listview_logistics_timeline)
        assertEquals(3, await { timeline.adapter?.itemCount?.takeIf { it > 0 } })
        assertEquals("95338", text(logistics, R.id.tv_order_deliver_telephone))
        assertEquals("SF1000001", text(logistics, R.id.tv_order_deliver_id))
        // the 105th package's number, in Chinese numerals
        val farther = open(Intent(packageIntent).putExtra(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_POSITION, 104))
        assertEquals(farther.getString(R.string.packages) + "一百零五", text(farther, R.id.tv_order_package_num))

        val unknown = open("beastapp://logistics/SF/SF404")
        idle()
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.layout_logistics_timeline).visibility)
    }

    /** A monthly-flower order's detail lists its deliveries, the current one marked; a delivered one opens its logistics as "第N束花". */
    @Test
    fun monthlyFlowerOrderShowsDeliveries() {
        val (list, all) = orderList()
        all[3].findViewById<View>(R.id.tv_to_order_detail).performClick()
        val detail = open(shadowOf(list).nextStartedActivity)
        val weekly = detail.findViewById<RecyclerView>(R.id.listview_logistics_info_flower_weekly_deliver)
        val a = await { weekly.adapter?.takeIf { it.itemCount == 4 } }!!
        val rows = (0 until 4).map { a.createViewHolder(weekly, a.getItemViewType(it)).also { h -> a.bindViewHolder(h, it) }.itemView }
        assertEquals("待收货", rows[2].findViewById<TextView>(R.id.tv_state).text.toString())
        assertEquals("2026-12-05", rows[1].findViewById<TextView>(R.id.tv_date).text.toString())
        rows[1].findViewById<View>(R.id.layout_logistics_flower_weekly_deliver).performClick()
        val logistics = open(shadowOf(detail).nextStartedActivity)
        assertEquals("第2束花，12月04日配送", text(logistics, R.id.tv_flower_weekly_deliver_desc))
        assertEquals(3, await { logistics.findViewById<RecyclerView>(R.id.listview_logistics_timeline).adapter?.itemCount?.takeIf { it > 0 } })
    }

    /** A row of a RecyclerView as laid out (laid out here when the screen has not yet). */
    private fun item(rv: RecyclerView, position: Int): View {
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            rv.layout(0, 0, 1080, rv.measuredHeight)
        }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The bridge object of a web screen (the cart page, opened as the app opens it). */
    private fun bridge(): Pair<Activity, BeastJsInterface> {
        val app = RuntimeEnvironment.getApplication()
        val cart = open(Intent(app, ShopCartActivity::class.java)
                .putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(app) + PreferenceUtils.get_ENTRY_CART(app)))
        return cart to shadowOf(cart.findViewById<WebView>(R.id.webView)).getJavascriptInterface("androidBridge") as BeastJsInterface
    }

    /** Picks an ID-card photo as a user does: the side (or re-shoot button) tapped, "from album", the gallery, the crop. */
    private fun pickIdCardPhoto(up: Activity, side: Int) {
        up.findViewById<View>(side).performClick()
        val sheet = ShadowDialog.getLatestDialog() as ActionSheetDialog
        item(sheet.recyclerView, 1).findViewById<View>(R.id.lly_coupon_border).performClick()
        val photo = StandInBackend.photo("idcard", 64, 40)
        val gallery = shadowOf(up).nextStartedActivityForResult
        shadowOf(up).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(up).nextStartedActivityForResult
        // the crop app writes the picture the granted output URI names, in the app's picture directory
        val output = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        photo.copyTo(File(up.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!), overwrite = true)
        shadowOf(up).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
    }

    /** The ID card of an order from the list's prompt: both photos uploaded (one re-shot), sent, under review; sent without photos, or
     *  from the page with a wrong number, it is refused. */
    @Test
    fun idCardUploadsPhotosAndSends() {
        val (list, all) = orderList()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        all[1].findViewById<View>(R.id.layout_idcard_check).performClick()
        val up = open(shadowOf(list).nextStartedActivity)
        assertEquals("王小花", text(up, R.id.edt_name))
        up.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals("信息不完整", text(up, R.id.tv_remind))
        pickIdCardPhoto(up, R.id.layoutFront)
        assertNotNull(await { text(up, R.id.textview_message).takeIf { it == "上传成功！" } })
        pickIdCardPhoto(up, R.id.layoutBack)
        assertNotNull(await { text(up, R.id.textview_back_message).takeIf { it == "上传成功！" } })
        // an uploaded side opens the re-shoot screen; the photo taken there is uploaded in its place
        up.findViewById<View>(R.id.layoutFront).performClick()
        val reshoot = shadowOf(up).nextStartedActivityForResult
        val retake = open(reshoot.intent)
        pickIdCardPhoto(retake, R.id.btn_commit)
        assertTrue(retake.isFinishing)
        up.findViewById<TextView>(R.id.textview_message).text = ""
        shadowOf(up).receiveResult(reshoot.intent, Activity.RESULT_OK, shadowOf(retake).resultIntent)
        assertNotNull(await { text(up, R.id.textview_message).takeIf { it == "上传成功！" } })
        up.findViewById<View>(R.id.btn_commit).performClick()
        assertNotNull(await { up.isFinishing.takeIf { it } })
        val again = open("beastapp://order-list")
        assertEquals(View.GONE, await { rows(again, "DELIVERING").firstOrNull() }!!.findViewById<View>(R.id.layout_idcard_check).visibility)

        val (cart, js) = bridge()
        js.uploadIdCard("""{"data":{"needCardPicture":true,"idCardName":"王小花"},"callbackId":"cb3"}""")
        val page = shadowOf(cart).nextStartedActivityForResult
        assertEquals(BeastBridgeWebView.REQUESTCODE_UPLOAD_IDCARD_INFO, page.requestCode)
        val fromPage = open(page.intent)
        fromPage.findViewById<EditText>(R.id.edt_id_card).setText("12345")
        fromPage.findViewById<View>(R.id.layoutFront).performClick()
        assertEquals(fromPage.getString(R.string.please_input_correct_card), text(fromPage, R.id.tv_remind))
        // the page's call names no order: a valid name and number become the member's certification, which the certification chooser lists
        js.uploadIdCard("""{"data":{"needCardPicture":false,"idCardName":"赵小青"},"callbackId":"cb4"}""")
        val named = open(shadowOf(cart).nextStartedActivityForResult.intent)
        named.findViewById<EditText>(R.id.edt_id_card).setText("11010519920315002X")
        named.findViewById<View>(R.id.btn_commit).performClick()
        val sent = await { named.isFinishing.takeIf { it } }
        assertNotNull(text(named, R.id.tv_remind), sent)
        js.selectIdCardAuthentication("""{"callbackId":"cb7","data":{"needCardPicture":false}}""")
        val chooser = open(shadowOf(cart).nextStartedActivityForResult.intent)
        val certs = chooser.findViewById<RecyclerView>(R.id.recyclerViewCertification)
        assertNotNull(await { (0 until (certs.adapter?.itemCount ?: 0)).map { item(certs, it).findViewById<TextView>(R.id.tvName).text.toString() }
                .takeIf { "赵小青" in it } })
    }

    /** A card written for an item from the page's customProductCard goes to the stand-in and back to the page; an empty card is refused. */
    @Test
    fun customCardIsWrittenAndSaved() {
        val (list, _) = orderList()
        val (cart, js) = bridge()
        js.customProductCard("""{"data":{"index":0,"pack":{"id":7001,"count":1,"spv":{"name":"经典红玫瑰花束","image":"","brand":{"name":"花语"}},
            "customCard":{"canCustom":true,"customized":false,"cardStyle":"NORMAL","total":1,"blankNum":0,"writeNum":1,"cards":[{"type":"WRITE"}]}}},"callbackId":"cb9"}""")
        val started = shadowOf(cart).nextStartedActivityForResult
        assertEquals(BeastBridgeWebView.REQUESTCODE_CUSTOM_CARD, started.requestCode)
        val card = open(started.intent)
        card.findViewById<View>(R.id.bt_bind_gift_card).performClick()
        assertEquals("请输入代写卡片1的定制内容", ShadowToast.getTextOfLatestToast())
        val row = item(card.findViewById(R.id.list_card), 0)
        row.findViewById<EditText>(R.id.et_for).setText("妈妈")
        row.findViewById<EditText>(R.id.et_message).setText("新年快乐")
        row.findViewById<EditText>(R.id.et_from).setText("小花")
        card.findViewById<View>(R.id.bt_bind_gift_card).performClick()
        assertNotNull(await { card.isFinishing.takeIf { it } })
        val result = shadowOf(card).resultIntent
        assertEquals("cb9", result.getStringExtra("ResultIntentStringExtraJSCallbackId"))
        assertTrue(result.getStringExtra("ResultIntentStringExtraJSCallbackParam")!!.contains("新年快乐"))
        val again = open("beastapp://order-list")
        val paying = await { rows(again, "PAYING").firstOrNull() }!!
        val packs = paying.findViewById<android.widget.ListView>(R.id.listview_order_content).adapter
        assertEquals("代写卡片1张", packs.getView(0, null, null).findViewById<TextView>(R.id.tv_custom_card_info).text.toString())
    }

    /** Leaving the card screen closes it at once when nothing was written, and asks first once a card was written. */
    @Test
    fun customCardLeftWithAWrittenCardAsksFirst() {
        StandInBackend.pointAppAt()
        val (cart, js) = bridge()
        val message = """{"data":{"index":0,"pack":{"id":7001,"count":1,"spv":{"name":"经典红玫瑰花束","image":"","brand":{"name":"花语"}},
            "customCard":{"canCustom":true,"customized":false,"cardStyle":"NORMAL","total":1,"blankNum":0,"writeNum":1,"cards":[{"type":"WRITE"}]}}},"callbackId":"cb10"}"""
        js.customProductCard(message)
        val untouched = open(shadowOf(cart).nextStartedActivityForResult.intent)
        item(untouched.findViewById(R.id.list_card), 0)
        untouched.findViewById<View>(R.id.img_left_image).performClick()
        assertTrue(untouched.isFinishing)
        js.customProductCard(message)
        val card = open(shadowOf(cart).nextStartedActivityForResult.intent)
        item(card.findViewById(R.id.list_card), 0).findViewById<EditText>(R.id.et_message).setText("新年快乐")
        card.findViewById<View>(R.id.img_left_image).performClick()
        assertFalse(card.isFinishing)
        assertEquals("确定不保存刚才的修改？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_alert_title).text.toString())
    }

    /** A page that counts more written cards than it sends: the row without a card takes typing (the screen crashed). */
    @Test
    fun customCardRowWithoutACardTakesTyping() {
        StandInBackend.pointAppAt()
        val (cart, js) = bridge()
        for (style in listOf("NORMAL", "lover")) {
            js.customProductCard("""{"data":{"index":0,"pack":{"id":7001,"count":2,"spv":{"name":"经典红玫瑰花束","image":"","brand":{"name":"花语"}},
                "customCard":{"canCustom":true,"customized":false,"cardStyle":"$style","total":2,"blankNum":0,"writeNum":2,"cards":[{"type":"WRITE"}]}}},"callbackId":"cb11"}""")
            val card = open(shadowOf(cart).nextStartedActivityForResult.intent)
            val row = item(card.findViewById(R.id.list_card), 1).findViewById<EditText>(R.id.et_message)
            row.setText("新年快乐")
            assertEquals("新年快乐", row.text.toString())
        }
    }

    /** The cards written for an order's items, from the list; an item with no cards written shows no card list. */
    @Test
    fun customCardsShowFromTheList() {
        val (list, all) = orderList()
        val packs = all[1].findViewById<android.widget.ListView>(R.id.listview_order_content).adapter
        (packs.getItem(0) as OrderPacks).spv!!.brand = null // a product without a brand
        packs.getView(0, null, null).findViewById<View>(R.id.ll_custom_card_info).performClick()
        val love = open(shadowOf(list).nextStartedActivity)
        assertEquals(CustomLoveCardShowActivity::class.java, love.javaClass)
        assertEquals("永生玫瑰方盒", text(love, R.id.id_product_name))
        assertEquals(1, love.findViewById<RecyclerView>(R.id.list_card).adapter!!.itemCount)
        packs.getView(1, null, null).findViewById<View>(R.id.ll_custom_card_info).performClick()
        val plain = open(shadowOf(list).nextStartedActivity)
        assertEquals(CustomCardShowActivity::class.java, plain.javaClass)
        assertEquals("1", text(plain, R.id.tvCustomNums))
        val first = item(plain.findViewById(R.id.list_card), 0)
        assertTrue(first.findViewById<TextView>(R.id.et_message).text.contains("节日快乐"))

        all[0].findViewById<android.widget.ListView>(R.id.listview_order_content).adapter.getView(0, null, null)
                .findViewById<View>(R.id.ll_custom_card_info).performClick()
        val none = open(shadowOf(list).nextStartedActivity)
        assertEquals(null, none.findViewById<RecyclerView>(R.id.list_card).adapter)
    }

    /** My reviews of an order from the list; a review posted (stars, text, anonymous) shows there and in its detail; empty text is refused. */
    @Test
    fun orderReviewIsPostedAndShown() {
        val form = reviewForm()
        val post = form.post
        post.findViewById<View>(R.id.tvPostCommentConfirm).performClick()
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast())
        post.findViewById<EditText>(R.id.editOrderCommentContent).setText("香味很好闻")
        post.findViewById<CheckBox>(R.id.checkBoxIsAnonymous).isChecked = true
        val detail = form.postAndOpenDetail()
        assertEquals("香味很好闻", await { text(detail, R.id.tvOrderCommentContent).takeIf { it.isNotEmpty() } })
    }

    /** A review with a picture from the album: the picture goes up to the object store, the review's detail shows it. */
    @Test
    fun orderReviewWithPictureIsPosted() {
        val form = reviewForm()
        val post = form.post
        item(post.findViewById(R.id.recyclerViewOrderCommentList), 0).findViewById<View>(R.id.img_to_add_image).performClick()
        StandInBackend.chooseAlbum(post)
        val photo = StandInBackend.photo("review", 300, 300)
        StandInBackend.pickInGallery(post, photo)
        assertEquals(View.GONE, post.findViewById<View>(R.id.tvAddMediaRemind).visibility)
        post.findViewById<EditText>(R.id.editOrderCommentContent).setText("包装很用心")
        val detail = form.postAndOpenDetail()
        assertEquals("包装很用心", await { text(detail, R.id.tvOrderCommentContent).takeIf { it.isNotEmpty() } })
        val media = detail.findViewById<RecyclerView>(R.id.recyclerViewOrderCommentMedia)
        assertEquals(View.VISIBLE, media.visibility)
        assertEquals(1, media.adapter!!.itemCount)
    }
}
