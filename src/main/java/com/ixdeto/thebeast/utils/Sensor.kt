/*
 * Wraps the SensorsData SDK, registering page properties as super properties and tracking events.
 * The upPData methods keep MainApplication's current-page and refer-page fields in step. When a
 * new page type arrives, the old current type, name and id are copied into the refer fields first,
 * and only then are the current fields overwritten from the map. That order is why each method
 * makes two passes over the map. The t overloads send an event with or without a property map.
 */
package com.ixdeto.thebeast.utils

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.ixdeto.thebeast.MainApplication

import org.json.JSONException
import org.json.JSONObject

object Sensor {
    const val cr_id = "current_page_id"
    const val cr_name = "current_page_name"
    const val cr_page_type = "current_page_type"
    const val rp_id = "refer_page_id"
    const val rp_name = "refer_page_name"
    const val rp_type = "refer_page_type"

    /**
     * @Map key 属性名
     * @Map value 属性值
     * 注册为通用属性
     */
    fun upPData(names: Map<String, Any>?) {
        // Every exception is only printed, so a failing put or SDK call can leave MainApplication
        // partly updated.
        try {
            // pageTypeChanged is true when the map carries a page type that differs from the current one,
            // whatever the map's iteration order.
            var pageTypeChanged = null != names && names.containsKey(Sensor.cr_page_type) &&
                    MainApplication.current_page_type != names[Sensor.cr_page_type].toString()
            val jsonObject = JSONObject()
            // A null or empty map registers nothing and leaves MainApplication unchanged.
            if (null != names && names.isNotEmpty()) {
                // First pass: the refer fields are copied before the second pass overwrites the
                // current ones. Current type "home" with a map type of "detail" leaves
                // refer_page_type "home", and refer name and id take the current name and id.
                for (key in names.keys) {
                    when (key) {
                        Sensor.cr_page_type -> {
                            // This repeats the check behind pageTypeChanged and also records the
                            // outgoing type as the refer type.
                            if (MainApplication.current_page_type != names[key].toString()) {
                                MainApplication.refer_page_type = MainApplication.current_page_type
                                pageTypeChanged = true
                            }
                        }
                        Sensor.cr_name -> {
                            // Because pageTypeChanged is worked out before the loop, the name is
                            // copied even if this key is visited before the page-type key.
                            if (pageTypeChanged) {
                                MainApplication.refer_page_name = MainApplication.current_page_name
                            }
                        }
                        Sensor.cr_id -> {
                            if (pageTypeChanged) {
                                MainApplication.refer_page_id = MainApplication.current_page_id
                            }
                        }
                    }
                }
                // Second pass: every entry goes into the JSON object, and the three current-page
                // keys are stored through toString().
                for ((key,value) in names) {
                    jsonObject.put(key, value)
                    when (key) {
                        Sensor.cr_page_type -> MainApplication.current_page_type = names[key].toString()
                        Sensor.cr_name -> MainApplication.current_page_name = names[key].toString()
                        Sensor.cr_id -> MainApplication.current_page_id = names[key].toString()
                    }
                }
                // The properties are registered as super properties on the SDK's shared instance.
                SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @Map key 属性名
     * @Map value 属性值
     * isShow 为 true 时注册为通用属性
     */
    fun upPDataOnShow(isShow:Boolean, names: Map<String, Any>?){
        // With isShow false nothing happens; otherwise the body matches upPData.
        if (isShow){
            try {
                var pageTypeChanged = null != names && names.containsKey(Sensor.cr_page_type) &&
                        MainApplication.current_page_type != names[Sensor.cr_page_type].toString()
                val jsonObject = JSONObject()
                if (null != names && names.isNotEmpty()) {
                    for (key in names.keys) {
                        when (key) {
                            Sensor.cr_page_type -> {
                                if (MainApplication.current_page_type != names[key].toString()) {
                                    MainApplication.refer_page_type = MainApplication.current_page_type
                                    pageTypeChanged = true
                                }
                            }
                            Sensor.cr_name -> {
                                if (pageTypeChanged) {
                                    MainApplication.refer_page_name = MainApplication.current_page_name
                                }
                            }
                            Sensor.cr_id -> {
                                if (pageTypeChanged) {
                                    MainApplication.refer_page_id = MainApplication.current_page_id
                                }
                            }
                        }
                    }
                    for ((key,value) in names) {
                        jsonObject.put(key, value)
                        when (key) {
                            Sensor.cr_page_type -> MainApplication.current_page_type = names[key].toString()
                            Sensor.cr_name -> MainApplication.current_page_name = names[key].toString()
                            Sensor.cr_id -> MainApplication.current_page_id = names[key].toString()
                        }
                    }
                    SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * @eventname 自定义/手动触发的事件
     * @Map key 属性名
     * @Map value 属性值
     */
    fun t(eventname: String, names: Map<String, Any?>?) {
        try {
            val jsonObject = JSONObject()
            if (null != names && names.isNotEmpty()) {
                for ((key,value) in names) {
                    // With Android's JSONObject, a null value removes the key instead of storing
                    // it, so null properties are left out of the event.
                    jsonObject.put(key, value)
                }
            }
            // A null or empty map still tracks the event, with an empty property object.
            SensorsDataAPI.sharedInstance().track(eventname, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * This overload tracks the event with no properties.
     */
    fun t(eventname: String) {
        try {
            SensorsDataAPI.sharedInstance().track(eventname)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
