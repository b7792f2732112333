/*
 * Callbacks through which GetLocationPresenter delivers province, city and district names, ring
 * beans, an empty-ring notice and error messages.
 */
package com.ixdeto.thebeast.presenter.base

import com.ixdeto.thebeast.model.bean.AddressBean

import java.util.ArrayList

interface IGetLocation {

    fun onGetProvincesSuccess(provincesList : ArrayList<String>)

    fun onGetCitySuccess(cityList : ArrayList<String>)

    fun onGetDistrictSuccess(districtList : ArrayList<String>)

    fun onGetRingSuccess(ringList : ArrayList<AddressBean.Ring>)

    fun onGetRingFail()

    fun onGetLocationError(msg : String)
}
