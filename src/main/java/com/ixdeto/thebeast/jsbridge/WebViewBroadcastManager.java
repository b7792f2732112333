/*
 * Carries login, payment-result and free-form string events to WebView code over
 * LocalBroadcastManager, which delivers only inside this app process. The static notify methods
 * put the payload in intent extras and broadcast it. An instance registers one receiver for the
 * chosen actions, reads those extras back and passes them to OnReceiveBroadcastCallback. The
 * callback is looked up when each broadcast arrives, so it can be set before or after registering.
 * Broadcasts that arrive while it is null are dropped. Call unregisterJsBroadcast when the owner
 * goes away.
 */
package com.ixdeto.thebeast.jsbridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 负责和Webview的广播通信
 */

public class WebViewBroadcastManager {

    /**
     * True only between a successful register and the next unregister. It lets a second
     * registerJsBroadcast drop the old filter first.
     */
    private boolean isReceiverActive = false;
    private Context context;
    private BroadcastReceiver jsBroadcastReceiver;

    /**
     * The three action strings are public so callers can pass them to registerJsBroadcast. Only
     * these three are dispatched by the receiver.
     */
    public static final String ACTION_NOTIFY_WEB_VIEW_USER_LOGIN = "ActionNotifyWebViewUserLogin";

    public static final String ACTION_NOTIFY_WEB_VIEW_FINISH_PAYMENT = "ActionNotifyWebViewFinishPayment";

    public static final String ACTION_NOTIFY_WEB_VIEW_BROADCAST = "ActionNotifyWebViewBroadcast";
    //javascript的中的broadCast的Param参数
    private static final String INTENT_STRING_EXTRA_JS_BROADCAST_PARAM = "IntentStringExtraJsBroadcastParam";
    //支付是否成功标记
    private static final String  INTENT_BOOLEAN_EXTRA_PAYMENT_RESULT = "IntentBooleanExtraPaymentResult";

    //JS回调
    public static final String JS_CALLBACK_ID = "JS_CALLBACK_ID";

    /**
     * Read on every received broadcast, not captured at registration time.
     */
    private OnReceiveBroadcastCallback onReceiveBroadcastCallback;


    public WebViewBroadcastManager(Context context) {
        this.context = context;
    }

    public OnReceiveBroadcastCallback getOnReceiveBroadcastCallback() {
        return onReceiveBroadcastCallback;
    }

    public void setOnReceiveBroadcastCallback(OnReceiveBroadcastCallback onReceiveBroadcastCallback) {
        this.onReceiveBroadcastCallback = onReceiveBroadcastCallback;
    }

    public static void notifyWebViewUserLogin(Context context) {
        Intent loginIntent = new Intent(ACTION_NOTIFY_WEB_VIEW_USER_LOGIN);
        LocalBroadcastManager.getInstance(context).sendBroadcast(loginIntent);
    }

    public static void notifyWebViewPaymentFinish(Context context, boolean isPaymentSuccess, String callBackId) {
        Intent paymentIntent = new Intent(ACTION_NOTIFY_WEB_VIEW_FINISH_PAYMENT);
        paymentIntent.putExtra(INTENT_BOOLEAN_EXTRA_PAYMENT_RESULT, isPaymentSuccess);
        paymentIntent.putExtra(JS_CALLBACK_ID, callBackId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(paymentIntent);
    }

    public static void notifyWebViewBroadCast(Context context, String param) {
        Intent broadcastIntent = new Intent(ACTION_NOTIFY_WEB_VIEW_BROADCAST);
        broadcastIntent.putExtra(INTENT_STRING_EXTRA_JS_BROADCAST_PARAM, param);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }


    /***
     * 注册WebView广播
     * @param actions
     */
    public void registerJsBroadcast(String... actions) {
        // A filter with no actions would match nothing, so empty or null input is rejected with an
        // exception.
        if (actions == null || actions.length == 0)
            throw new RuntimeException("action can not be null or 0");
        // Registering again replaces the earlier action set rather than adding to it. Without this
        // step the same receiver would stay registered under the old filter as well.
        if (isReceiverActive)
            unregisterJsBroadcast();
        // The receiver is created once and reused by later registrations, so unregister can always
        // find the same instance.
        if (jsBroadcastReceiver == null) {
            jsBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // Switching on a null String would throw a NullPointerException, so such
                    // intents are ignored first.
                    if (intent == null || intent.getAction() == null)
                        return;
                    if (onReceiveBroadcastCallback == null)
                        return;
                    String action = intent.getAction();
                    // Actions registered but not matched by any case fall through silently.
                    switch (action) {
                        case ACTION_NOTIFY_WEB_VIEW_USER_LOGIN:
                            onReceiveBroadcastCallback.onUserLogin(context);
                            break;
                        case ACTION_NOTIFY_WEB_VIEW_BROADCAST:
                            String params = intent.getStringExtra(INTENT_STRING_EXTRA_JS_BROADCAST_PARAM);
                            onReceiveBroadcastCallback.onReceiveWebViewBroadcast(context, params);
                            break;
                        case ACTION_NOTIFY_WEB_VIEW_FINISH_PAYMENT:
                            // A payment intent without this extra is reported as a failure
                            // (false).
                            boolean isPaymentSuccess = intent.getBooleanExtra(INTENT_BOOLEAN_EXTRA_PAYMENT_RESULT, false);
                            String callBackId = intent.getStringExtra(JS_CALLBACK_ID);
                            onReceiveBroadcastCallback.onPaymentFinished(context, isPaymentSuccess, callBackId);
                            break;
                    }
                }
            };
        }


        // Any strings may be added here, but only the three constants above produce callbacks.
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(jsBroadcastReceiver, intentFilter);
        isReceiverActive = true;
    }

    public void unregisterJsBroadcast() {
        // Does nothing if registerJsBroadcast never ran. In that case isReceiverActive is already
        // false.
        if (jsBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(jsBroadcastReceiver);
            isReceiverActive = false;
        }

    }



    public interface OnReceiveBroadcastCallback {
        void onUserLogin(Context context);

        void onReceiveWebViewBroadcast(Context context, String params);

        void onPaymentFinished(Context context, boolean isPaymentSuccess, String callBackId);
    }
}
