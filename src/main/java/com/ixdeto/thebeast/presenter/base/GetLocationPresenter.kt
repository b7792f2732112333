/*
 * Loads address choices in a cascade: provinces, then the cities of the first province, then the
 * districts of the first city. Each level clears and refills a bean list and a name list, hands
 * the names to IGetLocation, and on a non-empty reply starts the next level with its first item's
 * id. One getDataProvinces call therefore fills all three levels. The bean lists are public, so a
 * caller can read the bean at a picked position and request the next level itself. Rings load only
 * on request. Errors at any level go to onGetLocationError, and authentication callbacks do
 * nothing.
 */
package com.ixdeto.thebeast.presenter.base

import android.annotation.SuppressLint
import android.app.Activity

import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.CityBean
import com.ixdeto.thebeast.model.bean.DistrictBean
import com.ixdeto.thebeast.model.bean.ProvincesBean
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers

import java.util.ArrayList

open class GetLocationPresenter(private val mActivity: Activity, private val mIGetLocation : IGetLocation){
    val options1Items = ArrayList<ProvincesBean>()
    /**
     * Holds only non-null names, so positions can drift from options1Items. With three provinces
     * where the second has a null name, this list has two entries, and index 1 is the third
     * province.
     */
    private val options1ItemsStr: ArrayList<String> = ArrayList<String>()
    val options2Items =  ArrayList<CityBean>()
    private val options2ItemsStr = ArrayList<String>()
    val options3Items = ArrayList<DistrictBean>()
    private val mListRing = ArrayList<AddressBean.Ring>()
    private val options3ItemsStr = ArrayList<String>()

    fun getDataProvinces(id : String){

        NetApi.getProvinces(id)
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseArrayObserver<ProvincesBean>(mActivity) {

                    @SuppressLint("CheckResult")
                    override fun onHandleSuccess(value: BaseArrayEntity<ProvincesBean>) {

                        // Both lists are cleared before the check. A null or empty reply therefore
                        // leaves them empty, and it sends no callback and no city request.
                        options1Items.clear()
                        options1ItemsStr.clear()
                        if (value.data != null && value.data!!.size > 0) {
                            //地址条
                            options1Items.addAll(value.data!!)

                            for (bean in options1Items) {
                                bean.name?.let { options1ItemsStr.add(it) }
                            }
                            mIGetLocation.onGetProvincesSuccess(options1ItemsStr)
                            // Continues the cascade with the first province's id, whose success in
                            // turn loads that province's first city's districts.
                            getDataCity(value.data!![0].id.toString())
                        }
                    }
                    override fun onHandleError(msg: String) {
                        mIGetLocation.onGetLocationError(msg)
                    }
                    // An authentication failure sends no callback at this level.
                    override fun onHandleAuthentication() {
                    }
                })
    }

    fun getDataCity(id : String){

        NetApi.getCitys(id)
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseArrayObserver<CityBean>(mActivity) {

                    @SuppressLint("CheckResult")
                    override fun onHandleSuccess(value: BaseArrayEntity<CityBean>) {

                        // Same clear-then-fill rule as provinces: an empty reply leaves both city
                        // lists empty and stops the cascade.
                        options2Items.clear()
                        options2ItemsStr.clear()
                        if (value.data != null && value.data!!.size > 0) {
                            //地址条
                            options2Items.addAll(value.data!!)

                            for (bean in options2Items) {
                                bean.name?.let { options2ItemsStr.add(it) }
                            }
                            mIGetLocation.onGetCitySuccess(options2ItemsStr)
                            // Uses the first city's id, so districts always follow the first city
                            // until a caller asks for another.
                            getDataDistrict(options2Items[0].id.toString())
                        }
                    }
                    override fun onHandleError(msg: String) {
                        mIGetLocation.onGetLocationError(msg)
                    }
                    override fun onHandleAuthentication() {
                    }
                })
    }

    fun getDataDistrict(id : String){

        NetApi.getDistricts(id)
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseArrayObserver<DistrictBean>(mActivity) {

                    @SuppressLint("CheckResult")
                    override fun onHandleSuccess(value: BaseArrayEntity<DistrictBean>) {

                        options3Items.clear()
                        options3ItemsStr.clear()
                        // Districts are the last level of the cascade, so success starts no
                        // further request.
                        if (value.data != null && value.data!!.size > 0) {
                            //地址条
                            options3Items.addAll(value.data!!)

                            for (bean in options3Items) {
                                bean.name?.let { options3ItemsStr.add(it) }
                            }
                            mIGetLocation.onGetDistrictSuccess(options3ItemsStr)
                        }
                    }
                    override fun onHandleError(msg: String) {
                        mIGetLocation.onGetLocationError(msg)
                    }
                    override fun onHandleAuthentication() {
                    }
                })
    }

    /**
     * Not part of the cascade; it runs only when called with a district id. Unlike the other
     * levels, an empty or null reply is reported through onGetRingFail.
     */
    fun getDataRing(districtId : String){
        NetApi.getRing(districtId)
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseArrayObserver<AddressBean.Ring>(mActivity) {

                    @SuppressLint("CheckResult")
                    override fun onHandleSuccess(value: BaseArrayEntity<AddressBean.Ring>) {

                        mListRing.clear()

                        if (value.data != null && value.data!!.size > 0) {
                            mListRing.addAll(value.data!!)
                            // Passes the presenter's own list object, which the next getDataRing
                            // success clears and refills.
                            mIGetLocation.onGetRingSuccess(mListRing)
                        } else{
                            mIGetLocation.onGetRingFail()
                        }
                    }

                    override fun onHandleError(msg: String) {
                        mIGetLocation.onGetLocationError(msg)
                    }

                    override fun onHandleAuthentication() {
                    }

                })
    }

}
