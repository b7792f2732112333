package com.ixdeto.thebeast

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bigkoo.pickerview.lib.WheelView
import com.ixdeto.thebeast.StandInBackend.await
import com.ixdeto.thebeast.StandInBackend.logIn
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.product.ProductCommentMediaPreviewActivity
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.WeekFlowerChooseActivity
import com.ixdeto.thebeast.view.product.views.PriceDetailView
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast

/** The product detail page and its sheets, opened as a user reaches them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ProductDetailTest {

    /** Each test starts at the stand-in logged out, as the app logs out (the settings outlive a test in this JVM). */
    @Before
    fun pointApp() {
        StandInBackend.pointAppAt()
        PreferenceUtils.setLogin(RuntimeEnvironment.getApplication(), false)
        PreferenceUtils.setTokenId(RuntimeEnvironment.getApplication(), "")
    }

    /** A beastapp:// link as a VIEW intent through the manifest's handler; the screen it opens, built. */
    private fun <T : Activity> open(link: String): T {
        return started(StandInBackend.dispatch(link)!!)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> started(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** The detail page of beastapp://product/{id}, once it has the product's variants (or shows its retry view), as a user waits to tap. */
    private fun detail(id: String): ProductDetailSlidingActivity = open<ProductDetailSlidingActivity>("beastapp://product/$id").also { d ->
        await { d.mPresenter!!.mGetSpvOver.takeIf { it } ?: listOf(R.id.rly_retry, R.id.html_web_view).map { d.findViewById<View>(it) }.firstOrNull { it.isShown } }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Views under root (depth first) that pass test. */
    private fun views(root: View, test: (View) -> Boolean): List<View> =
        (if (test(root)) listOf(root) else emptyList()) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), test) } } ?: emptyList())

    private fun withText(root: View, t: String) = views(root) { it is TextView && it.text.toString() == t }.first()

    /** The nearest view from v up that listens for clicks (a row around its title). */
    private fun row(v: View): View = if (v.hasOnClickListeners()) v else row(v.parent as View)

    private fun dialogView() = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }!!.window!!.decorView

    /** The stand-in's answer to a call, with the token the login screen stored. */
    private fun server(path: String): String {
        val c = URL("http://127.0.0.1:${StandInBackend.port}/$path").openConnection()
        c.setRequestProperty("Authorization", PreferenceUtils.getTokenId(RuntimeEnvironment.getApplication()))
        return c.getInputStream().bufferedReader().readText()
    }

    /** The prompt the app shows when the stand-in answers 401; its button opens the login screen. */
    private fun assertLoginAsked(a: Activity) {
        val dialog = await { ShadowDialog.getLatestDialog() as? android.app.AlertDialog }!!
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginWithRegisterActivity::class.java.name, await { shadowOf(a).nextStartedActivity }!!.component!!.className)
    }

    /** The link shows what the stand-in computed (name, price tags, coupons, strike price, recommendations); an unknown id retries; a third page closes the first. */
    @Test
    fun deepLinkShowsProductAndUnknownIdRetries() {
        val first = detail("P1001")
        assertEquals("经典红玫瑰花束", text(first, R.id.tv_name))
        val tags = first.findViewById<PriceDetailView>(R.id.priceDetailView).tagView
        assertEquals(listOf("会员 95 折", "生日礼赠"), (0 until tags.childCount).map { text(tags.getChildAt(it), R.id.descriptionView) })
        assertEquals("花语", text(first, R.id.tv_brand_name))
        val chips = await { first.findViewById<ViewGroup>(R.id.ll_coupon_items).takeIf { it.childCount > 0 } }!!
        assertEquals("满299减30", (chips.getChildAt(0) as TextView).text)
        assertEquals("269", text(first, R.id.tw_strikePrice))
        assertTrue(await { first.findViewById<View>(R.id.listViewRecommend)?.let { v -> views(v) { it is RecyclerView }.first() as RecyclerView }
            ?.adapter?.itemCount?.takeIf { it > 0 } } != null)
        detail("P2001")
        val unknown = detail("P9999")
        assertTrue(unknown.findViewById<View>(R.id.rly_retry).isShown)
        assertTrue(first.isFinishing)
    }

    /** Add to cart opens the spec sheet; a quantity over the quota is cut to it; the stand-in's cart and the badge take it; logged out asks to log in. */
    @Test
    fun specSheetPutsQuantityWithinQuotaInCart() {
        val guest = detail("P1001")
        click(guest, R.id.tv_add_cart)
        sheetConfirm(guest, null)
        assertLoginAsked(guest)
        logIn()
        val d = detail("P1001")
        click(d, R.id.tv_add_cart)
        sheetConfirm(d, "99")
        // the first page reloads for the login and adds nothing without a tap; this one adds 5
        assertEquals("5", await { text(d, R.id.tv_cart_sizes).takeIf { it == "5" } })
        assertTrue(server("app/cart/packs/size").contains("\"data\":5"))
        // confirmed while the field still has focus: the quantity is cut all the same
        val again = detail("P1001")
        click(again, R.id.tv_add_cart)
        val sheet = await { (again.supportFragmentManager.findFragmentByTag("TAG_SPECIFICATION_SELECT") as? DialogFragment)?.view }!!
        sheet.findViewById<EditText>(R.id.tv_buy_count).apply { requestFocus(); setText("99") }
        sheet.findViewById<View>(R.id.btn_sure).performClick()
        assertEquals("10", await { text(again, R.id.tv_cart_sizes).takeIf { it == "10" } })
    }

    /** The page recreated (a rotation) while its spec sheet is open comes back without the sheet, and opens it again. */
    @Test
    fun specSheetClosedWhenPageRecreated() {
        val page = Robolectric.buildActivity(ProductDetailSlidingActivity::class.java, StandInBackend.dispatch("beastapp://product/P1001")!!).setup()
        await { page.get().mPresenter!!.mGetSpvOver.takeIf { it } }
        click(page.get(), R.id.tv_add_cart)
        await { page.get().supportFragmentManager.findFragmentByTag("TAG_SPECIFICATION_SELECT") }
        page.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(page.get().supportFragmentManager.findFragmentByTag("TAG_SPECIFICATION_SELECT"))
        await { page.get().mPresenter!!.mGetSpvOver.takeIf { it } }
        click(page.get(), R.id.tv_add_cart)
        sheetConfirm(page.get(), null)
    }

    /** A flash sale counts down to the end the stand-in gives (the page does not reload); one add puts one of its size in the cart. */
    @Test
    fun flashSaleCountsDownAndAddsOnce() {
        logIn()
        val d = detail("P2001")
        val countdown = views(d.findViewById(R.id.layout_flashsale_foretell_view)) { it.id == R.id.tv_right_text }.first() as TextView
        assertTrue(countdown.text.toString(), countdown.text.matches(Regex("05:59:\\d\\d后恢复原价")))
        click(d, R.id.tv_add_cart)
        sheetConfirm(d, null)
        assertEquals("1", await { text(d, R.id.tv_cart_sizes).takeIf { it == "1" } })
        assertTrue(server("app/cart/packs/size").contains("\"data\":1"))
    }

    /** Types a quantity (if any) into the open spec sheet, leaves the field and confirms. */
    private fun sheetConfirm(a: ProductDetailSlidingActivity, count: String?) {
        val sheet = await { a.supportFragmentManager.findFragmentByTag("TAG_SPECIFICATION_SELECT") as? DialogFragment }!!
        val root = await { sheet.view }!!
        count?.let {
            val field = root.findViewById<EditText>(R.id.tv_buy_count)
            field.requestFocus()
            field.setText(it)
            field.clearFocus()
            assertEquals("5", field.text.toString())
        }
        root.findViewById<View>(R.id.btn_sure).performClick()
    }

    /** Buy now previews the order at the stand-in and opens the order-confirm page with it; a guest's page opens none by itself once logged in. */
    @Test
    fun buyNowOpensOrderConfirmWithPreview() {
        StandInBackend.launchFromLauncher()
        val guest = detail("P1001")
        click(guest, R.id.tv_buy)
        sheetConfirm(guest, null)
        assertLoginAsked(guest)
        logIn()
        val d = detail("P1001")
        click(d, R.id.tv_buy)
        sheetConfirm(d, null)
        val confirm = await { shadowOf(d).nextStartedActivity }!!
        assertEquals(BeastWebviewActivity::class.java.name, confirm.component!!.className)
        assertTrue(confirm.getStringExtra(Constant.WEBVIEW_URL)!!.endsWith("/h5/order?from=product"))
        assertTrue(confirm.getStringExtra("confirm")!!.contains("\"amount\":299"))
        assertNull("the guest's page reloaded for the login without a tap", shadowOf(guest).nextStartedActivity)
    }

    /** A coupon is claimed from the sheet into the member's coupons; logged out, the claim opens the login screen. */
    @Test
    fun couponClaimedIntoMemberCoupons() {
        val guest = detail("P1001")
        claimFirstCoupon(guest)
        assertEquals(LoginWithRegisterActivity::class.java.name, await { shadowOf(guest).nextStartedActivity }!!.component!!.className)
        logIn()
        val d = detail("P1001")
        claimFirstCoupon(d)
        await { d.dialog?.takeIf { d.listCouponDetail[0].couponOwnerState == "ALABLE" } }
        assertTrue(server("app/coupon/getProdCoupons?prodcode=P1001&isGet=true&productId=P1001").contains("\"couponOwnerState\":\"ALABLE\""))
    }

    private fun claimFirstCoupon(d: ProductDetailSlidingActivity) {
        await { d.findViewById<View>(R.id.ll_coupon).takeIf { it.isShown } }!!.performClick()
        val row = await { views(dialogView()) { it.id == R.id.ll_get_coupon }.firstOrNull() }!!
        row.performClick()
    }

    /** The delivery-area check answers per district: an outlying one cannot be served, a central one can. */
    @Test
    fun deliveryAreaCheckedPerDistrict() {
        val d = detail("P1001")
        assertEquals(d.getString(R.string.location_cannot_send), deliveryTo(d, "请选择配送区域", 2, "上海市 上海市 崇明区"))
        assertEquals(d.getString(R.string.location_can_send), deliveryTo(d, "上海市 上海市 崇明区", 0, "上海市 上海市 静安区"))
    }

    /** From the address row titled from: picks the district at index in the area sheet; the row's remark once it names area. */
    private fun deliveryTo(d: Activity, from: String, index: Int, area: String): String {
        row(withText(d.window.decorView, from)).performClick()
        val sheet = dialogView()
        val districts = await { sheet.findViewById<WheelView>(R.id.options3).takeIf { it.adapter?.itemsCount == 3 } }!!
        districts.currentItem = index
        sheet.findViewById<View>(R.id.tv_sure).performClick()
        val title = await { views(d.window.decorView) { it is TextView && it.text == area }.firstOrNull() }!!
        return text(row(title), R.id.tv_remind)
    }

    /** Restock booking of a sold-out product is kept by the stand-in; logged out asks to log in. */
    @Test
    fun soldOutProductBooksRestock() {
        val guest = detail("P1003")
        click(guest, R.id.tv_add_book_list)
        assertLoginAsked(guest)
        logIn()
        val d = detail("P1003")
        click(d, R.id.tv_add_book_list)
        assertEquals(d.getString(R.string.booked), await { text(d, R.id.tv_add_book_list).takeIf { it == d.getString(R.string.booked) } })
        assertTrue(server("app/product/P1003").contains("\"subscribe\":true"))
    }

    /** The flash-sale reminder of a foretold product switches on at the stand-in; logged out asks to log in. */
    @Test
    fun foretoldProductRemindsOfSale() {
        val guest = detail("P2002")
        click(guest, R.id.tv_switch_remind)
        assertLoginAsked(guest)
        logIn()
        val d = detail("P2002")
        assertEquals("开售提醒", text(d, R.id.tv_switch_remind))
        val loaded = d.mProductBean
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))     // the sale is days away: the page's countdown does not reload it
        repeat(20) { StandInBackend.idle(); Thread.sleep(50) }
        assertSame(loaded, d.mProductBean)
        click(d, R.id.tv_switch_remind)
        assertEquals("关闭提醒", await { text(d, R.id.tv_switch_remind).takeIf { it == "关闭提醒" } })
        assertTrue(server("app/product/P2002").contains("\"remind\":true"))
    }

    /** Favourite on and off at the stand-in; share opens the share panel; customer service logged out asks to log in. */
    @Test
    fun favouriteShareAndService() {
        val guest = detail("P1001")
        click(guest, R.id.layout_service)
        assertLoginAsked(guest)
        logIn()
        val d = detail("P1001")
        val header = d.findViewById<com.ixdeto.thebeast.coustomview.BeastHeaderView>(R.id.header_view)
        val heart = header.img_right_image
        for ((icon, favourite) in listOf(R.drawable.ic_favorite_white to null, R.drawable.ic_favorite_black to true, R.drawable.ic_favorite_white to false)) {
            favourite?.let { heart.performClick() }
            assertEquals(icon, await { heart.drawable?.let { shadowOf(it).createdFromResId }?.takeIf { it == icon } })
            favourite?.let { assertTrue(server("app/favorite/has/PRODUCT?id=P1001").contains("\"data\":$it")) }
        }
        header.img_right_image_sencond.performClick()
        assertEquals(com.ixdeto.thebeast.view.login.social.SocialDialogActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
    }

    /** A product the stand-in marks useHTML opens the HTML variant with the product's data. */
    @Test
    fun htmlProductOpensWebVariant() {
        StandInBackend.launchFromLauncher()
        val d = detail("P3001")
        val web = await { d.findViewById<BeastBridgeWebView>(R.id.html_web_view).takeIf { it.isShown } }!!
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/h5/product-detail?productId=P3001&waitData=1"))
    }

    /** The gallery opens the full-screen viewer on the tapped picture, paging through the video and pictures. */
    @Test
    fun galleryOpensFullScreenViewer() {
        // Robolectric's MediaPlayer plays what it is told of: the stand-in's video of the product, 5 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:${StandInBackend.port}/video/p1001.mp4"), ShadowMediaPlayer.MediaInfo(5000, 0))
        val d = detail("P1001")
        val banner = d.findViewById<RecyclerView>(R.id.recyclerview_banner)
        await { banner.layoutManager?.findViewByPosition(0) ?: banner.getChildAt(0) }!!.performClick()
        val viewer = await { d.supportFragmentManager.findFragmentByTag("fragment_dialog") as? DialogFragment }!!
        val pager = viewer.requireView().findViewById<ViewPager>(R.id.view_pager123)
        assertEquals(4, pager.adapter!!.count)
        pager.currentItem = 3
        assertEquals(3, pager.currentItem)
    }

    /** The comments tab counts the stand-in's comments; a picture opens the preview, which pages through the media. */
    @Test
    fun commentMediaOpensPreview() {
        val d = detail("P1001")
        d.findViewById<ViewPager>(R.id.viewpagerProductDetail).currentItem = 1
        val media = await { views(d.window.decorView) { it.id == R.id.imageMediaPicture && it.hasOnClickListeners() }.firstOrNull() }!!
        media.performClick()
        val intent = shadowOf(d).nextStartedActivity
        assertEquals(5, intent.getParcelableArrayListExtra<android.os.Parcelable>("MEDIA_LIST")!!.size)
        val preview = started<ProductCommentMediaPreviewActivity>(intent)
        assertEquals("1/5", text(preview, R.id.tvPositionTitle))
        preview.findViewById<ViewPager>(R.id.viewPagerPreview).currentItem = 4
        assertEquals("5/5", await { text(preview, R.id.tvPositionTitle).takeIf { it == "5/5" } })
    }

    /** The campaign link lists each campaign's products from the stand-in (the rows its adapter gives), a non-numeric id skipped; an unknown campaign shows retry. */
    @Test
    fun campaignLinkListsGroups() {
        val list = open<Activity>("beastapp://campaign?campaignId=1&campaignId=2")
        val lv = list.findViewById<com.handmark.pulltorefresh.library.PullToRefreshListView>(R.id.listview_order_list).refreshableView
        val adapter = await { lv.adapter.takeIf { lv.count - lv.headerViewsCount - lv.footerViewsCount == 2 } }!!
        val row = adapter.getView(lv.headerViewsCount, null, lv)
        assertEquals("任选 2 件享 9 折", text(row, R.id.tv_discount_detail))
        val products = row.findViewById<android.widget.ListView>(R.id.rw_assemble_buy_list)
        assertEquals(3, products.adapter.count)
        assertEquals("香水百合", text(products.adapter.getView(1, null, products), R.id.tv_goods_name))
        val one = open<Activity>("beastapp://campaign?campaignId=2&campaignId=x")
        val lv1 = one.findViewById<com.handmark.pulltorefresh.library.PullToRefreshListView>(R.id.listview_order_list).refreshableView
        assertTrue(await { lv1.adapter.takeIf { lv1.count - lv1.headerViewsCount - lv1.footerViewsCount == 1 } } != null)
        val unknown = open<Activity>("beastapp://campaign?campaignId=99")
        assertTrue(await { unknown.findViewById<View>(R.id.rly_retry).takeIf { it.isShown } } != null)
    }

    /** A subscription product's buy opens the chooser; without an area confirm asks for one; with one, on a phone's screen,
     *  every choice shows (the lists were one row high) and 8 周 changes the name and price; confirm opens the month-flower
     *  order page with what was chosen. */
    @Test
    @Config(qualifiers = "w360dp-h720dp")
    fun subscriptionChooserOpensMonthFlowerOrder() {
        StandInBackend.launchFromLauncher()
        logIn()
        val d = detail("P1002")
        click(d, R.id.tv_buy)
        val chooser = started<WeekFlowerChooseActivity>(await { shadowOf(d).nextStartedActivity }!!)
        val expressDate = await { text(chooser, R.id.tv_first_date).takeIf { it.isNotEmpty() } }
        val confirm = chooser.findViewById<View>(R.id.layout_week_flower_bottom_view).findViewById<View>(R.id.btn_sure)
        confirm.performClick()
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast())
        click(chooser, R.id.layout_week_flower_select_address_view)
        val picker = dialogView()
        views(picker) { it is NumberPicker }.first().let { (it as NumberPicker).value = 1 }
        withText(picker, "确定").performClick()
        await { text(chooser, R.id.tv_first_date).takeIf { it != expressDate } }
        val laidOut = { id: Int, t: String -> views(chooser.findViewById(id)) { it is TextView && it.text.toString() == t && it.isShown }.firstOrNull() }
        assertTrue(await { laidOut(R.id.lv_custom, "森林香氛礼盒") } != null)
        await { laidOut(R.id.lv_variant, "8 周") }!!.performClick()
        val product = chooser.findViewById<View>(R.id.layout_week_flower_product_view)
        assertEquals("香水百合 6 枝 8 周", text(product, R.id.tv_describe))
        assertTrue(text(product, R.id.tv_price), text(product, R.id.tv_price).contains("1,912"))
        confirm.performClick()
        val order = await { shadowOf(chooser).nextStartedActivity }!!
        assertTrue(order.getStringExtra(Constant.WEBVIEW_URL)!!.endsWith("/h5/month-flower-order"))
        // 8 weekly bunches at 239 and the tied extra (the scent box, 268) picked by default
        assertTrue(order.getStringExtra("confirm")!!.contains("\"amount\":2180.0"))
    }
}
