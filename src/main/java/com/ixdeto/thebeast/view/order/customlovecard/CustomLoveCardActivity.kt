/*
 * Lets the user split a product pack's cards between blank cards and written cards, fill in the
 * text of each written card, and save the result. The pack arrives as JSON in the intent's
 * "message" extra and is parsed into customCardbean, and a separate copy of its customCard is kept
 * for spotting unsaved edits. The plus/minus buttons and the two count fields change
 * emptyCardsNums and customCardsNums, and adjustCustomCard then resizes the card list the adapter
 * shows so it matches customCardsNums. Saving checks every card, posts the customCard JSON and
 * returns the result with the caller's callback id through setResult.
 */
package com.ixdeto.thebeast.view.order.customlovecard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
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
import kotlinx.android.synthetic.main.activity_custom_love_card.*
import okhttp3.MediaType
import okhttp3.RequestBody

class CustomLoveCardActivity : BaseSlidingActivity() {
    /**
     * Created near the end of initData; the count watchers and adjustCustomCard dereference it
     * with !!, so they must not run before it exists.
     */
    private var customLoveCardAdapter: CustomLoveCardAdapter? = null
    /**
     * Parsed from the intent; its customCard is changed in place by the count handlers, the
     * adapter callback and the save button.
     */
    var customCardbean: CustomCardsBean? = null
    var layoutManager: LinearLayoutManager? = null
    /**
     * Pack size; the blank and written counts below are kept between 0 and this value, and the
     * handlers try to keep their sum at or under it.
     */
    var totalCardsNums = 0
    var emptyCardsNums = 0
    var customCardsNums = 0
    private val mGson = GsonUtils.mGson
    /**
     * Last number parsed from the blank-count field; setCustomNum plays the same role for the
     * written-count field.
     */
    var setEmptyNum = 0
    var setCustomNum = 0
    var isUserModified = false
    /**
     * Snapshot of customCard at load, compared as JSON against the live one when the user leaves.
     */
    var customCardsBefore: CustomCardsBean.Pack.CustomCard? = null
    /**
     * Echoed back unchanged in the result intent so the caller can match the reply.
     */
    var callBackId: String = ""

    override fun initLayout(): Int {
        return R.layout.activity_custom_love_card
    }

    override fun initView() {
        ImmersionBar.with(this).navigationBarColor(R.color.status_bar_bg_color).fullScreen(true)
            .statusBarDarkFont(true).init()
    }

    override fun initHeaderView() {
        toolbarLoveCard.setNavigationOnClickListener {
            // Unsaved-change test: both objects are serialised and the strings compared, so any
            // changed card text, count or list size asks for confirmation first.
            if (mGson.toJson(customCardsBefore) != mGson.toJson(customCardbean!!.pack!!.customCard)) {

                // The positive button finishes without saving; the negative one only closes the
                // dialog and stays on this screen.
                val instance = CustomJSDialog.getInstance(getMContext() as Context)
                instance.setTitle("确定不保存刚才的修改？")
                instance.setPositiveButton(
                        "继续返回", false
                ) { dialog, which ->
                    finish()
                    dialog.dismiss()
                }
                instance.setNegativeButton(
                        "我再想想", false
                ) { dialog, which ->
                    dialog.dismiss()
                }
                instance.showDialog()
            } else {
                finish()
            }
        }

        // Same leave check for the back image in the collapsed header.
        img_left_image_love_card.setOnClickListener {
            if (mGson.toJson(customCardsBefore) != mGson.toJson(customCardbean!!.pack!!.customCard)) {

                val instance = CustomJSDialog.getInstance(getMContext() as Context)
                instance.setTitle("确定不保存刚才的修改？")
                instance.setPositiveButton(
                        "继续返回", false
                ) { dialog, which ->
                    finish()
                    dialog.dismiss()
                }
                instance.setNegativeButton(
                        "我再想想", false
                ) { dialog, which ->
                    dialog.dismiss()
                }
                instance.showDialog()
            } else {
                finish()
            }
        }
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The offset grows more negative as the app bar collapses; past 100 px (for
                // example -150) the compact header replaces the toolbar.
                if (verticalOffset < -100) {
                    cl_head.visibility = View.VISIBLE
                    toolbarLoveCard.visibility = View.GONE
                } else {
                    cl_head.visibility = View.GONE
                    toolbarLoveCard.visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * Loaded when the activity is constructed and applied only to the quantity label.
     */
    val bold: Typeface = FontLoader.getFont("fonts/FGroteskBook.otf")

    /**
     * Reads the pack, fills the product header, seeds the counts, wires the count controls, the
     * card list and the save button.
     */
    @ExperimentalStdlibApi
    override fun initData() {
        callBackId = intent.getStringExtra("StartIntentStringExtraJSCallbackId")

        val msg = intent.getStringExtra("message")
        customCardbean = mGson.fromJson(msg, CustomCardsBean::class.java)
        // A JSON round trip gives a separate object, so later edits to customCardbean leave this
        // snapshot unchanged.
        customCardsBefore = mGson.fromJson(mGson.toJson(customCardbean!!.pack!!.customCard), CustomCardsBean.Pack.CustomCard::class.java)
        Glide.with(getMContext() as FragmentActivity).load(customCardbean!!.pack!!.spv!!.image.toString()).into(iv_product)
        tw_brand_name.text = customCardbean!!.pack!!.spv!!.brand!!.name
        id_product_name.text = customCardbean!!.pack!!.spv!!.name
        tw_quantity.text = "x" + customCardbean!!.pack!!.count!!.toString()
        tw_quantity.typeface = bold
        // Counts start from the pack count and the stored blankNum and writeNum; a missing value
        // throws here through !!.
        totalCardsNums = customCardbean!!.pack!!.count!!
        emptyCardsNums = customCardbean!!.pack!!.customCard!!.blankNum!!
        customCardsNums = customCardbean!!.pack!!.customCard!!.writeNum!!
        // Runs before the text watchers are attached, so these setText calls do not yet reach
        // adjustCustomCard or the adapter.
        handleCards()
        // Minus for blank cards stops at 0; handleCards rewrites both fields, which fires the
        // watchers below.
        clEmptyNumsDes.setOnClickListener {
            if (emptyCardsNums > 0) {
                emptyCardsNums--
                handleCards()
            } else {
                ToastUtils.show("空白卡片不能小于0")
            }
        }
        // When adding a blank card would overflow the pack, one written card is taken away.
        // Example: total 3, blank 1, written 2, tap gives blank 2 and written 1.
        clEmptyNumsAdd.setOnClickListener {
            if (emptyCardsNums < totalCardsNums) {
                emptyCardsNums++
                if (emptyCardsNums + customCardsNums > totalCardsNums) {
                    customCardsNums--
                }
                handleCards()
            } else {
                ToastUtils.show("空白卡片不能大于总卡片数")
            }
        }
        // Minus for written cards stops at 0.
        clCustomNumsDes.setOnClickListener {

            if (customCardsNums > 0) {
                customCardsNums--
                handleCards()
            } else {
                ToastUtils.show("定制卡片不能小于0")
            }
        }
        // Mirror of the blank plus button: overflow takes one blank card away.
        clCustomNumsAdd.setOnClickListener {

            if (customCardsNums < totalCardsNums) {
                customCardsNums++
                if (emptyCardsNums + customCardsNums > totalCardsNums) {
                    emptyCardsNums--
                }
                handleCards()
            } else {
                ToastUtils.show("定制卡片不能大于总卡片数")
            }
        }
        tvEmptyNums.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Typed values from 1 to total are accepted and the written count is cut to total
            // minus blank. Larger values clamp to blank = total and written = 0, and 0 rewrites
            // the field as 0. Example: total 5, written 4, typing 3 gives written 2. A value equal
            // to the current count is skipped, which stops the setText calls here from looping
            // through this watcher.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    setEmptyNum = s.toString().toInt()
                    if (setEmptyNum != emptyCardsNums) {
                        if (1 <= setEmptyNum && totalCardsNums >= setEmptyNum) {
                            emptyCardsNums = setEmptyNum
                            if (emptyCardsNums + customCardsNums > totalCardsNums) {
                                customCardsNums = totalCardsNums - emptyCardsNums
                            }
                            // Rewriting the other field fires its watcher, which then sees the
                            // value already matches and skips its branches.
                            tvCustomNums.setText(customCardsNums.toString())
                        } else if (setEmptyNum > totalCardsNums) {
                            emptyCardsNums = totalCardsNums
                            customCardsNums = 0
                            tvEmptyNums.setText(emptyCardsNums.toString())
                            tvCustomNums.setText(customCardsNums.toString())
                            tvEmptyNums.setSelection(emptyCardsNums.toString().length)
                        } else if (setEmptyNum <= 0) {
                            emptyCardsNums = 0
                            tvEmptyNums.setText(emptyCardsNums.toString())
                        }
                    }
                } else {
                    // Cleared text counts as 0 but leaves the field empty.
                    emptyCardsNums = 0
                }
                // Runs on every edit, so the card list follows the written count at once.
                adjustCustomCard()
            }
        })
        tvCustomNums.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Mirror of the blank watcher for the written count. It also hides the card list when
            // the count drops to 0, shows it again when the count is above 0, and refreshes the
            // adapter.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    setCustomNum = s.toString().toInt()
                    if (setCustomNum != customCardsNums) {
                        if (1 <= setCustomNum && totalCardsNums >= setCustomNum) {
                            customCardsNums = setCustomNum
                            if (emptyCardsNums + customCardsNums > totalCardsNums) {
                                emptyCardsNums = totalCardsNums - customCardsNums
                            }
                            tvEmptyNums.setText(emptyCardsNums.toString())
                        } else if (setCustomNum > totalCardsNums) {
                            customCardsNums = totalCardsNums
                            emptyCardsNums = 0
                            tvCustomNums.setText(customCardsNums.toString())
                            tvEmptyNums.setText(emptyCardsNums.toString())
                            tvCustomNums.setSelection(customCardsNums.toString().length)
                        } else if (setCustomNum <= 0) {
                            customCardsNums = 0
                            tvCustomNums.setText(customCardsNums.toString())
                            list_card.visibility = View.GONE
                        }
                    }
                    if (customCardsNums > 0) {
                        list_card.visibility = View.VISIBLE
                    }
                    customLoveCardAdapter!!.notifyDataSetChanged()
                } else {
                    // Cleared text counts as 0 without touching the list's visibility.
                    customCardsNums = 0
                }

                adjustCustomCard()
            }
        })

        customLoveCardAdapter = CustomLoveCardAdapter(getMContext() as Context, customCardbean!!)
        customLoveCardAdapter!!.setItemChangeListener(object :
            CustomLoveCardAdapter.OnItemChangeListener {
            // Copies the first card's recipient, sender and content onto every later card, then
            // redraws the list.
            override fun onApplytoAllClick(bean: CustomCardsBean) {
                // get(0) throws if the card list is empty.
                var to = bean.pack!!.customCard!!.cards!!.get(0).to
                var from = bean.pack!!.customCard!!.cards!!.get(0).from
                var content = bean.pack!!.customCard!!.cards!!.get(0).content
                for (i in bean.pack!!.customCard!!.cards!!.indices) {
                    if (i > 0) {
                        bean.pack!!.customCard!!.cards?.get(i)!!.to = to
                        bean.pack!!.customCard!!.cards?.get(i)!!.from = from
                        bean.pack!!.customCard!!.cards?.get(i)!!.content = content
                    }
                }
                customCardbean = bean
                ToastUtils.show("定制内容已应用到所有卡片")
                customLoveCardAdapter!!.notifyDataSetChanged()
            }

        })
        list_card.adapter = customLoveCardAdapter
        // This manager is used so smoothScrollToPosition in the save check can bring the card that
        // failed into view.
        layoutManager = LinearLayoutManagerWithSmoothScroller(getMContext() as Context, RecyclerView.VERTICAL, false)
        list_card.layoutManager = layoutManager
        customLoveCardAdapter!!.notifyDataSetChanged()
        bt_bind_gift_card.setOnClickListener {

            // Every custom card needs at least one of content, sender or recipient filled in
            customCardbean!!.pack!!.customCard!!.cards!!.forEachIndexed { index, card ->
                if (card.content.isEmpty() && card.from.isEmpty() && card.to.isEmpty()) {
                    ToastUtils.show("请输入代写卡片${index + 1}的定制内容")
                    // Only the first card that fails is reported; the save stops there.
                    list_card.smoothScrollToPosition(index)
                    return@setOnClickListener
                }
            }

            // Stores the final counts, marks the pack customized and tags every card before
            // serialising.
            customCardbean!!.pack!!.customCard!!.blankNum = emptyCardsNums
            customCardbean!!.pack!!.customCard!!.writeNum = customCardsNums
            customCardbean!!.pack!!.customCard!!.customized = true
            customCardbean!!.pack!!.customCard!!.cards!!.forEach {
                it.type = "LOVER_WRITE"
            }
            // detail holds the same customCard object that is sent, so the reply reflects the
            // counts and card types set just above.
            val returnedCards = ReturnedCustomCardsBean()
            returnedCards.index = customCardbean!!.index
            returnedCards.detail = customCardbean!!.pack!!.customCard
            // A pack without an id is saved under "0".
            val id = customCardbean!!.pack!!.id ?: 0L

            NetApi.saveCustomCard(
                    id.toString(),
                    RequestBody.create(
                            MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
                            GsonUtils.mGson.toJson(customCardbean!!.pack!!.customCard)
                    )
            )
                    .compose(RxSchedulers.composeNoLoading())
                    .subscribe(object : BaseObserver<Boolean>(getMContext() as Context) {
                        override fun onHandleAuthentication() {}
                        // On success, hands the returned cards and the callback id to the caller
                        // as RESULT_OK, then closes.
                        override fun onHandleSuccess(entity: BaseEntity<Boolean>) {
                            val intent = Intent()
                            intent.putExtra("ResultIntentStringExtraJSCallbackParam", GsonUtils.mGson.toJson(returnedCards))
                            intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId);
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                            ToastUtils.show("保存成功")
                        }

                        // On failure, only shows the message; the screen stays open with the edits
                        // in place.
                        override fun onHandleError(errorMsg: String) {
                            ToastUtils.show(errorMsg)
                        }
                    })

        }
    }


    /**
     * Writes both counts into their fields and sets the button icons: at 0 the minus icon is
     * dimmed, at the pack total the plus icon is dimmed. When the total is 0 the first branch
     * wins. Once the watchers are attached, each setText here also triggers them.
     */
    private fun handleCards() {
        tvEmptyNums.setText(emptyCardsNums.toString())
        if (emptyCardsNums == 0) {
            imgEmptyNumsDes.setBackgroundResource(R.drawable.minus_discolor)
            imgEmptyNumsAdd.setBackgroundResource(R.drawable.plus_color)
        } else if (emptyCardsNums == totalCardsNums) {
            imgEmptyNumsDes.setBackgroundResource(R.drawable.minus_color)
            imgEmptyNumsAdd.setBackgroundResource(R.drawable.plus_discolor)
        } else {
            imgEmptyNumsDes.setBackgroundResource(R.drawable.minus_color)
            imgEmptyNumsAdd.setBackgroundResource(R.drawable.plus_color)
        }
        tvCustomNums.setText(customCardsNums.toString())
        if (customCardsNums == 0) {
            imgCustomNumsDes.setBackgroundResource(R.drawable.minus_discolor)
            imgCustomNumsAdd.setBackgroundResource(R.drawable.plus_color)
        } else if (customCardsNums == totalCardsNums) {
            imgCustomNumsDes.setBackgroundResource(R.drawable.minus_color)
            imgCustomNumsAdd.setBackgroundResource(R.drawable.plus_discolor)
        } else {
            imgCustomNumsDes.setBackgroundResource(R.drawable.minus_color)
            imgCustomNumsAdd.setBackgroundResource(R.drawable.plus_color)
        }
    }

    // Grows or shrinks the card list until it holds customCardsNums entries
    @ExperimentalStdlibApi
    fun adjustCustomCard() {
        var customCard = customCardbean!!.pack!!.customCard!!
        customCard.writeNum = customCardsNums
        // Each pass moves the size one step toward the target, so the loop ends once the size
        // matches.
        while (customCard.cards!!.size != customCardsNums)
            if (customCard.cards!!.size < customCardsNums) {
                customCard.cards!!.add(CustomCardsBean.Pack.Card())
            } else if (customCard.cards!!.size > customCardsNums) {
                if (customCard.cards!!.size > 0) {
                    customCard.cards!!.removeLast()
                }
            }
        customLoveCardAdapter!!.notifyDataSetChanged()
    }

    override fun refreshCartSize() {
    }

}
