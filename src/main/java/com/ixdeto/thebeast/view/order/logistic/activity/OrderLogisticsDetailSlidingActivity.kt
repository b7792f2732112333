/*
 * Shows the delivery tracking for one parcel and a list of recommended products. The screen can be
 * opened by a deep link carrying provider-type and code, or by a normal intent with extras.
 * initData copies those values into fields, sets up the views, and asks
 * OrderLogisticDetailPresenter for the tracking detail and the suggestions. The presenter's
 * callbacks then fill the timeline and mList. Tapping the phone label opens a confirm dialog; the
 * positive button requests CALL_PHONE before callBeast dials. onResume and onPause bracket the
 * page-time tracking through pageStartTime.
 */
package com.ixdeto.thebeast.view.order.logistic.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.deeplinkdispatch.DeepLink
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.bean.LogisticsDetailBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.presenter.base.ISuggestProduct
import com.ixdeto.thebeast.presenter.order.logistic.OrderLogisticDetailPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.NumUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.logistic.adapter.LogisticsTimeLineAdapter
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.views.RecommendProductRecyclerViewWithGridLayoutManager
import kotlinx.android.synthetic.main.activity_order_logistics_detail.*

@DeepLink("beastapp://logistics/{provider-type}/{code}")
class OrderLogisticsDetailSlidingActivity : BaseSlidingActivity(), ISuggestProduct, OrderLogisticDetailPresenter.GetLogisticDetailCallBack{

    // Left empty; this screen updates its recommendation list in onGetSuggestProductSuccess and
    // the related callbacks further down.
    override fun onGotSuggestProduct() {}

    override fun refreshCartSize() {}

    override fun initLayout(): Int {
        return R.layout.activity_order_logistics_detail
    }

    override fun initView() {
        // Scrolls to the top and sends the page-view map, whose name and id entries are empty
        // strings.
        setMContext(this)
        scrollview_logistic_detail.scrollTo(0,0)
        val map = mapOf<String,String>("current_page_type" to "物流详情","current_page_name" to "","current_page_id" to "")
        Sensor.upPData(map)
    }

    override fun initHeaderView() {
        header_view.setLeftDrawable(R.mipmap.ic_back)
        header_view.img_left_image.setOnClickListener { finish() }
    }

    // Holds the recommended products shown by listViewRecommend. Each success callback replaces
    // its contents. The click listener reads it by index and onRestart pushes it to the view
    // again.
    private val mList = ArrayList<SortProductBean.Item>()
    private var mLogisticsTimeLineAdapter: LogisticsTimeLineAdapter? = null
    // Optional description text; the label for it is shown only when this is non-empty.
    private var stringFlowerWeeklyDeliverDesc:String? = ""

    // packageId and type together key the detail request. code is the waybill number shown on
    // screen. flag chooses how the package label is shown. order_code keys the suggestion request.
    private var packageId:String?=null
    private var type:String?=null
    private var code:String?=null
    private var flag:String?=null
    private var order_code:String?=null
    private var companyName: String? = null
    private var companyPhone: String? = null
    private var mPresenter: OrderLogisticDetailPresenter? = null
    //神策
    private var pageStartTime = 0L//进入页面时间
    // Reused for each recommendation click; it is cleared first so only the index entry is sent.
    private val eventMap = HashMap<String, String>()

    override fun initData() {
        // Created before any request below, because both getData calls use it with !!.
        mPresenter = OrderLogisticDetailPresenter(this, this, this)
        // Hidden until onGetLogisticDetailSuccess receives a non-null items list.
        layout_logistics_timeline.visibility = View.GONE
        //接收界面传值
        if (intent != null) {
            val args = intent.extras
            if (args != null) {
                // On the deep-link path, code also serves as packageId, and flag is forced to
                // normal, which hides the package-number label.
                if(intent.getBooleanExtra("is_deep_link_flag", false)) {// 代表 deepLink
                    order_code = ""
                    type = args.getString("provider-type") // 快递名称
                    code = args.getString("code") // 运单号
                    packageId = args.getString("code") // 运单号

                    companyName = ""
                    companyPhone = ""
                    stringFlowerWeeklyDeliverDesc = ""
                    flag = Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_NORMAL

                    // 未登录时保存 deepLink 参数，登录后再跳转
                    if (!PreferenceUtils.isLogined(mContext)) {
                        // Saves the link arguments in FileUtils for use after login, closes this
                        // screen and shows the login dialog. The return skips every request and
                        // view step that follows.
                        FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.DEEPLINK_LOGISTIC_DETAIL
                        val bundle = Bundle()
                        bundle.putString(Constant.DEEPLINK_BUNDLE_KEY.DEEPLINK_LOGISTIC_CODE, code)
                        bundle.putString(Constant.DEEPLINK_BUNDLE_KEY.DEEPLINK_LOGISTIC_PACKAGE_ID, packageId)
                        bundle.putString(Constant.DEEPLINK_BUNDLE_KEY.DEEPLINK_LOGISTIC_TYPE, type)
                        FileUtils.mBundle = bundle
                        finish()
                        UIUtils.alertDialogLogin(this, false)
                        return
                    }

                } else {// 普通跳转
                    // On a normal open, any extra that is missing stays null; the null or empty
                    // checks below then skip the step that depends on it.
                    flag = args.getString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_FLAG)
                    code = args.getString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_CODE)
                    packageId = args.getString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_PACKAGE_ID)
                    type = args.getString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_TYPE)
                    order_code = args.getString(Constant.ORDER_CODE)

                    companyName = args.getString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_COMPANY_NAME)
                    companyPhone = args.getString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_COMPANY_PHONE)
                    stringFlowerWeeklyDeliverDesc = args.getString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_FLOWER_WEEKLY_DELIVER_DESC)
                }
            }
        }

        // Example: with the list flag and position 0, the label reads the packages string followed
        // by NumUtils.format(1). Any other flag value leaves the label as the layout defines it.
        if(!flag.isNullOrEmpty()){
            when(flag){
                Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_NORMAL->{
                    tv_order_package_num.visibility = View.GONE
                }
                Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_LIST->{
                    val position = intent?.extras?.getInt(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_POSITION, 0)
                    tv_order_package_num.visibility = View.VISIBLE
                    tv_order_package_num.text = mContext.getString(R.string.packages) + NumUtils.format(position!! + 1)
                }
            }
        }

        if (tv_order_deliver_telephone != null) {
            tv_order_deliver_telephone.setOnClickListener {
                // The number is read from the label when it is clicked. If the detail response has
                // already replaced the phone text, that newer number is the one shown and dialled.
                val telephone = tv_order_deliver_telephone.text.toString()
                val dialog = CustomJSDialog.getInstance(mContext)
                dialog.setTitle("提醒")
                dialog.setContent("确定要给" + telephone + "拨打电话吗？")
                // 设置按钮显示文本内容
                dialog.setPositiveButton("拨打", false, dialogButtonClickListener, null, null)
                dialog.setNegativeButton("取消", false, dialogButtonClickListener, null, null)
                dialog.showDialog()
            }
        }

        if (!stringFlowerWeeklyDeliverDesc.isNullOrEmpty()){
            tv_flower_weekly_deliver_desc.visibility = View.VISIBLE
            tv_flower_weekly_deliver_desc.text = stringFlowerWeeklyDeliverDesc
        }else{
            tv_flower_weekly_deliver_desc.visibility = View.GONE
        }

        // The detail request is made only when both packageId and type are non-empty; otherwise
        // the timeline stays hidden.
        if (!packageId.isNullOrEmpty()) {
            if (!type.isNullOrEmpty()) {
                mPresenter!!.getDataLogisticsDetail(packageId!!, type!!)
            }
        }
        tv_order_package_deliver_id.text = order_code

        if (!code.isNullOrEmpty()) {
            tv_order_deliver_id.text = code
            // These values may be null or empty here. onGetLogisticDetailSuccess overwrites them
            // only with non-empty values from the response.
            tv_order_deliver_company.text = companyName
            tv_order_deliver_telephone.text = companyPhone
        } else {
            layout_logistic_desc_info.visibility = View.GONE
        }

        // This runs after the code check, so a SHOP type (any letter case) hides the info block
        // even when a waybill code is present.
        if (!type.isNullOrEmpty() && type.equals("SHOP", true)){// 门店自提展示样式
            layout_logistic_desc_info.visibility = View.GONE
            tv_deliver_is_shop.visibility = View.VISIBLE
            view_9dp.visibility = View.GONE
        }

        listViewRecommend.setRecommendItemClickListener( object :
                RecommendProductRecyclerViewWithGridLayoutManager.RecommendItemClickListener {
            override fun onRecommendItemClick(position: Int) {
                // The bounds check guards against mList having been refreshed with fewer items
                // since the view last drew.
                if (mList.size > position) {
                    val productId = mList.get(position).id
                    if (!productId.isNullOrEmpty()){
                        eventMap.clear()
                        eventMap.put(UIUtils.getString(R.string.event_pay_success_index), position.toString())
                        BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_click_result_suggest), eventMap)

                        val intent = Intent(mContext, ProductDetailSlidingActivity::class.java)
                        val product = Bundle()
                        product.putString(Constant.PRODUCT_ID, productId)
                        // Opens the product page with an empty channel and the scan flag set to
                        // false.
                        product.putString(Constant.PRODUCT_CHANNEL, "")
                        product.putBoolean(Constant.PRODUCT_SCAN, false)
                        intent.putExtras(product)
                        startActivity(intent)
                    }
                }
            }
        })

        if (!order_code.isNullOrEmpty()){
            // Only requested when there is an order code; the deep-link path sets it to "", so
            // suggestions are never requested there.
            mPresenter!!.getDataSuggestProductList(Constant.SUGGEST_TYPE.DELIVERY, order_code)
        }
    }

    // One listener serves both buttons. Positive asks for CALL_PHONE when clicked and dismisses
    // the dialog whether permission is granted or denied; callBeast runs only when it is granted.
    private val dialogButtonClickListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CALL_PHONE, object : CheckRequestPermissionListener {
                override fun onPermissionOk(permission: Permission) {
                    callBeast()
                    dialog.dismiss()
                }

                override fun onPermissionDenied(permission: Permission) {
                    ToastUtils.show("很抱歉，未能获取拨打电话的权限。")
                    dialog.dismiss()
                }
            })
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            else -> {
            }
        }
    }


    //得到进入界面的时间
    override fun onResume() {
        super.onResume()
        //记录页面使用时长统计
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_delivery)) //统计页面
        BeastTrackUtils.onTimerResume(mContext)
        // Restarted on every resume, so each onPause reports only the time since the latest
        // resume.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    //离开界面时间
    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_delivery)) //统计页面
        // The reported view time is computed from the pageStartTime set in the matching onResume.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onRestart() {
        super.onRestart()
        // Pushes the cached list to the recommendation view again when the activity returns from
        // the stopped state.
        listViewRecommend?.setRecommendData(mList)
    }

    /**
     * 拨打物流公司电话
     */
    fun callBeast() {
        val intent = Intent()
        // ACTION_CALL places the call directly, which is why the dialog's positive button obtains
        // CALL_PHONE first. The number comes from the label text as it is at this moment.
        intent.action = Intent.ACTION_CALL
        val data = Uri.parse("tel:" + tv_order_deliver_telephone.text)
        intent.data = data
        startActivity(intent)
    }

    override fun onGetSuggestProductSuccess(value: ArrayList<SortProductBean.Item>) {
        // The list is replaced, not appended to, and the recommendation view is hidden when the
        // result is empty.
        mList.clear()
        mList.addAll(value)
        if (mList.size > 0) {
            listViewRecommend.show()
            listViewRecommend.setRecommendData(mList)
        } else {
            listViewRecommend.hide()
        }
    }

    override fun onGetSuggestProductFailed(msg: String) {
        listViewRecommend.hide()
    }

    override fun onSuggestProductComplete() {
        // Hides the view if the request finished without filling mList.
        if (mList.size < 1) {
            listViewRecommend.hide()
        }
    }

    override fun onSuggestProductError() {
        listViewRecommend.hide()
    }

    override fun onGetLogisticDetailSuccess(bean: LogisticsDetailBean) {
        // The timeline is made visible only for a non-null items list. Company name and phone are
        // overwritten only when the response supplies non-empty values.
        if (bean.items != null) {
            layout_logistics_timeline.visibility = View.VISIBLE
        }
        if (!bean.companyName.isNullOrEmpty()) {
            tv_order_deliver_company.text = bean.companyName
        }
        if (!bean.companyPhone.isNullOrEmpty()) {
            tv_order_deliver_telephone.text = bean.companyPhone
        }

        // Vertical scrolling and nested scrolling are disabled so the timeline moves with the
        // surrounding scroll view instead of scrolling on its own.
        listview_logistics_timeline.layoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollVertically(): Boolean {
                //禁止滑动
                return false
            }
        }

        listview_logistics_timeline.isNestedScrollingEnabled = false
        // Each response builds a new adapter from the whole bean, replacing any earlier one.
        mLogisticsTimeLineAdapter = LogisticsTimeLineAdapter(mContext, bean)
        listview_logistics_timeline.adapter = mLogisticsTimeLineAdapter
    }
}
