/*
 * Shows one unboxing post, whose code comes from the launching intent, together with its creator
 * header, text, attached media, the reviewed product and a grid of suggested products. initData
 * builds the presenters and requests the post and its product. The post callback stores
 * evaluateBean, mProductCode, currentSpvId and currentSpvName, and the product, price refresh,
 * cart and suggestion steps read those fields later. A like goes straight to UnboxingPresenter
 * when the user is logged in; otherwise the item id is parked in FileUtils and the like is
 * replayed when a broadcast reaches broadcastReceiver. Leaving by the header back button or the
 * system back key returns the code, list position, star state and type so the calling list can
 * update its row.
 */
package com.ixdeto.thebeast.view.unboxing

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.core.widget.NestedScrollView

import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.presenter.main.UnboxingPresenter
import com.ixdeto.thebeast.presenter.product.ProductIntroductionPresenter
import com.ixdeto.thebeast.presenter.unboxing.UnboxingDetailPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ShareUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.activity.ContentVideoActivity
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.WeekFlowerChooseActivity
import com.ixdeto.thebeast.view.product.customview.SpecificationSelectDialogFragment
import com.ixdeto.thebeast.view.product.views.RecommendProductRecyclerViewWithGridLayoutManager
import com.ixdeto.thebeast.view.unboxing.views.UnboxingCreaterHeaderView
import com.ixdeto.thebeast.view.unboxing.views.UnboxingDetailAnnexView
import com.ixdeto.thebeast.view.unboxing.views.UnboxingDetailProductView

import kotlinx.android.synthetic.main.activity_unboxing_detail.*

class UnboxingDetailActivity : BaseSlidingActivity(),
        ProductIntroductionPresenter.IProductDetailSuggestProduct,
        UnboxingDetailPresenter.GetUnboxingDetailCallBack,
        UnboxingDetailPresenter.GetProductDetailCallBack,
        UnboxingPresenter.StarUnboxingCallBack {

    companion object {
        /**
         * Intent extra key that carries the post code into this screen and back out again in the
         * result intent.
         */
        const val KEY_EXTRA_GOODS_EVALUATE_CODE = "KEY_EXTRA_GOODS_EVALUATE_CODE"
    }

    // Created in initData and used with !! in several callbacks, so those paths rely on initData
    // having run first.
    private var unboxingDetailPresenter: UnboxingDetailPresenter? = null
    private var suggestPresenter: ProductIntroductionPresenter? = null
    // Post code taken from the launch intent; while it is null no request is made and the retry
    // button does nothing.
    private var unboxingCode: String? = null
    // Last post delivered to onGetUnboxingDetailSuccess; until then it is null, so the like, share
    // and video-return paths skip their work.
    private var evaluateBean: GoodsEvaluateBean? = null
    // Set from the loaded post or by the login broadcast; drives product navigation, the tracking
    // id and the suggestion request.
    private var mProductCode: String? = null
    // Backing list for the recommend grid, replaced as a whole on each suggestion success and
    // replayed in onRestart.
    private val mSuggestProductList = ArrayList<SortProductBean.Item>()
    // Product detail that add-to-cart uses to decide between opening the variant selector and
    // adding the post's own spv directly.
    private var mProductDetailBean: ProductDetailsBean? = null
    private var mUnboxingPresenter: UnboxingPresenter? = null
    // Star state reported back to the caller; set when the post loads and again after each
    // successful like.
    private var hasStar: Boolean = false
    // Position of this post in the calling list, -1 when the extra is absent; returned unchanged
    // in the result.
    private var recyclerPosition: Int = -1
    // Value from the "type" extra, empty when absent, passed back unchanged in the result.
    private var type: String = ""

    // Handles two actions. After a login it re-requests only the product detail. After a star
    // request it replays the like that was deferred while the user was logged out.
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Putting the constant first means a null intent yields a null action that simply
            // fails the comparison.
            if (Constant.BEAST_BROADCAST.BROADCAST_LOGIN == intent?.action) { //登录成功
                //获取商品详情
                evaluateBean?.let {
                    it.productCode?.let { productCode ->
                        mProductCode = productCode
                        // The product detail success callback also triggers the suggestion
                        // request, so suggestions are reloaded here too.
                        unboxingDetailPresenter!!.requestProductDetail(productCode, this@UnboxingDetailActivity.bindToLifecycle())
                    }
                }
            } else if (Constant.BEAST_BROADCAST.STAR_UNBOXING_LIST_DETAIL == intent?.action) {
                //商品点赞
                val unboxingItemId = FileUtils.unboxing_item_id
                // The id is stored in FileUtils by onClickStar or onStarUnboxingAuthFailed before
                // login; an empty value means no like is pending.
                if (unboxingItemId.isNotEmpty()) {
                    this@UnboxingDetailActivity.starUnboxingItem(unboxingItemId)
                }
                // Cleared on every star broadcast so the same deferred like is not sent a second
                // time.
                FileUtils.unboxing_item_id = ""
            }
        }
    }

    // Suggestion results arrive through onGetSuggestProductSuccess and the other suggestion
    // callbacks, so this hook has nothing to do.
    override fun onGotSuggestProduct() {
    }

    override fun initView() {
        setMContext(this)
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerBroadcastReceiver()
        //重新加载数据
        findViewById<Button>(R.id.error_btn_retry).setOnClickListener {
            unboxingCode?.run {
                // Retry reloads both the post and its product, each bound to this activity's
                // lifecycle.
                this@UnboxingDetailActivity.unboxingDetailPresenter!!.requestUnboxingDetailAndProductDetail(this, this@UnboxingDetailActivity.bindToLifecycle(), this@UnboxingDetailActivity.bindToLifecycle())
            }
        }

        //init creater user info
        viewUnboxingCreaterHeaderView.isFocusableInTouchMode = true
        viewUnboxingCreaterHeaderView.requestFocus()
        viewUnboxingCreaterHeaderView.unboxingCreaterHeaderViewClickCallBack = (object : UnboxingCreaterHeaderView.UnboxingCreaterHeaderViewClickCallBack {
            // A logged-in user likes at once. Otherwise a deep-link marker and the item id are
            // stored and the login dialog is shown, so the like can be replayed after login
            // through the STAR_UNBOXING_LIST_DETAIL broadcast.
            override fun onClickStar() {
                evaluateBean?.let {
                    it.code?.let { unboxingItemId ->
                        if (PreferenceUtils.isLogined(mContext)) {
                            this@UnboxingDetailActivity.starUnboxingItem(unboxingItemId)
                        } else {
                            FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_UNBOXING_DETAIL_STAR
                            FileUtils.unboxing_item_id = unboxingItemId
                            UIUtils.alertDialogLogin(mContext as Activity?, false)
                            Sensor.t("RegisterButtonClick", mapOf("button_name" to "晒单点赞"))
                        }
                    }
                }
                // This tracking event fires on every tap, whether or not a like request was
                // actually sent.
                var map: HashMap<String, String> = HashMap()
                map.put("title", "点赞")
                BeastTrackUtils.onEvent(mContext, "shareOrder-detail-star", map)

            }
        })

        //init product detail info
        viewUnboxingDetailProductView.unboxingDetailProductClickCallBack = (object : UnboxingDetailProductView.UnboxingDetailProductClickCallBack {
            override fun onKnowMoreClick() {
                goToProductDetail()
                var map: HashMap<String, String> = HashMap()
                map.put("id", mProductCode.toString())
                BeastTrackUtils.onEvent(mContext, "shareOrder-detail-product-click", map)
            }

            // Three cases. If the product needs a variant choice, the selector opens. If not, and
            // the post names an spv (non-zero id), that spv is added with quantity 1. Otherwise a
            // toast reports missing data. While the product detail is still null the first case is
            // skipped.
            override fun onAddToCart() {
                if (mProductDetailBean != null && checkShouldSelectVariant(mProductDetailBean!!)) {
                    //需要选择规格显示选择规格dialog
                    showVariantSelectedDialog(mProductDetailBean!!)
                } else if(currentSpvId!=0){
                    unboxingDetailPresenter?.getDataAdd2Cart(currentSpvId.toString(), 1.toString(), currentSpvName
                            ?: "", mProductDetailBean)
                } else {
                    ToastUtils.show("数据获取失败，请稍后重试。")
                }
                var map: HashMap<String, String> = HashMap<String, String>()
                map.put("title", "加入购物车")
                BeastTrackUtils.onEvent(mContext, "shareOrder-detail-add-to-cart", map)
            }
        })

        //init unboxing detail info
        viewUnboxingDetailAnnexView.unboxingVideoFullScreenClickCallBack = (object : UnboxingDetailAnnexView.UnboxingVideoFullScreenClickCallBack {
            // Passes the inline player's state (playing, muted, position) to the full-screen
            // player and pauses the inline video. onActivityResult reads the state back under the
            // same request code.
            override fun onFullScreenClick(videoBean: DiscoverBean.VideoBean) {
                val mIntent = Intent(mContext, ContentVideoActivity::class.java)
                mIntent.putExtra("ExtraKeyForVideoModel", videoBean)
                videoBean.coverImage?.let {
                    mIntent.putExtra("ExtraKeyForVideoCoverImageUrl", it.src)
                }
                mIntent.putExtra("ExtraKeyForIsPlaying", viewUnboxingDetailAnnexView.viewVideoView.isPlaying())
                mIntent.putExtra("ExtraKeyForIsSlience", viewUnboxingDetailAnnexView.viewVideoView.isSoundMute())
                mIntent.putExtra("ExtraKeyForInitCurrentPosition", viewUnboxingDetailAnnexView.viewVideoView.getCurrentPosition())
                mContext.startActivityForResult(mIntent, Constant.BEAST_REQUEST_CODE.UNBOXING_VIDEO_CLICK_REQUEST)

                this@UnboxingDetailActivity.viewUnboxingDetailAnnexView.pauseVideo()
            }
        })
        viewUnboxingDetailAnnexView.unboxingAnnexViewClickCallBack = (object : UnboxingDetailAnnexView.UnboxingAnnexViewClickCallBack {
            override fun onProductLinkClick() {
                goToProductDetail()
            }
        })

        //init unboxing recommend
        scrollViewUnboxingDetail.setOnScrollChangeListener {v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            val rect = Rect()
            // getLocalVisibleRect overwrites rect and reports whether any part of the annex view
            // is currently on screen.
            scrollViewUnboxingDetail.getHitRect(rect)
            if (viewUnboxingDetailAnnexView.getLocalVisibleRect(rect)) {
                //是否不在屏幕
                if (!viewUnboxingDetailAnnexView.isInScreenVisible)
                    viewUnboxingDetailAnnexView.resumeVideo()
                viewUnboxingDetailAnnexView.isInScreenVisible = true
            } else {
                viewUnboxingDetailAnnexView.isInScreenVisible = false
                viewUnboxingDetailAnnexView.pauseVideo()
            }

        }
        viewRecommendProductRecyclerView.setRecommendItemClickListener(object : RecommendProductRecyclerViewWithGridLayoutManager.RecommendItemClickListener {
            override fun onRecommendItemClick(position: Int) {
                // Bounds and id checks happen in clickRecommendProductList.
                this@UnboxingDetailActivity.clickRecommendProductList(position)
            }
        })
    }

    override fun initData() {
        // The suggestion presenter reports back through this activity's
        // IProductDetailSuggestProduct methods.
        suggestPresenter = ProductIntroductionPresenter(this).apply {
            setIProductDetailSuggestProduct(this@UnboxingDetailActivity)
        }

        // The add-to-cart callback is given inline. On success it broadcasts cart refresh and cart
        // change events for other screens and reloads this header's cart count.
        unboxingDetailPresenter = UnboxingDetailPresenter(this, this, this, object : UnboxingDetailPresenter.AddToCartCallBack {
            override fun onAddToCartSuccess(spvName: String) {
                ToastUtils.show("${spvName}已加入购物车")
                sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
                sendBroadcast(Intent(Constant.BEAST_BROADCAST.CART_CHANGE))
                getDataCartSize()
            }

            override fun onAddToCartFailed(msg: String?) {
                ToastUtils.show(msg)
            }
        })

        mUnboxingPresenter = UnboxingPresenter(this)
        mUnboxingPresenter!!.setStarUnboxingCallBack(this)

        // Without this extra unboxingCode stays null and nothing is loaded.
        unboxingCode = intent?.getStringExtra(KEY_EXTRA_GOODS_EVALUATE_CODE)
        //针对唤起商详、再返回时数据同步到列表，增加了2个数据
        recyclerPosition = intent?.getIntExtra("position", -1) ?: -1
        type = intent?.getStringExtra("type") ?: ""

        // current_page_id falls back to "0" when no code was given.
        Sensor.upPData(mapOf("current_page_type" to "晒单详情页",
                "current_page_name" to "",
                "current_page_id" to (this.unboxingCode ?: "0")))

        unboxingCode?.let {
            // Both requests are bound to this activity's lifecycle, one binding each.
            unboxingDetailPresenter!!.requestUnboxingDetailAndProductDetail(it, this.bindToLifecycle(), this.bindToLifecycle())
        }
    }

    override fun initHeaderView() {
        headerView.layout_shopping_car.setVisibility(View.VISIBLE)
        headerView.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(mContext as Activity))
        // Builds the same result as onBackPressed, so the caller gets identical extras whichever
        // way the user leaves.
        headerView.getLeftView().setOnClickListener {
            val intent = Intent()
            intent.putExtra(KEY_EXTRA_GOODS_EVALUATE_CODE, this.unboxingCode)
            intent.putExtra("position", this.recyclerPosition)
            intent.putExtra("hasStar", this.hasStar)
            intent.putExtra("type", this.type)
            this.setResult(Activity.RESULT_OK, intent)
            finish()
        }
        headerView.img_right_image_sencond.setOnClickListener {
            shareUnboxing()
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(KEY_EXTRA_GOODS_EVALUATE_CODE, this.unboxingCode)
        intent.putExtra("position", this.recyclerPosition)
        intent.putExtra("hasStar", this.hasStar)
        intent.putExtra("type", this.type)
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        this.setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun refreshCartSize() {
        // Updates the cart badge in the header.
        headerView.setCartSize()
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_unboxing_detail))
        BeastTrackUtils.onTimerResume(mContext)
        // Stamped on each resume and read in onPause, so view time is reported for every visible
        // period separately.
        pageStartTime = TimeUtils.getTimeMillis()
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_unboxing_detail))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onRestart() {
        super.onRestart()
        // Reapplies the cached suggestions when the user returns from another screen, without a
        // new request.
        if (this.mSuggestProductList.isNotEmpty()) {
            viewRecommendProductRecyclerView.setRecommendData(mSuggestProductList)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //unregister receiver
        viewUnboxingDetailAnnexView.stopVideo()
        this.unregisterReceiver(broadcastReceiver)
    }

    override fun initLayout(): Int {
        return R.layout.activity_unboxing_detail
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only handles results from the full-screen player opened in onFullScreenClick.
        if (requestCode == Constant.BEAST_REQUEST_CODE.UNBOXING_VIDEO_CLICK_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val isPlay = data.getBooleanExtra("ExtraKeyForIsPlaying", false)
                // The mute flag defaults to true, so a missing extra gives hasSound = false.
                val hasSound = !data.getBooleanExtra("ExtraKeyForIsSlience", true)
                // Position is read under its own key and defaults to 0 when that extra is absent.
                val currentPosition = data.getIntExtra("EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME", 0)
                evaluateBean?.annex?.video?.isPause = !isPlay
                evaluateBean?.annex?.video?.currentPosition = currentPosition
                evaluateBean?.annex?.video?.hasSound = hasSound
                // Passing the whole annex back to the view applies the restored pause, position
                // and sound state.
                evaluateBean?.annex?.let {
                    viewUnboxingDetailAnnexView.setAnnexData(it)
                }
            }
        }
    }

    /*
    * show retry layout when data error;
    * */
    private fun showRetryLayout() {
        // The retry layout and the content scroll view are always shown one at a time.
        rly_retry.setVisibility(View.VISIBLE)
        scrollViewUnboxingDetail.setVisibility(View.GONE)
    }

    /*
    * hide retry layout when data success;
    * */
    private fun hideRetryLayout() {
        rly_retry.setVisibility(View.GONE)
        scrollViewUnboxingDetail.setVisibility(View.VISIBLE)
    }

    private fun registerBroadcastReceiver() {
        // Both actions are delivered to the same receiver.
        val intentFilter = IntentFilter(Constant.BEAST_BROADCAST.BROADCAST_LOGIN)
        intentFilter.addAction(Constant.BEAST_BROADCAST.STAR_UNBOXING_LIST_DETAIL)
        this.registerReceiver(broadcastReceiver, intentFilter)
    }

    private fun goToProductDetail() {
        val intent = Intent(mContext, ProductDetailSlidingActivity::class.java)
        val bundle = Bundle()
        bundle.putString(Constant.PRODUCT_ID, mProductCode)
        bundle.putString(Constant.PRODUCT_CHANNEL, "")
        bundle.putBoolean(Constant.PRODUCT_SCAN, false)
        // Marks the product screen as opened from an unboxing post; the recommended-product route
        // does not set this flag.
        bundle.putBoolean(Constant.PRODUCT_IS_FROM_UNBOXING, true)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * 判断商品是否需要选择规格

     * @param productDetailBean 商品详情数据
     * @return true - 需要， false -- 不需要
     */
    private fun checkShouldSelectVariant(productDetailBean: ProductDetailsBean): Boolean {
        // A missing variant counts as needing a choice. For example, no dimensions with
        // spvs[0].minAmount = 1 and quota null gives false, while minAmount = 2 gives true.
        val variant = productDetailBean.variant ?: return true
        if (variant.dimensions != null && variant.dimensions!!.size >= 1) {
            return true
        }
        val spvs = variant.spvs
        // Only the first spv's minimum amount and quota are checked.
        if (spvs != null && spvs.size > 0 && (spvs[0].minAmount > 1 || spvs[0].quota != null)) {
            return true
        }
        return false
    }

    /**
     * 显示商品规格选择dialog

     * @param mProductBean  商品详情数据
     */
    private fun showVariantSelectedDialog(mProductBean: ProductDetailsBean) {
        // Builds the selector's input from the product detail: brand name (empty when null),
        // product name, labels copied field by field, a count of 1 and selectAmount enabled.
        val variantBean = ProductVariantBean()
        val variant = mProductBean.variant
        val pack = ProductVariantBean.Pack()

        val product = ProductVariantBean.Product()
        val brand = ProductVariantBean.Brand()
        val name = mProductBean.brand?.name ?: ""
        brand.name = name
        product.name = mProductBean.name
        product.brand = brand
        pack.product = product
        pack.count = 1

        val labels = ArrayList<ProductVariantBean.Label>()
        mProductBean.labels?.forEach {
            val label = ProductVariantBean.Label()
            label.type = it.type
            label.typeColor = it.typeColor
            label.typeBgColor = it.typeBgColor
            label.summary = it.summary
            label.summaryColor = it.summaryColor
            label.link = it.link
            label.valid = it.valid
            labels.add(label)
        }
        pack.labels = labels

        pack.variant = "-1"
        variantBean.pack = pack
        variantBean.variant = variant
        variantBean.selectAmount = true

        // Month-send products with a known code skip the size dialog and open
        // WeekFlowerChooseActivity, and that step needs a login first.
        if (mProductBean.monthSend && !mProductCode.isNullOrEmpty()) {
            if (PreferenceUtils.isLogined(mContext)) {
                WeekFlowerChooseActivity.startWeekFlowerChooseActivity(mContext, mProductCode, mProductBean.monthSend, mProductBean.monthSendDistType)
            } else {
                UIUtils.alertDialogLogin(mContext as Activity?, false)
            }
        } else {
            showProductSizeDialog(variantBean, mProductBean)
        }

    }

    private fun showProductSizeDialog(variantBean: ProductVariantBean, mProductBean: ProductDetailsBean) {
        val fragment = SpecificationSelectDialogFragment(mContext, variantBean, mProductBean.soldOut)
        fragment.setOnAllSelectedListener(object : SpecificationSelectDialogFragment.OnAllSelectedListener {
            // The chosen spv id and amount go to the same add-to-cart call used for the direct
            // case; a null spv name is sent as an empty string.
            override fun onCompleteSelected(spv: ProductVariantBean.Available, spvAmount: Int) {
                unboxingDetailPresenter?.getDataAdd2Cart(spv.id.toString(), spvAmount.toString(), spv.name
                        ?: "", mProductDetailBean)
            }
        })
        fragment.show(supportFragmentManager, "TAG_SPECIFICATION_SELECT")
    }

    private fun clickRecommendProductList(position: Int) {
        // A tap is ignored unless the position is inside the list and that item has an id.
        if (mSuggestProductList.size > position && !mSuggestProductList[position].id.isNullOrEmpty()) {

            var map: HashMap<String, String> = HashMap()
            map.put(UIUtils.getString(R.string.event_pay_success_index), position.toString())
            BeastTrackUtils.onEvent(UIUtils.getContext(),
                            UIUtils.getString(R.string.event_click_result_suggest), map)

            //商详点击
            Sensor.t("CommodityClick", mapOf(
                    "position_number" to position + 1,
                    "commodity_spu_id" to (mSuggestProductList[position].id ?: ""),
                    "commodity_name" to (mSuggestProductList[position].name ?: ""),
                    "hot_label" to (mSuggestProductList[position].labels ?: ""),
                    "original_price" to mSuggestProductList[position].rawPrice,
                    "discount_price" to mSuggestProductList[position].price,
                    "commodity_need_point" to 0
            ))

            val intent = Intent(mContext, ProductDetailSlidingActivity::class.java)
            val bundle = Bundle()
            bundle.putString(Constant.PRODUCT_ID, mSuggestProductList[position].id)
            bundle.putString(Constant.PRODUCT_CHANNEL, "")
            bundle.putBoolean(Constant.PRODUCT_SCAN, false)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    private fun shareUnboxing() {
        // Sets the global share-source marker before the share screen opens.
        Constant.KEY_SHARE_FROM = Constant.SHARE_DIALOG_FROM.FROM_UNBOXING
        val shareV2 = evaluateBean?.share
        // Without share data no share screen opens, but the share click is still tracked.
        if (shareV2 != null) {
            startActivity(ShareUtils.generateDiscoverDetailShareIntent(mContext, shareV2));
            overridePendingTransition(R.anim.activity_login_entry_anim,
                    R.anim.activity_login_close_anim)
        }

        //神策埋点
        Sensor.t("ShareClick",
                mapOf("share_type" to "晒单详情页 - 分享晒单",
                        "commodity_spu_id" to (evaluateBean?.productCode ?: ""),
                        "commodity_name" to (evaluateBean?.spvName ?: ""),
                        "original_price" to (evaluateBean?.price ?: ""),
                        "discount_price" to (evaluateBean?.price ?: "")
                ))
    }

    private fun requestSuggestProductList() {
        // Does nothing while the product code is unknown. It is called after both product success
        // and product failure, so suggestions load either way.
        mProductCode?.run {
            suggestPresenter!!.getDataSuggestProductList(Constant.SUGGEST_TYPE.SHARE_ORDER, this)
        }
    }

    /*
    * get current unboxing spv price
    * return spv price;
    * */
    private fun getCurrentSpvPrice(productDetailBean: ProductDetailsBean, currentSpvId: Int): Double {
        // Linear search of the spvs for the given id. It returns 0.0 when there is no variant, no
        // spvs or no match. For example, spvs with ids 11 and 12 and id 12 returns the second
        // spv's price.
        val variant = productDetailBean.variant ?: return 0.0
        val spvs = variant.spvs
        if (spvs != null && spvs.isNotEmpty()) {
            for (it in spvs) {
                if (it.id == currentSpvId) {
                    return it.price
                }
            }
        }
        return 0.0
    }

    private fun refreshCurrentUnboxingSpvPrice(productDetailBean: ProductDetailsBean, currentSpvId: Int) {
        // 0.0 counts as not found, so the title keeps the post's own price; a real price of 0.0
        // also leaves it unchanged.
        if (getCurrentSpvPrice(productDetailBean, currentSpvId) != 0.0) {
            this.viewUnboxingDetailAnnexView.setProductTitle(getCurrentSpvPrice(productDetailBean, currentSpvId), this.currentSpvName
                    ?: "")
        }
    }

    // 0 means the post names no spv, and add-to-cart then shows the failure toast.
    private var currentSpvId: Int = 0
    private var currentSpvName: String? = null
    private var pageStartTime: Long = 0
    /*
    * 点赞晒单
    * params:
    *       unboxingItemId: 晒单的唯一标识;
    * */
    private fun starUnboxingItem(unboxingItemId: String) {
        // The outcome arrives in onStarUnboxingItemSuccess or, when login is required, in
        // onStarUnboxingAuthFailed.
        this.mUnboxingPresenter!!.starUnboxingItem(this.bindToLifecycle(), unboxingItemId)
    }

    /*
    * presenter
    * */
    override fun onGetUnboxingDetailSuccess(goodsEvaluateBean: GoodsEvaluateBean) {
        // Stores the post and copies its spv id and name, which the cart path and the later price
        // refresh need.
        hideRetryLayout()
        this.evaluateBean = goodsEvaluateBean
        evaluateBean?.let {
            this.currentSpvId = it.spvId
            this.currentSpvName = it.spvName
            //init user info
            viewUnboxingCreaterHeaderView.setData(it)
            //set content
            tvUnboxingContent.text = it.content
            //refresh annex view
            val annexView = this.viewUnboxingDetailAnnexView
            it.annex?.let { annex ->
                annexView.setAnnexData(annex)
            }
            //set product title
            annexView.setProductTitle(it.price, it.spvName ?: "")
            it.productCode?.let { productCode ->
                this.mProductCode = productCode
            }
            // Initial star state comes from the loaded post.
            hasStar = it.star!!.hasStar
        }
    }

    override fun onGetUnboxingFailed(msg: String?) {
        // Any description text is replaced only when a message is supplied.
        showRetryLayout()
        //set desc message
        msg?.let {
            tv_retry_desc.setText(it)
        }
    }

    override fun onGetProductDetailSuccess(productDetailBean: ProductDetailsBean) {
        // Stored for add-to-cart; then the price refresh and the suggestion request follow, in
        // that order.
        this.mProductDetailBean = productDetailBean
        //set data
        this.viewUnboxingDetailProductView.setProductData(productDetailBean)
        refreshCurrentUnboxingSpvPrice(productDetailBean, this.currentSpvId)
        //get suggests
        requestSuggestProductList()

        //post detail 神策埋点
        Sensor.t("PostDetail",
                mapOf(
                        "refer_page_type" to MainApplication.refer_page_type,
                        "refer_page_name" to MainApplication.refer_page_name,
                        "refer_page_id" to MainApplication.refer_page_id,
                        "post_type" to "晒单详情",
                        "commodity_spu_id" to (productDetailBean.id ?: ""),
                        "commodity_name" to (productDetailBean.name ?: ""),
                        "original_price" to productDetailBean.rawPrice,
                        "discount_price" to productDetailBean.price,
                        "praise_number" to (evaluateBean?.star?.count ?: "0")
                )
        )
    }

    override fun onGetProductDetailFailed(msg: String?) {
        //if get product detail failed,but we need get product suggests;
        this.requestSuggestProductList()
    }

    override fun onStarUnboxingItemSuccess(unboxingItemId: String, starBean: DiscoverBean.StarBean) {
        // Updates the header first, then tells the list screen which post changed and its new star
        // flag.
        viewUnboxingCreaterHeaderView.setStar(starBean)

        //send improve unboxing star message;
        val intent = Intent(Constant.BEAST_BROADCAST.REFRESH_UNBOXING_LIST_ITEM_STAR)

        evaluateBean?.let {
            // Code and flag are added only when the post is loaded; otherwise the broadcast goes
            // out without them.
            intent.putExtra(Constant.UNBOXING_KEY_EXTAR.UNBOXING_CODE, it.code)
            intent.putExtra(Constant.UNBOXING_KEY_EXTAR.UNBOXING_STAR_FLAG, starBean.hasStar)
        }

        sendBroadcast(intent)

        hasStar = starBean.hasStar
    }

    override fun onStarUnboxingAuthFailed(unboxingItemId: String) {
        // Same deferred-like path as a logged-out tap on the star.
        FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_UNBOXING_DETAIL_STAR
        FileUtils.unboxing_item_id = unboxingItemId
        //do login
        UIUtils.alertDialogLogin(mContext as Activity?, false)
    }

    override fun onGetSuggestProductSuccess(value: ArrayList<SortProductBean.Item>) {
        // Replaces the cached list so onRestart and the click handler see only the latest results.
        mSuggestProductList.clear()
        mSuggestProductList.addAll(value)

        if (mSuggestProductList.size > 0) {
            viewRecommendProductRecyclerView.show()
            viewRecommendProductRecyclerView.setRecommendData(mSuggestProductList)
        } else {
            viewRecommendProductRecyclerView.hide()
        }
    }

    override fun onGetSuggestProductFailed(msg: String) {
        viewRecommendProductRecyclerView.hide()
    }

    override fun onSuggestProductComplete() {
        // Hides the grid if the request finished with no items, even when no success callback ran.
        if (mSuggestProductList.isEmpty()) {
            viewRecommendProductRecyclerView.hide()
        }
    }

    override fun onSuggestProductError() {
        // An error also hides the grid, so a stale or empty section is not left on screen.
        viewRecommendProductRecyclerView.hide()
    }
}
