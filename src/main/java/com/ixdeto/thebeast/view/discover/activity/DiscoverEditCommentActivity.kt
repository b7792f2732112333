/*
 * Lets the user write a comment on one discover item and see and delete their own comments on it.
 * initData builds the presenter, registers this activity for both presenter callback interfaces,
 * reads the item id from the launching intent and asks for the user's comments; the presenter
 * answers through the on...CallBack methods. discoverCommentList is the local copy that the list,
 * commit and delete callbacks change before the list view is refreshed from it. Each successful
 * commit or delete is sent out as a broadcast carrying the item id. Deleting takes two steps: a
 * row tap saves its position, and the confirm dialog turns that position into the saved comment
 * and the request.
 */
package com.ixdeto.thebeast.view.discover.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.CustomScrollView
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.discover.DiscoverCommentListBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.discover.DiscoverEditCommentPresenter
import com.ixdeto.thebeast.presenter.main.DiscoverPagePresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.view.DiscoverEditCommentView
import com.ixdeto.thebeast.view.discover.view.DiscoverMyCommentListView

import kotlinx.android.synthetic.main.activity_discover_edit_comment.*

import java.util.LinkedList

class DiscoverEditCommentActivity : BaseSlidingActivity(), DiscoverPagePresenter.DiscoverEditCommentCallBack, DiscoverEditCommentPresenter.GetMyCommentListCallBack {

    /**
     * Null until initData runs. getDiscoverMyCommentList uses !! on it, so it must not be called
     * earlier, while commit and delete use ?. and do nothing without it.
     */
    private var discoverEditCommentPresenter: DiscoverEditCommentPresenter? = null

    /**
     * Set in initData from the intent extra, with an empty string when the extra is absent.
     */
    private var discoverId: String? = null

    override fun initView() {
        mContext = this

        viewDiscoverEditComment.setDiscoverCommentCallBack(object : DiscoverEditCommentView.DiscoverCommentCallBack {
            // A commit is passed on only once discoverId is set; before initData it is dropped.
            override fun onDiscoverCommentCommitClick(content: String) {
                //提交评论
                discoverId?.let { commitDiscoverContent(it, content) }
            }
        })

        scrollViewDiscoverEditComment.setOnScrollChangeListener(object : CustomScrollView.OnScrollChangeListener {
            override fun onScrollChanged(scrollView: CustomScrollView?, l: Int, t: Int, oldl: Int, oldt: Int) {
                // The header title shows only after the content scrolls past the dp2px(37)
                // threshold. For example, with that threshold at 111 px, t = 120 shows the title
                // and t = 100 clears it.
                val headerMiddleText = if (t > UIUtils.dp2px(37)) {
                    getString(R.string.string_discover_edit_comment)
                } else {
                    ""
                }
                beastHeaderView.setMiddleText(headerMiddleText)
            }
        })

        viewDiscoverMyCommentList.initMyCommentList()
        viewDiscoverMyCommentList.setMyCommentDeleteCallBack(object : DiscoverMyCommentListView.MyCommentDeleteCallBack {
            // The tap only records the row position and opens the confirm dialog; nothing is
            // removed until the user confirms and the server answers.
            override fun onClickMyCommentDelete(position: Int) {
                clickDeletePosition = position
                createDeleteRemindDialog()
            }
        })
    }

    override fun initHeaderView() {
        beastHeaderView.leftView.setOnClickListener { finish() }
    }

    override fun initData() {
        discoverEditCommentPresenter = DiscoverEditCommentPresenter(this)
        discoverEditCommentPresenter!!.setGetMyCommentListCallBack(this)
        discoverEditCommentPresenter!!.setDiscoverEditCommentCallBack(this)

        // Gives a non-null value before getDiscoverMyCommentList runs, so the !! there does not
        // throw.
        discoverId = intent?.getStringExtra(KEY_EXTRA_DISCOVER_ID) ?: ""

        getDiscoverMyCommentList()
    }

    override fun refreshCartSize() {
    }

    /**
     * Reset on every resume and read on the next pause, so each report covers one visible stretch
     * of the screen.
     */
    private var pageStartTime: Long = 0

    override fun onResume() {
        super.onResume()
        //页面埋点
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_discover_commit_comment))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_discover_commit_comment))

        // The duration since the last resume is sent as a ViewScreenTime event under the key
        // view_time.
        val visitTimeDuration = mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime))
        Sensor.t("ViewScreenTime", visitTimeDuration)
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun initLayout(): Int {
        return R.layout.activity_discover_edit_comment
    }

    private fun getDiscoverMyCommentList() {
        // The presenter gets the arguments 0 and 20 together with the item id.
        discoverEditCommentPresenter!!.getDiscoverMyCommentList(discoverId!!, 0, 20)
    }

    private fun commitDiscoverContent(discoverId: String, commentContent: String) {
        // The request is sent with bindToLifecycle() from the base activity.
        discoverEditCommentPresenter?.commitDiscoverComment(bindToLifecycle(), discoverId, commentContent)
    }

    private fun deleteDiscoverComment(commentID: String) {
        discoverEditCommentPresenter?.deleteDiscoverComment(bindToLifecycle(), commentID)
    }

    /**
     * A LinkedList, so that a new comment can be put at the head with addFirst.
     */
    private var discoverCommentList = LinkedList<DiscoverCommentListBean.DiscoverCommentBean>()

    /**
     * -1 means no row has been chosen yet.
     */
    private var clickDeletePosition = -1

    /**
     * Holds the exact object picked for deletion. The success handler finds it by identity,
     * because a comment committed meanwhile is added at the head and moves every position down by
     * one.
     */
    private var deletingComment: DiscoverCommentListBean.DiscoverCommentBean? = null

    private fun createDeleteRemindDialog() {
        val customJSDialog = CustomJSDialog.getInstance(mContext)
        customJSDialog.setTitle("要删除这条评论吗？")
        customJSDialog.setPositiveButton("删除", false, DialogInterface.OnClickListener { dialog, which ->
            if (clickDeletePosition != -1 && clickDeletePosition < discoverCommentList!!.size) {
                // The bounds check is needed because the list can change between the tap and the
                // confirm; an out-of-range position sends no request.
                deletingComment = discoverCommentList!![clickDeletePosition]
                val commentId = discoverCommentList!![clickDeletePosition].id
                deleteDiscoverComment(commentId.toString())
            }
            dialog?.dismiss()
        })
        customJSDialog.setNegativeButton("取消", false, DialogInterface.OnClickListener { dialog, which -> dialog?.dismiss() })
        customJSDialog.showDialog()
    }

    private fun createDiscoverDeletedRemindDialog(msg: String?) {
        val customJSDialog = CustomJSDialog.getInstance(mContext)
        customJSDialog.setTitle(msg ?: "内容已删除")
        customJSDialog.setPositiveButton("知道了", false, DialogInterface.OnClickListener { dialog, which ->
            BeastDeepLinkHelper.directToActivity(this@DiscoverEditCommentActivity, "beastapp://discover")
            dialog?.dismiss()
        })
        customJSDialog.showDialog()
    }

    override fun onGetMyCommentListSuccess(commentList: ArrayList<DiscoverCommentListBean.DiscoverCommentBean>) {
        // The fetched list replaces the old contents instead of being added to them.
        discoverCommentList!!.clear()
        discoverCommentList!!.addAll(commentList)
        if (discoverCommentList?.size == 0) {
            hideCommentList()
        } else {
            showCommentListAndNotify()
        }
    }

    override fun onGetMyCommentListFailed() {
        hideCommentList()
    }

    override fun onCommitDiscoverCommentCallBackSuccess(commentBean: DiscoverCommentListBean.DiscoverCommentBean) {
        ToastUtils.show("你的评论已提交！")
        viewDiscoverEditComment.clearEdit()
        // The new comment goes to the head, and the list is shown even if it was hidden while
        // empty.
        discoverCommentList?.addFirst(commentBean)
        showCommentListAndNotify()

        // Other screens learn about the new comment and its item id through this broadcast.
        val discoverBroadcast = Intent(Constant.DISCOVER_BROADCAST.COMMIT_COMMENT)
        discoverBroadcast.putExtras(Bundle().apply {
            putParcelable(Constant.DISCOVER_KEY_EXTRA.COMMENT_DATA, commentBean)
            putString(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, discoverId)
        })
        sendBroadcast(discoverBroadcast)
    }

    override fun onCommitDiscoverCommentCallBackFailed(msg: String?) {
        ToastUtils.show(msg)
    }

    override fun onDiscoverDeleted(msg: String?) {
        createDiscoverDeletedRemindDialog(msg)
    }

    override fun onDeleteDiscoverCommentCallBackSuccess(isSuccess: Boolean) {
        // A false result only shows the failure toast and leaves the list as it is.
        if (isSuccess) {
            var commentId = ""
            var commentSelect = false
            // The comment was saved when delete was confirmed. If it is no longer in the list,
            // nothing is removed and the broadcast still goes out, with an empty comment id and a
            // false select flag.
            val deletePosition = discoverCommentList!!.indexOfFirst { it === deletingComment }
            if (deletePosition != -1) {
                commentId = discoverCommentList!![deletePosition].id.toString()
                commentSelect = discoverCommentList!![deletePosition].selected
                discoverCommentList!!.removeAt(deletePosition)
            }

            // Removing the last comment hides the section title and the list.
            if (discoverCommentList?.size == 0) {
                hideCommentList()
            } else {
                showCommentListAndNotify()
            }

            // The broadcast carries the removed comment's id and selected flag, so listeners can
            // update their own copies.
            val discoverBroadcast = Intent(Constant.DISCOVER_BROADCAST.DELETE_COMMENT)
            discoverBroadcast.putExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_ID, commentId)
            discoverBroadcast.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, discoverId)
            discoverBroadcast.putExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_SELECT_FLAG, commentSelect)
            sendBroadcast(discoverBroadcast)
            ToastUtils.show("删除成功")
        } else {
            ToastUtils.show("删除失败")
        }
    }

    override fun onDeleteDiscoverCommentCallBackFailed(msg: String?) {
        ToastUtils.show(msg)
    }

    private fun showCommentList() {
        tvTitleMyComment.visibility = View.VISIBLE
        viewDiscoverMyCommentList.visibility = View.VISIBLE
    }

    private fun showCommentListAndNotify() {
        // Makes the section visible first, then passes the whole current list to the view.
        showCommentList()
        viewDiscoverMyCommentList.notifyMyCommentListData(discoverCommentList)
    }

    private fun hideCommentList() {
        tvTitleMyComment.visibility = View.GONE
        viewDiscoverMyCommentList.visibility = View.GONE
    }

    companion object {

        /**
         * Intent extra key that initData reads for the discover item id.
         */
        const val KEY_EXTRA_DISCOVER_ID = "KEY_EXTRA_DISCOVER_ID"
    }
}
