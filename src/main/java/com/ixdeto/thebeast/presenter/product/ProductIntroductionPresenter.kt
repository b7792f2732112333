/*
 * Fetches three kinds of data for a product page (introduction details, suggested products and
 * tickets) and forwards each result to its own listener. Each request composes a lifecycle binding
 * and the scheduler transformer. It then subscribes an observer built on mActivity whose hooks
 * relay to the matching listener field. Listener fields start null and are read only when a
 * callback fires. A listener set after a request starts still hears its later results, and a
 * result that arrives with no listener set is dropped silently.
 */
package com.ixdeto.thebeast.presenter.product

import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.ProductIntroductionDetailBean
import com.ixdeto.thebeast.model.bean.ProductIntroductionDetailListBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.model.bean.TicketsBean
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.trello.rxlifecycle2.LifecycleTransformer

import java.util.ArrayList

/**
 * mActivity is the context handed to every observer. For suggestions and tickets it is also the
 * lifecycle that the subscription is bound to.
 */
class ProductIntroductionPresenter(private val mActivity: BaseSlidingActivity) {
    /**
     * Each listener field is checked for null again at every callback, because a setter may never
     * have been called.
     */
    private var mIProductDetailSuggestProduct: IProductDetailSuggestProduct? = null
    private var mGetProductIntroductionCallBack: GetProductIntroductionCallBack? = null
    private var mGetProductTicketCallBack: GetProductTicketCallBack? = null

    fun setIProductDetailSuggestProduct(IProductDetailSuggestProduct: IProductDetailSuggestProduct) {
        mIProductDetailSuggestProduct = IProductDetailSuggestProduct
    }

    fun setGetProductIntroductionCallBac(getProductIntroductionCallBack: GetProductIntroductionCallBack) {
        mGetProductIntroductionCallBack = getProductIntroductionCallBack
    }

    fun setGetProductTicketCallBack(getProductTicketCallBack: GetProductTicketCallBack) {
        mGetProductTicketCallBack = getProductTicketCallBack
    }

    /**
     * Unlike the other two requests, the caller supplies the lifecycle transformer here, so the
     * caller decides when this subscription is disposed. legacy is passed straight to NetApi.
     */
    fun getProductIntroductionDetail(code: String, legacy: Boolean, bindToLifecycle: LifecycleTransformer<BaseEntity<ProductIntroductionDetailListBean>>) {
        NetApi.getProductIntroductionDetail(code, legacy).compose(bindToLifecycle).compose(RxSchedulers.composeNoLoading()).subscribe(object : BaseObserver<ProductIntroductionDetailListBean>(mActivity) {

            override fun onHandleSuccess(value: BaseEntity<ProductIntroductionDetailListBean>) {
                // Only a response whose data and details are both non-null reaches
                // onGetIntroductionSuccess. An empty payload produces no success call, only the
                // later completion call.
                if (value != null && value.data != null && value.data!!.details != null) {
                    if (mGetProductIntroductionCallBack != null) {
                        mGetProductIntroductionCallBack!!.onGetIntroductionSuccess(value.data!!.details!!)
                    }
                }
            }

            // Server-side errors are ignored here, so the listener learns that the request ended
            // only through onGetIntroductionComplete.
            override fun onHandleError(msg: String) {}

            override fun onHandleAuthentication() {

            }

            // Rx delivers either onError or onComplete, never both. So onGetIntroductionComplete
            // fires once per request, and the listener cannot tell from that call alone whether
            // the request failed.
            override fun onError(e: Throwable) {
                super.onError(e)
                if (mGetProductIntroductionCallBack != null) {
                    mGetProductIntroductionCallBack!!.onGetIntroductionComplete()
                }
            }

            override fun onComplete() {
                super.onComplete()
                if (mGetProductIntroductionCallBack != null) {
                    mGetProductIntroductionCallBack!!.onGetIntroductionComplete()
                }
            }
        })
    }

    /**
     * Nothing is requested when orderId is null or empty, so none of the listener's methods fire
     * in that case. The first two arguments are fixed strings.
     */
    fun getDataSuggestProductList(source: String, orderId: String?) {
        if (orderId != null && orderId.isNotEmpty()) {
            NetApi.getSuggestProductListByProduct("0", "20", source, orderId).compose(mActivity.bindToLifecycle<BaseArrayEntity<SortProductBean.Item>>()).compose(RxSchedulers.composeNoLoading())
                    .subscribe(object : BaseArrayObserver<SortProductBean.Item>(mActivity) {

                        // onGotSuggestProduct runs for every emitted response, after the base
                        // observer's own onNext handling, whether or not the data turns out to be
                        // usable.
                        override fun onNext(value: BaseArrayEntity<SortProductBean.Item>) {
                            super.onNext(value)
                            if (mIProductDetailSuggestProduct != null) {
                                mIProductDetailSuggestProduct!!.onGotSuggestProduct()
                            }
                        }

                        override fun onHandleSuccess(value: BaseArrayEntity<SortProductBean.Item>) {
                            // A response with null data produces no success call.
                            if (value != null && value.data != null) {
                                if (mIProductDetailSuggestProduct != null) {
                                    mIProductDetailSuggestProduct!!.onGetSuggestProductSuccess(value.data!!)
                                }
                            }
                        }

                        override fun onHandleError(msg: String) {
                            if (mIProductDetailSuggestProduct != null) {
                                mIProductDetailSuggestProduct!!.onGetSuggestProductFailed(msg)
                            }
                        }

                        override fun onHandleAuthentication() {

                        }

                        // The subscription ends with either onSuggestProductComplete here or
                        // onSuggestProductError below, never both.
                        override fun onComplete() {
                            super.onComplete()
                            if (mIProductDetailSuggestProduct != null) {
                                mIProductDetailSuggestProduct!!.onSuggestProductComplete()
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            if (mIProductDetailSuggestProduct != null) {
                                mIProductDetailSuggestProduct!!.onSuggestProductError()
                            }
                        }
                    })
        }
    }

    /**
     * A server-side error and a stream error both end in onGetProductTicketFailed, so the listener
     * gets no message. A response with null data triggers neither success nor failure, and no
     * completion is forwarded.
     */
    fun getProductTicket(productCode: String) {
        NetApi.getProductTickets(productCode)
                .compose(mActivity.bindToLifecycle<BaseArrayEntity<TicketsBean>>())
                .compose(RxSchedulers.composeNoLoading<BaseArrayEntity<TicketsBean>>())
                .subscribe(object : BaseArrayObserver<TicketsBean>(mActivity) {
                    override fun onHandleError(msg: String) {
                        if (mGetProductTicketCallBack != null) {
                            mGetProductTicketCallBack!!.onGetProductTicketFailed()
                        }
                    }

                    override fun onHandleAuthentication() {

                    }

                    override fun onHandleSuccess(value: BaseArrayEntity<TicketsBean>) {
                        if (value != null && value.data != null) {
                            if (mGetProductTicketCallBack != null) {
                                mGetProductTicketCallBack!!.onGetProductTicketSuccess(value.data!!)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (mGetProductTicketCallBack != null) {
                            mGetProductTicketCallBack!!.onGetProductTicketFailed()
                        }
                    }
                })
    }


    /**
     * Listener for suggested products. It is the only listener here that receives separate
     * per-response, completion and error signals.
     */
    interface IProductDetailSuggestProduct {
        fun onSuggestProductError()
        fun onSuggestProductComplete()
        fun onGotSuggestProduct()
        fun onGetSuggestProductSuccess(value: ArrayList<SortProductBean.Item>)
        fun onGetSuggestProductFailed(msg: String)
    }

    interface GetProductIntroductionCallBack {
        fun onGetIntroductionSuccess(productIntroductionDetaillistBean: ArrayList<ProductIntroductionDetailBean>)

        fun onGetIntroductionComplete()
    }

    interface GetProductTicketCallBack {
        fun onGetProductTicketSuccess(data: ArrayList<TicketsBean>)
        fun onGetProductTicketFailed()
    }
}
