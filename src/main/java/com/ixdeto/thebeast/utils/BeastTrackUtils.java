/*
 * Wraps BeastTracker and E2EMonitor so that each call carries the same endpoint, member id and
 * marketing tag. The static initializer runs once, on first use of the class. It reads the
 * endpoint and member id and hands BeastTracker the app context and a new queue with ten threads.
 * It then works out the marketing tag from the stored utm and gives the same values to
 * CaptureActivity. These values are read only at that point, so a member id or utm saved later is
 * not seen here.
 */
package com.ixdeto.thebeast.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.ixdeto.thebeast.Constant;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.network.BeastExecutorDelivery;
import com.ixdeto.thebeast.network.BeastHurlStack;
import com.ixdeto.thebeast.network.deeplink.DeepLinkReceiver;
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory;
import com.ixdeto.thebeast.tracker.BeastTracker;
import com.ixdeto.thebeast.tracker.E2EMonitor;
import com.ixdeto.thebeast.tracker.model.MergeData;
import com.ixdeto.thebeast.view.scan.zxing.CaptureActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BeastTrackUtils {

    private static final String DEFAULT_CACHE_DIR = "volley";
    public static boolean isUmeng;
    /**
     * The weak reference lets the reusable map be collected once no caller still holds it.
     */
    private static WeakReference<Map<String, String>> mWeakReferenceParamsMap;

    private static String url;
    private static String marketing = "";
    private static String memberId;

    static {
        url = RetrofitFactory.INSTANCE.getBeastTracker();
        memberId = PreferenceUtils.INSTANCE.getMemberId(UIUtils.getContext());

        BeastTracker.setContext(UIUtils.getContext());
        BeastTracker.setRequestQueue(newRequestQueue(UIUtils.getContext(), null, 10));

        String utm = PreferenceUtils.INSTANCE.getUtm(UIUtils.getContext());
        if (TextUtils.isEmpty(utm)) {
            marketing = "";
        } else if (utm.contains(Constant.INSTANCE.getUTM_TAG())) {
            // The stored utm joins the market and the install time in seconds with the UTM tag.
            // The market applies only within 86400 seconds of install. For example, an install
            // time of 1000 with the current time at 50000 gives 49000, so the market is used. If
            // the part after the tag is not a number, parseLong throws during class
            // initialization.
            String[] split = utm.split(Constant.INSTANCE.getUTM_TAG());
            String market = split[0];
            long installDt = Long.parseLong(split[1]);
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime - installDt < 24 * 3600) {
                marketing = market;
            } else {
                marketing = "";
            }
        } else {
            // A utm without the tag only logs an error, and marketing keeps its empty initial
            // value.
            Log.e("RetrofitFactory", DeepLinkReceiver.class.getName() + " 中 utm 拼接没有使用 Constant.UTM_TAG !");
        }

        CaptureActivity.setBeastTrackerInfo(true, url, UIUtils.getString(R.string.page_scan), memberId, marketing);
    }

    /**
     * Returns one shared map and clears it on each call while it is still reachable. A map
     * obtained earlier is therefore emptied by the next call, so a caller must finish with it
     * before asking again.
     */
    @NonNull
    public static Map<String, String> ObtainParamsMap() {
        Map<String, String> value;
        if (mWeakReferenceParamsMap != null && mWeakReferenceParamsMap.get() != null) {
            value = mWeakReferenceParamsMap.get();
            value.clear();
        } else {
            value = new HashMap<>();
            mWeakReferenceParamsMap = new WeakReference<>(value);
        }
        return value;
    }

    /**
     * Builds and starts a Volley queue with a disk cache in the volley folder of the app cache.
     * Responses are delivered on the main thread through BeastExecutorDelivery.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack, int threadPoolSize) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        // The user agent is the package name and version code, falling back to volley/0. It is
        // used only by the HttpClientStack branch.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (stack == null) {
            // A stack passed in is used as is. Otherwise BeastHurlStack is chosen on SDK 9 and
            // above.
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new BeastHurlStack();
            } else {
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }

        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, threadPoolSize, new BeastExecutorDelivery(new Handler(Looper.getMainLooper())));
        queue.start();
        return queue;
    }

    public static void onPageStart(String pageId) {
        BeastTracker.pageTrackerStart(url, memberId, pageId, marketing);
    }

    public static void onPageEnd(String pageId) {
        BeastTracker.pageTrackerEnd(pageId, marketing);
    }

    /**
     * The type becomes the counter of the MergeData sent with the parameters. No onEvent overload
     * uses its context.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> trackParams, int type) {
        MergeData mergeData = new MergeData();
        mergeData.params = trackParams;
        mergeData.counter = type;
        BeastTracker.actionTracker(url, memberId, eventId, marketing, mergeData);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> trackParams) {
        BeastTracker.actionTracker(url, memberId, eventId, marketing, trackParams);
    }

    public static void onEvent(Context context, String eventId) {
        BeastTracker.actionTracker(url, memberId, eventId, marketing);
    }

    public static void onNewEvent(Context context, String eventId, Map<String, Object> trackParams) {
        BeastTracker.actionTracker(url, memberId, eventId, marketing, trackParams);
    }

    public static void onEventLaunch(Context context, String originUrl) {
        BeastTracker.onEventLaunch(url, memberId, originUrl, marketing);
    }

    //立即发送一次请求
    public static void onEventImmediately(Context context) {
        // Sends an empty event id.
        BeastTracker.actionTrackerImmediately(url, memberId, "", marketing);
    }

    /**
     * Empty, so pausing or resuming has no effect.
     */
    public static void onTimerPause(Context context) {
    }

    public static void onTimerResume(Context context) {
    }

    /**
     * Each E2E method forwards the page and timestamp together with the shared endpoint, member id
     * and marketing tag. Only the report passes a code as well.
     */
    public static void beginE2EMonitor(String page, long timestamp) {
        E2EMonitor.a(page, timestamp, url, memberId, marketing);
    }

    public static void endE2EMonitor(String page, long timestamp) {
        // Despite the method name, this forwards to b.
        E2EMonitor.b(page, timestamp, url, memberId, marketing);
    }

    public static void cancelE2EMonitor(String page, long timestamp) {
        // Despite the method name, this forwards to c.
        E2EMonitor.c(page, timestamp, url, memberId, marketing);
    }

    public static void reportE2EMonitor(String page, long timestamp, int code) {
        E2EMonitor.d(page, timestamp, url, memberId, marketing, code);
    }

}
