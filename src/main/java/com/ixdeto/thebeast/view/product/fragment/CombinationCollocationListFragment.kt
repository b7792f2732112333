/*
 * Shows a vertical list of combination products parsed from a JSON string. Each row can open the
 * product detail screen or add the product to the cart. newInstance puts the JSON and a list of
 * SKU codes in the arguments, and the saved state carries them across recreation. initData parses
 * the JSON, keeps only products that have a variant, and builds the adapter with the SKU codes as
 * a set. The row callbacks either start ProductDetailSlidingActivity or hand off to the
 * AddCombinationToCartCallBack that the host sets.
 */
package com.ixdeto.thebeast.view.product.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.CombinationCollocationListBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.adapter.CombinationCollocationListAdapter

class CombinationCollocationListFragment : BaseFragment() {
    companion object {
        private const val KEY_EXTRA_JSON_STRING: String = "KEY_EXTRA_JSON_STRING"
        private const val KEY_EXTRA_SKUCODES: String = "KEY_EXTRA_SKUCODES"

        /**
         * onCreate reads these arguments back and requires them when there is no saved state, so
         * create the fragment through this method.
         */
        fun newInstance(
            jsonString: String,
            skuCodes: ArrayList<String>
        ): CombinationCollocationListFragment {
            val combinationCollocationListFragment = CombinationCollocationListFragment()
            val bundle = Bundle()
            bundle.putStringArrayList(KEY_EXTRA_SKUCODES, skuCodes)
            bundle.putString(KEY_EXTRA_JSON_STRING, jsonString)
            combinationCollocationListFragment.arguments = bundle
            return combinationCollocationListFragment
        }
    }

    private var combinationCollocationListBean: CombinationCollocationListBean? = null

    /**
     * Holds only products whose variant is non-null. The adapter shares this list, so row
     * positions index into it.
     */
    private val combinationCollocationList = arrayListOf<CombinationCollocationListBean.CombinationCollocationItemBean>()

    private var combinationCollocationListAdapter: CombinationCollocationListAdapter? = null

    private var mContext: Context? = null
    private var jsonString: String? = null
    /**
     * Copied into skuCodeSet in initData, which drops duplicate codes before the adapter receives
     * them.
     */
    private var tempSkuCodes: ArrayList<String> = arrayListOf()
    private val skuCodeSet = hashSetOf<String>()

    override fun initHeaderView() {
    }

    /**
     * Optional; if it is unset, add-to-cart taps do nothing.
     */
    private var mAddCombinationToCartCallBack: AddCombinationToCartCallBack? = null

    fun setAddCombinationToCartCallBack(addCombinationToCartCallBack: AddCombinationToCartCallBack) {
        mAddCombinationToCartCallBack = addCombinationToCartCallBack
    }

    /**
     * Implemented by the host. onAddToCart gets an SPV id and name directly, and onSelectVariant
     * gets a prepared bean when a choice is still needed.
     */
    interface AddCombinationToCartCallBack {
        fun onAddToCart(spvId: String, spvName: String)
        fun onSelectVariant(variantBean: ProductVariantBean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over the arguments, and a missing value becomes an empty string or list
        // rather than null.
        jsonString = if (savedInstanceState != null) {
            savedInstanceState.getString(KEY_EXTRA_JSON_STRING)
                ?: ""
        } else {
            arguments!!.getString(KEY_EXTRA_JSON_STRING) ?: ""
        }

        tempSkuCodes = if (savedInstanceState != null) {
            savedInstanceState.getStringArrayList(KEY_EXTRA_SKUCODES) ?: arrayListOf()
        } else {
            arguments!!.getStringArrayList(KEY_EXTRA_SKUCODES) ?: arrayListOf()
        }
    }

    /**
     * Writes back under the same keys that onCreate reads, so the data survives recreation without
     * the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_EXTRA_JSON_STRING, jsonString)
        outState.putStringArrayList(KEY_EXTRA_SKUCODES, tempSkuCodes)
    }

    override fun refreshCartSize() {

    }

    override fun initView(view: View) {
        // initData dereferences this with !!, so initView has to run first.
        mContext = activity
    }

    override fun initData() {
        // The list is cleared first so that repeated calls don't stack duplicates.
        combinationCollocationListBean =
            GsonUtils.mGson.fromJson(jsonString, CombinationCollocationListBean::class.java)
        combinationCollocationList.clear()
        combinationCollocationListBean?.products?.let {
            combinationCollocationList.addAll(it.filter { it.variant != null })
        }

        skuCodeSet.clear()
        skuCodeSet.addAll(tempSkuCodes)

        combinationCollocationListAdapter =
            CombinationCollocationListAdapter(
                mContext!!,
                combinationCollocationList,
                skuCodeSet
            ).also {
                it.setCombinationCollocationButtonClickListener(
                    object : CombinationCollocationListAdapter.CombinationCollocationButtonClickListener {
                        // Positions index combinationCollocationList; a product without an id is
                        // not opened.
                        override fun onGoToDetail(position: Int) {
                            combinationCollocationList[position].id?.let {
                                startActivity(
                                    Intent(mContext, ProductDetailSlidingActivity::class.java).apply {
                                        putExtras(
                                            Bundle().apply {
                                                putString(Constant.PRODUCT_ID, it)
                                                putString(Constant.PRODUCT_CHANNEL, "")
                                                putBoolean(Constant.PRODUCT_SCAN, false)
                                            }
                                        )
                                    }
                                )
                            }
                        }

                        // Decides between adding the first SPV directly and asking the host to
                        // pick a variant.
                        override fun onAddToCart(tempSpvCount: Int, position: Int) {
                            combinationCollocationList[position].run {

                                //SPV个数不为1 且 (variant为null 或 有规格维度) 时需要选择SKU
                                var cartNeedSelectVariant =
                                    tempSpvCount != 1 &&
                                            (variant == null ||
                                                    variant!!.dimensions?.size ?: 0 >= 1)

                                // These stay 0 and empty unless the first SPV is read below.
                                var firstSpvBeanId = 0
                                var spvName = ""
                                if (!cartNeedSelectVariant) {
                                    // variant is non-null here because initData kept only products
                                    // that have a variant.
                                    variant!!.spvs?.run {
                                        if (size > 0) {
                                            firstSpvBeanId = this[0].id
                                            spvName = this[0].name ?: ""
                                            val quota = this[0].quota
                                            //SPV个数不为1时, 首个spv的最小购买数量>1 或 quota!=null 也需要选择SKU
                                            cartNeedSelectVariant =
                                                tempSpvCount != 1 &&
                                                        (this[0].minAmount > 1L || quota != null)
                                        }
                                    }
                                }

                                // For example, with tempSpvCount 2 and a variant with one
                                // dimension, the host gets a selection bean. With tempSpvCount 1,
                                // both checks are false and the first SPV is added.
                                if (cartNeedSelectVariant) {
                                    mAddCombinationToCartCallBack?.onSelectVariant(
                                        ProductVariantBean().apply {
                                            this.variant = this@run.variant
                                            this.selectAmount = true
                                            this.pack = ProductVariantBean.Pack().also {
                                                it.labels = arrayListOf()
                                                it.count = 1
                                                it.product = ProductVariantBean.Product().also {
                                                    it.brand = this@run.brand
                                                    it.name = this@run.name
                                                }

                                                it.variant = "0"
                                            }
                                        }
                                    )
                                } else {
                                    // The SPV id is passed as text; if spvs was null or empty it
                                    // is "0" with an empty name.
                                    mAddCombinationToCartCallBack?.onAddToCart(
                                        firstSpvBeanId.toString(), spvName
                                    )
                                }
                            }
                        }
                    }
                )
            }

        // view is the fragment's root view; the list scrolls vertically and uses the adapter built
        // above.
        view!!.findViewById<RecyclerView>(R.id.recyclerViewCombinationCollectionList)?.apply {
            layoutManager =
                LinearLayoutManager(mContext).apply { orientation = LinearLayoutManager.VERTICAL }
            adapter = combinationCollocationListAdapter
        }
    }

    /**
     * Layout resource that holds recyclerViewCombinationCollectionList.
     */
    override fun initLayout(): Int {
        return R.layout.layout_combination_collection_list_fragment
    }

}
