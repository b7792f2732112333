/*
 * Runs the screen for one discover article: it loads the article through DiscoverDetailPresenter,
 * fills the top info view and bottom action bar, then loads a comment page into
 * DiscoverDetailCommentListView. User actions (favorite, delete, comment, reply, select, hide) go
 * to the presenter, and its callbacks come back through the interfaces this class implements. Many
 * successful changes to the comment list are not applied in the callback itself. The callback
 * sends a broadcast, and this activity's own receiver updates discoverCommentList and
 * discoverCommentCount and redraws. The article must load first, because every comment fetch reads
 * discoverDetailBean's id. clickCommentPosition and mLoadingFlag carry state from the request to
 * its callback.
 */
package com.ixdeto.thebeast.view.discover.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshScrollView
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.model.discover.DiscoverCommentListBean
import com.ixdeto.thebeast.presenter.discover.DiscoverDetailPresenter
import com.ixdeto.thebeast.presenter.main.DiscoverPagePresenter
import com.ixdeto.thebeast.presenter.main.GossipUnboxingPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ShareUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.view.DiscoverDetailBottomView
import com.ixdeto.thebeast.view.discover.view.DiscoverDetailCommentListView
import com.ixdeto.thebeast.view.discover.view.DiscoverDetailTopInfoView
import com.ixdeto.thebeast.view.discover.view.ProfileInputBoxDialogFragment
import com.ixdeto.thebeast.view.discover.view.SelectHandleListDialogFragment
import com.ixdeto.thebeast.view.main.activity.ContentVideoActivity
import com.waynell.videolist.widget.TextureVideoView

import java.util.LinkedList

/**
 * The presenter is given this activity as the target for every callback interface listed here. The
 * pull-to-refresh listener handles paging, and only its pull-up branch does anything.
 */
class DiscoverDetailActivity : BaseSlidingActivity(), PullToRefreshBase.OnRefreshListener2<ScrollView>,
    DiscoverDetailPresenter.DiscoverDetailCallBack,
    DiscoverDetailPresenter.DealCommentByAuthorCallBack,
    DiscoverPagePresenter.DiscoverEditCommentCallBack,
    DiscoverPagePresenter.DeleteDiscoverDetailCallBack,
    DiscoverPagePresenter.StarDiscoverCallBack,
    DiscoverDetailPresenter.GetCommentListCallBack,
    GossipUnboxingPresenter.DiscoverAuthorInfoCallBack {

    /**
     * Created in initData. The helper methods below dereference it with !!, so they can only run
     * after initData.
     */
    private var discoverDetailPresenter: DiscoverDetailPresenter? = null
    /**
     * Taken from the starting intent. It is the id this activity puts into the broadcasts it
     * sends, and it is also used to refetch the article on a refresh broadcast.
     */
    private var discoverId: String? = null
    /**
     * Set in onResume and read in onPause to measure how long the page was visible.
     */
    private var pageStartTime: Long = 0
    /**
     * 0 means no target comment. Any other value makes the first comment load fetch around that
     * id, flag the matching row (or the row whose reply matches), and scroll to it.
     */
    private var scrollCommentId: Int = 0
    /**
     * Null until onGetDiscoverDetailSuccess. While it is null, the favorite, delete, share and
     * comment-load helpers silently do nothing.
     */
    private var discoverDetailBean: DiscoverBean? = null
    /**
     * Holds real comments mixed with placeholder rows flagged isMoreItem, so a row position here
     * is not a comment count. Positions reported by the list view index straight into this list.
     * It is a LinkedList so that addFirst can prepend new comments.
     */
    private var discoverCommentList = LinkedList<DiscoverCommentListBean.DiscoverCommentBean>()
    /**
     * Starts from the article's comment count and is adjusted by the commit and delete broadcasts.
     * It is the number shown in the title, not the size of discoverCommentList.
     */
    private var discoverCommentCount: Long = 0
    /**
     * Set when a reply is started and read when the input dialog confirms, so it must be set
     * before showInputDialogFragment is called.
     */
    private var stringAuthorReplyCommentId: String? = null
    /**
     * True only while a pull-up load is in flight. It makes the list result append instead of
     * replace and suppresses the auto-scroll. Both the success and the failure handler reset it.
     */
    private var mLoadingFlag: Boolean = false
    /**
     * Read inside the input dialog's confirm listener to choose between commitComment and
     * replyComment.
     */
    private var typeAuthorCommentOrReply = TYPE_AUTHOR_COMMENT
    /**
     * Set just before deleteDiscoverComment. onDeleteDiscoverCommentCallBackSuccess reads it to
     * choose between broadcasting a comment deletion and clearing a reply locally.
     */
    private var typeDeleteCommentOrReply = TYPE_AUTHOR_COMMENT
    /**
     * Every delete, hide, reply and more callback reads this to find the row the server answer
     * refers to, so each click handler sets it before starting its request.
     */
    private var clickCommentPosition = -1 // 用来指示当前点击是第几项
    /**
     * Kept so that onSelectCommentCallBack can name the comment in its broadcast. The callback
     * itself carries only a success flag.
     */
    private var selectingCommentId: String? = null
    /**
     * Same role as selectingCommentId, for onUnselectCommentCallBack.
     */
    private var unselectingCommentId: String? = null

    companion object {
        /**
         * Read by initData as a String extra, and passed under the same key to
         * DiscoverEditCommentActivity.
         */
        const val KEY_EXTRA_DISCOVER_ID = "KEY_EXTRA_DISCOVER_ID"
        /**
         * Read as an Int extra with default 0, which stores into scrollCommentId as "no target".
         */
        const val KEY_EXTRA_COMMENT_ID = "KEY_EXTRA_COMMENT_ID"
        /**
         * TYPE_AUTHOR_REPLY and TYPE_AUTHOR_COMMENT are marker values compared by equality in the
         * input and delete flows. TYPE_AUTHOR_REPLY is also used as the input dialog's fragment
         * tag.
         */
        const val TYPE_AUTHOR_REPLY = "TYPE_AUTHOR_REPLY"
        const val TYPE_AUTHOR_COMMENT = "TYPE_AUTHOR_COMMENT"
        /**
         * Key under which onActivityResult reads the video position returned by
         * ContentVideoActivity.
         */
        const val EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME = "EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME"
    }

    /**
     * Starts at Int.MAX_VALUE so no scrollY can exceed it, which keeps the floating comment title
     * hidden until the first comment load stores the list's top here.
     */
    private var distanceShouldTitleShow: Int = Integer.MAX_VALUE

    override fun initLayout(): Int {
        return R.layout.activity_discover_detail
    }

    /**
     * Wires the view callbacks only. Data loading starts later, in initData.
     */
    override fun initView() {
        mContext = this

        // With PULL_FROM_END only the pull-up gesture is enabled, and it drives paging in
        // onPullUpToRefresh.
        findViewById<PullToRefreshScrollView>(R.id.scrollViewDiscoverDetail).mode = PullToRefreshBase.Mode.PULL_FROM_END
        findViewById<PullToRefreshScrollView>(R.id.scrollViewDiscoverDetail).setOnRefreshListener(this)

        findViewById<DiscoverDetailBottomView>(R.id.viewDiscoverDetailBottomView).setDiscoverDetailBottomViewClickCallBack(object : DiscoverDetailBottomView.DiscoverDetailBottomViewClickCallBack {
            override fun onClickShare() {
                shareDiscoverItem()
            }

            // When logged in with edit authority, the author info is fetched first, and
            // onGetDiscoverAuthorInfoSuccess chooses between commenting and editing the profile.
            // When logged in without that authority, the user goes straight to the comment editor.
            // Otherwise a login prompt is shown.
            override fun onClickComment() {
                if (PreferenceUtils.isLogined(mContext)) {
                    if (PreferenceUtils.get_has_edit_discover_authority(mContext)) {
                        discoverDetailPresenter?.getDiscoverAuthorInfo(bindToLifecycle(), "")
                    } else {
                        goToCommentActivity()
                    }
                } else {
                    // Stored on FileUtils before the login prompt so that it can be read once
                    // login completes.
                    FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_DISCOVER_DETAIL
                    UIUtils.alertDialogLogin(mContext, false)
                }
            }

            // Does nothing until the article with a non-null id has loaded.
            override fun onClickFavorite() {
                // 收藏商品
                discoverDetailBean?.let {
                    it.id?.let {
                        if (PreferenceUtils.isLogined(mContext)){
                            starDiscoverItem()
                        } else {
                            // The STAR_DISCOVER_ARTICLE_DETAIL receiver branch checks this id
                            // after login, stars the article, and then clears the id.
                            FileUtils.discover_article_id = it
                            FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_DISCOVER_STAR_ARTICLE_DETAIL
                            UIUtils.alertDialogLogin(mContext, false)
                        }
                    }
                }
            }

            override fun onClickDelete() {
                // 删除文章
                createDeleteDiscoverItemRemindDialog()
            }
        })
        findViewById<DiscoverDetailTopInfoView>(R.id.viewDiscoverDetailTopInfoView).setDiscoverInfoClickListener(object : DiscoverDetailTopInfoView.DiscoverInfoClickListener {
            // The activity is started even when the publisher or its id is null. In that case it
            // simply receives no publisher extra.
            override fun onClickAuthor() {
                val intent = Intent(mContext, DiscoverPersonalHomePageActivity::class.java)
                discoverDetailBean?.let {
                    it.publisher?.let {
                        val id = it.id
                        if (id != null) {
                            intent.putExtra("EXTRA_KEY_FOR_PUBLISHER_ID", id)
                        }
                    }
                }
                startActivity(intent)
            }

            // Hands the inline player's state to the full-screen activity. When the view is null
            // the defaults are: not playing, muted, position 0. The request code makes
            // onActivityResult copy the returned state back.
            override fun onClickFullScreen(videoBean: DiscoverBean.VideoBean, viewVideoView: TextureVideoView?) {
                val intent = Intent(mContext, ContentVideoActivity::class.java)
                intent.putExtra("ExtraKeyForVideoModel", videoBean)
                videoBean.coverImage?.let {
                    intent.putExtra("ExtraKeyForVideoCoverImageUrl", it.src)
                }
                intent.putExtra("ExtraKeyForIsPlaying", viewVideoView?.isPlaying() ?: false)
                intent.putExtra("ExtraKeyForIsSlience", viewVideoView?.isSoundMute() ?: true)
                intent.putExtra("ExtraKeyForInitCurrentPosition", viewVideoView?.getCurrentPosition()
                        ?: 0)
                // mContext was set to this activity in initView, so the result is delivered to
                // this class's onActivityResult.
                mContext.startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST)
            }

        })

        // Initialised before the click callback is attached and before any data is pushed to it.
        findViewById<DiscoverDetailCommentListView>(R.id.viewDiscoverDetailCommentListView).initCommentList()
        findViewById<DiscoverDetailCommentListView>(R.id.viewDiscoverDetailCommentListView).setCommentItemClickCallBack(object : DiscoverDetailCommentListView.CommentItemClickCallBack {
            // position is the placeholder row. start and end are sent as the id range, and
            // onGetMyCommentListSuccessByMore later replaces that row with the fetched comments.
            override fun onClickMoreComment(position: Int, start: Int, end: Int) {
                clickCommentPosition = position
                getDiscoverCommentListWithMore(start.toString(), end.toString())
            }

            override fun onHideComment(position: Int) {
                clickCommentPosition = position
                createHideCommentRemindDialog(position)
            }

            override fun onDeleteComment(position: Int) {
                clickCommentPosition = position
                createDeleteCommentRemindDialog(position)
            }

            override fun onSelectComment(position: Int) {
                clickCommentPosition = position
                // Checked against the current list because the row may have been removed since the
                // list view was drawn.
                if (discoverCommentList.size > position) {
                    val id = discoverCommentList[position].id.toString()
                    selectComment(id)
                }
            }

            override fun onCancelSelectComment(position: Int) {
                clickCommentPosition = position
                if (discoverCommentList.size > position) {
                    val id = discoverCommentList[position].id.toString()
                    unSelectComment(id)
                }
            }

            // Switches the input dialog into reply mode and remembers the target comment id.
            // replyContent pre-fills the box, which is limited to 140 characters.
            override fun onReplyComment(position: Int, replyContent: String) {
                clickCommentPosition = position
                typeAuthorCommentOrReply = TYPE_AUTHOR_REPLY
                if (discoverCommentList.size > position) {
                    stringAuthorReplyCommentId = discoverCommentList[position].id.toString()
                    val replyHint = "在这里写下你的回复，140字以内"
                    showInputDialogFragment(replyHint, TYPE_AUTHOR_REPLY, 140, replyContent)
                }
            }

            // The position is remembered here and used when the single delete option in the sheet
            // is chosen.
            override fun onDeleteReplyComment(position: Int) {
                clickCommentPosition = position
                createDeleteReplyRemindDialog(position)
            }

        })

        // View.setOnScrollChangeListener exists only from API 23, so below that the floating title
        // keeps whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<PullToRefreshScrollView>(R.id.scrollViewDiscoverDetail).refreshableView.setOnScrollChangeListener(object : View.OnScrollChangeListener {
                override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    // The floating title shows once the scroll passes the comment list's top and
                    // at least one comment exists. For example, with the list top at 800 px and a
                    // count of 3, scrollY 801 shows it and scrollY 800 hides it.
                    if (scrollY > distanceShouldTitleShow && discoverCommentCount > 0) {
                        findViewById<TextView>(R.id.tvTempCommentTitle).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvTempCommentTitle).visibility = View.GONE
                    }
                }
            })
        }
    }

    /**
     * Opens the comment editor. The article id extra is added only when it is known.
     */
    private fun goToCommentActivity() {
        val intent = Intent(mContext, DiscoverEditCommentActivity::class.java)
        discoverDetailBean?.let {
            it.id?.let {
                intent.putExtra(KEY_EXTRA_DISCOVER_ID, it)
            }
        }
        startActivity(intent)
    }

    /**
     * Passes the author info as a Parcelable so that an author with no nickname can complete the
     * profile first.
     */
    private fun goToEditProfileActivity(infoBean: DiscoverAuthorInfoBean) {
        val intent = Intent(mContext, DiscoverEditProfileActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("EXTRA_KEY_FOR_PARCELABLE_DISCOVER_AUTHOR_INFO", infoBean)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Only the header's left view is wired, and it closes the page.
     */
    override fun initHeaderView() {
        findViewById<BeastHeaderView>(R.id.beastHeaderView).leftView.setOnClickListener { finish() }
    }

    /**
     * The receiver is registered before any request starts, so broadcasts sent by this activity's
     * own success callbacks also reach it. Without a discover id extra, nothing is fetched.
     */
    override fun initData() {
        registerBroadcastReceiver()

        // One presenter serves every callback interface, so each setter below points back to this
        // activity.
        discoverDetailPresenter = DiscoverDetailPresenter(this)
        discoverDetailPresenter!!.setDiscoverAuthorInfoCallBack(this)
        discoverDetailPresenter!!.setDeleteDiscoverDetailCallBack(this)
        discoverDetailPresenter!!.setGetCommentListCallBack(this)
        discoverDetailPresenter!!.setDiscoverEditCommentCallBack(this)
        discoverDetailPresenter!!.setDiscoverDetailCallBack(this)
        discoverDetailPresenter!!.setDealCommentByAuthorCallBack(this)
        discoverDetailPresenter!!.setStarDiscoverCallBack(this)

        discoverId = intent?.getStringExtra(KEY_EXTRA_DISCOVER_ID)
        // A missing extra yields 0, the "no scroll target" value.
        scrollCommentId = intent?.getIntExtra(KEY_EXTRA_COMMENT_ID, 0) ?: 0
        discoverId?.let { getDiscoverDetail(it) }
    }

    /**
     * Each action listed here is handled by a branch of broadcastReceiver. The registration is
     * undone in onDestroy.
     */
    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Constant.BEAST_BROADCAST.STAR_DISCOVER_ARTICLE_DETAIL)/*八卦我的收藏*/
        filter.addAction(Constant.BEAST_BROADCAST.REFRESH_DISCOVER_DETAIL)/*刷新八卦详情*/
        filter.addAction(Constant.DISCOVER_BROADCAST.SETUP_AUTHOR)/*八卦个人主页修改名字*/
        filter.addAction(Constant.DISCOVER_BROADCAST.FAVORITE_DISCOVER)/*收藏操作*/
        filter.addAction(Constant.DISCOVER_BROADCAST.DELETE_DISCOVER)/*删除八卦*/
        filter.addAction(Constant.DISCOVER_BROADCAST.COMMIT_COMMENT)/*提交评论成功*/
        filter.addAction(Constant.DISCOVER_BROADCAST.DELETE_COMMENT)/*删除评论*/
        filter.addAction(Constant.DISCOVER_BROADCAST.SELECT_COMMENT)/*加精评论*/
        filter.addAction(Constant.DISCOVER_BROADCAST.CANCEL_SELECT_COMMENT)/*取消精选*/
        registerReceiver(broadcastReceiver, filter)
    }

    /**
     * Applies changes sent by this activity or by other screens. Most branches act only when the
     * broadcast's discover id equals the loaded article's id. The select and cancel-select
     * branches redraw the list even when nothing matched.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Constant.BEAST_BROADCAST.STAR_DISCOVER_ARTICLE_DETAIL) {
                // Stars only when the login-gated favorite tap stored an id. The id is then
                // cleared, so a repeated broadcast does nothing.
                if (FileUtils.discover_article_id.isNotEmpty()) {
                    starDiscoverItem()
                }
                FileUtils.discover_article_id = ""
            } else if (intent.action == Constant.BEAST_BROADCAST.REFRESH_DISCOVER_DETAIL) {
                discoverId?.let { getDiscoverDetail(it) }
            } else if (intent.action == Constant.DISCOVER_BROADCAST.SETUP_AUTHOR) {
                // Carries updated author data. The article header and the comment rows by that
                // author are updated in place, without a refetch.
                val extras = intent.getExtras()
                if (extras != null) {
                    val authorInfo = extras.getParcelable<DiscoverAuthorInfoBean>(Constant.DISCOVER_KEY_EXTRA.AUTHOR_DATA)
                    if (authorInfo != null) {
                        // publisher.id is compared as a string, so authorId is converted with
                        // toString before matching.
                        if (discoverDetailBean?.publisher?.id == authorInfo.authorId.toString()) {
                            discoverDetailBean?.publisher?.avatarUrl = authorInfo.avatarUrl
                            discoverDetailBean?.publisher?.nickName = authorInfo.nickName
                            discoverDetailBean?.let { findViewById<DiscoverDetailTopInfoView>(R.id.viewDiscoverDetailTopInfoView).setDiscoverDesc(it) }
                        }
                        // Only nickName is copied onto comment rows. Avatar changes reach the
                        // article header only.
                        for (commentBean in discoverCommentList) {
                            if (commentBean.commentator != null && commentBean.commentator!!.id == authorInfo.authorId) {
                                commentBean.commentator?.nickName = authorInfo.nickName
                            }
                        }
                        // The presence of "DELETE" in the article's actionList is the author test
                        // used throughout this class. It picks the title wording and the list
                        // mode.
                        val isAuthor = discoverDetailBean?.actionList?.contains("DELETE") == true
                        refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, isAuthor)
                    }
                }
            } else if (intent.action == Constant.DISCOVER_BROADCAST.FAVORITE_DISCOVER) {
                val id = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                val isFavorite = intent.getBooleanExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_FAVORITE_FLAG, false)

                // Acts only when favorite state has loaded and the broadcast is for this article,
                // so favorites on other articles leave this bar unchanged.
                if (discoverDetailBean?.star != null) {
                    // 在本页面进行了收藏操作
                    if (id == discoverDetailBean?.id) {
                        findViewById<DiscoverDetailBottomView>(R.id.viewDiscoverDetailBottomView)?.setIsFavorite(isFavorite)
                    }
                }

            } else if (intent.action == Constant.DISCOVER_BROADCAST.DELETE_DISCOVER) {
                // 删除文章
                val id = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)

                id?.let {
                    if (discoverDetailBean?.id == id) {
                        // The error overlay is shown over the existing content, and the page stays
                        // open.
                        findViewById<RelativeLayout>(R.id.layoutError).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvErrorDesc).text = "该八卦已被作者删除"
                    }
                }
            } else if (intent.action == Constant.DISCOVER_BROADCAST.COMMIT_COMMENT) {
                // 提交评论成功
                val id = intent.extras?.getString(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                // The comment travels as a Parcelable in the extras bundle, as packed by
                // onCommitDiscoverCommentCallBackSuccess.
                val commentBean = intent.extras?.getParcelable<DiscoverCommentListBean.DiscoverCommentBean>(Constant.DISCOVER_KEY_EXTRA.COMMENT_DATA)
                val actionList: MutableList<String>? = discoverDetailBean?.actionList

                id?.let {
                    if (discoverDetailBean != null && it == discoverDetailBean?.id && actionList != null) {
                        // Only an author's view lists all comments. A non-author sees only
                        // selected ones, so a new comment is neither added nor counted there.
                        if (actionList.contains("DELETE")) {
                            // 作者回复，无需调用接口重置评论列表
                            if (commentBean != null) {
                                // Prepended, and the count is raised by 1. For example, a count of
                                // 12 becomes 13 and the title shows the new number after the
                                // redraw.
                                discoverCommentList.addFirst(commentBean)
                                discoverCommentCount++
                                refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, true)
                            }
                        }
                    }
                }
            } else if (intent.action == Constant.DISCOVER_BROADCAST.DELETE_COMMENT) {
                // 删除评论
                val id = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                // Deletion and hiding both end here, because both success callbacks send
                // DELETE_COMMENT.
                val commentId = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_ID)

                id?.let {
                    if (discoverDetailBean != null && it == discoverDetailBean?.id) {
                        for (commentBean in discoverCommentList) {
                            if (commentBean.id.toString() == commentId) {
                                val actionList = commentBean.actionList
                                if (actionList != null && (actionList.contains("DELETE") || actionList.contains("HIDDEN"))) {
                                    // Removes the first matching row that offers DELETE or HIDDEN
                                    // and lowers the count by 1. The break right after the removal
                                    // ends the iteration at once.
                                    discoverCommentList.remove(commentBean)
                                    discoverCommentCount--
                                    break
                                }
                            }
                        }

                        // The list is redrawn even when no row matched.
                        refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, discoverDetailBean?.actionList?.contains("DELETE") == true)
                    }
                }
            } else if (intent.action == Constant.DISCOVER_BROADCAST.SELECT_COMMENT) {
                // 加精操作
                val id = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                val commentId = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_ID)
                // Sets the flag on the first row whose id matches. The following redraw shows it.
                if (discoverDetailBean != null && id == discoverDetailBean?.id) {
                    for (commentBean in discoverCommentList) {
                        if (commentBean.id.toString() == commentId) {
                            commentBean.selected = true

                            break
                        }
                    }
                }

                val isAuthor = discoverDetailBean?.actionList?.contains("DELETE") == true
                refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, isAuthor)
            } else if (intent.action == Constant.DISCOVER_BROADCAST.CANCEL_SELECT_COMMENT) {
                // 取消加精操作
                val id = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                val commentId = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_ID)
                if (discoverDetailBean != null && id == discoverDetailBean?.id) {
                    for (commentBean in discoverCommentList) {
                        if (commentBean.id.toString() == commentId) {
                            commentBean.selected = false

                            break
                        }
                    }
                }

                val isAuthor = discoverDetailBean?.actionList?.contains("DELETE") == true
                refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, isAuthor)
            }
        }
    }

    /**
     * The confirm listener reads typeAuthorCommentOrReply when the user presses send, not when the
     * dialog opens, so the mode set before the call decides the action.
     */
    private fun showInputDialogFragment(stringHint: String, tag: String, maxCount: Int, contentDefault:String) {
        val inputDialogFragment = ProfileInputBoxDialogFragment()
        inputDialogFragment.setInputConfirmSendListener(object : ProfileInputBoxDialogFragment.InputConfirmListener {
            override fun onInputConfirmSend(content: String) {
                // In comment mode the text goes to the loaded article's id. In reply mode it goes
                // to the remembered comment id, and nothing is sent if that id is null.
                if (typeAuthorCommentOrReply == TYPE_AUTHOR_COMMENT) {
                    discoverDetailBean?.let {
                        it.id?.let {
                            commitComment(it, content)
                        }
                    }
                } else if (typeAuthorCommentOrReply == TYPE_AUTHOR_REPLY) {
                    stringAuthorReplyCommentId?.let {
                        replyComment(it, content)
                    }
                }
            }
        })

        val bundle = Bundle()
        bundle.putString("STRING_INPUT_HINT", stringHint)
        bundle.putString("STRING_CONFIRM_TEXT", "发布")
        bundle.putString("STRING_CONTENT_DEFAULT", contentDefault)
        bundle.putInt("INT_INPUT_MAX_NUMBER", maxCount)
        // The limit, hint, button text and prefill are all passed through the arguments bundle
        // under these keys.
        bundle.putBoolean("KEY_IS_REQUIRED", true)
        inputDialogFragment.setArguments(bundle)
        // The tag is the mode string passed in by the caller.
        inputDialogFragment.show(fragmentManager, tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(broadcastReceiver)
    }

    /**
     * 删除八卦提醒弹窗
     */
    private fun createDeleteDiscoverItemRemindDialog() {
        // Deletion runs only from the positive button. The result arrives in
        // onDeleteDiscoverDetailCallBackSuccess or onDeleteDiscoverDetailCallBackFailed.
        val customJSDialog = CustomJSDialog.getInstance(mContext)
        customJSDialog.setTitle("要删除这条八卦吗？")
        customJSDialog.setPositiveButton("删除", false) { dialog, which ->
            deleteDiscoverItem()
            dialog?.dismiss()
        }
        customJSDialog.setNegativeButton("取消", false) { dialog, _ ->
            dialog?.dismiss()
        }
        customJSDialog.showDialog()
    }

    /**
     * 删除评论提醒弹窗
     */
    private fun createDeleteCommentRemindDialog(position: Int) {
        // The position is checked again at confirm time because the list can change while the
        // dialog is open. typeDeleteCommentOrReply is set so that the callback treats this as a
        // comment deletion.
        val customJSDialog = CustomJSDialog.getInstance(mContext)
        customJSDialog.setTitle("要删除这条评论吗？")
        customJSDialog.setPositiveButton("删除", false) { dialog, which ->
            if (discoverCommentList.size > position) {
                typeDeleteCommentOrReply = TYPE_AUTHOR_COMMENT
                val commentId = discoverCommentList[position].id.toString()
                deleteDiscoverComment(commentId)
            }

            dialog?.dismiss()
        }
        customJSDialog.setNegativeButton("取消", false) { dialog, _ ->
            dialog?.dismiss()
        }
        customJSDialog.showDialog()
    }

    /**
     * 隐藏评论提醒弹窗
     */
    private fun createHideCommentRemindDialog(position: Int) {
        // The wording matches the delete dialog. The request goes to hideComment, whose callback
        // also broadcasts DELETE_COMMENT.
        val customJSDialog = CustomJSDialog.getInstance(mContext)
        customJSDialog.setTitle("要删除这条评论吗？")
        customJSDialog.setPositiveButton("删除", false) { dialog, which ->
            if (discoverCommentList.size > position) {
                typeDeleteCommentOrReply = TYPE_AUTHOR_COMMENT
                val commentId = discoverCommentList[position].id.toString()
                hideComment(commentId)
            }

            dialog?.dismiss()
        }
        customJSDialog.setNegativeButton("取消", false) { dialog, _ ->
            dialog?.dismiss()
        }
        customJSDialog.showDialog()
    }

    /**
     * 评论已经删除提示弹窗
     */
    private fun createCommentDeletedRemindDialog(desc: String?) {
        // Shown when a reply targets a comment that was deleted. Acknowledging reloads comments
        // from offset 0, and there is no cancel button.
        val customJSDialog = CustomJSDialog.getInstance(mContext)
        customJSDialog.setTitle(desc ?: "评论已删除")
        customJSDialog.setPositiveButton("知道了", false) { dialog, which ->
            getDiscoverCommentList(0)
            dialog?.dismiss()
        }
        customJSDialog.showDialog()
    }

    /**
     * 删除回复操作弹窗
     */
    private fun createDeleteReplyRemindDialog(deletePosition: Int) {
        // The sheet offers a single action, so the clicked index is ignored and deletePosition
        // decides which row's reply is removed.
        val selectHandleListDialog = SelectHandleListDialogFragment()
        val bundle = Bundle()
        bundle.putString("KEY_EXTRA_TEXT_CANCEL", "取消")
        val handelList = ArrayList<String>()
        handelList.add("删除")
        bundle.putStringArrayList("KEY_EXTRA_LIST_HANDEL", handelList)
        selectHandleListDialog.setArguments(bundle)
        selectHandleListDialog.setHandleItemClickListener(object : SelectHandleListDialogFragment.HandleItemClickListener {
            override fun onHandleItemClickListener(position: Int) {
                if (discoverCommentList.size > deletePosition) {
                    // Rows without a reply do nothing. Otherwise the reply's own id is deleted and
                    // the mode is marked as reply.
                    val reply = discoverCommentList[deletePosition].reply
                    reply?.let {
                        val id = it.id
                        typeDeleteCommentOrReply = TYPE_AUTHOR_REPLY
                        deleteDiscoverComment(id.toString())
                    }
                }
            }
        })
        selectHandleListDialog.show(fragmentManager, "TAG_SELECT_HANDLE_LIST")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the full-screen video launched in initView are handled, and only when
        // it returned RESULT_OK with data.
        if (requestCode == Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            val bIsPlaying = data.getBooleanExtra("ExtraKeyForIsPlaying", false)
            val bIsSlience = data.getBooleanExtra("ExtraKeyForIsSlience", true)
            val currentPosition = data.getIntExtra(EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME, 0)

            discoverDetailBean?.let {
                it.annex?.let {
                    it.video?.let {
                        // The returned flags are inverted into the bean's fields. For example,
                        // playing=true and silent=false give isPause=false and hasSound=true, and
                        // the top view is then re-rendered from the bean.
                        it.isPause = bIsPlaying.not()
                        it.currentPosition = currentPosition
                        it.hasSound = !bIsSlience
                        findViewById<DiscoverDetailTopInfoView>(R.id.viewDiscoverDetailTopInfoView).setDiscoverData(discoverDetailBean!!)
                    }
                }
            }
        }
    }

    /**
     * Left empty here.
     */
    override fun refreshCartSize() {
    }

    /**
     * Pairs with onPause. The page start is marked and pageStartTime is reset on every resume.
     */
    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_discover_detail))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_discover_detail))
        // The duration since the last onResume is reported under "view_time".
        val map = mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime))
        Sensor.t("ViewScreenTime", map)
        BeastTrackUtils.onTimerPause(mContext)
    }

    /**
     * The result arrives in onGetDiscoverDetailSuccess or onGetDiscoverDetailFailed.
     */
    private fun getDiscoverDetail(discoverId: String) {
        discoverDetailPresenter!!.getDiscoverDetailById(bindToLifecycle(), discoverId)
    }

    /**
     * index is the paging offset, and each page asks for 20. Nothing is requested until the
     * article has loaded.
     */
    private fun getDiscoverCommentList(index: Int) {
        val filter = checkCommentFilterString()

        discoverDetailBean?.let {
            it.id?.let {
                // The result arrives in onGetMyCommentListSuccess or onGetMyCommentListFailed.
                discoverDetailPresenter!!.getDiscoverCommentListByType(bindToLifecycle(), it, filter, index, 20)
            }
        }
    }

    /**
     * Used for the first load when a target comment id was passed in. The filter matches the
     * normal paging.
     */
    private fun getDiscoverCommentListByCommentId(commentId: String) {
        val filter = checkCommentFilterString()
        discoverDetailBean?.let {
            it.id?.let {
                discoverDetailPresenter!!.getDiscoverCommentListWithCommentId(bindToLifecycle(), it, filter, commentId)
            }
        }
    }

    /**
     * Fetches the collapsed range behind a placeholder row. The result arrives in
     * onGetMyCommentListSuccessByMore or onGetMyCommentListFailedByMore.
     */
    private fun getDiscoverCommentListWithMore(startId: String, endId: String) {
        val filter = checkCommentFilterString()
        discoverDetailBean?.let {
            it.id?.let {
                discoverDetailPresenter!!.getDiscoverCommentListWithMore(bindToLifecycle(), it, filter, startId, endId)
            }
        }
    }

    /**
     * Returns "all" for an author and "selected" when actionList lacks DELETE. It falls back to
     * "all" when the article or its actionList is null.
     */
    private fun checkCommentFilterString(): String {
        var filter = "all"
        discoverDetailBean?.let {
            it.actionList?.let {
                if (it.contains("DELETE")) {
                    filter = "all"
                } else {
                    filter = "selected"
                }
            }
        }
        return filter
    }

    /**
     * 分享文章
     */
    private fun shareDiscoverItem() {
        discoverDetailBean?.let {
            // The id is stored before the share screen opens and becomes empty when the article
            // has no id.
            FileUtils.discover_article_id = it.id ?: ""

            Constant.KEY_SHARE_FROM = Constant.SHARE_DIALOG_FROM.FROM_DISCOVER
            // The share screen opens only when the article carries share data.
            it.share?.let {
                startActivity(ShareUtils.generateDiscoverDetailShareIntent(mContext, it))
                overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)
            }
        }
    }

    /**
     * 点击收藏/取消收藏操作
     */
    private fun starDiscoverItem() {
        // The result arrives in onStarDiscoverItemSuccess, or in onStarDiscoverAuthFailed when
        // login is required.
        discoverDetailBean?.let {
            it.id?.let {
                discoverDetailPresenter!!.starDiscoverItem(bindToLifecycle(), it)
            }
        }
    }

    /**
     * 删除八卦
     */
    private fun deleteDiscoverItem() {
        // Used only from the confirm dialog, and only once the article id is known.
        discoverDetailBean?.let {
            it.id?.let {
                discoverDetailPresenter!!.deleteDiscoverItem(bindToLifecycle(), it)
            }
        }
    }

    /**
     * 删除八卦评论
     */
    private fun deleteDiscoverComment(commentId: String) {
        // Used for both comments and replies. typeDeleteCommentOrReply tells the success callback
        // which one it was.
        discoverDetailPresenter!!.deleteDiscoverComment(bindToLifecycle(), commentId)
    }

    /**
     * 隐藏评论
     */
    private fun hideComment(commentId: String) {
        // The success callback, onHideCommentCallBack, uses clickCommentPosition to find the row.
        discoverDetailPresenter!!.hideDiscoverComment(bindToLifecycle(), commentId)
    }

    /**
     * 加精八卦评论
     */
    private fun selectComment(commentId: String) {
        // The id is stored before the request so that onSelectCommentCallBack can broadcast it.
        selectingCommentId = commentId
        discoverDetailPresenter!!.selectDiscoverComment(bindToLifecycle(), commentId)
    }

    /**
     * 取消加精八卦评论
     */
    private fun unSelectComment(commentId: String) {
        // Mirrors selectComment, for onUnselectCommentCallBack.
        unselectingCommentId = commentId
        discoverDetailPresenter!!.unSelectDiscoverComment(bindToLifecycle(), commentId)
    }

    /**
     * 回复八卦评论
     */
    private fun replyComment(commentId: String, content: String) {
        // On success onReplyCommentCallBackSuccess attaches the reply. When the parent comment is
        // gone, onReplyCommentDeleted runs instead.
        discoverDetailPresenter!!.replyDiscoverComment(bindToLifecycle(), commentId, content)
    }

    /**
     * 评论八卦
     */
    private fun commitComment(discoverId: String, content: String) {
        // On success the new comment is broadcast, not inserted here.
        discoverDetailPresenter!!.commitDiscoverComment(bindToLifecycle(), discoverId, content)
    }

    /**
     * The parameters shadow the fields of the same names, and every caller passes those fields.
     */
    private fun refreshCommentTitleAndList(discoverCommentList: LinkedList<DiscoverCommentListBean.DiscoverCommentBean>, discoverCommentCount: Long, isAuthor: Boolean) {
        // For example, a count of 7 gives "所有评论（7）" in author mode and "精选评论（7）" otherwise.
        findViewById<TextView>(R.id.tvTempCommentTitle).text = if (isAuthor) "所有评论（" + discoverCommentCount + "）" else "精选评论（" + discoverCommentCount + "）"
        findViewById<DiscoverDetailCommentListView>(R.id.viewDiscoverDetailCommentListView).notifyDataSetChanged(discoverCommentList, discoverCommentCount, isAuthor)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ScrollView>?) {
        // Set before the request so that onGetMyCommentListSuccess appends the page instead of
        // clearing the list.
        mLoadingFlag = true
        var curNumberCount = 0
        var hasMoreItem = false

        // Each placeholder row stands for collapsed comments the server has but the list does not
        // hold yet. The next page therefore starts at the list size plus those hidden counts,
        // minus the placeholder rows themselves. Example: 10 rows, one of them a placeholder
        // with count 5, gives 5 + 10 - 1 = 14; two of them with counts 5 and 3 give
        // 8 + 10 - 2 = 16; with no placeholder it is simply 10.
        for (commentItem in discoverCommentList) {
            if (commentItem.isMoreItem) {
                curNumberCount = curNumberCount + (commentItem.more?.count
                        ?: 0)
                hasMoreItem = true
            }
        }

        // 如果整个列表中没有more的类型，那么就正常获取；如果有more类型，那么，需要把more展开的数量加上去
        getDiscoverCommentList(if (hasMoreItem.not()) discoverCommentList.size else (curNumberCount + discoverCommentList.size - discoverCommentList.count { it.isMoreItem }))
    }

    /**
     * Left empty. The mode set in initView enables only pull-up.
     */
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ScrollView>?) {

    }

    /**
     * The bean must be stored before the comment fetch below, because those helpers read its id.
     * The delete button follows the DELETE action, and the count defaults to 0 when comment data
     * is missing.
     */
    override fun onGetDiscoverDetailSuccess(discoverBean: DiscoverBean) {
        discoverDetailBean = discoverBean
        discoverDetailBean?.let {
            findViewById<DiscoverDetailTopInfoView>(R.id.viewDiscoverDetailTopInfoView).setDiscoverData(it)

            it.star?.let {
                findViewById<DiscoverDetailBottomView>(R.id.viewDiscoverDetailBottomView).setIsFavorite(it.hasStar)
            }

            it.actionList?.let {
                if (it.contains("DELETE")) {
                    findViewById<DiscoverDetailBottomView>(R.id.viewDiscoverDetailBottomView).showDeleteLayout()
                } else {
                    findViewById<DiscoverDetailBottomView>(R.id.viewDiscoverDetailBottomView).hideDeleteLayout()
                }
            }

            discoverCommentCount = (it.comment?.count ?: 0).toLong()
        }

        // 从评论过来的，如果获取的是全部的
        if (scrollCommentId != 0) {
            // With a target id, the first page is fetched around that comment instead of from
            // offset 0.
            getDiscoverCommentListByCommentId(scrollCommentId.toString())
        } else {
            getDiscoverCommentList(0)
        }

    }

    /**
     * The error overlay is shown, and its text is replaced only when a message is given.
     */
    override fun onGetDiscoverDetailFailed(mgs: String?) {
        findViewById<RelativeLayout>(R.id.layoutError).visibility = View.VISIBLE
        mgs?.let {
            findViewById<TextView>(R.id.tvErrorDesc).text = it
        }
    }

    /**
     * The list is rebuilt on a normal load and appended on pull-up. A new placeholder row is then
     * inserted, scroll targets are marked, and the view is redrawn and scrolled.
     */
    override fun onGetMyCommentListSuccess(commentListBean: DiscoverCommentListBean) {
        findViewById<PullToRefreshScrollView>(R.id.scrollViewDiscoverDetail).onRefreshComplete()
        var targetPosition = -1

        // 如果为可以loadMore状态
        if (mLoadingFlag.not()) {
            // On a first or reloaded fetch the old rows are dropped, so the size check below
            // starts from 0.
            discoverCommentList.clear()
        }

        // Rows are added only while fewer than total are held. For example, with 20 held and a
        // total of 30, a pull-up appends. With 30 held, it shows the "no more" toast instead.
        if (discoverCommentList.size < commentListBean.total) {
            if (commentListBean.items != null && commentListBean.items!!.size > 0) {
                discoverCommentList.addAll(commentListBean.items!!)
            }

            // 最后一页没有more的，先特殊处理，单独就element是more
            if (commentListBean.more != null) {
                // 需要从哪条id进行more展开，需要把数据添加到对应的位置下
                val moreAtId = commentListBean.more!!.commentId
                // 查找更多按钮应该放在哪个位置下
                for (item in discoverCommentList.indices) {
                    if (discoverCommentList[item].id.equals(moreAtId)) {
                        targetPosition = item
                        break
                    }
                }

                // The placeholder goes just after the comment with the given id. A match at index
                // 4 puts it at 5, and no match leaves targetPosition at -1, which puts it at index
                // 0.
                val bean = DiscoverCommentListBean.DiscoverCommentBean()
                bean.isMoreItem = true
                bean.more = commentListBean.more
                discoverCommentList.add(targetPosition + 1, bean)
            }
        } else {
            if (mLoadingFlag) {
                // 上拉加载,然后数据已经到底
                ToastUtils.show("没有更多啦")
            }
        }

        // 从评论过来的
        targetPosition = -1
        // Every row is reset, and only the rows whose own id or whose reply's id equals the target
        // are flagged. If several match, the last one becomes targetPosition.
        if (scrollCommentId != 0) {
            for (i in 0 until discoverCommentList.size) {
                val commentBean = discoverCommentList[i]
                if (commentBean.id == scrollCommentId) {
                    // 说明获取到了评论id的信息
                    discoverCommentList[i].isScrollSelected = true
                    targetPosition = i
                } else {
                    val reply: DiscoverCommentListBean.DiscoverCommentBean? = discoverCommentList[i].reply
                    if (reply != null && reply.id == scrollCommentId) {
                        discoverCommentList[i].isScrollSelected = true
                        targetPosition = i
                    } else {
                        discoverCommentList[i].isScrollSelected = false
                    }
                }
            }
        }

        // Author mode is derived again here because the article may have changed since the last
        // load.
        val isAuthor = discoverDetailBean?.actionList?.contains("DELETE") == true
        // 判断评论数量，刷新评论列表，然后如果评论id不为0，滚动到指定位置
        refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, isAuthor)

        // 如果从加载更多过来的，不需要执行滚动操作
        if (mLoadingFlag.not()) {
            // Only a normal load scrolls. Without a found target, it scrolls to the top of the
            // comment list.
            if (scrollCommentId == 0 || targetPosition == -1) {
                // Runs 500 ms later, after the notifyDataSetChanged above, so that row positions
                // are read from the updated list.
                findViewById<PullToRefreshScrollView>(R.id.scrollViewDiscoverDetail).postDelayed({
                    findViewById<PullToRefreshScrollView>(R.id.scrollViewDiscoverDetail).refreshableView.smoothScrollTo(0, findViewById<DiscoverDetailCommentListView>(R.id.viewDiscoverDetailCommentListView).top)
                }, 500)
            } else {
                val finalTargetPosition = targetPosition
                findViewById<PullToRefreshScrollView>(R.id.scrollViewDiscoverDetail).postDelayed({
                    // The target is the row's offset within the list plus the list's top, less 41
                    // dp. For example, 600 + 400 − 123 (41 dp at density 3) = 877.
                    val dy = findViewById<DiscoverDetailCommentListView>(R.id.viewDiscoverDetailCommentListView).getScrollYByPosition(finalTargetPosition) + findViewById<DiscoverDetailCommentListView>(R.id.viewDiscoverDetailCommentListView).top - UIUtils.dp2px(41)
                    findViewById<PullToRefreshScrollView>(R.id.scrollViewDiscoverDetail).refreshableView.smoothScrollTo(0, dy)
                }, 500)
            }
        }
        // Reset after the scroll decision because that decision depends on the flag. The list top
        // is then stored for the scroll listener's title check.
        mLoadingFlag = false

        // 计算数据确定标题什么时候显示
        distanceShouldTitleShow = findViewById<DiscoverDetailCommentListView>(R.id.viewDiscoverDetailCommentListView).top
    }

    /**
     * The placeholder at clickCommentPosition is replaced in place by the fetched comments. For
     * example, a placeholder at 5 with 3 items fills rows 5–7 and shifts the old row 6 to 8.
     */
    override fun onGetMyCommentListSuccessByMore(commentListBean: DiscoverCommentListBean) {
        discoverCommentList.removeAt(clickCommentPosition)
        if (commentListBean.items != null) {
            discoverCommentList.addAll(clickCommentPosition, commentListBean.items!!)
        }

        // 添加more按钮
        if (commentListBean.more != null) {
            // 找到more应添加在哪个id后面
            var afterIndex = -1
            // If the server reports more, a new placeholder goes after the comment with that id,
            // or at index 0 when no id matches.
            val moreAtId = commentListBean.more!!.commentId
            for (i in discoverCommentList.indices) {
                if (discoverCommentList[i].id == moreAtId) {
                    afterIndex = i
                    break
                }
            }

            // 插入元素下的 more 按钮
            val bean = DiscoverCommentListBean.DiscoverCommentBean()
            bean.isMoreItem = true
            bean.more = commentListBean.more
            discoverCommentList.add(afterIndex + 1, bean)
        }

        val isAuthor = discoverDetailBean?.actionList?.contains("DELETE") == true
        refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, isAuthor)
    }

    override fun onGetMyCommentListFailedByMore() {
        // The placeholder row is flagged, and the redraw passes the flag to the list view. The
        // list itself is unchanged.
        discoverCommentList[clickCommentPosition].isMoreFailed = true

        val isAuthor = discoverDetailBean?.actionList?.contains("DELETE") == true
        refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, isAuthor)
    }

    /**
     * Stops the pull indicator, redraws the current list unchanged, and ends any pull-up state.
     */
    override fun onGetMyCommentListFailed() {
        findViewById<PullToRefreshScrollView>(R.id.scrollViewDiscoverDetail).onRefreshComplete()

        val isAuthor = discoverDetailBean?.actionList?.contains("DELETE") == true
        refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, isAuthor)
        mLoadingFlag = false
    }

    /**
     * Left empty here.
     */
    override fun onDiscoverDeleted(msg: String?) {

    }

    /**
     * 删除八卦执行成功回调
     */
    override fun onDeleteDiscoverDetailCallBackSuccess(isSuccess: Boolean) {
        // 删除的时候，需要告诉个人主页，八卦已经删除了
        val intent = Intent(Constant.DISCOVER_BROADCAST.DELETE_DISCOVER)
        // Other screens listening for DELETE_DISCOVER learn the id. The activity then closes at
        // once.
        intent.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, discoverDetailBean?.id)
        sendBroadcast(intent)

        finish()
    }

    /**
     * 收藏文章成功回调
     */
    override fun onStarDiscoverItemSuccess(discoverId: String, discoverStarBean: DiscoverBean.StarBean) {
        // The bar is updated directly. The broadcast also reaches this activity's receiver, which
        // sets the same value again when star data is present.
        findViewById<DiscoverDetailBottomView>(R.id.viewDiscoverDetailBottomView).setIsFavorite(discoverStarBean.hasStar)

        // 通知个人主页刷新收藏状态
        val intent = Intent(Constant.DISCOVER_BROADCAST.FAVORITE_DISCOVER)
        // The extras are added only when the article is loaded, so otherwise the broadcast carries
        // no id or flag.
        discoverDetailBean?.let {
            intent.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, it.id)
            intent.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_FAVORITE_FLAG, discoverStarBean.hasStar)
        }
        sendBroadcast(intent)
    }

    /**
     * 收藏文章验证回调
     */
    override fun onStarDiscoverAuthFailed(moduleId: String) {
        FileUtils.discover_article_id = moduleId
        FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_DISCOVER_STAR_ARTICLE_DETAIL
        UIUtils.alertDialogLogin(mContext, false)
    }

    override fun onDeleteDiscoverCommentCallBackSuccess(isSuccess: Boolean) {
        if (isSuccess) {
            // Runs only when the clicked row still exists. Otherwise neither the list nor the
            // toast changes.
            if (clickCommentPosition != -1 && clickCommentPosition < discoverCommentList.size) {
                // 如果是删除自己的评论
                if (typeDeleteCommentOrReply.equals(TYPE_AUTHOR_COMMENT)) {
                    // A comment deletion is applied by the DELETE_COMMENT receiver branch, which
                    // removes the row and lowers the count. The selected flag goes along with the
                    // broadcast.
                    val commentId = discoverCommentList[clickCommentPosition].id.toString()
                    val isSelect = discoverCommentList[clickCommentPosition].selected
                    // 通知total 刷新
                    val intent = Intent(Constant.DISCOVER_BROADCAST.DELETE_COMMENT)
                    intent.putExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_ID, commentId)
                    intent.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, discoverId)
                    intent.putExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_SELECT_FLAG, isSelect)
                    sendBroadcast(intent)
                } else {
                    // 如果是删除别人的回复，就直接刷新总列表就行，不需要刷新total这里的数量
                    discoverCommentList[clickCommentPosition].reply = null

                    // A reply deletion only clears the row's reply, and the count stays the same.
                    val isAuthor = discoverDetailBean?.actionList?.contains("DELETE") == true
                    refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, isAuthor)
                }
                ToastUtils.show("删除成功")
            }
        } else {
            ToastUtils.show("删除失败")
        }
    }

    /**
     * The server message is shown as is, which also applies to the two failure handlers below.
     */
    override fun onDeleteDiscoverCommentCallBackFailed(msg: String?) {
        ToastUtils.show(msg)
    }

    override fun onDeleteDiscoverDetailCallBackFailed(msg: String?) {
        ToastUtils.show(msg)
    }

    override fun onDealCommentByAuthorFailed(msg: String?) {
        ToastUtils.show(msg)
    }

    override fun onHideCommentCallBack(isSuccess: Boolean) {
        if (isSuccess) {
            // Hiding takes the same path as a comment deletion: it broadcasts DELETE_COMMENT,
            // which removes the row and lowers the count.
            if (clickCommentPosition != -1 && clickCommentPosition < discoverCommentList.size) {
                // 删除/隐藏按钮现在是同一功能
                val commentId = discoverCommentList[clickCommentPosition].id.toString()
                val isSelect = discoverCommentList[clickCommentPosition].selected
                // 通知total 刷新
                val intent = Intent(Constant.DISCOVER_BROADCAST.DELETE_COMMENT)
                intent.putExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_ID, commentId)
                intent.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, discoverId)
                intent.putExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_SELECT_FLAG, isSelect)
                sendBroadcast(intent)

                ToastUtils.show("删除成功")
            }
        } else {
            ToastUtils.show("删除失败")
        }
    }

    override fun onSelectCommentCallBack(isSuccess: Boolean) {
        if (isSuccess) {
            // selectingCommentId was stored by selectComment; the selected flag itself is set by
            // the receiver on this broadcast.
            val commentId = selectingCommentId ?: return
            // discoverId here is the intent's id, which the receiver compares with the loaded
            // article's id before it flags the row.
            val intent = Intent(Constant.DISCOVER_BROADCAST.SELECT_COMMENT)
            intent.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, discoverId)
            intent.putExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_ID, commentId)
            sendBroadcast(intent)
        } else {
            ToastUtils.show("加精失败")
        }
    }

    override fun onUnselectCommentCallBack(isSuccess: Boolean) {
        if (isSuccess) {
            // unselectingCommentId was stored by unSelectComment; the receiver clears the
            // selected flag on this broadcast.
            val commentId = unselectingCommentId ?: return
            // Sends the same extras as the select case, so the receiver can find and clear the
            // flag.
            val intent = Intent(Constant.DISCOVER_BROADCAST.CANCEL_SELECT_COMMENT)
            intent.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, discoverId)
            intent.putExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_ID, commentId)
            sendBroadcast(intent)
        } else {
            ToastUtils.show("取消加精失败")
        }
    }

    override fun onReplyCommentCallBackSuccess(commentBean: DiscoverCommentListBean.DiscoverCommentBean) {
        // Attaches the returned reply to the clicked comment locally. No broadcast is sent and the
        // count does not change.
        if (clickCommentPosition != -1 && clickCommentPosition < discoverCommentList.size){
            discoverCommentList[clickCommentPosition].reply = commentBean
        }

        val isAuthor = discoverDetailBean?.actionList?.contains("DELETE") == true
        refreshCommentTitleAndList(discoverCommentList, discoverCommentCount, isAuthor)
    }

    /**
     * 回复评论时原评论已经删除
     */
    override fun onReplyCommentDeleted(msg: String?) {
        // The dialog's button reloads the comments from the start.
        createCommentDeletedRemindDialog(msg)
    }

    /**
     * The new comment is delivered only through this broadcast. The receiver inserts it only in
     * author mode.
     */
    override fun onCommitDiscoverCommentCallBackSuccess(commentBean: DiscoverCommentListBean.DiscoverCommentBean) {
        val intent = Intent(Constant.DISCOVER_BROADCAST.COMMIT_COMMENT)
        val bundle = Bundle()
        bundle.putParcelable(Constant.DISCOVER_KEY_EXTRA.COMMENT_DATA, commentBean)
        bundle.putString(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, discoverId)
        intent.putExtras(bundle)
        sendBroadcast(intent)
    }

    override fun onCommitDiscoverCommentCallBackFailed(msg: String?) {
        ToastUtils.show(msg)
    }

    override fun onGetDiscoverAuthorInfoSuccess(infoBean: DiscoverAuthorInfoBean) {
        // A non-empty nickname allows commenting. Otherwise the user must first complete the
        // profile.
        if (infoBean.nickName != null && infoBean.nickName?.isNotEmpty() == true) {
            // 判断是否完善资料
            goToCommentActivity()
        } else {
            goToEditProfileActivity(infoBean)
        }
    }

    /**
     * Nothing is opened, and the user can tap comment again to retry.
     */
    override fun onGetDiscoverAuthorInfoFailed() {
        ToastUtils.show("获取用户信息失败，请稍后重试")
    }
}
