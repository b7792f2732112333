/*
 * Handles the broadcast sent after a deep link is dispatched. On success it turns the link into
 * JSON and reports campaign links to TalkingData. It also stores an attribution string built from
 * the link's _a value and the current time. Failed dispatches are only logged, and exceptions
 * thrown while parsing are caught and logged instead of leaving onReceive.
 */
package com.ixdeto.thebeast.network.deeplink

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.tendcloud.tenddata.TalkingDataSDK
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.JSDeepLinkEntryBean
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil

class DeepLinkReceiver: BroadcastReceiver() {

    companion object{
        val TAG: String = DeepLinkReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // These extras come from the DeepLinkDispatch library: the original URI, a success
            // flag and, on failure, an error message.
            val uri = intent.getStringExtra("com.airbnb.deeplinkdispatch.EXTRA_URI")
            if (intent.getBooleanExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL", false)) {
                Log.i(TAG, "Success deep linking: $uri")
                try {
                    // Only links that begin with Constant.BEAST_APP are parsed. A null uri throws
                    // here, and the catch below handles it.
                    if(uri.startsWith(Constant.BEAST_APP)) {
                        val jsonStr = UriUtil.jsonDeepLink(uri)
                        if(!jsonStr.isNullOrEmpty()){
                            val deeplink = GsonUtils.mGson.fromJson(
                                jsonStr,
                                JSDeepLinkEntryBean::class.java
                            )
                            if(!deeplink.campaignid.isNullOrEmpty()){
                                TalkingDataSDK.onReceiveDeepLink(uri)
                            }
                            deeplink?.let {
                                if(!it._a.isNullOrEmpty()){
                                    // The stored value joins _a, Constant.UTM_TAG and the current
                                    // time in whole seconds, so it records when the link arrived.
                                    val utm = it._a + Constant.UTM_TAG + System.currentTimeMillis()/1000
                                    Log.i(TAG, "deep link utm : $utm")
                                    PreferenceUtils.setUtm(UIUtils.getContext(), utm )
                                }else{
                                    Log.e(TAG, "Error deep link _a为空")
                                }
                            }
                        }else{
                            Log.e(TAG, "Error deep link json为空")
                        }

                    }else{
                        Log.e(TAG, "Error deep link url 不是beastapp开头")
                    }


                }catch (e: Exception){
                    e.printStackTrace()
                    Log.e(TAG, "Error deep link url 解析失败")
                }


            } else {
                val errorMessage =  intent.getStringExtra("com.airbnb.deeplinkdispatch.EXTRA_ERROR_MESSAGE")
                Log.e(TAG, "Error deep linking: $uri with error message +" + errorMessage)
            }
        }
    }

}
