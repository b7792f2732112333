package com.ixdeto.thebeast.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixdeto.thebeast.utils.GsonUtils;
import com.ixdeto.thebeast.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web view side of the JS bridge.
 * <p>
 * The page calls the native side through the interface BeastBridgeWebView adds ("androidBridge"),
 * each call a {@link Message} with a callbackId; the answer goes back with
 * {@link #callBackJavaScript(String, String)}. The native side calls a handler of the page by name
 * with {@link #callHandler(String, String, CallBackFunction)}; an answer of the page comes back
 * through "androidBridgeResponse".response(message) and reaches the callback kept under its id.
 * Messages sent before the page has finished loading wait in a queue.
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    /**
     * The page's entry point for messages from the native side.
     */
    private static final String JS_HANDLE_MESSAGE_FROM_NATIVE = "WebViewJavascriptBridge._handleMessageFromNative";

    /**
     * Answer of the page to a handler call.
     */
    public interface CallBackFunction {
        void onCallBack(String data);
    }

    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private List<Message<String>> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new ResponseReceiver(), "androidBridgeResponse");
        setWebViewClient(generateBridgeWebViewClient());
    }

    /**
     * The client set when the view is made; subclasses may return their own.
     */
    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this, getContext());
    }

    /**
     * A new page starts: messages wait until it has loaded.
     */
    void onPageLoadStarted() {
        if (startupMessages == null) {
            startupMessages = new ArrayList<>();
        }
    }

    /**
     * The page has loaded: the waiting messages are delivered in order.
     */
    void onPageLoadFinished() {
        List<Message<String>> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (Message<String> m : waiting) {
                dispatchMessage(m);
            }
        }
    }

    /**
     * Calls the page's handler handlerName with data; responseCallback (may be null) receives the
     * page's answer.
     */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        Message<String> m = new Message<>();
        m.setHandlerName(handlerName);
        m.setData(data);
        if (responseCallback != null) {
            String callbackId;
            synchronized (responseCallbacks) {
                callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, responseCallback);
            }
            m.setCallbackId(callbackId);
        }
        queueMessage(m);
    }

    /**
     * Answers the page's call callbackId with json.
     */
    public void callBackJavaScript(String json, String callbackId) {
        Message<String> m = new Message<>();
        m.setResponseId(callbackId);
        m.setResponseData(json);
        queueMessage(m);
    }

    private void queueMessage(final Message<String> m) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UIUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    queueMessage(m);
                }
            });
            return;
        }
        if (startupMessages != null) {
            startupMessages.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    private void dispatchMessage(Message<String> m) {
        String json = GsonUtils.INSTANCE.getMGson().toJson(m)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        evaluateJavascript(JS_HANDLE_MESSAGE_FROM_NATIVE + "(" + json + ");", null);
    }

    /**
     * Answers of the page to handler calls; called by the page on a background thread.
     */
    private class ResponseReceiver {
        @JavascriptInterface
        public void response(String messageJson) {
            final Message<?> m;
            try {
                m = GsonUtils.INSTANCE.getMGson().fromJson(messageJson, Message.class);
            } catch (Exception e) {
                Log.e(TAG, "bad response " + messageJson, e);
                return;
            }
            if (m == null || m.getResponseId() == null) {
                return;
            }
            UIUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction function;
                    synchronized (responseCallbacks) {
                        function = responseCallbacks.remove(m.getResponseId());
                    }
                    if (function != null) {
                        function.onCallBack(m.getResponseData());
                    }
                }
            });
        }
    }
}
