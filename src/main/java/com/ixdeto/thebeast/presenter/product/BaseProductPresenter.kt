/*
 * Holds the sort, search and filter state for a product list screen and turns it into query
 * strings for the search endpoints. The choose methods set mCurSortMode and mCurSortOrder. The id
 * helpers read and rewrite the third comma-separated segment of selectedFilterString. The fetch
 * methods build a URL, bind the request to the activity's lifecycle and report results through
 * IProductList or IFilterList. The sort methods read mCurSortMode and mCurSortOrder when called,
 * so a choose method should run first.
 */
package com.ixdeto.thebeast.presenter.product

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.FilterMainBean
import com.ixdeto.thebeast.model.bean.SortProductBeanNew
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil
import com.trello.rxlifecycle2.components.support.RxFragmentActivity

/**
 * The activity is used as the context for the image span and the login dialog, and as the
 * lifecycle that requests bind to; the two interfaces receive every callback.
 */
open class BaseProductPresenter(val mActivity: RxFragmentActivity,
                                val mIProductList: IProductList,
                                val mIFilterList: IFilterList) {

    var mCurSortMode: String? = null //排序模式
    /**
     * choosePrice flips this between descending and ascending; getSearchSortProduct drops the sort
     * parameters when it equals Constant.SORT_ORDER_DEFAULT.
     */
    var mCurSortOrder: String? = null
    /**
     * Reset to "0" by chooseSynthesis and chooseTime; choosePrice leaves it as it is.
     */
    var mPriceMode = "0" //价格模式
    var mStringQuery: String? = "" //搜索
    /**
     * Only index 2 of the comma split is parsed, as ids joined by "_"; for example "x,y,12_34"
     * yields ids 12 and 34.
     */
    var selectedFilterString: String? = "" //筛选选中的id packCode_id1_id2,网络请求的{selected}参数

    /**
     * Starting descending means the next choosePrice call switches to ascending.
     */
    fun chooseSynthesis() {
        mPriceMode = "0"
        mCurSortOrder = Constant.SORT_ORDER_DESC
        mCurSortMode = Constant.SYNTHESIS
    }

    fun chooseTime() {
        mPriceMode = "0"
        mCurSortOrder = Constant.SORT_ORDER_DESC
        mCurSortMode = Constant.PUT_TIME
    }

    /**
     * Any value other than descending, including null or the default, becomes descending, and
     * descending becomes ascending, so repeated taps alternate.
     */
    fun choosePrice() {
        mCurSortOrder = if (mCurSortOrder == Constant.SORT_ORDER_DESC) Constant.SORT_ORDER_ASC else Constant.SORT_ORDER_DESC
        mCurSortMode = Constant.PRICE
    }

    /**
     * 根据已选的筛选条件字符串，查找已选条件Id
     */
    fun findIdBySelectedString(): ArrayList<String> {
        // A null or empty string yields an empty list, and so does a string with fewer than three
        // segments.
        if (selectedFilterString.isNullOrEmpty()) {
            return ArrayList()
        }
        var idList = ArrayList<String>()
        var arr = selectedFilterString!!.split(",")
        if (arr.size > 2) { //第三段为以“_”分隔的已选id
            if (arr[2].isNotEmpty()) {
                val list = arr[2].split("_")
                var endIndex = list.size - 1
                // Only trailing empty pieces are cut: "12_34_" splits to 12, 34 and "", endIndex
                // goes from 2 to 1, and subList(0, 2) keeps 12 and 34. Empty pieces in the middle
                // stay.
                while (endIndex >= 0 && list[endIndex].isEmpty()) { //处理结尾还有“_”的情况
                    endIndex--
                }
                idList = ArrayList(list.subList(0, endIndex + 1))
            }
        }
        return idList
    }

    /**
     * 根据子类Id，添加到已选的筛选条件字符串，网络请求的{selected}参数
     */
    fun insertIdToSelectedString(id: String) {
        // With an empty string there is no segment to add to, so the call does nothing.
        if (selectedFilterString.isNullOrEmpty()) {
            return
        }
        if (id.isEmpty()) {
            return
        }
        var idList = ArrayList<String>()
        val arr = selectedFilterString!!.split(",")
        // The rebuild below writes the ids only at index 2, so the id reaches the string only when
        // it has at least three segments.
        if (arr.size > 2) {
            if (arr[2].isNotEmpty()) {
                val list = arr[2].split("_")
                var endIndex = list.size - 1
                while (endIndex >= 0 && list[endIndex].isEmpty()) { //处理结尾还有“_”的情况
                    endIndex--
                }
                idList = ArrayList(list.subList(0, endIndex + 1))
            }
        }
        // There is no duplicate check, so adding an existing id appends it again: "x,y,12" plus 12
        // becomes "x,y,12_12".
        idList.add(id)

        // Joins the ids with "_" and then cuts the trailing underscore, the same result as
        // joinToString("_").
        var codeAndIdStr = ""
        for (j in 0 until idList.size) {
            codeAndIdStr += "${idList[j]}_"
        }
        if (idList.size > 0) {
            codeAndIdStr = codeAndIdStr.substring(0, codeAndIdStr.length - 1)
        }

        // Rebuilds every segment with its comma and swaps index 2 for the new ids, keeping
        // segments after it: "x,y,12,z" plus 34 becomes "x,y,12_34,z".
        selectedFilterString = ""
        for (i in arr.indices) {
            if (i != 2) {
                selectedFilterString = selectedFilterString + arr[i] + ","
            } else {
                selectedFilterString = "$selectedFilterString$codeAndIdStr,"
            }
        }
        // Drops only the last comma the loop added, so an empty final segment from the split comes
        // back as a trailing comma.
        if (selectedFilterString!!.endsWith(",")) {
            selectedFilterString = selectedFilterString!!.substring(0, selectedFilterString!!.length - 1)
        }
    }

    /**
     * 根据子类Id，移除已选的筛选条件字符串，网络请求的{selected}参数
     */
    fun removeIdFromSelectedString(id: String) {
        if (selectedFilterString.isNullOrEmpty()) {
            return
        }
        if (id.isEmpty()) {
            return
        }
        var idList = ArrayList<String>()
        val arr = selectedFilterString!!.split(",")
        if (arr.size > 2) {
            if (arr[2].isNotEmpty()) {
                val list = arr[2].split("_")
                var endIndex = list.size - 1
                while (endIndex >= 0 && list[endIndex].isEmpty()) { //处理结尾还有“_”的情况
                    endIndex--
                }
                idList = ArrayList(list.subList(0, endIndex + 1))
            }
        }
        // Removes only the first match. An id that is absent leaves the list unchanged, but the
        // string is still rebuilt without trailing underscores.
        idList.remove(id)

        var codeAndIdStr = ""
        for (j in 0 until idList.size) {
            codeAndIdStr += "${idList[j]}_"
        }
        if (idList.size > 0) {
            codeAndIdStr = codeAndIdStr.substring(0, codeAndIdStr.length - 1)
        }

        // Removing the last id leaves an empty third segment: "x,y,12" becomes "x,y,,", then
        // "x,y,", which findIdBySelectedString reads as no ids.
        selectedFilterString = ""
        for (i in arr.indices) {
            if (i != 2) {
                selectedFilterString = selectedFilterString + arr[i] + ","
            } else {
                selectedFilterString = "$selectedFilterString$codeAndIdStr,"
            }
        }
        if (selectedFilterString!!.endsWith(",")) {
            selectedFilterString = selectedFilterString!!.substring(0, selectedFilterString!!.length - 1)
        }
    }

    /**
     * 根据后台返回的extendedDesc，替换含有VipImage的关键字，转换成ImageSpan图片
     */
    fun getDiscountSpannableString(productDiscount: SortProductBeanNew.ProductDiscount, VIP_IMAGE: String): SpannableString {
        // The icon replaces only the first occurrence of VIP_IMAGE.
        val imageSpanVip = ImageSpan(mActivity, R.mipmap.icon_discount_vip_only_white)
        val spEx = SpannableString(productDiscount.extendedDesc ?: "")

        var startIndex = 0
        var endIndex = 0
        // When the description is null or lacks the keyword, start and end both stay 0, giving a
        // zero-length span that replaces no text.
        if (null != productDiscount.extendedDesc && productDiscount.extendedDesc!!.contains(VIP_IMAGE)) {
            startIndex = productDiscount.extendedDesc!!.indexOf(VIP_IMAGE)
            endIndex = startIndex + VIP_IMAGE.length
        }
        // Exclusive-inclusive means text inserted right after the keyword would be absorbed into
        // the span if the string were later edited.
        spEx.setSpan(imageSpanVip, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return spEx
    }

    //按分组拼链接get
    private fun getFilterListUrl(query: String?, filterString: String?): String {
        // The query is appended as given after "?", so it must already be in "key=value" form.
        // Query "keyword=a" with filter "x,y,1" gives "...filter?keyword=a&selected=x,y,1".
        // Without a query, "selected=" follows "?" directly.
        var url = RetrofitFactory.BASE_URL + "app/search/filter"
        if (query.isNullOrEmpty() && filterString.isNullOrEmpty()) {
            return url
        }
        url += "?"
        if (!query.isNullOrEmpty()) {
            url += query
        }
        if (!filterString.isNullOrEmpty()) {
            url += if (url.contains("=")) "&selected=$filterString" else "selected=$filterString"
        }
        return url
    }

    /**
     * 获取筛选条件列表数据
     */
    fun getDataFilterList(query: String?, filterString: String?) {
        // Authentication failures open the login dialog, and neither success nor failure is then
        // reported to mIFilterList.
        NetApi.getFilterList(getFilterListUrl(query, filterString))
                .compose(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseArrayObserver<FilterMainBean>(mActivity) {
                    override fun onHandleSuccess(value: BaseArrayEntity<FilterMainBean>) {
                        // A success with null data calls no success callback, unlike the product
                        // requests, which report it as an error.
                        if (value.data != null) {
                            mIFilterList.onGetFilterListSuccess(value.data!!)
                        }
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mActivity)
                    }

                    override fun onHandleError(msg: String) {
                        mIFilterList.onGetFilterListFailed(msg)
                    }

                    // Both overrides call super first, so the base observer's own handling runs
                    // before the view callback.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mIFilterList.onFilterListError()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mIFilterList.onFilterListComplete()
                    }
                })
    }


    /**
     * 获取排序数据 专选商品
     */
    fun getDataSortProduct(offset: Int, limit: Int, queryString: String?, selectedFilterString: String?, isDiscountSelected: Boolean) {
        // The discount branch leaves out the selected filter entirely and adds discountOnly=true.
        // Offset 0 and limit 20 with no query give
        // "offset=0&limit=20&sortField=…&sortOrder=…&discountOnly=true". The selectedFilterString
        // parameter here shadows the field of the same name.
        var params = if (isDiscountSelected)
            "offset=$offset&limit=$limit${if (queryString.isNullOrEmpty()) "" else "&$queryString"}&sortField=$mCurSortMode&sortOrder=$mCurSortOrder&discountOnly=true"//仅折扣商品
        else
            "offset=$offset&limit=$limit${if (queryString.isNullOrEmpty()) "" else "&$queryString"}&sortField=$mCurSortMode&sortOrder=$mCurSortOrder${if (selectedFilterString.isNullOrEmpty()) "" else "&selected=$selectedFilterString"}"//排序，筛选
        params = UriUtil.sortSearchLink(params)
        NetApi.getProductList(RetrofitFactory.BASE_URL + "app/search/product?" + params)
                .compose(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNormal())
                .doOnSubscribe { mIProductList.onPreProductList() }
                .subscribe(object : BaseObserver<SortProductBeanNew>(mActivity) {
                    // Null data is reported through the same error callback as a thrown error, so
                    // the view handles both the same way.
                    override fun onHandleSuccess(value: BaseEntity<SortProductBeanNew>) {
                        if (value.data != null) {
                            mIProductList.onGetProductListSuccess(value.data!!)
                        } else {
                            mIProductList.onProductListError()
                        }
                    }

                    // Only the login dialog is shown here, with no product list callback.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mActivity)
                    }

                    override fun onHandleError(msg: String) {
                        mIProductList.onGetProductListFailed(msg)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mIProductList.onProductListComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mIProductList.onProductListError()
                    }
                })


    }

    /**
     * 获取排序数据 搜索商品
     */
    fun getSearchSortProduct(offset: Int, limit: Int, queryString: String?, selectedFilterString: String?) {
        // Under the default order, sortField and sortOrder are left out and only paging, query and
        // filter are sent: "offset=0&limit=20&selected=x,y,1".
        var params = if (mCurSortOrder == Constant.SORT_ORDER_DEFAULT) "offset=$offset&limit=$limit${if (queryString.isNullOrEmpty()) "" else "&$queryString"}${if (selectedFilterString.isNullOrEmpty()) "" else "&selected=$selectedFilterString"}"//默认排序，筛选
        else
            "offset=$offset&limit=$limit${if (queryString.isNullOrEmpty()) "" else "&$queryString"}&sortField=$mCurSortMode&sortOrder=$mCurSortOrder${if (selectedFilterString.isNullOrEmpty()) "" else "&selected=$selectedFilterString"}"//排序，筛选
        // The finished string goes through UriUtil.sortSearchLink before being appended after
        // "app/search/product?".
        params = UriUtil.sortSearchLink(params)
        NetApi.getProductList(RetrofitFactory.BASE_URL + "app/search/product?" + params)
                .compose(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNormal())
                .doOnSubscribe { mIProductList.onPreProductList() }
                .subscribe(object : BaseObserver<SortProductBeanNew>(mActivity) {
                    // Result handling matches getDataSortProduct: null data and thrown errors both
                    // end in onProductListError.
                    override fun onHandleSuccess(value: BaseEntity<SortProductBeanNew>) {
                        if (value.data != null) {
                            mIProductList.onGetProductListSuccess(value.data!!)
                        } else {
                            mIProductList.onProductListError()
                        }
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mActivity)
                    }

                    override fun onHandleError(msg: String) {
                        mIProductList.onGetProductListFailed(msg)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mIProductList.onProductListComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mIProductList.onProductListError()
                    }
                })
    }
}
