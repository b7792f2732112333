package com.ixdeto.thebeast

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.ixdeto.thebeast.coustomview.dialog.SocialPostDetailGiveStarsDialog
import com.ixdeto.thebeast.coustomview.dialog.SocialTopicEditDialog
import com.ixdeto.thebeast.coustomview.dialog.TopicDetailPostDialog
import com.ixdeto.thebeast.coustomview.dialog.TopicShareDialog
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.tracker.print.BeastTrackerPrint
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.appsetting.DebugModeActivity
import com.ixdeto.thebeast.view.order.orderlist.activity.OrderListSlidingActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverDetailActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverDynamicsRemindActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverEditCommentActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverPersonalHomePageActivity
import com.ixdeto.thebeast.view.discover.activity.UploadDiscoverContentActivity
import com.ixdeto.thebeast.view.my.accountsetting.AccountSettingSlidingActivity
import com.ixdeto.thebeast.view.product.views.RecommendProductRecyclerViewWithGridLayoutManager
import com.ixdeto.thebeast.view.social.AllSocialTopicActivity
import com.ixdeto.thebeast.view.social.PostTopicActivity
import com.ixdeto.thebeast.view.social.SocialPostActivity
import com.ixdeto.thebeast.view.social.SocialTopicDetailActivity
import com.ixdeto.thebeast.view.unboxing.UnboxingDetailActivity
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The discover tab, topics, posts, publishing, the older discover screens, unboxing posts. */
@RunWith(RobolectricTestRunner::class)
class SocialTest {

    /** PreferenceUtils keeps its preferences in a static across the class's tests: each test starts logged out. */
    @Before
    fun loggedOut() {
        PreferenceUtils.setLogin(app(), false)
        PreferenceUtils.setTokenId(app(), "")
    }

    /** Tab 2 shows the stand-in's hot topics and feed; a star needs a login, then counts; re-tapping the tab refreshes; the order entry opens the orders. */
    @Test
    fun discoverTabShowsFeedAndStarsAfterLogin() {
        StandInBackend.pointAppAt()
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tablayout_tab)
        tabs.getTabAt(2)!!.select()
        val feed = main.findViewById<RecyclerView>(R.id.rv_socialPostItems)
        val first = row(feed, 0)
        assertNotNull(await { main.findViewById<RecyclerView>(R.id.rw_hotTopic).adapter?.itemCount?.takeIf { it == 4 } })     // the hot topics come from a call of their own
        assertEquals("# 节日花礼", first.findViewById<TextView>(R.id.tv_itemTitle).text.toString())
        assertEquals("12", first.findViewById<TextView>(R.id.tvStarQuantity).text.toString())
        assertEquals(View.VISIBLE, row(feed, 1).findViewById<View>(R.id.imgVideoStart).visibility)     // the video post
        first.findViewById<View>(R.id.ll_GiveStar).performClick()
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())      // logged out: the login dialog
        StandInBackend.logIn()
        first.findViewById<View>(R.id.ll_GiveStar).performClick()
        assertNotNull(await {                                          // rebound from the fragment's data, not the tap's local count
            tabs.getTabAt(2)!!.select()                               // re-tap (until the star's call has landed): the feed reloads with the stand-in's count
            idle()
            feed.adapter!!.notifyDataSetChanged()
            row(feed, 0).findViewById<TextView>(R.id.tvStarQuantity).text.takeIf { it == "13" }
        })
        main.findViewById<View>(R.id.ll_shareOrder).performClick()          // the order entry
        assertEquals(OrderListSlidingActivity::class.java.name, generateSequence { shadowOf(main).nextStartedActivity }.last().component!!.className)
    }

    /** A post of the feed starred, scrolled away and back keeps its star; a second tap takes it back. */
    @Test
    fun feedPostStarKeptWhenBoundAgain() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(2)!!.select()
        val feed = main.findViewById<RecyclerView>(R.id.rv_socialPostItems)
        assertEquals("# 节日花礼", row(feed, 0).findViewById<TextView>(R.id.tv_itemTitle).text.toString())     // post 501
        val count = row(feed, 0).findViewById<TextView>(R.id.tvStarQuantity).text.toString().toInt()
        row(feed, 0).findViewById<View>(R.id.ll_GiveStar).performClick()
        assertNotNull(await { latestPost("2").getAsJsonObject("star").get("count").asInt.takeIf { it == count + 1 } })
        feed.adapter!!.notifyDataSetChanged()                           // scrolled off and back: bound again
        assertEquals((count + 1).toString(), row(feed, 0).findViewById<TextView>(R.id.tvStarQuantity).text.toString())
        row(feed, 0).findViewById<View>(R.id.ll_GiveStar).performClick()
        assertEquals(count.toString(), row(feed, 0).findViewById<TextView>(R.id.tvStarQuantity).text.toString())
        assertNotNull(await { latestPost("2").getAsJsonObject("star").get("count").asInt.takeIf { it == count } })
    }

    /** All topics from the tab, a topic's latest and hot posts, its share sheet; an unknown topic closes. */
    @Test
    fun topicsListDetailAndPoster() {
        StandInBackend.pointAppAt()
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(2)!!.select()
        idle()
        main.findViewById<View>(R.id.tw_checkAllTopic).performClick()
        val all = open<AllSocialTopicActivity>(shadowOf(main).nextStartedActivity)
        val topic = row(all.findViewById(R.id.rv_all_topics), 1)     // recommended first: 晒出你的花, 节日花礼
        assertEquals("# 节日花礼", topic.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("2条内容", topic.findViewById<TextView>(R.id.tv_content_quantity).text.toString())
        topic.findViewById<View>(R.id.ll_topic_item).performClick()
        val detail = open<SocialTopicDetailActivity>(shadowOf(all).nextStartedActivity)
        assertNotNull(await { detail.findViewById<TextView>(R.id.tv_title).text.takeIf { it.toString() == "# 节日花礼" } })     // the topic's answer
        val lists = detail.supportFragmentManager.fragments.associate { it.javaClass.simpleName to it.requireView().findViewById<RecyclerView>(R.id.rc_social_topic_items) }
        assertEquals("母亲节送什么", row(lists["SocialTopicDetailLatestFragment"]!!, 0).findViewById<TextView>(R.id.tvCommentDesc).text.toString())
        assertEquals("母亲节送什么", row(lists["SocialTopicDetailHotFragment"]!!, 0).findViewById<TextView>(R.id.tvCommentDesc).text.toString())
        detail.findViewById<View>(R.id.btn_show_topic).performClick()
        idle()
        sheet(detail).findViewById<View>(R.id.ll_shareWechat).performClick()     // share to WeChat: not installed here
        assertEquals("APP没有找到去微信小程序的路！", ShadowToast.getTextOfLatestToast())

        val gone = open<SocialTopicDetailActivity>(Intent(main, SocialTopicDetailActivity::class.java).putExtra("topicId", "99"))
        assertNotNull(await { gone.isFinishing.takeIf { it } })
        assertEquals("话题已下线", ShadowToast.getTextOfLatestToast())

        // the poster dialog open while the screen turns: the screen comes back without it
        val turned = Robolectric.buildActivity(SocialTopicDetailActivity::class.java, Intent(main, SocialTopicDetailActivity::class.java).putExtra("topicId", "2")).setup()
        assertNotNull(await { turned.get().findViewById<TextView>(R.id.tv_title).text.takeIf { it.toString() == "# 节日花礼" } })
        turned.get().findViewById<View>(R.id.btn_show_topic).performClick()
        idle()
        sheet(turned.get()).findViewById<View>(R.id.ll_sharePost).performClick()
        idle()
        assertTrue(turned.get().supportFragmentManager.fragments.any { it is TopicShareDialog })
        turned.recreate()
        idle()
        assertTrue(turned.get().supportFragmentManager.fragments.none { it is TopicShareDialog })
    }

    /** A topic's post starred, scrolled away and back keeps its star; a second tap takes it back. */
    @Test
    fun topicPostStarKeptWhenBoundAgain() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val detail = open<SocialTopicDetailActivity>(Intent(app(), SocialTopicDetailActivity::class.java).putExtra("topicId", "2"))
        val list = detail.supportFragmentManager.fragments.first { it.javaClass.simpleName == "SocialTopicDetailLatestFragment" }.requireView().findViewById<RecyclerView>(R.id.rc_social_topic_items)
        val count = row(list, 0).findViewById<TextView>(R.id.tvStarQuantity).text.toString().toInt()
        row(list, 0).findViewById<View>(R.id.ll_GiveStar).performClick()
        assertNotNull(await { latestPost("2").getAsJsonObject("star").get("count").asInt.takeIf { it == count + 1 } })
        list.adapter!!.notifyDataSetChanged()                           // scrolled off and back: bound again
        assertEquals((count + 1).toString(), row(list, 0).findViewById<TextView>(R.id.tvStarQuantity).text.toString())
        row(list, 0).findViewById<View>(R.id.ll_GiveStar).performClick()
        assertEquals(count.toString(), row(list, 0).findViewById<TextView>(R.id.tvStarQuantity).text.toString())
        assertNotNull(await { latestPost("2").getAsJsonObject("star").get("count").asInt.takeIf { it == count } })
    }

    /** A post with its linked products, stars and likers; its author deletes it; an unknown post closes with the code's toast. */
    @Test
    fun postDetailStarsAndOwnerDeletes() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn("13900000001")
        val post = open<SocialPostActivity>(Intent(app(), SocialPostActivity::class.java).putExtra("postId", "505").putExtra("position", 0))
        assertNotNull(await { post.findViewById<TextView>(R.id.tv_postName).text.takeIf { it == "换水小窍门" } })
        val products = post.findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.socialpostlistViewRecommend)
        assertNotNull(await { products.recyclerViewRecommendList?.adapter?.itemCount?.takeIf { it > 0 } })     // the linked products
        post.findViewById<View>(R.id.ll_social_post_star).performClick()
        assertEquals("1次赞", post.findViewById<TextView>(R.id.tv_bottomStarQuantity).text.toString())
        assertNotNull(await { NetApi.getLikedUser("505", "0", "20").blockingFirst().data?.items?.takeIf { it.isNotEmpty() } })   // the star has reached the stand-in
        post.findViewById<View>(R.id.ll_staredPeople).performClick()     // once: each tap fetches the likers and opens a dialog of its own
        val likers = await { post.supportFragmentManager.fragments.lastOrNull { it is SocialPostDetailGiveStarsDialog } }!!
        assertEquals("用户0001", row(likers.requireView().findViewById(R.id.rv_socialPostItems), 0, 0).findViewById<TextView>(R.id.tv_name).text.toString())
        post.findViewById<View>(R.id.iv_checkMore).performClick()
        idle()
        // the edit sheet, found by its type
        post.supportFragmentManager.fragments.last { it is SocialTopicEditDialog }.requireView().findViewById<View>(R.id.bt_deletePost).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_confirm).performClick()
        assertNotNull(await { post.isFinishing.takeIf { it } })
        assertEquals(101, shadowOf(post).resultCode)
        assertEquals("帖子已成功删除", ShadowToast.getTextOfLatestToast())

        val gone = open<SocialPostActivity>(Intent(app(), SocialPostActivity::class.java).putExtra("postId", "505"))
        assertNotNull(await { gone.isFinishing.takeIf { it } })
        assertEquals("帖子已删除", ShadowToast.getTextOfLatestToast())

        // the poster dialog open while the screen turns: the screen comes back without it
        val turned = Robolectric.buildActivity(SocialPostActivity::class.java, Intent(app(), SocialPostActivity::class.java).putExtra("postId", "501")).setup()
        assertNotNull(await { turned.get().findViewById<TextView>(R.id.tv_postName).text.takeIf { it == "母亲节送什么" } })
        turned.get().findViewById<View>(R.id.ll_social_post_share).performClick()
        idle()
        sheet(turned.get()).findViewById<View>(R.id.ll_sharePost).performClick()
        idle()
        assertTrue(turned.get().supportFragmentManager.fragments.any { it is TopicDetailPostDialog })
        turned.recreate()
        idle()
        assertTrue(turned.get().supportFragmentManager.fragments.none { it is TopicDetailPostDialog })
    }

    /** A tap on a post's linked product is tracked with that product's recommendation marks, not those of the last one shown. */
    @Test
    fun postProductTapTracksItsOwnMarks() {
        StandInBackend.pointAppAt()
        val post = open<SocialPostActivity>(Intent(app(), SocialPostActivity::class.java).putExtra("postId", "505").putExtra("position", 0))
        val products = post.findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.socialpostlistViewRecommend).recyclerViewRecommendList!!
        row(products, 0, 0).performClick()
        val id = shadowOf(post).nextStartedActivity.getStringExtra(Constant.PRODUCT_ID)
        val event = BeastTrackerPrint.mTrackList.last()
        assertTrue(event, Regex("traceInfo=trace-$id[,}]").containsMatchIn(event))
    }

    /** An empty post is refused; the author's edit opens with the post's title, text and its picture downloaded. */
    @Test
    fun publishRefusesEmptyPostAndEditsOwnPost() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn("13900000002")
        val compose = open<PostTopicActivity>(Intent(app(), PostTopicActivity::class.java).putExtra("topicId", "2"))
        assertNotNull(await { compose.findViewById<TextView>(R.id.tv_tagText).text.takeIf { it == "节日花礼" } })
        compose.findViewById<View>(R.id.tvPostCommentConfirm).performClick()
        assertEquals("先上传一张图片吧～", ShadowToast.getTextOfLatestToast())

        val post = open<SocialPostActivity>(Intent(app(), SocialPostActivity::class.java).putExtra("postId", "506"))
        assertNotNull(await { post.findViewById<TextView>(R.id.tv_postName).text.takeIf { it == "玫瑰配什么叶" } })     // its menu comes with the answer
        post.findViewById<View>(R.id.iv_checkMore).performClick()
        idle()
        sheet(post).findViewById<View>(R.id.bt_editPost).performClick()
        val edit = open<PostTopicActivity>(shadowOf(post).nextStartedActivity)
        assertNotNull(await { edit.findViewById<TextView>(R.id.inputTitle).text.takeIf { it.toString() == "玫瑰配什么叶" } })
        assertEquals("尤加利最百搭", edit.findViewById<TextView>(R.id.editOrderCommentContent).text.toString())
        assertNotNull(await { edit.imageListToUpload.takeIf { it.size == 1 } })

        // the edit sheet open while the screen turns: the screen comes back without it
        val turned = Robolectric.buildActivity(SocialPostActivity::class.java, Intent(app(), SocialPostActivity::class.java).putExtra("postId", "506")).setup()
        assertNotNull(await { turned.get().findViewById<TextView>(R.id.tv_postName).text.takeIf { it == "玫瑰配什么叶" } })
        turned.get().findViewById<View>(R.id.iv_checkMore).performClick()
        idle()
        turned.recreate()
        idle()
        assertTrue(turned.get().supportFragmentManager.fragments.none { it is SocialTopicEditDialog })
    }

    /** From a topic's 立即参与, two pictures picked through the album, a title and a text published: the object store holds
     *  both pictures, the topic's latest posts open with it; its author's edit (its pictures fetched back from the store) changes it. */
    @Test
    fun publishesPostWithTwoPicturesAndOwnerEdits() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val topic = open<SocialTopicDetailActivity>(Intent(app(), SocialTopicDetailActivity::class.java).putExtra("topicId", "3"))
        assertNotNull(await { topic.findViewById<TextView>(R.id.tv_topic_quantity).text.takeIf { it.endsWith("条内容") } })   // the button's action comes with the topic
        topic.findViewById<View>(R.id.btn_join).performClick()
        val compose = open<PostTopicActivity>(shadowOf(topic).nextStartedActivityForResult.intent)
        pickFromAlbum(compose, StandInBackend.photo("red", 320, 240), StandInBackend.photo("white", 200, 300))
        assertEquals(2, compose.imageListToUpload.size)
        compose.findViewById<View>(R.id.tvPostCommentConfirm).performClick()
        assertEquals("先添加一个抢眼的标题吧～", ShadowToast.getTextOfLatestToast())
        compose.findViewById<EditText>(R.id.inputTitle).setText("两束新花")
        compose.findViewById<EditText>(R.id.editOrderCommentContent).setText("红白各一")
        compose.findViewById<View>(R.id.tvPostCommentConfirm).performClick()
        assertNotNull(await { compose.isFinishing.takeIf { it } })
        assertEquals("发布成功！更多的点赞可以让帖子获得更多曝光哦", ShadowToast.getTextOfLatestToast())

        val latest = latestPost("3")
        assertEquals("两束新花", latest.get("title").asString)
        val sizes = latest.getAsJsonObject("media").getAsJsonArray("images").map { picture(it.asJsonObject.get("src").asString) }
        assertEquals(listOf(320 to 240, 200 to 300), sizes)          // the store serves both pictures back as uploaded
        val again = open<SocialTopicDetailActivity>(Intent(app(), SocialTopicDetailActivity::class.java).putExtra("topicId", "3"))
        val lists = again.supportFragmentManager.fragments.associate { it.javaClass.simpleName to it.requireView().findViewById<RecyclerView>(R.id.rc_social_topic_items) }
        val first = row(lists["SocialTopicDetailLatestFragment"]!!, 0).findViewById<TextView>(R.id.tvCommentDesc)
        assertEquals("两束新花", first.text.toString())

        first.performClick()
        val post = open<SocialPostActivity>(shadowOf(again).nextStartedActivityForResult.intent)
        // the more button is in the layout from the start; its menu comes with the post's answer
        assertNotNull(await { post.findViewById<TextView>(R.id.tv_postName).text.takeIf { it == "两束新花" } })
        post.findViewById<View>(R.id.iv_checkMore).performClick()
        idle()
        sheet(post).findViewById<View>(R.id.bt_editPost).performClick()
        val edit = open<PostTopicActivity>(shadowOf(post).nextStartedActivity)
        assertNotNull(await { edit.imageListToUpload.takeIf { it.size == 2 } })
        assertNotNull(await { edit.findViewById<EditText>(R.id.inputTitle).text.takeIf { it.toString() == "两束新花" } })
        edit.findViewById<EditText>(R.id.inputTitle).setText("两束新花（改）")
        edit.findViewById<View>(R.id.tvPostCommentConfirm).performClick()
        assertNotNull(await { edit.isFinishing.takeIf { it } })
        val edited = latestPost("3")
        assertEquals(latest.get("id"), edited.get("id"))
        assertEquals("两束新花（改）", edited.get("title").asString)
        assertEquals(2, edited.getAsJsonObject("media").getAsJsonArray("images").size())
        // the author deletes it again: the feed the other tests read stays the data's
        val mine = open<SocialPostActivity>(Intent(app(), SocialPostActivity::class.java).putExtra("postId", edited.get("id").asString))
        assertNotNull(await { mine.findViewById<TextView>(R.id.tv_postName).text.takeIf { it == "两束新花（改）" } })
        mine.findViewById<View>(R.id.iv_checkMore).performClick()
        idle()
        sheet(mine).findViewById<View>(R.id.bt_deletePost).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_confirm).performClick()
        assertNotNull(await { mine.isFinishing.takeIf { it } })
    }

    /** The account settings' discover row shows for a member the stand-in gives the discover AUTHOR role, not for another;
     *  the developer screen's upload publishes the author's article with a picture from the album, and the row's homepage lists it;
     *  one with a video from the album too. */
    @Test
    fun discoverRowForAuthorsAndUploadFromDeveloperScreen() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn("13900000003")          // the author of the data's article D2
        val discoverRow = discoverRowAfterAccountTab(author = true)
        assertEquals(View.VISIBLE, discoverRow.visibility)
        val dev = Robolectric.buildActivity(DebugModeActivity::class.java).setup().get()
        dev.findViewById<View>(R.id.btn_upload_content).performClick()
        val upload = open<UploadDiscoverContentActivity>(shadowOf(dev).nextStartedActivity)
        row(upload.findViewById(R.id.recycler_view_discover_image_video_list), 0, 0).findViewById<View>(R.id.img_to_add_image).performClick()
        StandInBackend.pickInGallery(upload, StandInBackend.photo("peony", 300, 400))
        upload.findViewById<EditText>(R.id.edittext_discover_content).setText("新到的芍药")
        upload.findViewById<View>(R.id.tv_discover_content_commit).performClick()
        assertNotNull(await { upload.isFinishing.takeIf { it } })
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        discoverRow.performClick()
        val home = open<DiscoverPersonalHomePageActivity>(shadowOf(discoverRow.context as Activity).nextStartedActivity)
        val articles = home.findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).refreshableView
        assertTrue(texts(row(articles, 2, 0)).contains("新到的芍药"))          // author row, title row, the newest article

        // a video from the album (the stand-in's own MP4, saved as a file) publishes as a VIDEO article ("请上传图片" before)
        dev.findViewById<View>(R.id.btn_upload_content).performClick()
        val video = open<UploadDiscoverContentActivity>(shadowOf(dev).nextStartedActivity)
        row(video.findViewById(R.id.recycler_view_discover_image_video_list), 0, 0).findViewById<View>(R.id.img_to_add_image).performClick()
        val mp4 = File(app().cacheDir, "tulip.mp4").apply { writeBytes(URL("http://127.0.0.1:${StandInBackend.port}/video/tulip-64x112.mp4").readBytes()) }
        StandInBackend.pickInGallery(video, mp4)
        video.findViewById<EditText>(R.id.edittext_discover_content).setText("郁金香开箱")
        video.findViewById<View>(R.id.tv_discover_content_commit).performClick()
        assertNotNull(await { video.isFinishing.takeIf { it } })
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        val again = open<DiscoverPersonalHomePageActivity>(Intent(app(), DiscoverPersonalHomePageActivity::class.java))
        val listed = again.findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).refreshableView
        assertTrue((2..3).any { texts(row(listed, it, 0)).contains("郁金香开箱") })        // after the author and title rows, with today's picture

        StandInBackend.logIn()                        // a member without the role
        assertEquals(View.GONE, discoverRowAfterAccountTab(author = false).visibility)
    }

    /** A share order from the feed opens its unboxing detail; its star asks for a login first, then counts. */
    @Test
    fun unboxingDetailFromFeedAndStar() {
        StandInBackend.pointAppAt()
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(2)!!.select()
        row(main.findViewById(R.id.rv_socialPostItems), 2).findViewById<View>(R.id.imgContentMainImg).performClick()     // S9001
        val detail = open<UnboxingDetailActivity>(shadowOf(main).nextStartedActivity)
        assertNotNull(await { detail.findViewById<TextView>(R.id.tvUnboxingContent).text.takeIf { it == "花很新鲜，准时送到" } })
        detail.findViewById<View>(R.id.imgFavorite).performClick()
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())       // logged out: the login dialog
        StandInBackend.logIn()
        detail.findViewById<View>(R.id.imgFavorite).performClick()
        assertNotNull(await { detail.findViewById<TextView>(R.id.tvFavoriteCount).text.takeIf { it == "9" } })
        detail.findViewById<View>(R.id.img_right_image_sencond).performClick()
        assertNotNull(shadowOf(detail).nextStartedActivity)            // the share sheet
    }

    /** An article shows its comments; a comment written on the comment screen reminds the article's author, whose homepage lists it; an unknown article shows the error. */
    @Test
    fun olderDiscoverDetailCommentHomepageAndReminder() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn("13900000004")
        val key = DiscoverDetailActivity.KEY_EXTRA_DISCOVER_ID
        val detail = open<DiscoverDetailActivity>(Intent(app(), DiscoverDetailActivity::class.java).putExtra(key, "D1"))
        assertNotNull(await { texts(detail.window.decorView).takeIf { "清晨五点，花材到店" in it && "好辛苦" in it } })
        val comment = open<DiscoverEditCommentActivity>(Intent(app(), DiscoverEditCommentActivity::class.java).putExtra(key, "D2"))
        comment.findViewById<EditText>(R.id.editDiscoverComment).setText("想去看看")
        comment.findViewById<View>(R.id.tvCommitComment).performClick()
        assertNotNull(await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "你的评论已提交！" } })

        StandInBackend.logIn("13900000003")
        val home = open<DiscoverPersonalHomePageActivity>(Intent(app(), DiscoverPersonalHomePageActivity::class.java))
        val articles = home.findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).refreshableView
        // author row, title row, the member's articles newest first (D2, or after an article the member published in this run)
        assertTrue((2..3).any { texts(row(articles, it, 0)).contains("第一年种的月季开了") })
        val reminders = open<DiscoverDynamicsRemindActivity>(Intent(app(), DiscoverDynamicsRemindActivity::class.java)
                .putExtra("KEY_EXTRA_REMIND_TYPE", "REMIND_TYPE_NORMAL")).findViewById<PullToRefreshListView>(R.id.listViewDynamic).refreshableView
        assertNotNull(await { reminders.adapter?.takeIf { it.count > 1 }?.let { texts(it.getView(1, null, reminders)) }?.takeIf { "想去看看" in it } })

        val gone = open<DiscoverDetailActivity>(Intent(app(), DiscoverDetailActivity::class.java).putExtra(key, "D9"))
        assertNotNull(await { gone.findViewById<TextView>(R.id.tvErrorDesc).text.takeIf { it == "该内容已被删除" } })
    }

    /** Picks pictures as a user does: the add tile, "从相册选取", the gallery, the system picker answering with the files. */
    private fun pickFromAlbum(compose: PostTopicActivity, vararg photos: File) {
        row(compose.findViewById(R.id.recyclerViewOrderCommentList), compose.imageListToUpload.size, 0)
                .findViewById<View>(R.id.img_to_add_image1).performClick()
        StandInBackend.chooseAlbum(compose)
        StandInBackend.pickInGallery(compose, *photos)
    }

    /** The newest post of a topic as the stand-in lists it. */
    private fun latestPost(topicId: String): JsonObject {
        val url = URL("http://127.0.0.1:${StandInBackend.port}/app/funny/post/list?topicId=$topicId&sort=Latest&offset=0&limit=1")
        val item = JsonParser.parseString(url.readText()).asJsonObject.getAsJsonObject("data").getAsJsonArray("items")[0].asJsonObject
        return item.getAsJsonObject("funnyPost")
    }

    /** The size of the picture a URL serves. */
    private fun picture(src: String): Pair<Int, Int> = URL(src).openStream().use { ImageIO.read(it) }.let { it.width to it.height }

    /** The discover row of the account settings once the account tab has loaded the member logged in and its discover roles. */
    private fun discoverRowAfterAccountTab(author: Boolean): View {
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(4)!!.select()
        assertNotNull(await { PreferenceUtils.get_has_edit_discover_authority(app()).takeIf { it == author } })
        val settings = Robolectric.buildActivity(AccountSettingSlidingActivity::class.java, StandInBackend.dispatch("beastapp://profile-settings")).setup().get()
        return settings.findViewById(R.id.layout_my_discover_avatar_nickname)
    }

    /** Every text a view (and the views inside it) shows. */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun app() = RuntimeEnvironment.getApplication()

    /** The view of the dialog fragment shown last. */
    private fun sheet(a: FragmentActivity): View = a.supportFragmentManager.fragments.last().requireView()

    private inline fun <reified T : Activity> open(intent: Intent): T {
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** The view of a list's row once the list holds it (and a footer, if it has one) and has laid it out. */
    private fun row(list: RecyclerView, position: Int, footer: Int = 1): View = await {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(position)?.itemView?.takeIf { (list.adapter?.itemCount ?: 0) > position + footer }
    }!!

    private fun <T> await(value: () -> T?): T? = StandInBackend.await(value)

    private fun idle() = StandInBackend.idle()
}
