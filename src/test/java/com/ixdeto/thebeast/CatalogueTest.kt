package com.ixdeto.thebeast

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.ixdeto.thebeast.StandInBackend.await
import com.ixdeto.thebeast.StandInBackend.idle
import com.ixdeto.thebeast.model.MainIndexNewProductBean
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.base.BannerBean
import com.ixdeto.thebeast.model.bean.HotSearchBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.presenter.video.VideoManager
import com.ixdeto.thebeast.tracker.print.BeastTrackerPrint
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.main.fragments.category.CategoryListFragment
import com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter.MainIndexNewImageListItemAdapter
import com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter.NewArrivalAdapter
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.MainViewHolderFactory
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.NewImageViewHolder
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.NewTimeViewHolder
import com.ixdeto.thebeast.view.product.BrandProductListSlidingActivity
import com.ixdeto.thebeast.view.product.ProductListSlidingActivity
import com.ixdeto.thebeast.view.product.ProductSearchSlidingActivity
import com.ixdeto.thebeast.view.product.filter.FilterDetailSortableActivity
import com.ixdeto.thebeast.view.product.filter.FilterMainActivity
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** Home, category and store tabs, search, product lists, filters and brand lists; against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class CatalogueTest {

    @Before
    fun pointApp() = StandInBackend.pointAppAt()

    /** The home modules from the stand-in; a product opens its detail, the list's more opens its category, the header's search and scan work. */
    @Test
    @Config(qualifiers = "h4000dp")
    fun homeShowsModulesAndFollowsTheirLinks() {
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().visible().get()
        val more = await { frame(); findText(main.window.decorView, "更多永生花") }!!
        row(await { frame(); findText(row(more), "永生玫瑰方盒") }!!).performClick()
        assertTrue(shadowOf(main).nextStartedActivity.toUri(0).contains("P2001"))
        Thread.sleep(600)
        more.performClick()
        assertTrue(shadowOf(main).nextStartedActivity.dataString!!.contains("categoryId=20"))
        val header = main.window.decorView.findAll(R.id.headerView).first()
        header.findViewById<View>(R.id.img_search).performClick()
        assertEquals(ProductSearchSlidingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        Thread.sleep(1000)
        header.findViewById<View>(R.id.img_left_image).performClick()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == Constant.BEAST_BROADCAST.OPENSCAN })
    }

    /** A sold-out product of a grid module goes to its end, marked sold out. */
    @Test
    @Config(qualifiers = "h4000dp")
    fun homeGridPutsSoldOutLast() {
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().visible().get()
        val module = row(await { frame(); findText(main.window.decorView, "更多永生花") }!!)
        val cells = await { frame(); module.findAll(R.id.tvProductName).takeIf { it.size == 4 && (it[0] as TextView).text.isNotEmpty() } }!!
        assertEquals(listOf("永生玫瑰方盒", "永生玫瑰球", "永生花音乐盒", "永生康乃馨"), cells.map { (it as TextView).text.toString() })
        assertEquals(View.VISIBLE, row(cells[3]).findViewById<View>(R.id.imgSoldOut).visibility)
    }

    /** With a line gap, each cell of a two-column grid module fits its column. */
    @Test
    @Config(qualifiers = "h4000dp")
    fun homeGridCellsFitTheirColumns() {
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().visible().get()
        val module = row(await { frame(); findText(main.window.decorView, "更多永生花") }!!)
        val images = await { frame(); module.findAll(R.id.imgProduct).takeIf { it.size == 4 && it.all { i -> (i.parent as View).width > 0 } } }!!
        images.forEach { assertTrue(it.layoutParams.width <= (it.parent as View).width) }
    }

    /** A home image that opens a mini program whose link has a type but no value (the new-arrivals page needs none) goes on to WeChat, here the notice that it is missing. */
    @Test
    @Config(qualifiers = "h4000dp")
    fun homeMiniProgramImageWithoutValueOpens() {
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().visible().get()
        row(await { frame(); findText(main.window.decorView, "小程序上新") }!!).findViewById<View>(R.id.imgMainImage).performClick()
        idle()
        assertTrue(main.fragmentManager.findFragmentByTag("99999999") != null)
    }

    /** The new-arrival list's "more" cell sends its click events when tapped, not when it is shown. */
    @Test
    fun newArrivalMoreTracksTheTapOnly() {
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().visible().get()
        val list = RecyclerView(main).apply { layoutManager = LinearLayoutManager(main) }
        list.adapter = NewArrivalAdapter(0, true, arrayListOf(MainIndexNewProductBean.ProductItem().apply { id = "P1001"; featureImage = "http://127.0.0.1:${StandInBackend.port}/img/p-100x100.png" }))
        (main.window.decorView as ViewGroup).addView(list, 1080, 4000)
        frame()
        val sent = { BeastTrackerPrint.mTrackList.count { it.contains(main.getString(R.string.event_showMore_arrival)) } }
        assertEquals(0, sent())
        list.findAll(R.id.imgNewArrivalViewAll).single().performClick()
        assertEquals(1, sent())
    }

    /** A home image-list module with a video, bound again, releases the player of the video it showed before. */
    @Test
    fun homeVideoImageReleasesItsPlayerWhenRebound() {
        val holder = newImageHolder()
        val inner = holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewNewImage)
        val before = (inner.getChildAt(0).tag as MainIndexNewImageListItemAdapter.Companion.VideoViewHolder).videoManager!!
        holder.onBind(0, newImageModule())
        frame()
        val player = VideoManager::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(before) as MediaPlayer
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    /** A home image-list module bound again keeps one scroll listener on its list. */
    @Test
    fun homeImageListKeepsOneScrollListenerWhenRebound() {
        val holder = newImageHolder()
        holder.onBind(0, newImageModule())
        val inner = holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewNewImage)
        val listeners = RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(inner) as List<*>
        assertEquals(1, listeners.size)
    }

    /** A home countdown module shows a white placeholder while its background loads. */
    @Test
    fun homeCountdownShowsWhitePlaceholder() {
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().visible().get()
        val parent = FrameLayout(main)
        val holder = MainViewHolderFactory.buildViewHolder(main, parent, BaseMainItem.VIEW_NEW_TIME, object : MainItemClickListener {
            override fun onItemClickListener(deepLink: BeastDeepLink) {}
        }) as NewTimeViewHolder
        val day = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("GMT+8:00") }
                .format(Date(System.currentTimeMillis() + 86_400_000))
        holder.onBind(0, MainPageDataBean.ModuleData().apply { type = "new-time"; data = GsonUtils.mGson.fromJson(
                """{"title1": "开始", "time1": "$day", "positionX": "0", "positionY": "0", "bgImage": {"src": "http://127.0.0.1:${StandInBackend.port}/img/time-375x100.png"}}""", Any::class.java) })
        assertTrue(holder.img_new_time.drawable is ColorDrawable)
    }

    /** The category tab's groups, a group's children, a child opening its product list; the recommended search word. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun categoryGroupChildOpensList() {
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().visible().get()
        main.findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(1)!!.select()
        row(await { findText(main.window.decorView, "绿植") }!!).performClick()
        idle()
        assertEquals(null, findText(main.window.decorView, "多肉"))
        row(await { findText(main.window.decorView, "盆栽") }!!).findViewById<View>(R.id.imgCategoryChildToClick).performClick()
        // the tab asks for its recommended word only once its groups have come
        assertEquals("玫瑰", await { main.window.decorView.findAll(R.id.tvSearchEditText).map { (it as TextView).text.toString() }.first().takeIf { it == "玫瑰" } })
        val link = shadowOf(main).nextStartedActivity
        val list = openIntent(link) as ProductListSlidingActivity
        assertEquals(listOf("多头盆栽菊"), names(list, 1))
    }

    /** A cart refresh while the category tab shows puts the cart count on that tab's badge. */
    @Test
    fun categoryTabBadgeFollowsCartRefresh() {
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().visible().get()
        main.findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(1)!!.select()
        idle()
        FileUtils.mCartSize = 3
        try {
            main.refreshCartSize()
            val category = main.supportFragmentManager.fragments.filterIsInstance<CategoryListFragment>().single()
            assertEquals("3", category.requireView().findViewById<TextView>(R.id.tv_cart_size).text.toString())
        } finally {
            FileUtils.mCartSize = 0
        }
    }

    /** beastapp://beastStore selects the store tab in the main screen that runs, and on a cold start; its page loads with the app's headers. */
    @Test
    fun storeLinkSelectsStoreTab() {
        val running = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java, StandInBackend.launchFromLauncher()).setup()
        assertSame(running.get(), StandInBackend.deliver(dispatch("beastapp://beastStore"), running).get())
        assertStoreShown(running.get())
        assertStoreShown(StandInBackend.deliver(dispatch("beastapp://beastStore")).get())     // the link starts the app
    }

    private fun assertStoreShown(main: Activity) {
        idle()
        assertFalse(main.isFinishing)
        assertEquals(3, main.findViewById<TabLayout>(R.id.tablayout_tab).selectedTabPosition)
        val web = shadowOf(main.window.decorView.findAll(R.id.webView).map { it as WebView }.first { shadowOf(it).lastLoadedUrl != null })
        assertEquals("http://127.0.0.1:${StandInBackend.port}/h5/store", web.lastLoadedUrl)
        assertTrue(web.lastAdditionalHttpHeaders.containsKey("Authorization"))
    }

    /** Hot words and banner, suggestions for the text typed, results sorted by price, the search kept in history and cleared. */
    @Test
    fun searchShowsHotWordsSuggestionsAndSortedResults() {
        val search = Robolectric.buildActivity(ProductSearchSlidingActivity::class.java, Intent().putExtra("refer_page_type", "首页")).setup().visible().get()
        val ads = search.findViewById<ViewGroup>(R.id.llSearchAds)
        await { ads.childCount.takeIf { it > 0 } }
        assertEquals("玫瑰", search.defaultSearchBean!!.name)
        val edit = search.findViewById<EditText>(R.id.edit_search)
        edit.setText("百合")
        val suggestions = search.findViewById<View>(R.id.layout_association_recommend_view)
        assertTrue(await { suggestions.isShown.takeIf { it } } ?: false)
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertEquals(setOf("香水百合", "粉百合", "香槟百合", "玫瑰百合混搭"), names(search, 4).toSet())
        search.findViewById<View>(R.id.layout_price_sort).performClick()
        assertEquals(listOf("粉百合", "香槟百合", "香水百合", "玫瑰百合混搭"), names(search, 4) { it.price })
        assertEquals("百合", PreferenceUtils.getProductSearchHistory(search).first)
        search.findViewById<View>(R.id.img_delete_product_search).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_confirm).performClick()
        assertTrue(PreferenceUtils.getProductSearchHistory(search).isEmpty())
    }

    /** The search page's banner, passed on in an intent, keeps its link. */
    @Test
    fun searchBannerKeepsLinkThroughIntent() {
        val banner = NetApi.getHotSearchList().blockingFirst().data!!.banners!![0]
        val copy = parceled(Intent().putExtra("banner", banner)).getParcelableExtra<BannerBean>("banner")!!
        assertEquals("category" to "20", copy.link?.type to copy.link?.value)
    }

    /** A word nothing holds shows the empty result. */
    @Test
    fun searchForUnknownWordShowsNothingFound() {
        val search = Robolectric.buildActivity(ProductSearchSlidingActivity::class.java).setup().visible().get()
        search.findViewById<EditText>(R.id.edit_search).apply { setText("不存在的花") }
                .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertTrue(await { search.findViewById<View>(R.id.layout_search_nothing).isShown.takeIf { it } } ?: false)
    }

    /** A default word that is a link without a name opens its link when the box is left empty. */
    @Test
    fun searchDefaultLinkWithoutNameOpensIt() {
        val search = Robolectric.buildActivity(ProductSearchSlidingActivity::class.java).setup().visible().get()
        await { search.defaultSearchBean }
        search.defaultSearchBean = HotSearchBean().apply { name = null; type = "DEEPLINK"; deeplink = "beastapp://product/P1001" }
        Thread.sleep(600)
        search.findViewById<EditText>(R.id.edit_search).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertTrue(shadowOf(search).nextStartedActivity.toUri(0).contains("P1001"))
    }

    /** beastapp://search?categoryId= lists the group's products; the price sort and the next page follow. */
    @Test
    fun listFromLinkFiltersSortsAndPages() {
        val list = open("beastapp://search?categoryId=10&title=鲜花") as ProductListSlidingActivity
        assertEquals(12, names(list, 12).size)
        list.findViewById<View>(R.id.layout_price_sort).performClick()
        assertEquals("向日葵小花束", names(list, 12) { it.price }.first())
        val all = open("beastapp://search?title=全部") as ProductListSlidingActivity
        assertEquals(20, names(all, 20).size)
        await { all.isLoading.takeIf { !it } }    // the rows come on onNext; a pull-up counts once onComplete has come too
        all.onPullUpToRefresh(null as PullToRefreshBase<RecyclerView>?)
        assertEquals(40, names(all, 40).size)
    }

    /** In can-add-to-cart mode a row's cart button opens the variant sheet, whose pick goes into the member's cart. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun quickAddSheetPutsVariantIntoCart() {
        StandInBackend.logIn()
        val list = open("beastapp://search?categoryId=101&canAdd2Cart=1&title=玫瑰") as ProductListSlidingActivity
        assertEquals("经典红玫瑰花束", names(list, 5).first())
        await { list.window.decorView.findAll(R.id.iv_add2cart).firstOrNull { it.isShown } }!!.performClick()
        val sheet = await { list.supportFragmentManager.findFragmentByTag("TAG_SPECIFICATION_SELECT")?.view }!!
        sheet.findViewById<View>(R.id.btn_sure).performClick()
        assertEquals(list.getString(R.string.add2cart_success), await { ShadowToast.getTextOfLatestToast() })
    }

    /** A guest's quick add is refused by the stand-in and the list offers the login. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun guestQuickAddAsksForLogin() {
        val list = open("beastapp://search?categoryId=302&canAdd2Cart=1&title=贺卡") as ProductListSlidingActivity
        names(list, 12)
        await { list.window.decorView.findAll(R.id.iv_add2cart).firstOrNull { it.isShown } }!!.performClick()
        await { ShadowAlertDialog.getLatestAlertDialog() }!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginWithRegisterActivity::class.java.name, await { shadowOf(list).nextStartedActivity }!!.component!!.className)
    }

    /** A brand picked on the A–Z list and confirmed narrows the list it returns to. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun filterPickNarrowsList() {
        val list = open("beastapp://search?title=全部") as ProductListSlidingActivity
        names(list, 20)
        list.findViewById<View>(R.id.layout_filter).performClick()
        val toFilter = shadowOf(list).nextStartedActivityForResult
        val filter = Robolectric.buildActivity(FilterMainActivity::class.java, toFilter.intent).setup().visible().get()
        var section = await { findText(filter.window.decorView, "品牌") }!!
        while (section.findViewById<View>(R.id.layout_more_filter) == null) section = section.parent as View
        section.findViewById<View>(R.id.layout_more_filter).performClick()
        await { filter.window.decorView.findAll(R.id.tv_filter_more_text).firstOrNull() }!!.performClick()
        val toBrands = shadowOf(filter).nextStartedActivityForResult
        val brands = Robolectric.buildActivity(FilterDetailSortableActivity::class.java, parceled(toBrands.intent)).setup().visible().get()
        val rows = brands.findViewById<ListView>(R.id.lv_country_code)
        val zinnia = (0 until rows.adapter.count).first { (rows.adapter.getItem(it) as com.ixdeto.thebeast.model.bean.FilterBaseBean).name == "Zinnia Cards" }
        rows.performItemClick(rows, zinnia, 0)
        brands.findViewById<View>(R.id.tv_select_confirm).performClick()
        shadowOf(filter).receiveResult(toBrands.intent, shadowOf(brands).resultCode, parceled(shadowOf(brands).resultIntent))
        idle()
        filter.findViewById<View>(R.id.tv_select_confirm).performClick()
        shadowOf(list).receiveResult(toFilter.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        assertEquals(listOf("Zinnia Cards 精选礼物"), names(list, 1))
    }

    /** A query nothing matches leaves no filters and the confirm button off. */
    @Test
    fun filterForEmptyQueryOffersNothing() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FilterMainActivity::class.java)
                .putExtra(Constant.PRODUCT_CATEGORY_QUERY, "keyword=nothing").putExtra(Constant.FILTER_FROM_FLAG, Constant.FILTER_FROM_PRODUCT)
        val filter = Robolectric.buildActivity(FilterMainActivity::class.java, intent).setup().visible().get()
        assertTrue(await { filter.findViewById<View>(R.id.tv_select_confirm).isEnabled.takeIf { !it } } == false)
        assertTrue(filter.findViewById<View>(R.id.tv_empty).isShown)
        // the same with the discount kept from the list
        val discounted = Robolectric.buildActivity(FilterMainActivity::class.java, Intent(intent).putExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_DISCOUNT, true)).setup().visible().get()
        assertTrue(await { discounted.findViewById<View>(R.id.tv_select_confirm).isEnabled.takeIf { !it } } == false)
        assertTrue(discounted.findViewById<View>(R.id.tv_empty).isShown)
    }

    /** Turning on the discount keeps what was picked in the other sections. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun filterDiscountKeepsOtherPicks() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FilterMainActivity::class.java).putExtra(Constant.FILTER_FROM_FLAG, Constant.FILTER_FROM_PRODUCT)
        val filter = Robolectric.buildActivity(FilterMainActivity::class.java, intent).setup().visible().get()
        row(await { findText(filter.window.decorView, "礼盒") }!!).performClick()
        idle()
        row(await { findText(filter.window.decorView, "仅看折扣商品") }!!).performClick()
        idle()
        filter.findViewById<View>(R.id.tv_select_confirm).performClick()
        val result = shadowOf(filter).resultIntent
        assertTrue(result.getBooleanExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_DISCOUNT, false))
        assertEquals(",,l3", result.getStringExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_FILTER_TO_LIST))
    }

    /** beastapp://brand/{id} lists that brand's products. */
    @Test
    fun brandLinkListsBrandProducts() {
        val brand = open("beastapp://brand/3?title=永生花坊") as BrandProductListSlidingActivity
        assertEquals(setOf("永生玫瑰方盒", "永生花球", "永生玫瑰球", "永生花音乐盒", "红玫瑰礼盒", "贺卡礼盒套装"), names(brand, 6).toSet())
    }

    /** An unknown brand shows the stand-in's error and the retry view. */
    @Test
    fun unknownBrandShowsError() {
        val brand = open("beastapp://brand/999")
        assertTrue(await { brand.findViewById<View>(R.id.rly_error).isShown.takeIf { it } } ?: false)
        assertEquals("品牌不存在", ShadowToast.getTextOfLatestToast())
    }

    // ---- helpers ----

    /** The intent the manifest's beastapp:// activity starts for a link opened as the system opens it (a VIEW intent). */
    private fun dispatch(link: String): Intent = StandInBackend.dispatch(link)!!

    /** The screen a link opens. */
    private fun open(link: String): Activity = openIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    /** The screen a started intent opens: a beastapp:// VIEW intent through the manifest's activity, any other as it is. */
    private fun openIntent(intent: Intent): Activity {
        val started = if (intent.dataString?.startsWith("beastapp://") == true) dispatch(intent.dataString!!) else intent
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))    // the brand list asks 200 ms after it starts
        return screen
    }

    /** An intent as another screen receives it: through a parcel, so its extras are copies. */
    private fun parceled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(javaClass.classLoader); parcel.recycle() }
    }

    /** A home image-list module holding one video shown on tap and one picture, each sized, as the stand-in's feed would send it. */
    private fun newImageModule() = MainPageDataBean.ModuleData().apply { type = "new-image"; data = GsonUtils.mGson.fromJson(
            """{"videoMode": "CLICK", "items": [{"imageWidth": 180, "media": {"src": "http://127.0.0.1:${StandInBackend.port}/video/v.mp4", "width": 16, "height": 9},
               "poster": {"src": "http://127.0.0.1:${StandInBackend.port}/img/v-160x90.png", "width": 160, "height": 90}},
               {"imageWidth": 180, "media": {"src": "http://127.0.0.1:${StandInBackend.port}/img/a-100x100.png", "width": 100, "height": 100}}]}""", Any::class.java) }

    /** The home screen's holder of an image-list module, bound to newImageModule and laid out. */
    private fun newImageHolder(): NewImageViewHolder {
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().visible().get()
        val parent = FrameLayout(main)
        (main.window.decorView as ViewGroup).addView(parent, 1080, 2000)
        val holder = MainViewHolderFactory.buildViewHolder(main, parent, BaseMainItem.VIEW_NEW_IMAGE, object : MainItemClickListener {
            override fun onItemClickListener(deepLink: BeastDeepLink) {}
        }) as NewImageViewHolder
        parent.addView(holder.itemView)
        holder.onBind(0, newImageModule())
        frame()
        return holder
    }

    /** Lets the next frame come (layout of what an answer changed). */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** The list row a view sits in. */
    private fun row(v: View): View = if (v.parent is RecyclerView) v else row(v.parent as View)

    private fun findText(root: View, text: String): View? =
            if (root is TextView && root.text.toString() == text) root
            else (root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { findText(g.getChildAt(it), text) }.firstOrNull() }

    /** The names of the products a screen holds once it holds n, in the order given (as shown when none). */
    private fun names(screen: Activity, n: Int, order: ((SortProductBean.Item) -> Double)? = null): List<String> {
        val field = screen.javaClass.getDeclaredField("mList").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val items = await { (field.get(screen) as List<SortProductBean.Item>).takeIf { it.size == n } }
                ?: error("expected $n products, have " + (field.get(screen) as List<*>).size)
        val names = items.map { it.name!! }
        if (order != null) assertEquals(items.sortedBy(order).map { it.name!! }, names)
        return names
    }

    private fun View.findAll(id: Int): List<View> =
            (if (this.id == id) listOf(this) else emptyList()) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).findAll(id) } } ?: emptyList())
}
