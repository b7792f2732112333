/*
 * Lets the user split a gift pack's cards between blank cards and cards with written messages,
 * then saves that split. initData reads the pack as JSON from the launching Intent and keeps a
 * JSON deep copy so the back buttons can detect unsaved edits. The +/- buttons, the two number
 * fields and the card list all change the shared counts emptyCardsNums and customCardsNums, whose
 * sum never exceeds totalCardsNums. handleCards redraws the fields and buttons from those counts,
 * and adjustCustomCard grows or shrinks the card list to match. Saving posts the custom-card data
 * and returns it to the caller with the callback id it was given.
 */
package com.ixdeto.thebeast.view.order.customcard

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 代写贺卡页面
 */
class CustomCardActivity : BaseSlidingActivity() {
    private val mGson = GsonUtils.mGson
    /**
     * Read from the launching Intent in initData and sent back unchanged in the result Intent when
     * saving succeeds.
     */
    var callBackId : String = ""
    var customCardbean: CustomCardsBean? = null
    /**
     * Deep copy of the pack's customCard, made by a JSON round trip, so later edits to
     * customCardbean do not change it; the back buttons compare against it.
     */
    var customCardsBefore : CustomCardsBean.Pack.CustomCard? = null
    var totalCardsNums: Int = 0 //购买卡片数
    var emptyCardsNums: Int = 0 //空白卡片数
    var customCardsNums: Int = 0//定制卡片数
    /**
     * Last value parsed from the blank-count field; compared with emptyCardsNums so that a setText
     * the code makes itself is not applied twice.
     */
    var setEmptyNum: Int = 0
    /**
     * Last value parsed from the custom-count field, used the same way as setEmptyNum.
     */
    var setCustomNum: Int = 0
    var layoutManager: LinearLayoutManager? = null
    private var customCardAdapter: CustomCardAdapter? = null

    var isUserModified: Boolean = false
    /**
     * Font applied to the quantity label in initData.
     */
    val bold = FontLoader.getFont("fonts/FGroteskBook.otf")
    override fun initLayout(): Int {
        return R.layout.activity_custom_card
    }


    override fun initView() {
        ImmersionBar.with(this)
                .navigationBarColor(R.color.status_bar_bg_color)
                .statusBarAlpha(1f)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init()
        // Sends a page-view map whose name and id are empty.
        Sensor.upPData(mapOf("current_page_type" to "新增祝福卡-代写卡片", "current_page_name" to "", "current_page_id" to ""))
    }

    override fun initHeaderView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {

            // Compared as JSON with the copy taken in initData. When they differ, a confirm dialog
            // is shown before leaving; otherwise the page closes at once.
            if (mGson.toJson(customCardsBefore) != mGson.toJson(customCardbean!!.pack!!.customCard)) {
                val customJSDialog = CustomJSDialog.getInstance(mContext)
                customJSDialog.setTitle("确定不保存刚才的修改？")
                customJSDialog.setPositiveButton("继续返回", false) { dialog, _ ->
                    finish()
                    dialog.dismiss()
                }
                customJSDialog.setNegativeButton("我再想想", false) { dialog, _ ->
                    dialog.dismiss()
                }
                customJSDialog.showDialog()
            } else {
                finish()
            }
        }
        // Same check as the toolbar's navigation click, for the header image shown when the app
        // bar is collapsed.
        findViewById<ImageView>(R.id.img_left_image).setOnClickListener {
            if (mGson.toJson(customCardsBefore) != mGson.toJson(customCardbean!!.pack!!.customCard)) {
                val customJSDialog = CustomJSDialog.getInstance(mContext)
                customJSDialog.setTitle("确定不保存刚才的修改？")
                customJSDialog.setPositiveButton("继续返回", false) { dialog, _ ->
                    finish()
                    dialog.dismiss()
                }
                customJSDialog.setNegativeButton("我再想想", false) { dialog, _ ->
                    dialog.dismiss()
                }
                customJSDialog.showDialog()
            } else {
                finish()
            }
        }
        // Once the bar scrolls up by more than 100 px (offset below -100), the collapsed header
        // replaces the toolbar; scrolling back swaps them again.
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (verticalOffset < -100) {
                    findViewById<ConstraintLayout>(R.id.cl_head).visibility = View.VISIBLE
                    findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                } else {
                    findViewById<ConstraintLayout>(R.id.cl_head).visibility = View.GONE
                    findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * Carries the opt-in marker that adjustCustomCard also has, since the watchers below call that
     * method.
     */
    @ExperimentalStdlibApi
    override fun initData() {
        callBackId = intent.getStringExtra("StartIntentStringExtraJSCallbackId")
        customCardbean = mGson.fromJson(intent.getStringExtra("message"), CustomCardsBean::class.java)
        // Serializing and parsing again gives a separate object rather than a second reference to
        // the same one.
        customCardsBefore = mGson.fromJson(mGson.toJson(customCardbean!!.pack!!.customCard), CustomCardsBean.Pack.CustomCard::class.java)
        Glide.with(mContext as FragmentActivity).load(customCardbean!!.pack!!.spv!!.image.toString()).into(findViewById<ImageView>(R.id.iv_product))
        findViewById<TextView>(R.id.tw_brand_name).text = customCardbean!!.pack!!.spv!!.brand!!.name
        findViewById<TextView>(R.id.id_product_name).text = customCardbean!!.pack!!.spv!!.name
        findViewById<TextView>(R.id.tw_quantity).text = "x" + customCardbean!!.pack!!.count!!.toString()
        findViewById<TextView>(R.id.tw_quantity).typeface = bold
        totalCardsNums = customCardbean!!.pack!!.count!!
        emptyCardsNums = customCardbean!!.pack!!.customCard!!.blankNum!!
        customCardsNums = customCardbean!!.pack!!.customCard!!.writeNum!!

        // Runs before the TextWatchers below are attached, so the setText calls in handleCards do
        // not reach them at this point.
        handleCards()//处理卡片数显示
        findViewById<ConstraintLayout>(R.id.clEmptyNumsDes).setOnClickListener {
            if (emptyCardsNums > 0) {
                emptyCardsNums -= 1
                handleCards()//处理卡片数显示
            } else {
                ToastUtils.show("空白卡片不能小于0")
                return@setOnClickListener
            }
        }
        // For example, with total 5, blank 2 and custom 3, tapping + gives blank 3; the sum 6 is
        // over 5, so custom drops to 2.
        findViewById<ConstraintLayout>(R.id.clEmptyNumsAdd).setOnClickListener {
            if (emptyCardsNums < totalCardsNums) {
                emptyCardsNums += 1
                if (emptyCardsNums + customCardsNums > totalCardsNums) {
                    customCardsNums -= 1
                }
                handleCards()//处理卡片数显示
            } else {
                ToastUtils.show("空白卡片不能大于总卡片数")
                return@setOnClickListener
            }
        }
        findViewById<ConstraintLayout>(R.id.clCustomNumsDes).setOnClickListener {
            if (customCardsNums > 0) {
                customCardsNums -= 1
                handleCards()//处理卡片数显示
            } else {
                ToastUtils.show("定制卡片不能小于0")
                return@setOnClickListener
            }
        }
        // Mirrors the blank + button: raising custom by one lowers blank by one when the sum would
        // pass the total.
        findViewById<ConstraintLayout>(R.id.clCustomNumsAdd).setOnClickListener {
            if (customCardsNums < totalCardsNums) {
                customCardsNums += 1
                if (emptyCardsNums + customCardsNums > totalCardsNums) {
                    emptyCardsNums -= 1
                }
                handleCards()//处理卡片数显示
            } else {
                ToastUtils.show("定制卡片不能大于总卡片数")
                return@setOnClickListener
            }
        }
        // Fires on typing and also on every setText, including the ones in handleCards and in the
        // other watcher. On re-entry the parsed value already equals emptyCardsNums, so only
        // adjustCustomCard runs again.
        findViewById<EditText>(R.id.tvEmptyNums).addTextChangedListener(object : TextWatcher {
            // 文本框中文本改变后被调用
            override fun afterTextChanged(s: Editable?) {
                // An empty field sets the count to 0 but leaves the field empty, so the user can
                // type a new number.
                if ("$s".isEmpty()) {
                    // 输入为空
                    emptyCardsNums = 0
                } else {
                    setEmptyNum = "$s".toInt()
                    if (setEmptyNum != emptyCardsNums) {
                        // Only a value from 1 to the total is taken as typed. If the sum then
                        // passes the total, custom takes what remains. Example: total 5, custom 4,
                        // typing 3 gives custom 2.
                        if (setEmptyNum in 1..totalCardsNums) {
                            emptyCardsNums = setEmptyNum
                            if (emptyCardsNums + customCardsNums > totalCardsNums) {
                                customCardsNums = totalCardsNums - emptyCardsNums
                            }
                            findViewById<EditText>(R.id.tvCustomNums).setText("$customCardsNums")
                        } else if (setEmptyNum > totalCardsNums) {
                            // 设置的超过总数
                            emptyCardsNums = totalCardsNums
                            customCardsNums = 0
                            // Typing 7 with total 5 rewrites the field to "5", sets custom to 0
                            // and moves the cursor to the end of the new text.
                            findViewById<EditText>(R.id.tvEmptyNums).setText("$emptyCardsNums")
                            findViewById<EditText>(R.id.tvCustomNums).setText("$customCardsNums")
                            findViewById<EditText>(R.id.tvEmptyNums).setSelection("$emptyCardsNums".length)
                        } else if (setEmptyNum <= 0) {
                            emptyCardsNums = 0
                            findViewById<EditText>(R.id.tvEmptyNums).setText("$emptyCardsNums")
                        }
                    }
                }
                adjustCustomCard()
            }

            // 在文本框的文本改变之前被调用
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // 当文本框中文本改变时被调用
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Mirror of the blank-count watcher. It also refreshes the list adapter, which is assigned
        // further down in initData, before this watcher can fire.
        findViewById<EditText>(R.id.tvCustomNums).addTextChangedListener(object : TextWatcher {
            // 文本框中文本改变后被调用
            override fun afterTextChanged(s: Editable?) {
                if ("$s".isEmpty()) {
                    // 输入为空
                    customCardsNums = 0
                } else {
                    setCustomNum = "$s".toInt()
                    if (setCustomNum != customCardsNums) {
                        // Example: total 5, blank 3, typing 4 gives custom 4 and blank 1, and the
                        // blank field is rewritten to match.
                        if (setCustomNum in 1..totalCardsNums) {
                            customCardsNums = setCustomNum
                            if (emptyCardsNums + customCardsNums > totalCardsNums) {
                                emptyCardsNums = totalCardsNums - customCardsNums
                            }
                            findViewById<EditText>(R.id.tvEmptyNums).setText("$emptyCardsNums")
                        } else if (setCustomNum > totalCardsNums) {
                            // 设置的超过总数
                            customCardsNums = totalCardsNums
                            emptyCardsNums = 0
                            findViewById<EditText>(R.id.tvCustomNums).setText("$customCardsNums")
                            findViewById<EditText>(R.id.tvEmptyNums).setText("$emptyCardsNums")
                            findViewById<EditText>(R.id.tvCustomNums).setSelection("$customCardsNums".length)
                        } else if (setCustomNum <= 0) {
                            customCardsNums = 0
                            findViewById<EditText>(R.id.tvCustomNums).setText("$customCardsNums")
                            // Hides the card list when zero is typed; adjustCustomCard shows it
                            // again only once the count is above zero.
                            val rvMain = findViewById<RecyclerView>(R.id.list_card)
                            rvMain.visibility = View.GONE
                        }
                    }
                    customCardAdapter!!.notifyDataSetChanged()

                }
                adjustCustomCard()
            }

            // 在文本框的文本改变之前被调用
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // 当文本框中文本改变时被调用
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}


        })
        val rvMain = findViewById<RecyclerView>(R.id.list_card)
        val adapter = CustomCardAdapter(mContext, customCardbean!!)
        val customItemChangeListener = object : CustomCardAdapter.OnItemChangeListener {
            // Copies the first card's to, from and content onto every other card, then takes the
            // returned bean as the page's bean.
            override fun onApplytoAllClick(bean: CustomCardsBean) {
                // 应用到所有卡片
                val to = bean.pack!!.customCard!!.cards!![0].to
                val from = bean.pack!!.customCard!!.cards!![0].from
                val content = bean.pack!!.customCard!!.cards!![0].content
                for (index: Int in bean.pack!!.customCard!!.cards!!.indices) {
                    if (index > 0) {
                        bean.pack!!.customCard!!.cards?.get(index)!!.to = to
                        bean.pack!!.customCard!!.cards?.get(index)!!.from = from
                        bean.pack!!.customCard!!.cards?.get(index)!!.content = content
                    }
                }
                customCardbean = bean
                ToastUtils.show("定制内容已应用到所有卡片")
                customCardAdapter!!.notifyDataSetChanged()
            }
        }
        adapter.setItemChangeListener(customItemChangeListener)
        customCardAdapter = adapter
        rvMain.adapter = customCardAdapter
        // The adapter works on customCardbean, which adjustCustomCard resizes in place; every
        // count change ends with notifyDataSetChanged so the list follows.
        layoutManager = LinearLayoutManagerWithSmoothScroller(mContext, LinearLayoutManager.VERTICAL, false)
        rvMain.layoutManager = layoutManager
        customCardAdapter!!.notifyDataSetChanged()
        findViewById<Button>(R.id.bt_bind_gift_card).setOnClickListener {
            // 需要检查所有定制卡片
            for ((index, card) in customCardbean!!.pack!!.customCard!!.cards!!.withIndex()) {
                if (card.content.isEmpty() &&
                    card.from.isEmpty() &&
                    card.to.isEmpty()
                ) {
                    ToastUtils.show("请输入代写卡片${index + 1}的定制内容")
                    rvMain.smoothScrollToPosition(index)
                    return@setOnClickListener
                }
            }
            // 赋值个数
            customCardbean!!.pack!!.customCard!!.blankNum = emptyCardsNums
            customCardbean!!.pack!!.customCard!!.writeNum = customCardsNums
            customCardbean!!.pack!!.customCard!!.customized = true
            val customCardsResultBean = ReturnedCustomCardsBean()
            customCardsResultBean.index = customCardbean!!.index
            // Points at the same customCard object that is sent in the request, so the result
            // carries the saved counts and cards.
            customCardsResultBean.detail = customCardbean!!.pack!!.customCard
            // The pack id becomes part of the request and falls back to 0 when null; the body is
            // the customCard serialized as JSON.
            NetApi.saveCustomCard(
                "${customCardbean!!.pack!!.id ?: 0L}",
                RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(customCardbean!!.pack!!.customCard))
            )
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<Boolean>(mContext) {
                    // The result is set before finish so the caller gets RESULT_OK with the JSON
                    // detail and the original callback id.
                    override fun onHandleSuccess(value: BaseEntity<Boolean>) {
                        val i = Intent()
                        i.putExtra("ResultIntentStringExtraJSCallbackParam", mGson.toJson(customCardsResultBean))
                        i.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
                        setResult(Activity.RESULT_OK, i)
                        finish()
                        ToastUtils.show("保存成功")
                    }

                    // On failure only the message is shown; the page stays open with the user's
                    // edits.
                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }

                    override fun onHandleAuthentication() {
                    }

                })
        }
    }

    /**
     * Writes both counts into their fields, which fires both TextWatchers. The minus icon is
     * dimmed at 0 and the plus icon at the total; any other value shows both icons active.
     */
    private fun handleCards() {

        findViewById<EditText>(R.id.tvEmptyNums).setText("$emptyCardsNums")
        if (emptyCardsNums == 0) {
            findViewById<ImageView>(R.id.imgEmptyNumsDes).setBackgroundResource(R.drawable.minus_discolor)
            findViewById<ImageView>(R.id.imgEmptyNumsAdd).setBackgroundResource(R.drawable.plus_color)
        } else {
            if (emptyCardsNums == totalCardsNums) {
                findViewById<ImageView>(R.id.imgEmptyNumsDes).setBackgroundResource(R.drawable.minus_color)
                findViewById<ImageView>(R.id.imgEmptyNumsAdd).setBackgroundResource(R.drawable.plus_discolor)
            } else {
                findViewById<ImageView>(R.id.imgEmptyNumsDes).setBackgroundResource(R.drawable.minus_color)
                findViewById<ImageView>(R.id.imgEmptyNumsAdd).setBackgroundResource(R.drawable.plus_color)
            }
        }
        findViewById<EditText>(R.id.tvCustomNums).setText("$customCardsNums")
        if (customCardsNums == 0) {
            findViewById<ImageView>(R.id.imgCustomNumsDes).setBackgroundResource(R.drawable.minus_discolor)
            findViewById<ImageView>(R.id.imgCustomNumsAdd).setBackgroundResource(R.drawable.plus_color)
        } else {
            if (customCardsNums == totalCardsNums) {
                findViewById<ImageView>(R.id.imgCustomNumsDes).setBackgroundResource(R.drawable.minus_color)
                findViewById<ImageView>(R.id.imgCustomNumsAdd).setBackgroundResource(R.drawable.plus_discolor)
            } else {
                findViewById<ImageView>(R.id.imgCustomNumsDes).setBackgroundResource(R.drawable.minus_color)
                findViewById<ImageView>(R.id.imgCustomNumsAdd).setBackgroundResource(R.drawable.plus_color)
            }
        }
    }


    @ExperimentalStdlibApi
    fun adjustCustomCard() {
        customCardbean!!.pack!!.customCard!!.writeNum = customCardsNums
        if (customCardsNums > 0) {
            findViewById<RecyclerView>(R.id.list_card).visibility = View.VISIBLE
        }
        while(customCardbean!!.pack!!.customCard!!.cards!!.size != customCardsNums) {
            if (customCardbean!!.pack!!.customCard!!.cards!!.size < customCardsNums) {
                customCardbean!!.pack!!.customCard!!.cards!!.add(CustomCardsBean.Pack.Card())
            } else if (customCardbean!!.pack!!.customCard!!.cards!!.size > customCardsNums && customCardbean!!.pack!!.customCard!!.cards!!.size > 0) {
                customCardbean!!.pack!!.customCard!!.cards!!.removeLast()
            }
        }
        customCardAdapter!!.notifyDataSetChanged()
    }




    /**
     * Overridden with no body, so a call to it does nothing on this page.
     */
    override fun refreshCartSize() {
    }


}
