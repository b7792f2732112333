/*
 * Shows the signed-in user's gift cards in a list and switches between three states: the list, an
 * empty page with its own bind and buy buttons, and a retry page. initView looks up the views,
 * initData wires the adapter and buttons and then makes the first getGiftCardList request. Each
 * response overwrites mGiftCardLists in place, and the adapter holds that same list, so a
 * notifyDataSetChanged call is all the refresh it needs. Returning from any activity this fragment
 * started reloads the list, which picks up a newly bound card.
 */
package com.ixdeto.thebeast.view.my.coupon.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.GiftCardBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.coupon.activity.BindingGiftCardActivity
import com.ixdeto.thebeast.view.my.coupon.adapter.GiftCardAdapter

class GiftCardFragment : BaseFragment() {
    private var mCouponAdapter: GiftCardAdapter? = null
    private var rcvCoupon: RecyclerView? = null
    private var rlyRetry: RelativeLayout? = null
    /**
     * Set by setUserVisibleHint; when false, load errors still switch to the retry page but show
     * no toast.
     */
    private var isShowing: Boolean = false
    /**
     * Owned here and handed to the adapter once, so it is only ever cleared and refilled, never
     * replaced.
     */
    private val mGiftCardLists = ArrayList<GiftCardBean>()
    override fun initLayout(): Int {
        return R.layout.fragment_giftcard
    }

    override fun initHeaderView() {

    }

    /**
     * rcvCoupon and rlyRetry must be set here before initData runs, since initData dereferences
     * rcvCoupon with !!.
     */
    override fun initView(view: View) {
        val retry = requireView().findViewById<Button>(R.id.error_btn_retry)
        retry.setOnClickListener {
            retry()
        }
        rcvCoupon = view.findViewById(R.id.listViewMyOrderComment)
        llLinearLayout=view.findViewById(R.id.ll_linearLayout)
        rlyRetry = view.findViewById(R.id.layout_retry)
    }

    /**
     * Hides the retry page before reloading; if the load fails again, setErrorPage shows it once
     * more.
     */
    fun retry() {
        if (rlyRetry != null) {
            rlyRetry?.visibility = View.GONE
        }
        getGiftCardList()
    }


    /**
     * Both rcvCoupon and activity are asserted non-null, so this must run after initView while the
     * fragment is attached.
     */
    override fun initData() {
        mCouponAdapter = GiftCardAdapter(
            rcvCoupon!!, mGiftCardLists, activity!!
        )
        rcvCoupon!!.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rcvCoupon!!.setPadding(UIUtils.dip2px(20.0), 0, UIUtils.dip2px(20.0), 0)
        rcvCoupon!!.itemAnimator = DefaultItemAnimator()
        rcvCoupon!!.adapter = mCouponAdapter
        val button = requireView().findViewById<Button>(R.id.bt_bind_gift_card)
        // Uses a request code so the result comes back through onActivityResult, which reloads the
        // list.
        button.setOnClickListener {
            startActivityForResult(
                Intent(context, BindingGiftCardActivity::class.java),
                Constant.BEAST_REQUEST_CODE.UPDATE_CODE_AREA_REQUEST
            )
        }
        val btBuyGiftCard = requireView().findViewById<Button>(R.id.bt_buy_gift_card)
        btBuyGiftCard.setOnClickListener {
            (BeastDeepLinkHelper.directToActivity(
                context as Activity, "beastapp://article/1038550"
            ))
        }

        val btnUseRecord = requireView().findViewById<TextView>(R.id.btn_use_record)
        btnUseRecord.setOnClickListener {
            startActivity(Intent(context, GiftcardRecordActivity::class.java))
        }

        getGiftCardList()
        val eventMap = mapOf<String,String>(
            Pair("current_page_type", "优惠卡券-礼品卡"),
            Pair("current_page_name", ""),
            Pair("current_page_id", "")
        )
        Sensor.upPData(eventMap)
    }

    /**
     * Records visibility for the error toast only; loading is not tied to it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isShowing = isVisibleToUser
    }

    /**
     * Asks for gift cards of type "all", bound to the fragment lifecycle so the callbacks stop
     * once it is torn down, and shows a loading indicator during the request.
     */
    private fun getGiftCardList() {
        NetApi.getGiftCardByType("all")
            .compose(this.bindToLifecycle<BaseArrayEntity<GiftCardBean>>())
            .compose(RxSchedulers.composeShowLoading(activity!!))
            .subscribe(object :
                BaseArrayObserver<GiftCardBean>(context as Activity) {
                override fun onHandleSuccess(rb: BaseArrayEntity<GiftCardBean>) {
                    // A null data field is treated like a failure and shows the retry page, not
                    // the empty page.
                    if (rb.data == null) {
                        setErrorPage()
                    } else {
                        // Non-empty data hides the empty layout and shows the list and the bottom
                        // buttons, since an earlier response may have shown the empty page.
                        if (rb.data!!.isNotEmpty()) {
                            rcvCoupon?.visibility = View.VISIBLE
                            val layoutNoCoupon =
                                requireView().findViewById<LinearLayout>(R.id.layout_no_coupon)
                            layoutNoCoupon.visibility = View.GONE
                            llLinearLayout?.visibility = View.VISIBLE
                            mGiftCardLists.clear()
                            mGiftCardLists.addAll(rb.data!!)
                            mCouponAdapter?.notifyDataSetChanged()
                        } else {
                            setEmptyPage()
                        }
                    }
                }

                override fun onHandleAuthentication() {
                    UIUtils.alertDialogLogin(activity, false)
                }

                // The retry page is shown on every error, but the toast only while the fragment is
                // visible.
                override fun onHandleError(msg: String) {
                    if (isShowing) {
                        ToastUtils.show(msg)
                    }
                    setErrorPage()
                }
            })

    }

    /**
     * The empty layout's bind button uses startActivityForResult. Coming back from it triggers
     * onActivityResult, so the list reloads.
     */
    private fun setEmptyPage() {
        rcvCoupon?.visibility = View.GONE
        llLinearLayout?.visibility = View.GONE
        val layoutNoCoupon = requireView().findViewById<LinearLayout>(R.id.layout_no_coupon)
        layoutNoCoupon.visibility = View.VISIBLE
        val tv = requireView().findViewById<TextView>(R.id.tv_no_coupon_desc)
        tv.text = "你还没有礼品卡哦"
        val bindingGiftCard = requireView().findViewById<Button>(R.id.bt_bind_gift_card_at_no_card)
        bindingGiftCard.setOnClickListener {
            startActivityForResult(
                Intent(context, BindingGiftCardActivity::class.java),
                Constant.BEAST_REQUEST_CODE.UPDATE_CODE_AREA_REQUEST
            )
        }

        val buyGiftCard = requireView().findViewById<Button>(R.id.bt_buy_gift_card_at_no_card)
        buyGiftCard.setOnClickListener {
            (BeastDeepLinkHelper.directToActivity(
                context as Activity, "beastapp://article/1038550"
            ))
        }
    }

    /**
     * Leaves the empty layout and button bar as they were; only the list is hidden.
     */
    private fun setErrorPage() {
        rcvCoupon?.visibility = View.GONE
        rlyRetry?.visibility = View.VISIBLE
    }
    private  var  llLinearLayout:LinearLayout?=null

    /**
     * Shifts the button bar up by 57dp in pixels plus move; if dp2px returns 171 and move is 10,
     * translationY becomes -181.
     */
    fun setButtonLayout(move: Float) {
        var dp2px = UIUtils.dp2px(57F)
        llLinearLayout?.translationY = -dp2px-move
    }

    /**
     * Reloads whatever the request or result code, so a cancelled bind or returning from any
     * started activity also triggers a fetch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getGiftCardList()
    }

    override fun refreshCartSize() {

    }
}
