/*
 * Click listener that drops any click arriving within 500 ms of the previous one and passes the
 * others to singleClick; every click is reported to the analytics helper.
 */
package com.ixdeto.thebeast.utils;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class OnClickEvent implements View.OnClickListener {

    //2次点击按钮不能小于500ms,防止用户重复点击
    public long lastTime;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (onDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        singleClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //点击方法
    public abstract void singleClick(View v);

    public boolean onDoubleClick() {
        // lastTime starts at 0 and is updated even on dropped clicks.
        boolean flag = System.currentTimeMillis() - lastTime < 500;
        lastTime = System.currentTimeMillis();
        return flag;
    }
}
