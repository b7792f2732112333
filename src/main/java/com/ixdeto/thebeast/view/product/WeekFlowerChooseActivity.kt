/*
 * Lets a user configure a recurring flower product by picking one sellable variant across several
 * dimensions, an optional delivery area and one choice per tied add-on group, then requests an
 * order preview and opens it in a web view. initData reads the intent extras and calls
 * getFlowerMonthVariant. Its response rebuilds the area lists, resets the selection, filters out
 * unsellable spvs and seeds a default choice by replaying a tap through the variant adapter's
 * listener. After every tap that listener recomputes the choice states, variantSelectedGroup,
 * mSelectedAvailable and isHasComplete, and the confirm button checks these before
 * getDataOrderPreview runs. A RESULT_OK from the order page closes this screen.
 */
package com.ixdeto.thebeast.view.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.coustomview.OptionsPickerView
import com.ixdeto.thebeast.model.ObjectDataBean
import com.ixdeto.thebeast.model.bean.FlowerMonthVariantBean
import com.ixdeto.thebeast.model.bean.FlowerMonthVariantItemBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.network.retrofit.Exception.BeastAuthException
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastLinkUtil
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ListViewUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.adapter.FlowerMonthTiedDimensionListAdapter
import com.ixdeto.thebeast.view.product.adapter.FlowerMonthVariantAdapter
import com.ixdeto.thebeast.view.product.adapter.WeekFlowerDateAdapter
import com.ixdeto.thebeast.view.product.views.WeekFlowerBottomView
import com.ixdeto.thebeast.view.product.views.WeekFlowerSelectAddressView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.TreeMap

import kotlinx.android.synthetic.main.activity_week_flower_choose.*

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Keeps the spv groups of the latest response in two shapes, one row per sellable spv and one row
 * per dimension, and rebuilds both on every variant response. The shown selection state lives in
 * the selectType of the adapter's item beans.
 */
class WeekFlowerChooseActivity : BaseSlidingActivity() {

    /**
     * Product code from the intent. Every variant request, including retries and area changes,
     * reuses it, and none is sent while it is null.
     */
    private var mProductId: String? = null
    private var mIsMonthSend: Boolean = false
    /**
     * True only after setWeekDate received a non-null delivery date list; it gates the date panel
     * toggle in the bottom view.
     */
    private var mCanShowDate: Boolean = false
    /**
     * Variant of the latest response after filterSoldOut has dropped unsellable spvs. Its
     * dimensions drive the choice lists, and its spvs are matched against variantSelectedGroup to
     * find mSelectedAvailable.
     */
    private var productVariantBean: ProductVariantBean.Variant? = null
    /**
     * Set on each onResume and read in onPause to report how long the page was visible.
     */
    private var pageStartTime: Long = 0
    private var pvOptions: OptionsPickerView<String>? = null // 选择配送地区
    /**
     * Only SHOP and EXPRESS are compared, both case-insensitively; SHOP makes the confirm button
     * demand an areaCode.
     */
    private var distType: String? = ""//SHOP-仓店自取；EXPRESS-快递
    /**
     * Empty until the picker callback sets it, so a SHOP order cannot be confirmed before an area
     * is picked.
     */
    private var areaCode: String? = ""//地址code

    /**
     * Picker labels, index-aligned with mFlowerMonthDistAreaList. Sold-out areas get a suffix
     * instead of being removed, so the indexes stay aligned.
     */
    private val areaNameList: ArrayList<String> = ArrayList()
    private var mFlowerMonthDistAreaList = ArrayList<FlowerMonthVariantBean.FlowerMonthDistAreaBean>()
    //规格选择时候flowerMonthVariantAdapter内部的规格记录，值与productVariantBean.dimensions.list的choice相对应
    //此列表的个数与dimensions的个数相同，和dimensions内的choice一一对应
    private var variantSelectedGroup = ArrayList<Int>()
    //规格选择时候flowerMonthVariantAdapter内部的规格选中状态，最终选择形成productVariantBean.spvs.group
    private val mAllNameChoiceList = java.util.ArrayList<HashMap<String, ArrayList<FlowerMonthVariantItemBean>>>()
    //根据productVariantBean.spvs.group遍历可以得到的可售卖的规格选项表
    private val mAllClickableChoiceGroupList = java.util.ArrayList<ArrayList<Int>>()
    /**
     * Transpose of mAllClickableChoiceGroupList. Row a holds each sellable group's choice index in
     * dimension a, so contains(t) tells whether choice t of dimension a can be reached at all.
     */
    private var mAllClickableChoiceGroupTList = java.util.ArrayList<ArrayList<Int>>()
    //选中的规格组，包含spvId和不缺货可售卖属性
    private var mSelectedAvailable: ProductVariantBean.Available? = null
    //规格调整完毕
    private var isHasComplete: Boolean = false

    //升级模块
    private val mSelectTiedDimensionList = java.util.ArrayList<FlowerMonthTiedDimensionListAdapter.Companion.DimensionChoiceBean>()

    /**
     * Renders mAllNameChoiceList. Its tag listener is set once in initData and is also invoked
     * directly by setDefaultSelectedVariant to apply the default choice.
     */
    private var mFlowerMonthVariantAdapter: FlowerMonthVariantAdapter? = null

    /**
     * Indexes into areaNameList whose areas are sold out; they are passed to the picker each time
     * it opens.
     */
    private val canNotSendAreaIndexList = ArrayList<Int>()

    override fun initLayout(): Int = R.layout.activity_week_flower_choose

    /**
     * Wires the retry, bottom bar and address selector handlers. They read fields filled by the
     * variant response, so each handler checks that state before acting.
     */
    override fun initView() {
        mContext = this
        initAddressSelectDialog()

        // Retry requests without an area code, even when one was picked before; the areaCode field
        // itself keeps its value.
        error_btn_retry.setOnClickListener {
            mProductId?.also {
                getFlowerMonthVariant(it, null)
            }
        }
        layout_week_flower_bottom_view.setClickCallBack(object : WeekFlowerBottomView.ClickCallBack {
            override fun onSendDateClickListener() {
                // Toggles the delivery date panel and turns the arrow to match: -180 degrees while
                // open, 0 while closed. Taps are ignored until a date list exists.
                if (mCanShowDate) {
                    if (lly_date_detail.visibility == View.VISIBLE) {
                        lly_date_detail.visibility = View.GONE
                        layout_week_flower_bottom_view.setArrowDirection(0f)
                    } else {
                        lly_date_detail.visibility = View.VISIBLE
                        layout_week_flower_bottom_view.setArrowDirection(-180f)
                    }
                }
            }

            override fun onConfirmClickListener() {
                // Only the SHOP distribution type needs an area; EXPRESS or a missing type skips
                // this check.
                if (!distType.isNullOrEmpty() && distType.equals("SHOP", ignoreCase = true)) {
                    if (areaCode.isNullOrEmpty()) {
                        ToastUtils.show("请选择地址")
                        return
                    }
                }
                // Both are set by the variant tag listener. mSelectedAvailable is nulled at the
                // start of each tap, and isHasComplete turns true only when variantSelectedGroup
                // equals a sellable spv group.
                if (mSelectedAvailable != null && isHasComplete) {
                    getDataOrderPreview(mSelectedAvailable!!.id.toString(), mSelectTiedDimensionList)
                } else {
                    ToastUtils.show("请完成商品选择!")
                }
            }
        })

        layout_week_flower_select_address_view.setSelectAddressClickListener(object : WeekFlowerSelectAddressView.SelectAddressClickListener{
            override fun onSelectAddressClick() {
                // Does nothing until a response has filled the area names. On each open the picker
                // is reconfigured, gets the sold-out indexes and is reset to the first entry.
                if (areaNameList.size > 0) {
                    pvOptions!!.setCanNotSubmitIndex1(canNotSendAreaIndexList)
                    pvOptions!!.setPicker(areaNameList)
                    pvOptions!!.setCyclic(false)
                    pvOptions!!.setSelectOptions(0)
                    pvOptions!!.show()
                }

            }
        })
    }

    /**
     * Builds the area picker. Its selection callback records the area and then reloads the
     * variants for it.
     */
    fun initAddressSelectDialog() {
        pvOptions = OptionsPickerView(mContext)
        pvOptions!!.title = "请选择配送地区"
        pvOptions!!.setDialogOutSideCancelable(true)
        pvOptions!!.setOnoptionsSelectListener { options1, option2, options3 ->
            layout_week_flower_select_address_view.setAddress(areaNameList[options1]!!)
            areaCode = mFlowerMonthDistAreaList[options1].code
            mFlowerMonthVariantAdapter?.setCanClick()
            mProductId?.also {
                // The reload clears the area lists and the current selection, then rebuilds them
                // from the response for the new area code.
                getFlowerMonthVariant(it, areaCode)
            }
        }
    }

    override fun initHeaderView() {
        header_view.leftView.setOnClickListener { finish() }
    }

    /**
     * Reads the extras written by startWeekFlowerChooseActivity, sets up the variant list,
     * registers the tag listener and starts the first request with an empty area code.
     */
    override fun initData() {
        mProductId = intent.getStringExtra(PRODUCT_ID)
        mIsMonthSend = intent.getBooleanExtra(PRODUCT_MONTH_SEND, false)
        distType = intent.getStringExtra(FLOWER_MONTH_SEND_DISTTYPE)
        // A null or unknown distType leaves the address view at its layout visibility.
        if (!distType.isNullOrEmpty()) {
            if (distType.equals("EXPRESS", ignoreCase = true)) {//快递
                layout_week_flower_select_address_view.visibility = View.GONE
            } else if (distType.equals("SHOP", ignoreCase = true)) {//无人店-需要选择地址
                layout_week_flower_select_address_view.visibility = View.VISIBLE
            }
        }

        mFlowerMonthVariantAdapter = FlowerMonthVariantAdapter(mContext, mAllNameChoiceList)
        ListViewUtils.setListViewHeightBasedOnChildren(lv_variant)
        lv_variant.dividerHeight = 0
        lv_variant.adapter = mFlowerMonthVariantAdapter
        mFlowerMonthVariantAdapter!!.setOnTagSelectedCompleteListener(
                object : FlowerMonthVariantAdapter.OnTagSelectedCompleteListener {
                    override fun onTagSelectedCompleteListener(line: Int, column: Int) {
                        mSelectedAvailable = null

                        var clickList = java.util.ArrayList<ArrayList<Int>>()
                        for (a in 0 until mAllClickableChoiceGroupList.size) {
                            // Only the tapped dimension is matched here; a group's other entries
                            // may differ from what is currently shown.
                            if (mAllClickableChoiceGroupList[a][line] == column) {
                                clickList.add(mAllClickableChoiceGroupList[a])
                            }
                        }
                        var groupClick = getTransGroup(clickList)

                        for (a in 0 until productVariantBean!!.dimensions!!.size) {
                            // item的就是每个规格的所有item集合
                            var item = mAllNameChoiceList[a]

                            var choiceBeansList = java.util.ArrayList<FlowerMonthVariantItemBean>()
                            // dealAllNameChoiceList puts at most one key, the dimension name, in
                            // each map, so this gathers that dimension's beans. They are the
                            // adapter's own objects, so changing selectType below changes what the
                            // list shows after notifyDataSetChanged.
                            for (key in item.keys) {
                                item[key]?.also { choiceBeansList.addAll(it) }
                            }

                            var groupRightList = groupClick[a]

                            // clickList was filtered on the tapped dimension only, so selections
                            // in earlier dimensions do not narrow the later ones.
                            if (a < line) {
                                continue
                            } else if (a == line) {
                                for (t in 0 until choiceBeansList.size) {
                                    if (t == column) {
                                        // A tap on a disabled choice does not select it, but the
                                        // loop still clears any other selection in this dimension.
                                        if (choiceBeansList[column].selectType.equals("SELECT_TYPE_ABLE", ignoreCase = true)
                                                || choiceBeansList[column].selectType.equals("SELECT_TYPE_SELECTED", ignoreCase = true)) {
                                            choiceBeansList[column].selectType = "SELECT_TYPE_SELECTED"
                                        }
                                    } else if (choiceBeansList[t].selectType.equals("SELECT_TYPE_SELECTED", ignoreCase = true)) {
                                        //取消选择
                                        choiceBeansList[t].selectType = "SELECT_TYPE_ABLE"
                                    }
                                }
                            } else {
                                // In a later dimension, reachable choices become ABLE unless
                                // already selected, and the rest become DISABLE. A selection that
                                // is still reachable is kept; otherwise the first reachable choice
                                // is selected. In the example, dimension 1 disables choice 0 and
                                // selects choice 1.
                                var selected = -1
                                var isNeedInitSelect = false

                                for (t in 0 until choiceBeansList.size) {
                                    if (groupRightList.contains(t)) {
                                        if (!choiceBeansList[t].selectType.equals("SELECT_TYPE_SELECTED", ignoreCase = true)) {
                                            choiceBeansList[t].selectType = "SELECT_TYPE_ABLE"
                                        } else {
                                            //已经选中了，记录选中位置
                                            isNeedInitSelect = true
                                            selected = t
                                        }
                                    } else {
                                        choiceBeansList[t].selectType = "SELECT_TYPE_DISABLE"
                                    }
                                }
                                if (!isNeedInitSelect) {
                                    for (t in 0 until choiceBeansList.size) {
                                        if (groupRightList.contains(t)) {
                                            //注意：这里是第一次选择的变化
                                            choiceBeansList[t].selectType = "SELECT_TYPE_SELECTED"
                                            selected = t
                                            break
                                        }
                                    }
                                }

                                // Narrows the surviving groups to those matching the choice made
                                // in this dimension before moving on. Once no group remains the
                                // loop stops, and later dimensions keep whatever state they had.
                                if (selected != -1) {
                                    var unlockGroup = java.util.ArrayList<ArrayList<Int>>()
                                    for (b in 0 until clickList.size) {
                                        if (clickList[b][a] == selected) {
                                            unlockGroup.add(clickList[b])
                                        }
                                    }
                                    clickList = java.util.ArrayList<ArrayList<Int>>(unlockGroup)
                                    if (unlockGroup.size < 1) {
                                        break
                                    }
                                    groupClick.clear()
                                    groupClick = getTransGroup(unlockGroup)
                                }
                            }
                        }

                        // The first surviving group becomes the selection; in the example above
                        // that is [1,1]. An empty clickList leaves the selection empty, so no spv
                        // matches below.
                        variantSelectedGroup.clear()
                        if (clickList.size > 0) {
                            variantSelectedGroup.addAll(clickList[0])
                        }
                        mFlowerMonthVariantAdapter?.notifyDataSetChanged()

                        isHasComplete = false
                        // List equality compares element by element, so a match needs every
                        // dimension's index to agree. A match loads that spv's image, prices and
                        // dates into the header.
                        for (a in 0 until productVariantBean!!.spvs!!.size) {
                            if (productVariantBean!!.spvs!![a].group == variantSelectedGroup) {
                                isHasComplete = true
                                mSelectedAvailable = productVariantBean!!.spvs!![a]
                                mSelectedAvailable?.also { setSPVInfo(it) }
                            }
                        }
                    }
                })

        // The first request has no area code. An empty or null product id only logs, and the
        // screen gets no data.
        mProductId?.takeIf { it.isNotEmpty() }?.also { getFlowerMonthVariant(it, "") }
            ?: kotlin.run { Log.e(TAG, "WeekFlowerChooseActivity 的选择商品规格spv的bean的product code为null") }
    }

    /**
     * 若有可选中的spv(即variantBean有spvs的数据且有可解锁的spv组合),则返回有组合的位置; 若都不可选中,则返回-1
     */
    private fun getVariantIndex(variantBean: ProductVariantBean.Variant?): Int {
        // Runs on the unfiltered spvs with the same rules as filterSoldOut. The index picks the
        // default group before filterSoldOut removes entries.
        if (variantBean?.spvs != null) {
            // Example: left [0, 3], minAmount [1, 2] and no flash sale give index 1, the first spv
            // with stock of at least 1 and at least its minimum.
            for (i in 0 until variantBean.spvs!!.size) {
                if (variantBean.spvs!![i].left >= 1 && variantBean.spvs!![i].left >= variantBean.spvs!![i].minAmount
                        && variantBean.spvs!![i].flashSale?.soldOut != true) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * A null list keeps any previous date grid but sets mCanShowDate false, so the panel toggle is
     * ignored. The first-date text is set in both cases.
     */
    private fun setWeekDate(deliveryDates: ArrayList<String>?, des: String?) {
        deliveryDates?.let {
            val adapter = WeekFlowerDateAdapter(recycler_date, it)
            adapter.setLoadingComplete()
            // Four dates per row.
            recycler_date.layoutManager = GridLayoutManager(mContext, 4)
            recycler_date.adapter = adapter
            mCanShowDate = true
        } ?: run {
            mCanShowDate = false
        }
        layout_week_flower_bottom_view.setFirstSendDate(des)
    }

    private fun setSPVInfo(spv: ProductVariantBean.Available) {
        layout_week_flower_product_view.setProductImage(spv.image)
        // The brand name is updated only when a brand exists, so a brand shown for a previous spv
        // can remain.
        if (spv.brand != null) {
            layout_week_flower_product_view.setProductBrandName(spv.brand!!.name)
        }
        layout_week_flower_product_view.setProductDesc(spv.name)
        layout_week_flower_product_view.setProductPrice(spv.price)
        layout_week_flower_product_view.setProductRawPrice(spv.price, spv.rawPrice)
        setWeekDate(spv.deliveryDates, spv.firstDeliveryDate)
    }

    //初始默认选中属性,若都缺货不处理
    private fun setDefaultSelectedVariant(variantBean: ProductVariantBean.Variant?, indexVariant: Int) {
        if (null == variantBean) {
            return
        }

        // indexVariant points into the unfiltered spvs, so the default group is copied here,
        // before filterSoldOut removes entries from that same list.
        if (-1 != indexVariant) {
            if (indexVariant <= (variantBean.spvs!!.size - 1)) {
                variantSelectedGroup = java.util.ArrayList(variantBean.spvs!![indexVariant].group!!)
            }

            // Falls back to the first spv's group when the chosen spv had an empty group.
            if (variantSelectedGroup.size == 0 && variantBean.spvs!!.size > 0) {
                variantSelectedGroup = java.util.ArrayList(variantBean.spvs!![0].group!!)
            }
        }

        // filterSoldOut removes entries from variantBean itself and returns that same object, so
        // productVariantBean and variantBean share the filtered spvs.
        productVariantBean = filterSoldOut(variantBean)
        if (null == productVariantBean) {
            return
        }

        // One row per sellable spv that has a group; an spv without a group cannot be reached by
        // tapping.
        mAllClickableChoiceGroupList.clear()
        if (productVariantBean!!.spvs != null) {
            for (i in 0 until productVariantBean!!.spvs!!.size) {
                if (null != productVariantBean!!.spvs!![i].group) {
                    mAllClickableChoiceGroupList.add(productVariantBean!!.spvs!![i].group!!)
                }
            }
        }

        mAllClickableChoiceGroupTList = getTransGroup(mAllClickableChoiceGroupList)

        // Needs variantSelectedGroup and the transposed list in place, since it takes the initial
        // states from them.
        dealAllNameChoiceList()
        mFlowerMonthVariantAdapter?.notifyDataSetChanged()

        // Replays a tap on the default choice of the first dimension, so the listener sets the
        // later dimensions' states, variantSelectedGroup, mSelectedAvailable and the product
        // header. With no sellable spv this is skipped and every choice stays disabled.
        if (variantSelectedGroup.size > 0 && mAllClickableChoiceGroupList.size > 0) {
            mFlowerMonthVariantAdapter?.getOnTagSelectedCompleteListener()?.onTagSelectedCompleteListener(0, variantSelectedGroup[0])
        }
    }

    /**
     * Rebuilds one map per dimension, keyed by the dimension name, that holds one bean per choice
     * with its select type; the variant adapter displays these maps.
     */
    fun dealAllNameChoiceList() {
        mAllNameChoiceList.clear()

        productVariantBean!!.dimensions?.also {
            // States are computed only when the selection and the transpose both have one entry
            // per dimension. Example: transpose [[0,1,1],[0,0,1]] with selection [0,0] makes
            // dimension 0 SELECTED, ABLE and dimension 1 SELECTED, ABLE, and a third choice in
            // dimension 1 would be DISABLE. With no sellable groups every choice is DISABLE, and
            // any other size mismatch leaves the list empty.
            if (mAllClickableChoiceGroupTList.size == variantSelectedGroup.size && variantSelectedGroup.size == productVariantBean!!.dimensions!!.size) {
                for (a in 0 until productVariantBean!!.dimensions!!.size) {
                    var item = HashMap<String, ArrayList<FlowerMonthVariantItemBean>>()
                    var choiceBeanList = java.util.ArrayList<FlowerMonthVariantItemBean>()

                    productVariantBean?.dimensions!![a].choices?.also {
                        val groupClick = mAllClickableChoiceGroupTList[a]
                        for (t in 0 until it.size) {
                            var type = ""
                            if (groupClick.contains(t)) {
                                type = if (variantSelectedGroup[a] == t) {
                                    "SELECT_TYPE_SELECTED"
                                } else {
                                    "SELECT_TYPE_ABLE"
                                }
                            } else {
                                type = "SELECT_TYPE_DISABLE"
                            }
                            var bean = FlowerMonthVariantItemBean(it[t], type)
                            choiceBeanList.add(bean)
                        }
                    }

                    // A dimension without a name still adds an empty map, which keeps
                    // mAllNameChoiceList index-aligned with dimensions.
                    productVariantBean!!.dimensions!![a].name?.also {
                        item[it] = choiceBeanList
                    }

                    mAllNameChoiceList.add(item)
                }
            } else if (mAllClickableChoiceGroupTList.size == 0) {
                for (a in 0 until productVariantBean!!.dimensions!!.size) {
                    var item = HashMap<String, ArrayList<FlowerMonthVariantItemBean>>()
                    var choiceBeanList = java.util.ArrayList<FlowerMonthVariantItemBean>()

                    productVariantBean?.dimensions!![a].choices?.also {
                        for (t in 0 until it.size) {
                            val bean = FlowerMonthVariantItemBean(it[t], "SELECT_TYPE_DISABLE")
                            choiceBeanList.add(bean)
                        }
                    }

                    productVariantBean!!.dimensions!![a].name?.also {
                        item[it] = choiceBeanList
                    }

                    mAllNameChoiceList.add(item)
                }
            }
        }

    }

    // 附加规格：按seq排序，每组默认选中第一个可售的选项
    private fun setOtherDimensions(dimensionList: ArrayList<FlowerMonthVariantBean.TiedDimensionBean>) {
        dimensionList.sortWith(Comparator { o1, o2 -> o1.seq - o2.seq })

        val innerAdapter = FlowerMonthTiedDimensionListAdapter(mContext, dimensionList)
        mSelectTiedDimensionList.clear()

        // Records one default per group: the first choice that is not sold out and has both a
        // source and an spvId. A group with no such choice adds nothing.
        for (a in 0 until dimensionList.size) {
            dimensionList[a].choices?.also {
                for (b in 0 until it.size) {
                    if (!dimensionList[a].choices!![b].soldOut && !dimensionList[a].source.isNullOrEmpty() && !dimensionList[a].choices!![b].spvId.isNullOrEmpty()) {
                        dimensionList[a].choices!![b].isSelected = true
                        mSelectTiedDimensionList.add(FlowerMonthTiedDimensionListAdapter.Companion.DimensionChoiceBean(dimensionList[a].source!!, dimensionList[a].choices!![b].spvId!!))
                        break
                    }
                }
            }
        }

        ListViewUtils.setListViewHeightBasedOnChildren(lv_custom)
        lv_custom.dividerHeight = 0
        lv_custom.adapter = innerAdapter

        // Each adapter callback replaces the whole selection list, so the defaults above last only
        // until the first tap in this list.
        innerAdapter.setOnTagSelectedCompleteListener(object : FlowerMonthTiedDimensionListAdapter.OnTagSelectedCompleteListener {
            override fun onTagSelectedCompleteListener(dimensionChoiceBeanArrayList: ArrayList<FlowerMonthTiedDimensionListAdapter.Companion.DimensionChoiceBean>) {
                mSelectTiedDimensionList.clear()
                mSelectTiedDimensionList.addAll(dimensionChoiceBeanArrayList)
            }
        })
    }

    // 清除选择的物品和状态
    private fun clearSelected() {
        // Called in each successful variant response before the defaults are rebuilt, so confirm
        // stays blocked until the listener matches an spv again. mCanShowDate and the tied add-on
        // selection are not reset here.
        isHasComplete = false
        mSelectedAvailable = null
        variantSelectedGroup.clear()
        layout_week_flower_bottom_view.setFirstSendDate("")
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_week_flower))
        BeastTrackUtils.onTimerResume(mContext)
        this.pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_week_flower))
        // Reports the time since the last onResume as view_time.
        Sensor.t("ViewScreenTime", mapOf(Pair("view_time", TimeUtils.getVisitTimeDuration(pageStartTime))))
        BeastTrackUtils.onTimerPause(mContext)
    }

    /**
     * Shown when a variant request fails with anything other than an auth error.
     */
    private fun setRetryView() {
        relativeLayout_content.visibility = View.GONE
        rly_retry.visibility = View.VISIBLE
    }

    override fun refreshCartSize() {}

    /**
     * Sends the chosen main spv and the tied add-on choices as packs for a monthly flower order.
     * On a success code, the returned data is handed to an in-app web page that is started for a
     * result.
     */
    private fun getDataOrderPreview(spvId: String, selectTiedDimensionList: ArrayList<FlowerMonthTiedDimensionListAdapter.Companion.DimensionChoiceBean>) {
        var packList = java.util.ArrayList<TreeMap<String, Any?>>()

        // 主商品
        var packetItem = TreeMap<String, Any?>()
        // The main spv is always sent first with source RAW and count 1; each add-on follows with
        // its own source, also with count 1.
        packetItem["spvId"] = spvId
        packetItem["source"] = "RAW"
        packetItem["count"] = "1"
        packList.add(packetItem)

        // 次商品
        for (a in 0 until selectTiedDimensionList.size) {
            var packetItem = TreeMap<String, Any?>()
            packetItem["spvId"] = selectTiedDimensionList[a].spvId
            packetItem["source"] = selectTiedDimensionList[a].source
            packetItem["count"] = "1"
            packList.add(packetItem)
        }

        // TreeMap emits the JSON keys in sorted order: orderType before packs, and count, source,
        // spvId within each pack.
        var requestBodyMap = TreeMap<String, Any?>()
        requestBodyMap["packs"] = packList
        requestBodyMap["orderType"] = Constant.ORDER_TYPE.ORDER_TYPE_MONTHLY_FLOWER
        var requestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(requestBodyMap))

        // A separate Retrofit instance with the string converter makes the preview arrive as raw
        // text, which is parsed by hand below.
        val service = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.getClient())
                .build()
                .create(RetrofitService::class.java)

        val observable = service.getOrderPreview(requestBody)
        observable.compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mContext))
                .subscribe(object : Observer<String> {

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(response: String) {
                        ProgressDialogUtils.dismiss()
                        try{
                            var bean = GsonUtils.mGson.fromJson<ObjectDataBean?>(response, ObjectDataBean::class.java)
                            bean?.also {
                                // Success needs a code that starts with STATUS_OK. The data is
                                // serialized back to JSON and passed to the web page as the
                                // confirm extra.
                                if (bean.code?.startsWith(Constant.HTTP_STATUS_CODE.STATUS_OK) == true) {
                                    var jumpArgs = GsonUtils.mGson.toJson(bean.data)
                                    var url = BeastLinkUtil.getEntryLink("beastapp://entry?name=month-flower-order", false)
                                    val intent = Intent(mContext, BeastWebviewActivity::class.java)
                                    intent.putExtra(Constant.WEBVIEW_URL, url)
                                    intent.putExtra("confirm",jumpArgs )
                                    // Started for a result so that onActivityResult can close this
                                    // screen when the page returns RESULT_OK.
                                    startActivityForResult(intent, REQUEST_CODE_FOR_ORDER)
                                } else {
                                    if (bean.code == Constant.HTTP_STATUS_CODE.UNAUTHORIZED) {
                                        UIUtils.alertDialogLogin(this@WeekFlowerChooseActivity, false)
                                    } else {
                                        if (!bean.message.isNullOrEmpty()) {
                                            ToastUtils.show(bean.message)
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception){
                            // Parse failures are only printed, and the user sees no message.
                            e.printStackTrace()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Errors only dismiss the loading dialog; nothing is shown to the user.
                        ProgressDialogUtils.dismiss()
                    }

                    override fun onComplete() {
                        ProgressDialogUtils.dismiss()
                    }

                })
    }

    /**
     * The areaCode parameter shadows the field of the same name, and a null value is sent as an
     * empty string.
     */
    fun getFlowerMonthVariant(productCode: String, areaCode: String?) {
        NetApi.getFlowerMonthVariant(productCode, areaCode?: "")
                .compose(RxSchedulers.composeShowLoading(this))
                .compose(bindToLifecycle())
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe({
                    ProgressDialogUtils.dismiss()
                    rly_retry.visibility = View.GONE
                    relativeLayout_content.visibility = View.VISIBLE
                    mFlowerMonthDistAreaList.clear()
                    areaNameList.clear()
                    canNotSendAreaIndexList.clear()
                    // Only SHOP copies the delivery areas. For any other non-empty type the
                    // variant adapter is made clickable at once, while for SHOP that happens when
                    // an area is picked. With no distType the area list stays empty.
                    if(!distType.isNullOrEmpty()){
                        if (distType.equals("SHOP", ignoreCase = true)) {//无人店-需要选择地址
                            mFlowerMonthDistAreaList.clear()
                            mFlowerMonthDistAreaList.addAll(it?.distAreas?: ArrayList())

                        } else { //快递

                            mFlowerMonthVariantAdapter?.setCanClick()

                        }
                    }
                    // Example: areas A in stock and B sold out give the names A and B plus the
                    // sold-out suffix, and canNotSendAreaIndexList [1].
                    for(i in mFlowerMonthDistAreaList.indices){
                        if(mFlowerMonthDistAreaList[i].soldOut) {
                            canNotSendAreaIndexList.add(i)
                            areaNameList.add((mFlowerMonthDistAreaList[i].name?: "") + " (售罄)")
                        } else{
                            areaNameList.add(mFlowerMonthDistAreaList[i].name?:"")
                        }
                    }
                    clearSelected()

                    // The default index is taken from the unfiltered spvs, before
                    // setDefaultSelectedVariant filters them.
                    val indexVariant = getVariantIndex(it?.variant)
                    setDefaultSelectedVariant(it?.variant, indexVariant)
                    // Tied add-on groups are rebuilt only when the response has them; otherwise
                    // the previous list and mSelectTiedDimensionList stay as they were.
                    it?.dimensions?.also { it1 -> setOtherDimensions(it1) }
                }, {
                    ProgressDialogUtils.dismiss()
                    // Auth failures prompt a login and log a tracking event; any other failure
                    // swaps the content for the retry view.
                    if (it is BeastAuthException) {
                        UIUtils.alertDialogLogin(mContext as Activity)
                        Sensor.t("RegisterButtonClick", mapOf(Pair("button_name", "周送鲜花选规格")))
                    } else {
                        setRetryView()
                    }
                })
    }

    //spvs属性可选过滤（不可售卖），若不可售卖不显示
    fun filterSoldOut(variantBean: ProductVariantBean.Variant?): ProductVariantBean.Variant?{
        // Removes entries in place through the iterator, so the caller's variant loses these spvs
        // too. Example: an spv with left 2 and minAmount 3 is removed, and so is any spv whose
        // flash sale is sold out. A null spvs list becomes an empty one, which yields no clickable
        // groups.
        variantBean?.also {
            if (it.spvs == null) {
                it.spvs = java.util.ArrayList()
            }
            var iterator = it.spvs!!.iterator();
            while(iterator.hasNext()){
                var available = iterator.next();
                if (available.left < 1 || available.left < 1 || available.left < available.minAmount
                        || available.flashSale?.soldOut == true){
                    iterator.remove();
                }
            }
            return it
        }
        return null
    }

    /**
     * 将arrayList中的规格属性进行列换行的变化
     */
    private fun getTransGroup(originArrayList: ArrayList<ArrayList<Int>>): ArrayList<ArrayList<Int>> {
        // The column count comes from the first row, so every row must be at least that long.
        // Example: [[0,1],[1,1],[1,0]] becomes [[0,1,1],[1,1,0]]. An empty input or an empty first
        // row returns an empty list.
        var transGroup = java.util.ArrayList<ArrayList<Int>>()

        var columnNum = if (originArrayList.size > 0) originArrayList[0].size else -1
        if (columnNum > 0) {
            for (i in 0 until columnNum) {
                var value = java.util.ArrayList<Int>()
                for (a in 0 until originArrayList.size) {
                    value.add(originArrayList[a][i]);
                }
                transGroup.add(value)
            }
        }

        return transGroup
    }

    companion object {
        private const val TAG = "WeekFlowerChooseAct"

        private const val PRODUCT_ID = "product_id"
        private const val PRODUCT_MONTH_SEND = "PRODUCT_MONTH_SEND"

        private const val FLOWER_MONTH_SEND_DISTTYPE = "FLOWER_MONTH_SEND_DISTTYPE"
        private const val REQUEST_CODE_FOR_ORDER = 1

        /**
         * Writes the three extras that initData reads back under the same keys.
         */
        fun startWeekFlowerChooseActivity(activity: Context, productId: String?, isMonthSend: Boolean, distType: String?) {
            val intent = Intent(activity, WeekFlowerChooseActivity::class.java)
            val bundle = Bundle()
            bundle.putString(PRODUCT_ID, productId)
            bundle.putBoolean(PRODUCT_MONTH_SEND, isMonthSend)
            bundle.putString(FLOWER_MONTH_SEND_DISTTYPE, distType)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code or request code keeps this screen open, with the current selection
        // still in place.
        when (requestCode) {
            REQUEST_CODE_FOR_ORDER -> {
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }
        }
    }

}
