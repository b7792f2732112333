/*
 * Adds search-screen helpers on top of BaseProductPresenter: rotating a bitmap, hiding the soft
 * keyboard, confirming a history clear, and two network queries for hot searches and keyword
 * suggestions. Both queries return Observables that pass through no-loading scheduling, the
 * activity lifecycle binding and an exception filter before being mapped into beans, so callers
 * must subscribe themselves. The clear-history dialog only notifies whatever callback was last
 * registered through setClearSearchHistoryCallBack.
 */
package com.ixdeto.thebeast.presenter.product

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.inputmethod.InputMethodManager

import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.bean.AssociationRecommendSearchBean
import com.ixdeto.thebeast.model.bean.HotSearchBean
import com.ixdeto.thebeast.model.bean.HotSearchListBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.trello.rxlifecycle2.components.support.RxFragmentActivity

import io.reactivex.Observable

class ProductSearchPresenter(activity: RxFragmentActivity, iProductList: IProductList, iFilterList: IFilterList) :BaseProductPresenter(activity, iProductList, iFilterList){

    //是否开始搜索
    var isHasSearched=false

    /**
     * Stays null until setClearSearchHistoryCallBack is called. The dialog's confirm button uses a
     * safe call, so confirming with no listener registered only closes the dialog.
     */
    private var mClearSearchHistoryCallBack:ClearSearchHistoryCallBack? = null

    interface ClearSearchHistoryCallBack{
        fun onClear()
    }

    fun setClearSearchHistoryCallBack(clearSearchHistoryCallBack: ClearSearchHistoryCallBack){
        mClearSearchHistoryCallBack = clearSearchHistoryCallBack
    }


    fun rotate(bitmap: Bitmap,angle:Float): Bitmap {
        var m = Matrix()
        m.postRotate(angle)
        // Uses the whole source area with filtering on. Unless the angle is a multiple of 180, the
        // output size changes: a 100x50 bitmap rotated by 90 comes back as 50x100.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        if (mActivity.currentFocus != null) {//得到InputMethodManager的实例
            // Both checks are needed because the activity may have no focused view, or the focused
            // view may not be attached to a window yet. The later !! calls read currentFocus
            // again.
            if (mActivity.currentFocus!!.windowToken != null) {
                val inputMethodManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(mActivity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)  //隐藏键盘
            }
        }
    }
    /**
     * 显示是否清除搜索记录的对话框
     */
    fun createDialog() {
        var cutomJsdialog = CustomJSDialog.getInstance(mActivity)
        cutomJsdialog.setTitle("确定要清空全部历史记录？")
        cutomJsdialog.setContent("")
        // Runs the registered clear callback first and then dismisses. Cancel only dismisses and
        // never touches the history.
        cutomJsdialog.setPositiveButton("确定", false, DialogInterface.OnClickListener { dialog, which ->
            mClearSearchHistoryCallBack?.onClear()
            dialog.dismiss()
        })
        cutomJsdialog.setNegativeButton("取消", false, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        cutomJsdialog.showDialog()

    }

    /**
     * The map step rebuilds the bean so that only a trimmed keyword list reaches subscribers. The
     * default keyword and the banners are copied through unchanged.
     */
    fun getDataHotSearchList(): Observable<HotSearchListBean> {
        return NetApi.getHotSearchList().compose(RxSchedulers.composeNoLoading())
                .compose(mActivity.bindToLifecycle())
                .compose(RxFilterException.filterNormalException<HotSearchListBean>())
                .map {
                    if (it.data != null){
                        val hotKeywords = ArrayList<HotSearchBean>()
                        if (it.data!!.hotKeys!=null){
                            // Keeps at most the first ten hot keywords. With 15 keys, indices 0 to
                            // 9 are kept; with 4 keys, all 4 are kept.
                            var length = if (it.data!!.hotKeys!!.size>10){
                                10
                            }else{
                                it.data!!.hotKeys!!.size
                            }
                            // When length is 0, the range 0..-1 is empty, so the list stays empty.
                            // The same happens when hotKeys is null.
                            for (i in 0..length-1){
                                hotKeywords.add(it.data!!.hotKeys!!.get(i))
                            }
                        }
                        val defaultKeyword = it.data!!.defaultKeyword
                        val banners = it.data!!.banners
                        HotSearchListBean(hotKeywords,defaultKeyword,banners)
                    }else{
                        null
                    }
                }
    }

    /**
     * Stores the query keyword in the result bean so a subscriber can match suggestions to the
     * text that produced them.
     */
    fun getDataAssociationRecommendList(keywords:String):Observable<AssociationRecommendSearchBean>{
        return NetApi.getSearchAssociationRecommendList(keywords)
                .compose(RxSchedulers.composeNoLoading())
                .compose(mActivity.bindToLifecycle())
                .compose(RxFilterException.filterNormalExceptionWithArray<HotSearchBean>())
                .map {
                    if (it.data != null){
                        AssociationRecommendSearchBean(it.data!!,keywords)
                    }else{
                        null
                    }
                }
    }



}
