package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainIndexNewProductBean
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter.NewArrivalAdapter
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem
import io.reactivex.functions.Consumer

/**
 * 首页"new"模块（新品上市）: the module carries product codes; the products are fetched and shown
 * in a horizontal list, followed by a "more" cell when the server says there are more.
 */
class NewArrivalViewHolder(itemView: View, private val mainItemClickListener: MainItemClickListener) :
    BaseMainViewHolder<BaseMainItem>(itemView) {

    private val recyclerViewNewArrival = itemView.findViewById<View>(R.id.recyclerViewNewArrival) as RecyclerView

    /**
     * Codes of the last request, so rebinding the same module does not fetch again.
     */
    private var boundCodes: ArrayList<String>? = null

    init {
        recyclerViewNewArrival.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        recyclerViewNewArrival.isNestedScrollingEnabled = false
    }

    override fun onBind(position: Int, iItem: BaseMainItem) {
        if (iItem is MainPageDataBean.ModuleData) {
            if (iItem.type != "new") {
                return
            }
            val codesData = GsonUtils.mGson.fromJson(GsonUtils.mGson.toJson(iItem.data), MainPageDataBean.NewProductCodes::class.java)
            val codes = codesData?.codes
            if (codes.isNullOrEmpty() || codes == boundCodes) {
                return
            }
            boundCodes = codes
            NetApi.getNewArrivalProducts(codes)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .subscribe(Consumer {
                    if (boundCodes !== codes) return@Consumer
                    val data = it.data ?: return@Consumer
                    showProducts(position, data)
                }, Consumer {
                    // A failed request leaves the list empty; the next bind asks again.
                    if (boundCodes === codes) boundCodes = null
                    println("getNewArrivalProducts failed msg = " + it.message)
                })
        }
    }

    private fun showProducts(position: Int, data: MainIndexNewProductBean) {
        // Off-shelf products are not shown.
        val products = ArrayList((data.products ?: ArrayList()).filter { !it.offShelf })
        recyclerViewNewArrival.adapter = NewArrivalAdapter(position, data.showMore, products).apply {
            setMainItemClickListener(mainItemClickListener)
        }
    }
}
