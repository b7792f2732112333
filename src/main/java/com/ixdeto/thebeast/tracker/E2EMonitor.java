/*
 * Times a flow through four stages, a to d, for each step key and passes slow or finished steps to
 * BeastTracker.actionTracker. a stores a fresh MonitorData with its start time and caches url,
 * member id and marketing for the short overloads. b, c and d each record a time and measure the
 * gap from the previous stage; a gap over its threshold sets the matching code and gap on the
 * action. d always passes the action on and then drops the step, and b, c or d for a step with no
 * stored entry only log an error.
 */
package com.ixdeto.thebeast.tracker;

import android.util.Log;

import com.ixdeto.thebeast.tracker.model.MonitorData;

import java.util.HashMap;
import java.util.Map;

public class E2EMonitor {
    private final static String TAG = "E2EMonitor";
    // step thresholds, in milliseconds
    private static int B_THRESHOLD = 1 * 1000;
    private static int C_THRESHOLD = 2 * 1000;
    private static int D_THRESHOLD = 2 * 1000;

    // codes reported when a step exceeds its threshold
    private static int B_CODE = -100;
    private static int C_CODE = -200;
    private static int D_CODE = -300;

    /**
     * Values from the latest a call, used by the short overloads for every step, not only the one
     * a started.
     */
    private static String mMarketing = "";
    private static String mMemberId = "";
    private static String mUrl = "";

    /**
     * One entry per step key; a replaces any earlier entry with the same key and d removes it.
     */
    private static Map<String, MonitorData> monitorMap = new HashMap<>();

    public static void a(String step, long at, String url, String memberId, String marketing){
        if(monitorMap != null){
            step = reWritePathname(step);
            MonitorData monitorData = new MonitorData(step);
            monitorData.at = at;
            monitorMap.put(step, monitorData);

            mUrl = url;
            mMemberId = memberId;
            mMarketing = marketing;

            printLog(step,"a",monitorData.at,false);
        }
    }

    public static void b(String step, long bt){
        b(step,bt,mUrl,mMemberId,mMarketing);
    }

    public static void b(String step, long bt, String url, String memberId, String marketing) {
        if(monitorMap != null){
            step = reWritePathname(step);
            MonitorData monitorData = getMonitorData(step);
            if (monitorData == null) {
                Log.e(TAG, step + " b : 对应的 MonitorData 并未在 a 中创建！");
                return;
            }

            monitorData.bt = bt;
            monitorMap.put(step, monitorData);

            long costTime = 0;
            // A gap is measured only when the previous stamp is positive; otherwise it stays 0 and
            // never counts as slow. Example: at 1000 and bt 2500 give 1500 > 1000, so code -100
            // and timing 1500.
            if(monitorData.at > 0){
                costTime = monitorData.bt  - monitorData.at;
            }

            if (costTime > B_THRESHOLD) {
                monitorData.action.code = B_CODE;
                monitorData.action.timing = costTime;
                // Fast steps pass nothing on here.
                BeastTracker.actionTracker(url,memberId,monitorData.n,monitorData.p,"",0,marketing,"",monitorData.action);
            }

            printLog(step,"b",monitorData.bt,(costTime > B_THRESHOLD));
        }
    }

    public static void c(String step, long ct){
        c(step,ct,mUrl,mMemberId,mMarketing);
    }

    public static void c(String step, long ct, String url, String memberId, String marketing) {
        if(monitorMap != null){
            step = reWritePathname(step);
            MonitorData monitorData = getMonitorData(step);

            if (monitorData == null) {
                Log.e(TAG, step + " c : 对应的 MonitorData 并未在 a 中创建！");
                return;
            }

            monitorData.ct = ct;
            monitorMap.put(step, monitorData);

            long costTime = 0;
            // Example: bt 2500 and ct 4000 give 1500, under the 2000 threshold, so nothing is
            // passed on.
            if(monitorData.bt > 0){
                costTime = monitorData.ct - monitorData.bt;
            }
            if (costTime > C_THRESHOLD) {
                monitorData.action.code = C_CODE;
                monitorData.action.timing = costTime;
                BeastTracker.actionTracker(url,memberId,monitorData.n,monitorData.p,"",0,marketing,"",monitorData.action);
            }

            printLog(step,"c",monitorData.ct,(costTime > C_THRESHOLD));

        }
    }

    public static void d(String step, long dt, int code){
        d(step,dt,mUrl,mMemberId,mMarketing,code);
    }

    public static void d(String step, long dt, String url, String memberId, String marketing, int code) {
        if(monitorMap != null){
            step = reWritePathname(step);
            MonitorData monitorData = getMonitorData(step);
            if (monitorData == null) {
                Log.e(TAG, step + " d : 对应的 MonitorData 并未在 a 中创建！");
                return;
            }

            monitorData.dt = dt;
            monitorMap.put(step, monitorData);

            long costTime = 0;
            if(monitorData.ct > 0){
                costTime = monitorData.dt - monitorData.ct;
            }

            // A slow last stage overrides the caller's code; otherwise the given code is kept and
            // timing spans a to d. Example: at 1000, ct 5000, dt 6000 give a gap of 1000, so
            // timing is 5000.
            if (costTime > D_THRESHOLD) {
                monitorData.action.code = D_CODE;
                monitorData.action.timing = costTime;
            } else {
                monitorData.action.code = code;
                monitorData.action.timing = monitorData.dt - monitorData.at;
            }

            BeastTracker.actionTracker(
                    url,memberId,monitorData.n,monitorData.p,"",0,marketing,"",monitorData.action);

            // After removal a repeated d for the same step finds nothing and only logs an error.
            monitorMap.remove(step);

            printLog(step,"d",monitorData.dt,(costTime > D_THRESHOLD));
        }
    }

    private static MonitorData getMonitorData(String step){
        if(monitorMap != null){
            return monitorMap.get(step);
        }
        return null;
    }

    private static void printLog(String step, String task,long time, boolean overThreshold){
        Log.i(TAG,step + " $ " + task + " : " + time + "  "  + overThreshold);
    }

    /**
     * Returns the step unchanged, so map keys are the raw step strings.
     */
    private static String reWritePathname(String step){
        return step;
    }

}
