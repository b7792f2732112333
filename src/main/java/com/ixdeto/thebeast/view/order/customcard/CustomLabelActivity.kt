/*
 * Lets the user fill in custom card or label text for a gift pack passed in as JSON, then saves it
 * to the server and hands the result back to the caller. initData parses the "message" extra into
 * customCardbean, pads or trims its cards to the pack count, and takes a JSON snapshot in
 * customCardsBefore. It then binds CustomLabelAdapter to the same bean. Both back controls compare
 * the bean against that snapshot before leaving. The save button checks every card, posts the
 * customCard JSON and, on success, returns it with callBackId as the activity result.
 */
package com.ixdeto.thebeast.view.order.customcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.coustomview.scroller.LinearLayoutManagerWithSmoothScroller
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.CustomCardsBean
import com.ixdeto.thebeast.model.bean.ReturnedCustomCardsBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import kotlinx.android.synthetic.main.activity_custom_label.*
import okhttp3.MediaType
import okhttp3.RequestBody

class CustomLabelActivity : BaseSlidingActivity() {
    /**
     * Handed to CustomLabelAdapter in initData and replaced by the bean the adapter passes to
     * onApplytoAllClick. hasUnsavedEdits, the save button and the scroll listener all read its
     * current value.
     */
    var customCardbean: CustomCardsBean? = null
    /**
     * A deep copy of pack.customCard made by a JSON round trip after padding, so later edits to
     * customCardbean never change it.
     */
    var customCardsBefore:CustomCardsBean.Pack.CustomCard?=null
    private var customLabelAdapter: CustomLabelAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    private val mGson = GsonUtils.mGson
    val bold: Typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
    /**
     * True while the app bar is near fully expanded, so onResume restores the matching status bar:
     * transparent when true, coloured when false.
     */
    var isImmersion = true
    override fun initLayout(): Int {
        return R.layout.activity_custom_label
    }

    override fun initView() {
        ImmersionBar.with(mContext as Activity)
            .transparentStatusBar()//透明状态栏，不写默认透明色
            .fitsSystemWindows(false)
            .init()
        // Reapplies the transparent, non-fitting bar on this activity and adds dark status bar
        // icons.
        ImmersionBar.with(this)
            .run {
                transparentStatusBar()
                fitsSystemWindows(false)
                statusBarDarkFont(true)
                init()
            }
    }

    override fun refreshCartSize() {

    }

    /**
     * Serializes both objects with the same Gson and compares the strings, so any difference in
     * serialized fields counts as an edit. It throws if customCardbean or its pack is null, so it
     * must not run before initData.
     */
    private fun hasUnsavedEdits(): Boolean {
        return mGson.toJson(customCardsBefore) != mGson.toJson(customCardbean!!.pack!!.customCard)
    }

    /**
     * Set from the intent in initData and echoed back unchanged in the result intent so the caller
     * can match the reply.
     */
    var callBackId: String = ""
    override fun onResume() {
        super.onResume()
        // The choice is made here because resuming would otherwise reset the bar regardless of how
        // far the header is collapsed.
        if(isImmersion){
            ImmersionBar.with(this)
                .transparentStatusBar()//透明状态栏，不写默认透明色
                .navigationBarColor(R.color.status_bar_bg_color)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .init()
        } else {
            ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar_bg_color)
                .navigationBarColor(R.color.status_bar_bg_color)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .init()
        }
    }
    override fun initHeaderView() {
        // With edits, a dialog asks before leaving; without edits, the screen closes at once.
        toolbar.setNavigationOnClickListener {
            // Compared as JSON with the copy taken once the cards list was padded or trimmed.
            if(hasUnsavedEdits()){
                val dialog = CustomJSDialog.getInstance(mContext as Context)
                dialog.setTitle("确定不保存刚才的修改？")
                // The positive button finishes the activity; the negative one only dismisses the
                // dialog, so the user stays on the screen with edits intact.
                dialog.setPositiveButton(
                    "继续返回", false
                ) { di, _ ->
                    finish()
                    di.dismiss()
                }
                dialog.setNegativeButton(
                    "我再想想", false
                ) { di, _ -> di.dismiss() }
                dialog.showDialog()
            }else{
                finish()
            }
        }
        // Uses the same confirm-before-leaving logic as the toolbar navigation button.
        img_left_image.setOnClickListener{
            if(hasUnsavedEdits()){
                val dialog = CustomJSDialog.getInstance(mContext as Context)
                dialog.setTitle("确定不保存刚才的修改？")
                dialog.setPositiveButton(
                    "继续返回", false
                ) { di, _ ->
                    finish()
                    di.dismiss()
                }
                dialog.setNegativeButton(
                    "我再想想", false
                ) { di, _ -> di.dismiss() }
                dialog.showDialog()
            }else{
                finish()
            }
        }
        // verticalOffset is 0 when fully expanded and grows negative as it collapses. For example,
        // at -150 the compact header cl_head replaces the toolbar, the status bar gets its solid
        // colour and isImmersion becomes false; at -80 the reverse applies.
        app_bar.addOnOffsetChangedListener {
                appBarLayout, verticalOffset ->
            if (verticalOffset < -100) {
                cl_head.visibility = View.VISIBLE
                toolbar.visibility = View.GONE
                window.statusBarColor =
                    ContextCompat.getColor(this, R.color.status_bar_bg_color)
                isImmersion = false
            } else {
                cl_head.visibility = View.GONE
                toolbar.visibility = View.VISIBLE
                window.statusBarColor =
                    ContextCompat.getColor(this, R.color.transparent)
                isImmersion = true
            }
        }
    }
    /**
     * Makes the extra scroll for the first card run only on its first click.
     */
    var firstClick = true

    /**
     * Overwritten from the "type" extra. Here it only chooses the header image; card checks use
     * customCard.cardStyle instead.
     */
    var cardStyle = "C202201"

    @ExperimentalStdlibApi
    override fun initData() {
        // Both the callback id and the type extra are force-unwrapped, so starting the screen
        // without them throws.
        callBackId = intent.getStringExtra("StartIntentStringExtraJSCallbackId")!!
        val jsParams = intent.getStringExtra("message")
        cardStyle = intent.getStringExtra("type")!!
        // Only these three style codes are handled; any other leaves both header images as the
        // layout defines them.
        if(cardStyle=="C202201"){
            iv_customCard.visibility = View.VISIBLE
            iv_customLabel.visibility = View.GONE
        }else if(cardStyle=="C202202"){
            iv_customCard.visibility = View.GONE
            iv_customLabel.visibility = View.VISIBLE
            iv_customLabel.background = UIUtils.getDrawable(R.drawable.logo_c_202202_logo)
        }else if(cardStyle=="C202203"){
            iv_customCard.visibility = View.GONE
            iv_customLabel.visibility = View.VISIBLE
            iv_customLabel.background = UIUtils.getDrawable(R.drawable.logo_c_202203_logo)
        }
        customCardbean = mGson.fromJson<CustomCardsBean>(jsParams, CustomCardsBean::class.java)
        // Pad or trim the cards list so it holds exactly `count` cards
        var cardsList :ArrayList<CustomCardsBean.Pack.Card> = arrayListOf()
        // With count 3 and 1 card, the loop runs for 2..3 and appends two blank cards to the same
        // list, giving 3. With 5 cards, a new list of the first 3 is made. A count of 0 or less
        // leaves the list unchanged.
        if(customCardbean!!.pack!!.count!!>0){
            if(customCardbean!!.pack!!.customCard!!.cards!!.size < customCardbean!!.pack!!.count!!){
                cardsList = customCardbean!!.pack!!.customCard!!.cards!!
                for (number in cardsList.size+1..customCardbean!!.pack!!.count!!){
                    cardsList.add(CustomCardsBean.Pack.Card())
                }
            }else{
                if(customCardbean!!.pack!!.customCard!!.cards!!.size >= customCardbean!!.pack!!.count!!){
                    cardsList = ArrayList(customCardbean!!.pack!!.customCard!!.cards!!
                        .subList(0, customCardbean!!.pack!!.count!!))
                }
            }
            customCardbean!!.pack!!.customCard!!.cards = cardsList
        }
        // Taken after padding so that the added blank cards alone do not count as unsaved edits.
        customCardsBefore = mGson.fromJson(mGson.toJson(customCardbean!!.pack!!.customCard), CustomCardsBean.Pack.CustomCard::class.java)

        customLabelAdapter = CustomLabelAdapter((mContext as Context), customCardbean!!)
        customLabelAdapter!!.setItemChangeListener(object : CustomLabelAdapter.OnItemChangeListener{
            // Copies card 0's to, content, label and date onto every other card. from is copied
            // only when non-null, so other cards keep their own sender if card 0 has none. An
            // empty cards list throws on index 0.
            override fun onApplytoAllClick(customCardsBean: CustomCardsBean) {
                val to = customCardsBean.pack!!.customCard!!.cards!![0].to
                val from = customCardsBean.pack!!.customCard!!.cards!![0].from
                val content = customCardsBean.pack!!.customCard!!.cards!![0].content
                val label = customCardsBean.pack!!.customCard!!.cards!![0].label
                val date = customCardsBean.pack!!.customCard!!.cards!![0].date
                for(position in 0 until customCardsBean.pack!!.customCard!!.cards!!.size){
                    if(position> 0){
                        customCardsBean.pack!!.customCard!!.cards!![position].to = to
                        if(from != null){
                            customCardsBean.pack!!.customCard!!.cards!![position].from = from
                        }
                        customCardsBean.pack!!.customCard!!.cards!![position].content = content
                        customCardsBean.pack!!.customCard!!.cards!![position].label = label
                        customCardsBean.pack!!.customCard!!.cards!![position].date = date
                    }
                }
                // Stores the bean the adapter passed, so later checks and the save use it.
                customCardbean = customCardsBean
                ToastUtils.show("定制内容已应用到所有卡片")
                customLabelAdapter!!.notifyDataSetChanged()

            }
        })
        customLabelAdapter!!.setFirstItemClickListener(object : CustomLabelAdapter.OnFirstItemClickListener{
            // Every click collapses the app bar. Only the first click on position 0 also scrolls
            // the list, 120 ms later: 100 dp for style C202201 and 50 dp for the others.
            override fun onFristItemClick(position: Int) {
                app_bar.setExpanded(false)
                if(position == 0 && firstClick){
                    firstClick = false
                    // Matched with contains, so any cardStyle that includes C202201 takes the
                    // larger scroll.
                    if(customCardbean!!.pack!!.customCard!!.cardStyle!!.contains("C202201")){
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                list_card.smoothScrollBy(0, UIUtils.dp2px(100f));
                            }
                        }, 120)
                    }else{
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                list_card.smoothScrollBy(0, UIUtils.dp2px(50f));
                            }
                        }, 120)
                    }

                }
            }
        })
        list_card.adapter = customLabelAdapter
        layoutManager = LinearLayoutManagerWithSmoothScroller(mContext as Context, LinearLayoutManager.VERTICAL, false)
        list_card.layoutManager = layoutManager
        customLabelAdapter!!.notifyDataSetChanged()
        bt_bind_gift_card.setOnClickListener {
            // These counters and flags are written before validation runs, so a save that then
            // fails a check still leaves them changed, and hasUnsavedEdits sees that.
            customCardbean!!.pack!!.customCard!!.blankNum = 0
            customCardbean!!.pack!!.customCard!!.writeNum = customCardbean!!.pack!!.count
            customCardbean!!.pack!!.customCard!!.total = customCardbean!!.pack!!.count
            customCardbean!!.pack!!.customCard!!.customized = true
            customCardbean!!.pack!!.customCard!!.cards!!.forEach{
                // toString on a null cardStyle gives the text "null".
                it.type = customCardbean!!.pack!!.customCard!!.cardStyle.toString()
            }
            // Stops at the first incomplete card, shows its 1-based number and scrolls to it.
            // C202201 needs content, date and to; other styles also need label.
            for (position in 0 until  customCardbean!!.pack!!.customCard!!.cards!!.size){
                if(customCardbean!!.pack!!.customCard!!.cardStyle.toString().contains("C202201")){
                    if(customCardbean!!.pack!!.customCard!!.cards!![position].content.isNullOrEmpty()
                        || customCardbean!!.pack!!.customCard!!.cards!![position].date.isNullOrEmpty()
                        || customCardbean!!.pack!!.customCard!!.cards!![position].to.isNullOrEmpty())
                    {
                        ToastUtils.show("代写标签${position+1}的定制内容")
                        list_card.smoothScrollToPosition(position)
                        return@setOnClickListener
                    }
                }else{
                    if(customCardbean!!.pack!!.customCard!!.cards!![position].content.isNullOrEmpty()
                        || customCardbean!!.pack!!.customCard!!.cards!![position].date.isNullOrEmpty()
                        || customCardbean!!.pack!!.customCard!!.cards!![position].to.isNullOrEmpty()
                        || customCardbean!!.pack!!.customCard!!.cards!![position].label.isNullOrEmpty())
                    {
                        ToastUtils.show("代写标签${position+1}的定制内容请填写完整")
                        list_card.smoothScrollToPosition(position)
                        return@setOnClickListener
                    }
                }

            }

            // Built before the request. detail refers to the same customCard object that is sent.
            val returnedCustomCardsBean = ReturnedCustomCardsBean()
            returnedCustomCardsBean.index = customCardbean!!.index
            returnedCustomCardsBean.detail = customCardbean!!.pack!!.customCard

            // A missing pack id is sent as "0".
            val id = customCardbean!!.pack!!.id ?: 0L
            val body = RequestBody.create(
                MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
                GsonUtils.mGson.toJson(customCardbean!!.pack!!.customCard)
            )
            // Only a success finishes with RESULT_OK, carrying the returned bean's JSON and the
            // callback id. An error just shows its message and keeps the screen open, and
            // onHandleAuthentication does nothing.
            NetApi.saveCustomCard(id.toString(), body).compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<Boolean>(mContext as Context){
                    override fun onHandleSuccess(value: BaseEntity<Boolean>) {
                        ToastUtils.show("保存成功")
                        val intent = Intent()
                        intent.putExtra("ResultIntentStringExtraJSCallbackParam",
                            GsonUtils.mGson.toJson(returnedCustomCardsBean)
                        )
                        intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
                        setResult(RESULT_OK, intent)
                        finish()
                    }

                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }

                    override fun onHandleAuthentication() {}

                })
        }
    }

}
