/*
 * Declares only the ScocialCallback contract for share images and category data; the presenter
 * stores the callback but issues no requests.
 */
package com.ixdeto.thebeast.presenter.Scocial

import com.ixdeto.thebeast.model.FunnyBean
import java.util.ArrayList

class ScocialPresenter(private val mCallback :ScocialCallback ){

    interface ScocialCallback {
        fun onGetFunnyShareImagesSuccess(images: ArrayList<String>)

        fun onGetFunnyShareImagesFailed(message: String?)


        fun onGetCategoryDataSuccess(funnyBean: FunnyBean)

        fun onGetCategoryDataFailed(message: String?)
    }
}
