/*
 * Shows a filter screen whose sections and items come from the server, lets the user toggle items,
 * expand sections and open detail pickers, and returns the chosen filter to the caller. A change
 * to the selection is serialized into selectedString by dealSelectedString, and getDataFilterList
 * then reloads the whole list. onHandleSuccess rebuilds the sections, restores their expansion
 * from isSectionExpandMap and re-marks items from selectedString and the discount flag. The helper
 * owns the map from sections to items that the list display and the serialization both read.
 * Confirming sends selectedString and the discount flag back through setResult and finishes.
 */
package com.ixdeto.thebeast.view.product.filter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.FilterBaseBean
import com.ixdeto.thebeast.model.bean.FilterMainBean
import com.ixdeto.thebeast.model.bean.FilterMainSection
import com.ixdeto.thebeast.model.bean.FilterMoreBean
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.filter.adapter.SectionedExpandableLayoutHelper
import com.ixdeto.thebeast.view.product.filter.listerner.FilterMainItemClickListener

import kotlinx.android.synthetic.main.activity_product_filter_main.*


class FilterMainActivity : BaseSlidingActivity(), FilterMainItemClickListener, View.OnClickListener {

    // Created in initData before the first request; every click callback and the response handler
    // reach sections and items through it.
    private lateinit var sectionedExpandableLayoutHelper: SectionedExpandableLayoutHelper

    // Set in onResume and read in onPause to report how long the page was visible.
    private var pageStartTime: Long = 0

    // The section whose "more" button was pressed last; onActivityResult applies the detail
    // screen's result to it and dereferences it with !!, so a result must follow an itemClicked
    // call with a FilterMoreBean.
    private var clickSection: FilterMainSection? = null

    // When true, onHandleSuccess marks the first item of the first section after each reload; it
    // is also returned to the caller on confirm.
    private var isDiscountSelected = false

    // Items currently selected across sections; it is not cleared by reloads, it gains items
    // re-marked from selectedString after each response, and its size decides whether the reset
    // button is enabled.
    private var selectedFilterItemIdList = ArrayList<FilterBaseBean>()

    // Sections in response order, rebuilt on each successful response; its indices are matched
    // against the comma-separated groups of selectedString.
    private val sectionList = arrayListOf<FilterMainSection>()

    // Server sections with at least one item, replaced on each successful response; confirm reads
    // selected names from it and the error handlers use its size to choose the empty state.
    var mFilterMainBeanArrayList = ArrayList<FilterMainBean>()

    // Keyed by section name, with an empty string for a null name; keeps expansion across reloads,
    // because each response creates new section objects.
    var isSectionExpandMap: HashMap<String, Boolean>? = hashMapOf() //处理group和更多按钮的展开缩起需要单独处理

    // Format: one comma-separated group per non-independent section, each group holding selected
    // item ids joined by underscores, e.g. "1_2,,5".
    internal var selectedString: String? = ""  //需要提交过滤的字符串
    // Passed by the caller and appended unchanged after "?" in the request URL.
    internal var queryString: String? = ""
    // Compared case-insensitively on confirm to pick the result code.
    private var FROM_FLAG: String? = ""

    // True for the load started from initData, so each section's initial expansion is written into
    // isSectionExpandMap; reloads set it false and reuse the stored states.
    private var shouldRecordExpand = true

    override fun initLayout(): Int {
        return R.layout.activity_product_filter_main
    }

    override fun initView() {
        tv_reselection.setOnClickListener(this)
        tv_select_confirm.setOnClickListener(this)

        Sensor.upPData(mapOf(
            "current_page_type" to "筛选页", //当前页面类型
            "current_page_name" to "",  //当前页面名称
            "current_page_id" to ""
        ))
    }

    override fun initHeaderView() {
        header_view.leftView.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // This activity is passed as the listener, so item, "more" and expand clicks come back to
        // the itemClicked and sectionExpandClicked overrides below.
        sectionedExpandableLayoutHelper = SectionedExpandableLayoutHelper(
            this,
            recycler_view,
            this,
            3
        )

        queryString = intent.getStringExtra(Constant.PRODUCT_CATEGORY_QUERY)
        FROM_FLAG = intent.getStringExtra(Constant.FILTER_FROM_FLAG)
        selectedString =
            intent.getStringExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_LIST_TO_FILTER)

        isDiscountSelected =
            intent.getBooleanExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_DISCOUNT, false)

        shouldRecordExpand = true
        // The incoming selection is sent with the first request, and onHandleSuccess re-marks
        // items from the same string, so previous choices reappear when the screen opens.
        getDataFilterList(queryString, selectedString)
    }

    override fun itemClicked(section: FilterMainSection) {}

    /**
     * 点击二级标签
     *
     * @param section 点击item所属section对象
     * @param item    被点击的item
     */
    override fun itemClicked(section: FilterMainSection, item: FilterBaseBean) {
        // isSelected must be non-null here or the !! throws.
        item.isSelected = !item.isSelected!!
        if (item.isSelected!!) {
            // The contains check keeps the same item from being listed twice when it is toggled on
            // again.
            if (!selectedFilterItemIdList.contains(item)) {
                selectedFilterItemIdList.add(item)
            }
        } else {
            if (selectedFilterItemIdList.contains(item)) {
                selectedFilterItemIdList.remove(item)
            }
        }


        sectionedExpandableLayoutHelper.notifyDataSetChanged()

        // The reset button is enabled only while something is selected, with the grey color for
        // the disabled state.
        if (selectedFilterItemIdList.size > 0) {
            tv_reselection.isEnabled = true
            tv_reselection.setTextColor(Color.parseColor("#333333"))
        } else {
            tv_reselection.isEnabled = false
            tv_reselection.setTextColor(Color.parseColor("#C9C9C9"))
        }

        // For independent sections, selection is not sent in "selected". The request carries the
        // other sections' selection, and the discount flag is restored after the reload, at the end of
        // onHandleSuccess. The reload rebuilds every section from the response, so other items
        // regain their marks only through selectedString.
        if (!section.independent!!) {
            dealSelectedString()

            // Turned off so the reload keeps the user's expansion choices instead of the sections'
            // default state.
            shouldRecordExpand = false
            isDiscountSelected = false
            getDataFilterList(queryString, selectedString)
        } else {
            dealSelectedString()

            shouldRecordExpand = false
            isDiscountSelected = item.isSelected!!

            getDataFilterList(queryString, selectedString)
        }
    }

    /**
     * 单击“更多”按钮操作
     *
     * @param section 所点击“更多”按钮的section对象
     */
    override fun itemClicked(section: FilterMainSection, more: FilterMoreBean) {

        val map = HashMap<String, String>()
        map.clear()
        map["index"] = sectionList.indexOf(section).toString()

        // Logs the "more" event before opening the detail picker.
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_filter_more))
        clickSection = section
        val bySection = sectionedExpandableLayoutHelper.getBySection(section)
        // A new list holding the section's current items, handed to the detail screen.
        val listItems = ArrayList(bySection)
        // Sortable sections open the sortable picker with the brand keys and request code; others
        // open the unsortable picker with the item keys. Both receive the selection of every
        // section, not only this one.
        if (section.sortable!!) {
            //如果是根据拼写排序
            startActivityForResult(
                Intent(mContext, FilterDetailSortableActivity::class.java)
                    .putParcelableArrayListExtra(
                        Constant.FILTER_UTILS.SELECTED_MAIN_TO_BRAND_ID_LIST,
                        selectedFilterItemIdList
                    )
                    .putParcelableArrayListExtra(
                        Constant.FILTER_UTILS.BRAND_LIST,
                        listItems
                    )
                    .putExtra(Constant.FILTER_UTILS.FILTER_TITLE, section.name),
                Constant.BEAST_REQUEST_CODE.FILTER_MAIN_TO_BRAND
            )
        } else {
            startActivityForResult(
                Intent(mContext, FilterDetailUnsortableActivity::class.java)
                    .putParcelableArrayListExtra(
                        Constant.FILTER_UTILS.SELECTED_MAIN_TO_ITEM_ID_LIST,
                        selectedFilterItemIdList
                    )
                    .putParcelableArrayListExtra(
                        Constant.FILTER_UTILS.ITEM_LIST,
                        listItems
                    )
                    .putExtra(Constant.FILTER_UTILS.FILTER_TITLE, section.name),
                Constant.BEAST_REQUEST_CODE.FILTER_MAIN_TO_ITEM
            )
        }

    }

    /**
     * 点击section的展开/关闭按钮
     * @param section 所点击按钮的section
     */
    override fun sectionExpandClicked(section: FilterMainSection) {
        // The new state is also stored by name, because the next reload creates new sections and
        // restores expansion from the map.
        section.isExpanded = !section.isExpanded!!
        isSectionExpandMap!![section.name ?: ""] = section.isExpanded!!
        sectionedExpandableLayoutHelper.notifyDataSetChanged()
    }

    override fun refreshCartSize() {

    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_reselection //重新选择按钮
            -> {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_filter_reset))
                tv_reselection.setTextColor(Color.parseColor("#C9C9C9"))
                tv_reselection.isEnabled = false
                // Clears every item flag in the helper before emptying the list and the string, so
                // the reload carries no selection and nothing is re-marked.
                for ((_, value1) in sectionedExpandableLayoutHelper.mSectionDataMap) {
                    val item = value1
                    for (j in item.indices) {
                        item[j].isSelected = false
                    }
                }
                selectedFilterItemIdList.clear()
                selectedString = ""

                isDiscountSelected = false
                getDataFilterList(queryString, selectedString)
            }
            R.id.tv_select_confirm //确认筛选按钮
            -> {
                // Rebuilds selectedString from the current item flags so the returned value
                // matches the screen.
                dealSelectedString()
                BeastTrackUtils.onEvent(
                    mContext,
                    UIUtils.getString(R.string.event_filter_confirm)
                )

                val intent = Intent()
                intent.putExtra(
                    Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_FILTER_TO_LIST,
                    selectedString
                )

                intent.putExtra(
                    Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_DISCOUNT,
                    isDiscountSelected
                )

                // If FROM_FLAG matches neither constant, no result is set before finishing.
                if (FROM_FLAG.equals(Constant.FILTER_FROM_PRODUCT, true)) {
                    setResult(Constant.BEAST_RESULT_CODE.PRODUCT_FILTER_RESULT, intent)
                } else if (FROM_FLAG.equals(Constant.FILTER_FROM_BRAND, true)) {
                    setResult(Constant.BEAST_RESULT_CODE.BRAND_PRODUCT_FILTER_RESULT, intent)
                }

                val screen_classify_list = ArrayList<String>()
                val screen_brand_commodity_list = ArrayList<String>()
                val hot_label_list = ArrayList<String>()

                // Gathers names of selected items from three sections matched by their fixed names
                // for an analytics event; other sections are not reported.
                for(filter in mFilterMainBeanArrayList){
                    if(filter.name=="分类"){
                        filter.items!!.forEach {
                            if(it.isSelected){
                                screen_classify_list.add(it.name ?: "")
                            }
                        }
                    }else if(filter.name=="品牌"){
                        filter.items!!.forEach {
                            if(it.isSelected){
                                screen_brand_commodity_list.add(it.name ?: "")
                            }
                        }
                    }else if(filter.name=="热门标签"){
                        filter.items!!.forEach {
                            if(it.isSelected){
                                hot_label_list.add(it.name ?: "")
                            }
                        }
                    }
                }

                Sensor.t("CommodityScreen", mapOf(
                        "screen_classify" to screen_classify_list,
                        "screen_brand_commodity" to screen_brand_commodity_list,
                        "hot_label" to hot_label_list
                ))

                finish()
            }
        }
        // Runs for every click that reaches this method, including views not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //从品牌筛选页面返回
        if (requestCode == Constant.BEAST_REQUEST_CODE.FILTER_MAIN_TO_BRAND) {
            // Other result codes leave the selection and the list unchanged.
            if (resultCode == Constant.BEAST_RESULT_CODE.FILTER_BRAND_TO_MAIN) {
                selectedFilterItemIdList.clear()
                // Replaces the whole list with the returned one, or an empty list when the data or
                // extra is missing; the detail screen was handed the selection of every section.
                selectedFilterItemIdList = data?.getParcelableArrayListExtra(
                    Constant.FILTER_UTILS.SELECTED_BRAND_TO_MAIN_ID_LIST
                ) ?: ArrayList()

                // Only the clicked section's flags are rewritten: all cleared, then set where an
                // id matches any returned item. Returned ids 7 and 9 against section ids 7, 8, 9
                // leave 7 and 9 selected and 8 cleared.
                clickSection?.let {
                    val bySection = sectionedExpandableLayoutHelper.getBySection(it)
                    bySection.indices.forEach {
                        bySection[it].isSelected = false
                    }

                    for (i in selectedFilterItemIdList.indices) {
                        for (j in bySection.indices) {
                            if (selectedFilterItemIdList[i].id == bySection[j].id) {
                                bySection[j].isSelected = true
                            }
                        }
                    }
                    sectionedExpandableLayoutHelper.notifyDataSetChanged()
                }

                dealSelectedString()

                shouldRecordExpand = false
                // Independent sections are not written to selectedString, so the list is reloaded
                // only after a non-independent section changes.
                if (!clickSection!!.independent!!)
                    getDataFilterList(queryString, selectedString)

            }
            //从明细列表页面返回
        } else if (requestCode == Constant.BEAST_REQUEST_CODE.FILTER_MAIN_TO_ITEM) {
            if (resultCode == Constant.BEAST_RESULT_CODE.FILTER_ITEM_TO_MAIN) {

                // Same handling as the sortable branch, using the unsortable picker's extras.
                selectedFilterItemIdList.clear()
                selectedFilterItemIdList = data?.getParcelableArrayListExtra(
                    Constant.FILTER_UTILS.SELECTED_ITEM_TO_MAIN_ID_LIST
                ) ?: ArrayList()

                clickSection?.let {
                    val bySection = sectionedExpandableLayoutHelper.getBySection(it)
                    bySection.indices.forEach {
                        bySection[it].isSelected = false
                    }

                    for (i in selectedFilterItemIdList.indices) {
                        for (j in bySection.indices) {
                            if (selectedFilterItemIdList[i].id == bySection[j].id) {
                                bySection[j].isSelected = true
                            }
                        }
                    }
                    sectionedExpandableLayoutHelper.notifyDataSetChanged()
                }

                dealSelectedString()

                shouldRecordExpand = false
                if (!clickSection!!.independent!!)
                    getDataFilterList(queryString, selectedString)

            }
        }
    }

    public override fun onResume() {
        super.onResume()

        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_filter))
        BeastTrackUtils.onTimerResume(mContext)

        // Start time for the visit duration reported in onPause.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_filter))

        // The duration is measured from pageStartTime as set in the last onResume.
        Sensor.t("ViewScreenTime", mapOf(
            "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
        ))

        BeastTrackUtils.onTimerPause(mContext)
    }

    //==================== 网络请求 Start ====================//

    private fun getDataFilterList(query: String?, filterString: String?) {

        // The request is bound to the activity lifecycle and shows a loading indicator; mContext
        // must be an Activity for the cast.
        NetApi.getFilterList(getFilterListUrl(query, filterString))
            .compose(bindToLifecycle())
            .compose(RxSchedulers.composeShowLoading(mContext as Activity))
            .subscribe(object : BaseArrayObserver<FilterMainBean>(mContext) {

                override fun onHandleSuccess(entityData: BaseArrayEntity<FilterMainBean>) {
                    // Old data and the helper's map are dropped before rebuilding;
                    // selectedFilterItemIdList is kept.
                    mFilterMainBeanArrayList.clear()
                    sectionList.clear()
                    sectionedExpandableLayoutHelper.clearMap()

                    //在此处判断
                    if (entityData.data != null) {
                        //剔除某个section下items为空的情况
                        val temp = entityData.data?.filter {
                            // Sections with null or empty items are dropped, so each kept section
                            // has at least one item.
                            null != it.items && (it.items?.size ?: 0) > 0
                        }
                        if (temp != null)
                            mFilterMainBeanArrayList.addAll(temp)
                    }

                    for (i in mFilterMainBeanArrayList.indices) {
                        // name, sortable and independent are dereferenced with !!, so a null in
                        // any of them throws.
                        val section = FilterMainSection(
                            mFilterMainBeanArrayList[i].name!!,
                            mFilterMainBeanArrayList[i].sortable!!,
                            mFilterMainBeanArrayList[i].independent!!
                        )
                        sectionList.add(section)
                        if (shouldRecordExpand)
                            isSectionExpandMap!![section.name ?: ""] = section.isExpanded!!
                        sectionedExpandableLayoutHelper.addSection(
                            section,
                            mFilterMainBeanArrayList[i].items!!
                        )
                    }

                    for (k in sectionList.indices) {
                        // Sections absent from the map start collapsed.
                        sectionList[k].isExpanded = isSectionExpandMap!![sectionList[k].name] ?: false

                        // A section whose helper list is empty gets a blank name.
                        if (sectionedExpandableLayoutHelper.getBySection(sectionList[k]).size == 0)
                            sectionList[k].name = ""
                    }

                    // 此处对筛选备份进行处理，对选中的item进行标识
                    if (!selectedString.isNullOrEmpty()) {
                        // Kotlin's split keeps empty groups, so the position of a section with
                        // nothing selected is preserved; sectionSize is the smaller of the group
                        // count and the section count.
                        val spiltBigArr = selectedString!!.split(",").toTypedArray()
                        val sectionSize =
                            if (spiltBigArr.size > sectionList.size) sectionList.size else spiltBigArr.size
                        for (i in 0 until sectionSize) {
                            // An empty group becomes an empty array after dropLastWhile, so that
                            // section gets no marks.
                            val smallArr = spiltBigArr[i].split("_").dropLastWhile { it.isEmpty() }.toTypedArray()

                            var section = sectionList[i]
                            // When the first section is independent, group i is applied to section
                            // i + 1, except at the last index. With sections [independent, A, B]
                            // and "1,5", id 1 is marked in A and id 5 in B.
                            if (sectionList[0].independent!! && i < sectionList.size-1) {
                                section = sectionList[i + 1]
                            }

                            val bySection = sectionedExpandableLayoutHelper
                                .getBySection(section)

                            for (k in smallArr.indices) {
                                for (j in bySection.indices) {
                                    if (bySection[j].id == smallArr[k]) {
                                        bySection[j].isSelected = true
                                        // Items already in the list from earlier clicks are not
                                        // added again.
                                        if (!selectedFilterItemIdList.contains(bySection[j])) {
                                            selectedFilterItemIdList.add(bySection[j])
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (isDiscountSelected && sectionList.isNotEmpty()) {
                        sectionList[0].let {
                            // Needs the first section to have at least one item; the first item is
                            // marked and added to the selection.
                            sectionedExpandableLayoutHelper.getBySection(it)[0].isSelected = true
                            selectedFilterItemIdList.add(
                                sectionedExpandableLayoutHelper.getBySection(sectionList[0])[0]
                            )
                        }

                    }

                    // An empty result disables both buttons and shows the empty view; otherwise
                    // the buttons follow the current selection.
                    if(mFilterMainBeanArrayList.size==0){
                        setButtonWhenDataEmpty(true)
                    }else{
                        setButtonWhenDataEmpty(false)
                    }

                    sectionedExpandableLayoutHelper.notifyDataSetChanged()
                }

                override fun onHandleAuthentication() {
                    // Shows the login dialog when the request reports an authentication failure.
                    UIUtils.alertDialogLogin(this@FilterMainActivity as Activity)
                }

                override fun onHandleError(msg: String) {
                    // Data are cleared only on success, so after a failure the buttons follow
                    // whatever list is still shown.
                    if(mFilterMainBeanArrayList.size==0){
                        setButtonWhenDataEmpty(true)
                    }else{
                        setButtonWhenDataEmpty(false)
                    }
                    ToastUtils.show(msg)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if(mFilterMainBeanArrayList.size==0){
                        setButtonWhenDataEmpty(true)
                    }else{
                        setButtonWhenDataEmpty(false)
                    }
                }
            })
    }

    //处理选择字符串
    private fun dealSelectedString() {
        selectedString = ""
        // Sections are visited in the helper map's iteration order, and independent sections are
        // skipped, so they get no group. Selected A: 1,2, B: none, C: 5 gives "1_2,", "1_2,,",
        // "1_2,,5," and finally "1_2,,5".
        for ((key1, value1) in sectionedExpandableLayoutHelper.mSectionDataMap) {
            val section = key1
            val item = value1
            var hasSelected = false
            //选中标签组，标签id数组
            if (!section.independent!!) {
                for (j in item.indices) {
                    if (item[j].isSelected!!) {
                        selectedString += item[j].id + "_"
                        hasSelected = true
                    }
                }
                // The trailing underscore is removed only when at least one id was added.
                if (hasSelected) {
                    selectedString = selectedString!!.substring(
                        0,
                        selectedString!!.length - 1
                    )
                }
                selectedString += ","
            }
        }

        // Removes the last comma; two non-independent sections with nothing selected give ",," and
        // end as ",".
        if (!selectedString.isNullOrEmpty()) {
            selectedString = selectedString!!.substring(0, selectedString!!.length - 1)
        }
    }

    // Query "cid=3" and filter "1_2,,5" give BASE_URL + "app/search/filter?cid=3&selected=1_2,,5";
    // with no query, "...filter?selected=1_2,,5". Values are appended without encoding.
    private fun getFilterListUrl(query: String?, filterString: String?): String {
        var filterListUrl =
            RetrofitFactory.BASE_URL + "app/search/filter"

        // With neither part present the URL has no "?" at all.
        if (query.isNullOrEmpty() && filterString.isNullOrEmpty())
            return filterListUrl

        filterListUrl += "?"

        if (!query.isNullOrEmpty())
            filterListUrl += query

        if (!filterString.isNullOrEmpty()) {
            // "&" is added only when the URL so far contains "=", as when a query with a parameter
            // was appended.
            filterListUrl = if (filterListUrl.contains("="))
                "$filterListUrl&selected=$filterString"
            else
                "${filterListUrl}selected=$filterString"
        }

        return filterListUrl
    }
    //==================== 网络请求 End ====================//

    /**
     * 当列表数据为空时将按钮设置为不可点击
     */
    private fun setButtonWhenDataEmpty(isDataEmpty:Boolean){
        if(isDataEmpty){
            tv_reselection.setTextColor(Color.parseColor("#C9C9C9"))
            tv_reselection.isEnabled = false

            tv_select_confirm.isEnabled = false
            view_canot_click_confirm.visibility = View.VISIBLE
            tv_empty.visibility = View.VISIBLE

            // INVISIBLE hides the line but keeps its space in the layout.
            tv_confirm_line.visibility = View.INVISIBLE
        }else{
            // With data present, the reset button depends on whether anything is selected, while
            // confirm is always enabled.
            if (selectedFilterItemIdList.size > 0) {
                tv_reselection.isEnabled = true
                tv_reselection.setTextColor(Color.parseColor("#333333"))
            } else {
                tv_reselection.isEnabled = false
                tv_reselection.setTextColor(Color.parseColor("#C9C9C9"))
            }

            tv_select_confirm.isEnabled = true

            view_canot_click_confirm.visibility = View.GONE
            tv_empty.visibility = View.GONE
            tv_confirm_line.visibility = View.VISIBLE
        }
    }
}
