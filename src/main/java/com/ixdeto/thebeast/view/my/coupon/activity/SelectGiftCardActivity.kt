/*
 * Lets the user pick gift cards to apply to an order and returns the choice to the caller.
 * initData parses the intent's "data" message into the order price and the cards already chosen,
 * wires the adapter to mGiftCardList and fetches usable cards. The fetch refills that same list,
 * marks earlier choices as selected by cardNo and runs caculateMoney. Each click flips a card's
 * isSelected flag and runs caculateMoney again, which keeps the deduction capped at the order
 * amount. getSubmit packs the selected cards and the amount as JSON with the callback id and
 * finishes with RESULT_OK.
 */
package com.ixdeto.thebeast.view.my.coupon.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.jsbridge.Message
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.GiftCardBean
import com.ixdeto.thebeast.model.bean.SelectedGiftCardsBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.coupon.adapter.GiftCardSelectorAdapter

import java.util.TreeMap

class SelectGiftCardActivity : BaseSlidingActivity() {
    /**
     * List given to the adapter; the isSelected flag on each item is the real selection state, so
     * it is refilled in place with clear/addAll and never reassigned.
     */
    var mGiftCardList = ArrayList<GiftCardBean>()

    /**
     * Holds the caller's chosen cards until a fetch re-marks them; caculateMoney and getSubmit
     * rebuild it from the isSelected flags.
     */
    var mGiftCardSelectedList = ArrayList<GiftCardBean>()

    private var mGiftCardRecordAdapter: GiftCardSelectorAdapter? = null

    private var isusable = false

    /**
     * Stays 0 when the incoming price is NaN, so any selected card with a positive balance caps
     * the deduction at 0.
     */
    private var orderAmount = 0.0f
    private var payByGiftCard = 0.0f

    private var callBackId: String? = null

    /**
     * False once the selected balances reach orderAmount; new selections are then refused in the
     * click handler.
     */
    private var stillCanChose = true

    override fun initLayout(): Int {
        return R.layout.activity_select_gift_card
    }

    override fun refreshCartSize() {

    }

    override fun initView() {
        mContext = this
        findViewById<Button>(R.id.error_btn_retry).setOnClickListener {

            retry()
        }

        Sensor.upPData(mapOf("current_page_type" to "选择礼品卡页",
            "current_page_name" to "",
            "current_page_id" to ""))
    }

    /**
     * Hides the retry layer shown by setErrorPage before fetching again.
     */
    fun retry() {
        val rly_retry = findViewById<RelativeLayout>(R.id.rly_retry)
        rly_retry.visibility = View.GONE
        getUseableGiftCard()
    }

    override fun initHeaderView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            // The navigation arrow also submits, so leaving this way still returns RESULT_OK with
            // the current selection.
            getSubmit()

        }
    }

    override fun initData() {
        // Echoed back unchanged in getSubmit so the caller can match the result to its request.
        this.callBackId = intent.getStringExtra("StartIntentStringExtraJSCallbackId")
        var str = intent.getStringExtra("data")

        // Message data is untyped, so it is turned back into JSON and parsed again as
        // SelectedGiftCardsBean; str, price and cards must be non-null or the !! calls throw.
        val selectedGiftCardsBean =
            GsonUtils.mGson.fromJson(
                GsonUtils.mGson.toJson(getMessageObject(str!!).getData()),
                SelectedGiftCardsBean::class.java
            )

        if (!selectedGiftCardsBean.price!!.isNaN()) {
            this.orderAmount = selectedGiftCardsBean.price!!
        }

        this.mGiftCardSelectedList = selectedGiftCardsBean.cards!!
        //init adpter
        var rwSelectGiftCard = findViewById<RecyclerView>(R.id.rw_select_gift_card)
        mGiftCardRecordAdapter = GiftCardSelectorAdapter(rwSelectGiftCard, mGiftCardList, fragmentManager)

        mGiftCardRecordAdapter?.setOnItemClickListener(object : GiftCardSelectorAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Clicks on disabled cards are ignored.
                if (!mGiftCardList[position].isDisable!!) {
                    // Deselecting is always allowed; only new picks are blocked once the cap is
                    // reached.
                    if (!stillCanChose && !mGiftCardList[position].isSelected!!) {
                        ToastUtils.show("当前礼品卡已全部抵扣购买金额")
                        return
                    }

                    mGiftCardList[position].isSelected = !mGiftCardList[position].isSelected!!
                    caculateMoney()
                }
            }
        })
        mGiftCardRecordAdapter?.setLoadingComplete()

        rwSelectGiftCard = findViewById<RecyclerView>(R.id.rw_select_gift_card)

        val layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false)  //false 表示顺序显示，true 表示倒序显示
        rwSelectGiftCard.setLayoutManager(layoutManager)

        rwSelectGiftCard.setPadding(UIUtils.dip2px(15.0), 0, UIUtils.dip2px(15.0), 0)
        rwSelectGiftCard.itemAnimator = DefaultItemAnimator()
        rwSelectGiftCard.adapter = mGiftCardRecordAdapter
        getUseableGiftCard()

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            getSubmit()
        }
        Sensor.upPData(mapOf("current_page_type" to "选择礼品卡页",
            "current_page_name" to "",
            "current_page_id" to ""))
    }

    /**
     * Any returning activity, such as the binding screen from setEmptyPage, triggers a fresh fetch
     * of usable cards.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        getUseableGiftCard()

        mGiftCardSelectedList.clear()

    }
    /**
     * 主动退出时候的回调
     */

    fun getSubmit() {
        // The amount sent is payByGiftCard from the last caculateMoney run; it is not recomputed
        // here.
        this.mGiftCardSelectedList.clear()
        //确定按钮点击
        for (i in this.mGiftCardList) {
            if (i.isSelected!!) {
                this.mGiftCardSelectedList.add(i)
            }
        }
        // TreeMap sorts keys, so the JSON lists "amount" before "cards".
        val result = TreeMap<String, Any>()
        result.put("cards", mGiftCardSelectedList)
        result.put("amount", payByGiftCard)


        val jsonString = GsonUtils.mGson.toJson(result)
        var intent = Intent()
        intent.putExtra("ResultIntentStringExtraJSCallbackParam", jsonString)
        intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)


        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 计算金额
     * @receiver SelectGiftCardActivity
     */
    fun caculateMoney() {

        // Walks the list in order and adds balances until orderAmount is reached. With order 100
        // and selected balances 30, 50 and 40: 30, then 80, then 120 > 100, so the total becomes
        // 100 and stillCanChose false. stillCanChose reflects only the last selected card checked.
        this.mGiftCardSelectedList.clear()

        //格式1 选择了几张，抵扣0.00
        //格式2 比如3张 总金额5.00，只用了 几元几元几元
        this.payByGiftCard = 0.0f


        if (this.mGiftCardList.size > 0) {
            for (i in this.mGiftCardList) {
                if (i.isSelected!!) {
                    //选择几张
                    mGiftCardSelectedList.add(i)
                    //抵扣0.00只累计，不对每张卡抵扣
                    if (this.payByGiftCard + i.balance!! <= this.orderAmount) {
                        this.payByGiftCard += i.balance!!
                        stillCanChose = true
                    } else {
                        //如果大于，抵扣正常购买金额
                        this.payByGiftCard = this.orderAmount
                        stillCanChose = false
                    }
                }

            }

            // With nothing selected, picking is allowed again. If the list is empty, the block is
            // skipped and only the totals are reset to 0.
            if (mGiftCardSelectedList.size == 0 && this.orderAmount > 0) {
                stillCanChose = true
            }
        }
        val tw_selected_quanitity = findViewById<TextView>(R.id.tw_selected_quanitity)
        tw_selected_quanitity.text = "已选择"+mGiftCardSelectedList.size.toString() + "张，抵扣"

        val tw_gift_card_paid = findViewById<TextView>(R.id.tw_gift_card_paid)
        // Float.toString is used without formatting, so 100 shows as " ¥ 100.0".
        tw_gift_card_paid.text = " ¥ " + this.payByGiftCard.toString()

        mGiftCardRecordAdapter!!.notifyDataSetChanged()


    }

    //获取可用礼品卡
    fun getUseableGiftCard() {
        // Asks the server for cards of type "usable", tied to the activity lifecycle, with a
        // loading indicator shown.
        NetApi.getGiftCardByType("usable")
            .compose(bindToLifecycle())
            .compose(RxSchedulers.composeShowLoading(mContext as Activity))
            .subscribe(object : BaseArrayObserver<GiftCardBean>(mContext as Activity) {
                override fun onHandleAuthentication() {
                    UIUtils.alertDialogLogin(mContext, false)
                }

                override fun onHandleError(msg: String) {
                    setErrorPage()
                }

                override fun onHandleSuccess(value: BaseArrayEntity<GiftCardBean>) {
                    value.data?.let {
                        // A null list shows the retry page and an empty list shows the empty page;
                        // only a non-empty list reaches the selection logic.
                        if (it.size > 0) {
                            this@SelectGiftCardActivity.isusable = true
                            //land successful
                            mGiftCardList?.clear()
                            mGiftCardList!!.addAll(it)
                            var isAllUnavailable = true

                            // Marks a card selected when its cardNo matches any earlier choice. It
                            // only ever sets the flag true and never clears it.
                            for (mGiftCardBean in mGiftCardList!!) {
                                for (mGiftCardSelectedBean in mGiftCardSelectedList) {
                                    if (mGiftCardBean.cardNo.equals(mGiftCardSelectedBean.cardNo)) {
                                        mGiftCardBean.isSelected = true
                                    }
                                }
                                if (!mGiftCardBean.isDisable!!) {
                                    isAllUnavailable = false
                                }
                            }
                            // When every card is disabled, the bottom bar and empty view are
                            // hidden, but the RecyclerView visibility is left as it is.
                            if (isAllUnavailable) {
                                //无可选时进入无可用界面
                                setNoUsablePage()
                            } else {
                                //展示recyclerview
                                var llNoGiftCard = findViewById<LinearLayout>(R.id.ll_no_gift_card)
                                llNoGiftCard.visibility = View.GONE
                                var rwSelectGiftCard = findViewById<RecyclerView>(R.id.rw_select_gift_card)
                                rwSelectGiftCard.visibility = View.VISIBLE
                                var llBottom = findViewById<LinearLayout>(R.id.ll_bottom)
                                llBottom.visibility = View.VISIBLE

                            }
                            mGiftCardRecordAdapter?.notifyDataSetChanged()

                            // Recomputes the totals and the stillCanChose flag for the re-marked
                            // selections, then refreshes the adapter.
                            caculateMoney()

                        } else {
                            //无可用时进入无可用界面
                            setEmptyPage()
                        }
                    } ?: setErrorPage()
                    return
                }
            })
    }

    /**
     * Shown when the server returns no cards; it offers buying a card through a deep link or
     * binding one. Binding comes back through onActivityResult, which fetches again.
     */
    fun setEmptyPage() {
        var rwSelectGiftCard = findViewById<RecyclerView>(R.id.rw_select_gift_card)
        rwSelectGiftCard.visibility = View.GONE

        var llBottom = findViewById<LinearLayout>(R.id.ll_bottom)
        llBottom.visibility = View.GONE

        var llNoGiftCard = findViewById<LinearLayout>(R.id.ll_no_gift_card)
        llNoGiftCard.visibility = View.VISIBLE
        findViewById<Button>(R.id.bt_buy_gift_card).setOnClickListener {
            BeastDeepLinkHelper.directToActivity(this@SelectGiftCardActivity, "beastapp://article/1038550")
        }
        findViewById<Button>(R.id.bt_bind_gift_card).setOnClickListener {
            val intent = Intent(this@SelectGiftCardActivity.mContext, BindingGiftCardActivity::class.java)
            startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.BINDING_GIFT_CARD)
        }


    }

    /**
     * Used when cards exist but all are disabled.
     */
    fun setNoUsablePage() {
        var llBottom = findViewById<LinearLayout>(R.id.ll_bottom)
        llBottom.visibility = View.GONE

        var llNoGiftCard = findViewById<LinearLayout>(R.id.ll_no_gift_card)
        llNoGiftCard.visibility = View.GONE

    }

    /*
    根据传入data字符串 转换为 jsmessage对象
    * */
    private fun getMessageObject(data: String): Message<*> {
        // Parses the raw bridge string into a Message whose payload type is not fixed.
        val result = GsonUtils.mGson.fromJson(
                data,
                com.ixdeto.thebeast.jsbridge.Message::class.java)
        return result
    }

    // 显示重试界面，由重试按钮重新加载
    private fun setErrorPage() {
        var rly_retry = findViewById<RelativeLayout>(R.id.rly_retry)
        rly_retry.visibility = View.VISIBLE
    }
}
