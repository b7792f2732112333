/*
 * Hosts H5 pages inside a WebView subclass that talks to native code through a JavaScript bridge,
 * and serves many page resources from a local cache. The constructor builds the request headers
 * and user agent, then installs a client whose request interceptor answers from an app-wide
 * in-memory file map, a disk cache folder, bundled assets or the network, saving network bytes to
 * disk in background tasks. initBridge exposes the native interface to the page and loads the
 * first URL, and loadUrl adds the shared headers for allowed hosts. Activity results, payment and
 * login broadcasts are routed back to JavaScript callbacks kept per request code. HttpTask sends
 * HTTP requests on the page's behalf and hands back one JSON object holding status, body and
 * headers.
 */
package com.ixdeto.thebeast.jsbridge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.collection.SparseArrayCompat;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.ixdeto.thebeast.Constant;
import com.ixdeto.thebeast.MainApplication;
import com.ixdeto.thebeast.coustomview.BeastHeaderView;
import com.ixdeto.thebeast.model.JSHttpBean;
import com.ixdeto.thebeast.model.JSHttpResponseBean;
import com.ixdeto.thebeast.network.https.MytmArray;
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory;
import com.ixdeto.thebeast.utils.FileUtils;
import com.ixdeto.thebeast.utils.GsonUtils;
import com.ixdeto.thebeast.utils.JSProgressDialogUtils;
import com.ixdeto.thebeast.utils.NetWorkUtils;
import com.ixdeto.thebeast.utils.PreferenceUtils;
import com.ixdeto.thebeast.utils.ProgressDialogUtils;
import com.ixdeto.thebeast.utils.StringUtils;
import com.ixdeto.thebeast.utils.UIUtils;
import com.ixdeto.thebeast.utils.UriUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WebView that adds request headers, resource caching and a load timeout on top of the bridge base
 * class, and relays activity results to page callbacks.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BeastBridgeWebView extends BridgeWebView implements OnWebViewActivityResult {
    private static final String TAG = "BeastBridgeWebView";
    /**
     * Cleared in onPageStarted and set by either error callback; onPageFinished reads it to decide
     * whether to tell the error listener.
     */
    private boolean loadError = false;
    /**
     * Lazily created shared instance, built with the application context returned by
     * UIUtils.getContext().
     */
    private static BeastBridgeWebView mBridgeWebView;
    private TrustManager[] xtmArray = new MytmArray[]{new MytmArray()};
    /**
     * Defers to the platform's default hostname check; set on the connections opened by the
     * request interceptor and by NetWorkTask.
     */
    private HostnameVerifier hostnameVerifier = (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    /**
     * Built once by getHeaders in the constructor; loadUrl(String, Map) then rewrites
     * Authorization, utm and id values in it on every load.
     */
    Map<String, String> headers = new HashMap<>();
    private Context mContext;
    /**
     * Captured before getHeaders replaces the settings' user agent, so it holds the platform
     * string that the app suffix is appended to.
     */
    String ua;
    private File cacheDir;
    private BeastJsInterface beastJsInterface;
    private WebViewBroadcastManager webViewBroadcastManager;
    /**
     * One JavaScript callback per request code: put in startActivityForResult, and taken out and
     * run in onWebViewActivityResult. Starting a second activity with the same code replaces the
     * earlier callback.
     */
    private final SparseArrayCompat<BeastJsCallback> jsActivityResultCallbacks = new SparseArrayCompat<>();
    /**
     * This value and encoding are passed unchanged to responses built from disk cache files; no
     * shown code assigns them again.
     */
    private String mimeType = "";
    private String encoding = "";
    /**
     * Static page payload, sent to the page through callPageData after the next load that reaches
     * full progress, then cleared so it is sent only once.
     */
    public static String mOpenData;
    /**
     * Request codes used as keys in jsActivityResultCallbacks. The payment code is also looked up
     * when a payment-finished broadcast arrives.
     */
    public static final int REQUESTCODE_SELECT_ADDRESS = 1;
    public static final int REQUESTCODE_ADD_ADDRESS = 2;
    public static final int REQUESTCODE_UPLOAD_IDCARD_INFO = 3;
    public static final int REQUESTCODE_SHARE = 4;
    public static final int REQUESTCODE_PAY = 5;
    public static final int REQUESTCODE_RECORD = 6;
    public static final int REQUESTCODE_SELECT_CERTIFICATION = 7;
    public static final int REQUESTCODE_SELECT_GIFT_CARD = 8;
    public static final int REQUESTCODE_CUSTOM_CARD = 9;


    /**
     * Called after a page finishes with progress at 100.
     */
    public interface OnPageFinishListener {
        void onFinish(WebView mWebView, String newUrl);
    }

    /**
     * Called with the network error constant and code 0 when a load error was flagged before the
     * page finished.
     */
    public interface OnJsErrorListener {
        void onJsError(String url, int errorCode);
    }

    public OnPageFinishListener mOnPageFinishListener;
    public OnJsErrorListener mOnJsErrorListener;

    /**
     * Order matters: ua must be read before getHeaders overwrites the settings' user agent, and
     * mContext must be set first because getHeaders reads preferences through it. setClient runs
     * last because it installs the client that depends on this state.
     */
    public BeastBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        mContext = context;
        ua = getSettings().getUserAgentString();
        headers = getHeaders();
        webViewBroadcastManager = new WebViewBroadcastManager(context);
        setClient();
    }

    /**
     * Stores the callback before the activity starts, and passes jsData as an extra so the opened
     * screen can echo it back as the callback id in its result intent.
     */
    public void startActivityForResult(Activity openningActivity, Intent intent, int requestCode, BeastJsCallback javascriptFunction, String jsData) {
        jsActivityResultCallbacks.put(requestCode, javascriptFunction);
        intent.putExtra("StartIntentStringExtraJSCallbackId", jsData);
        openningActivity.startActivityForResult(intent, requestCode);
    }

    public BeastBridgeWebView(Context context) {
        this(context, null);
    }

    public BeastBridgeWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Synchronized lazy creation, so concurrent callers receive the same instance.
     */
    public synchronized static BeastBridgeWebView getInstance() {
        if (mBridgeWebView == null) {
            mBridgeWebView = new BeastBridgeWebView(UIUtils.getContext());
        }
        return mBridgeWebView;
    }

    //创建信任主机地址，默认都是https的地址
    private void useSystemTrustStore() {
        // Initialising with null key and trust managers selects the platform defaults. Setting the
        // result as the default socket factory affects all later HttpsURLConnection instances in
        // the process. Failures are printed and ignored.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPageFinishListener(OnPageFinishListener mOnPageFinishListener) {
        this.mOnPageFinishListener = mOnPageFinishListener;
    }

    public void setOnJsErrorListener(OnJsErrorListener mOnJsErrorListener) {
        this.mOnJsErrorListener = mOnJsErrorListener;
    }


    @Override
    public void destroy() {
        // The JS interface exists only after initBridge, hence the null check.
        super.destroy();
        if (beastJsInterface != null) {
            beastJsInterface.release();
        }
    }

    /**
     * 组装header 头
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = null;

        // Remote content debugging is enabled exactly when the app is built debuggable. This is a
        // static setting for every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        //获取公共header
        headers = MainApplication.Companion.getH5Headers();

        //已登录用户 特定header
        if (PreferenceUtils.INSTANCE.isLogined(mContext)) {
            // Converted to text by concatenation; added only for logged-in users.
            headers.put("TBS-Level", PreferenceUtils.INSTANCE.getAccountLevelID(mContext) + "");
        }
        //单独屏幕分辨率
        headers.put("Resolution", UIUtils.getScreenWidth(getContext()) + "x" + UIUtils.getScreenHeight(getContext()));

        //用户代理 特定UA
        if (PreferenceUtils.INSTANCE.getDebugFlag(mContext).equals("true")) {
            // With the debug flag on, BEAST_DEBUG is appended directly to the NetType value with
            // no space.
            headers.put("User-Agent", ua + " BEAST/" + headers.get("TBS-Version") + " Resolution/" + headers.get("Resolution") + " NetType/" + headers.get("NetType") + "BEAST_DEBUG");
        } else {
            headers.put("User-Agent", ua + " BEAST/" + headers.get("TBS-Version") + " Resolution/" + headers.get("Resolution") + " NetType/" + headers.get("NetType"));
        }

        // The settings user agent mirrors the header value, but reads the screen size again
        // instead of using the Resolution entry.
        WebSettings webSettings = getSettings();
        if (PreferenceUtils.INSTANCE.getDebugFlag(mContext).equals("true")) {
            webSettings.setUserAgentString(ua + " BEAST/" + headers.get("TBS-Version") + " Resolution/" + UIUtils.getScreenWidth(getContext()) + "x" + UIUtils.getScreenHeight(getContext()) + " NetType/" + headers.get("NetType") + "BEAST_DEBUG");
        } else {
            webSettings.setUserAgentString(ua + " BEAST/" + headers.get("TBS-Version") + " Resolution/" + UIUtils.getScreenWidth(getContext()) + "x" + UIUtils.getScreenHeight(getContext()) + " NetType/" + headers.get("NetType"));
        }

        //Token校验特定header
        if (PreferenceUtils.INSTANCE.getTokenId(UIUtils.getContext()) != null) {
            headers.put("Authorization", PreferenceUtils.INSTANCE.getTokenId(UIUtils.getContext()));
        } else {
            headers.put("Authorization", "");
        }

        return headers;
    }

    /**
     * Host lists read from preferences in setClient. A null or empty list means no host
     * restriction.
     */
    public ArrayList<String> whiteList = new ArrayList<>();
    public ArrayList<String> cacheList = new ArrayList<>();
    public ArrayList<String> headerList = new ArrayList<>();

    /**
     * Allows every host while offline, so cached content can still be served. Online, it allows
     * every host when the list is empty and otherwise requires an exact match: with the list
     * ["a.com"], host "m.a.com" is rejected.
     */
    private boolean checkWhiteList(String host) {
        if (!NetWorkUtils.INSTANCE.networkActive()) {
            return true;
        }
        boolean accepted = true;
        if (whiteList != null && whiteList.size() > 0) {
            accepted = whiteList.contains(host) ? true : false;
        }
        return accepted;
    }

    /**
     * Same rule as checkWhiteList, applied to the list of hosts whose resources may be cached.
     */
    private boolean checkCacheList(String host) {
        if (!NetWorkUtils.INSTANCE.networkActive()) {
            return true;
        }
        boolean cache = true;
        if (cacheList != null && cacheList.size() > 0) {
            cache = cacheList.contains(host) ? true : false;
        }
        return cache;
    }

    /**
     * Same rule as checkWhiteList, deciding which hosts loadUrl sends the shared headers to.
     */
    private boolean checkHeaderList(String host) {
        if (!NetWorkUtils.INSTANCE.networkActive()) {
            return true;
        }
        boolean accepted = true;
        if (headerList != null && headerList.size() > 0) {
            accepted = headerList.contains(host) ? true : false;
        }
        return accepted;
    }

    /**
     * 注册H5页面所请求的资源文件的拦截器, 缓存过的文件, 直接走缓存; 没有缓存的文件, 从网络获取
     */
    private void setClient() {
        whiteList = PreferenceUtils.INSTANCE.get_WEBVIEW_DOMAIN_WHITE_LIST(mContext);
        cacheList = PreferenceUtils.INSTANCE.get_WEBVIEW_CACHE_DOMAINS(mContext);
        headerList = PreferenceUtils.INSTANCE.get_WEBVIEW_VERIFIED_DOMAINS(mContext);
        cacheDir = FileUtils.getDiskCacheDir(UIUtils.getContext(), Constant.CACHE_FILE_PATH.Companion.getWEBVIEW_CACHE());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        getSettings().setDomStorageEnabled(true);
        //使用BridgeWebViewClient ; 不能使用WebViewClient; 如果需要覆写其方法, 将规则写在shouldInterceptRequest 方法之前;
        setWebViewClient(new BridgeWebViewClient(this, mContext) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                BeastBridgeWebView.this.setVisibility(View.VISIBLE);
                loadError = false;
                if (mContext instanceof Activity) {
                    ProgressDialogUtils.show((Activity) mContext);
                }
                MainHandler handler = new MainHandler(BeastBridgeWebView.this);
                handler.sendMessageDelayed(handler.obtainMessage(MainHandler.MESSAGE_WHAT_LOAD_TIMEOUT), Constant.INSTANCE.getTIME_OUT_SHORT());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                int progress = view.getProgress();
                if (progress != 100) {
                    if (loadError) {
                        if (mOnJsErrorListener != null) {
                            mOnJsErrorListener.onJsError(Constant.INSTANCE.getNETWORK_ERROR_NETWORK(), 0);
                        }
                    }
                    return;
                }
                super.onPageFinished(view, url);
                if (mOnPageFinishListener != null) {
                    mOnPageFinishListener.onFinish(view, url);
                }
                if (loadError) {
                    if (mOnJsErrorListener != null) {
                        mOnJsErrorListener.onJsError(Constant.INSTANCE.getNETWORK_ERROR_NETWORK(), 0);
                    }
                }
                //这里使得webview 回到那个唤起openData 的界面时,执行页面初始化方法
                    openCallPageData();

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
                UIUtils.getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        JSProgressDialogUtils.dismiss();
                        ProgressDialogUtils.dismiss();
                    }
                }, 1000);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                handler.cancel();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                loadError = true;
                UIUtils.getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        JSProgressDialogUtils.dismiss();
                        ProgressDialogUtils.dismiss();
                    }
                }, 2000);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The host comes from the original request, before any scheme is added below.
                String host = request.getUrl().getHost();
                String stringUrl = request.getUrl().toString();
                URI uri = null;
                System.out.println("------拦截到url=" + request.getUrl().toString());
                // Adds the HTTP scheme to strings without one, so URI and URL can parse them.
                if (!stringUrl.startsWith(Constant.INSTANCE.getSCHEME_HTTP()) && !stringUrl.startsWith(Constant.INSTANCE.getSCHEME_HTTPS())) {
                    stringUrl = Constant.INSTANCE.getSCHEME_HTTP() + stringUrl;
                }
                try {
                    uri = URI.create(stringUrl);
                } catch (IllegalArgumentException e) {
                    try {
                        uri = URI.create(URLEncoder.encode(stringUrl, "UTF-8"));
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
                // An unparseable URL goes to the WebView while online. Offline it continues, but
                // the null check below still sends it to default handling.
                if (uri == null) {
                    if (NetWorkUtils.INSTANCE.networkActive()) {
                        return null;
                    }
                }
                // App-wide switch; when it is off, every request skips the cache.
                if (MainApplication.Companion.getCacheable()) {
                    if (uri != null) {
                        if (checkWhiteList(host)) {
                            if (checkCacheList(host)) {
                                String key;
                                String filePath;
                                // The key comes from the request URL without the added scheme, and
                                // names both the disk file and the memory entry.
                                key = UriUtil.changeUrlToKey(request.getUrl().toString());
                                filePath = cacheDir + File.separator + key;
                                try {
                                    File file = getStreamMemoryCache(key);
                                    // Memory hit: the map holds a non-empty file for this key.
                                    if (file != null && file.length() != 0) {
                                        InputStream input = new FileInputStream(file);
                                        // When the file stream reports no bytes available, the
                                        // entry is refreshed: a background task downloads it again
                                        // while the page reads from a separate direct connection.
                                        if (input.available() != 0) {
                                            return new WebResourceResponse(null, "UTF-8", input);
                                        } else {
                                            URL url = new URL(stringUrl);
                                            // The task rewrites the same file and puts it back in
                                            // the memory map once it has content. It stays in
                                            // mNetWorkTaskList until its onPostExecute removes it.
                                            NetWorkTask task = new NetWorkTask(url, host, file, key);
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            mNetWorkTaskList.add(task);

                                            // The encoding given to the WebView comes from a
                                            // response header literally named encoding, and is
                                            // null when that header is absent.
                                            if (url.getProtocol().equalsIgnoreCase("https")) {
                                                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                                                useSystemTrustStore(); //加载系统证书
                                                connection.setHostnameVerifier(hostnameVerifier);
                                                return new WebResourceResponse(connection.getContentType(), connection.getHeaderField("encoding"), connection.getInputStream());
                                            } else {
                                                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                                urlConnection.setRequestProperty("Host", host);
                                                return new WebResourceResponse(urlConnection.getContentType(), urlConnection.getHeaderField("encoding"), urlConnection.getInputStream());
                                            }
                                        }
                                    } else {
                                        // Disk hit: a non-empty file in cacheDir is served and
                                        // added to the memory map, so the next request for this
                                        // key takes the memory path.
                                        File cacheFile = new File(filePath);
                                        if (cacheFile.exists() && cacheFile.length() != 0) {
                                            InputStream localInput = new FileInputStream(cacheFile);
                                            WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, encoding, localInput);
                                            MainApplication.Companion.getMemoryCache().put(key, cacheFile);
                                            return webResourceResponse;
                                        } else {
                                            // Creates an empty placeholder. A zero-length file
                                            // fails the disk-hit test, so repeat requests keep
                                            // going to the network until the download writes data.
                                            cacheFile.createNewFile();
                                            InputStream lastNetInput;
                                            try {
                                                // A bundled asset named by the key under
                                                // webviewCache is served as it is; the empty
                                                // placeholder file is left unchanged.
                                                lastNetInput = mContext.getAssets().open("webviewCache/" + key);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                lastNetInput = null;
                                            }
                                            if (lastNetInput == null) {
                                                URL url = new URL(stringUrl);
                                                NetWorkTask task = new NetWorkTask(url, host, cacheFile, key);
                                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                mNetWorkTaskList.add(task);

                                                if (url.getProtocol().equalsIgnoreCase("https")) {
                                                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                                                    useSystemTrustStore(); //加载系统证书
                                                    connection.setHostnameVerifier(hostnameVerifier);
                                                    return new WebResourceResponse(connection.getContentType(), connection.getHeaderField("encoding"), connection.getInputStream());
                                                } else {
                                                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                                    urlConnection.setRequestProperty("Host", host);
                                                    return new WebResourceResponse(urlConnection.getContentType(), urlConnection.getHeaderField("encoding"), urlConnection.getInputStream());
                                                }
                                            } else {
                                                return new WebResourceResponse(null, "UTF-8", lastNetInput);
                                            }
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    return super.shouldInterceptRequest(view, request);
                                }
                            } else {
                                return super.shouldInterceptRequest(view, request);
                            }
                        } else {
                            return super.shouldInterceptRequest(view, request);
                        }
                    } else {
                        return super.shouldInterceptRequest(view, request);
                    }
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            }
        });
    }

    @Override
    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this, mContext);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback is installed on each attach. Login calls the page's login handler. A
        // payment result is sent to the callback stored under the payment code, which is left in
        // place, with success serialised as JSON true or false. Other broadcasts are passed to the
        // page's broadcast handler.
        webViewBroadcastManager.setOnReceiveBroadcastCallback(new WebViewBroadcastManager.OnReceiveBroadcastCallback() {
            @Override
            public void onUserLogin(Context context) {
                callLogin();
            }

            @Override
            public void onPaymentFinished(Context context, boolean success, String callbackId) {
                BeastJsCallback callback = jsActivityResultCallbacks.get(BeastBridgeWebView.REQUESTCODE_PAY);
                if (callback != null) {
                    String statusResult = GsonUtils.INSTANCE.getMGson().toJson(success);
                    callback.onCallBack(statusResult, callbackId);
                }

            }

            @Override
            public void onReceiveWebViewBroadcast(Context context, String action) {
                System.out.println("----------broadcast in onReceiveWebViewBroadcast");
                callBroadcast(action);
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // While visible, only the payment and login actions are registered; otherwise the generic
        // broadcast action is added to them.
        if (visibility == VISIBLE) {
            webViewBroadcastManager.registerJsBroadcast("ActionNotifyWebViewFinishPayment", "ActionNotifyWebViewUserLogin");
        } else {
            webViewBroadcastManager.registerJsBroadcast("ActionNotifyWebViewFinishPayment", "ActionNotifyWebViewUserLogin", "ActionNotifyWebViewBroadcast");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregister errors are printed and ignored, so the detach itself always completes.
        try {
            webViewBroadcastManager.unregisterJsBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initBridge(String extraData, Activity extraActivity, BeastHeaderView extraView) {
        if (extraData == null) {
            extraData = "";
        }
        // Bridge results are posted to the main thread, because callBackJavaScript works on the
        // WebView and the callbacks may arrive on other threads.
        beastJsInterface = new BeastJsInterface(extraActivity, extraView, this, new BeastJsCallback() {
            @Override
            public void onCallBack(final String json, final String id) {
                UIUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callBackJavaScript(json, id);
                    }
                });
            }
        }, extraData);
        addJavascriptInterface(beastJsInterface, "androidBridge");

        // From here on mContext is the hosting Activity, so the progress dialogs and the login
        // alert in HttpTask have an Activity to use.
        mContext = extraActivity;
        String url = extraData;
        // extraData is treated as the start URL. Example: "m.shop/x" gets the HTTPS scheme when
        // the app's SSL flag is on, and the HTTP scheme otherwise. An empty value loads nothing.
        if (StringUtils.isNotEmpty(url)) {
            if (!url.startsWith(Constant.INSTANCE.getSCHEME_HTTP()) && !url.startsWith(Constant.INSTANCE.getSCHEME_HTTPS())) {
                if (MainApplication.Companion.getHttpSSL()) {
                    url = Constant.INSTANCE.getSCHEME_HTTPS() + url;
                } else {
                    url = Constant.INSTANCE.getSCHEME_HTTP() + url;
                }
            }
            this.loadUrl(url);
            // Reports the same URL to the analytics helper.
            SensorsDataAutoTrackHelper.loadUrl2(this, url);
        }
    }


    @Override
    public void loadUrl(String url) {
        if (url.startsWith(Constant.INSTANCE.getSCHEME_HTTP()) || url.startsWith(Constant.INSTANCE.getSCHEME_HTTPS())) {
            URI uri = null;
            try {
                uri = URI.create(url);
            } catch (IllegalArgumentException e) {
                try {
                    uri = URI.create(URLEncoder.encode(url, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
            if (uri != null) {
                if (checkHeaderList(uri.getHost())) {
                    loadUrl(url, setH5Header(url, headers));
                } else {
                    super.loadUrl(url);
                }
            }
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        String tokenId = PreferenceUtils.INSTANCE.getTokenId(UIUtils.getContext());
        headers.put("Authorization", tokenId != null ? tokenId : "");
        headers = NetWorkUtils.INSTANCE.setHeaderUtm(headers);
        headers = NetWorkUtils.INSTANCE.setHeaderBeastID(headers);
        Map<String, String> requestHeaders = new HashMap<>(headers);
        if (additionalHttpHeaders != null) {
            requestHeaders.putAll(additionalHttpHeaders);
        }
        super.loadUrl(url, setH5Header(url, requestHeaders));
    }

    /**
     * 打开任务
     */
    private void openCallPageData() {
        // The class lock is the same one used by the static synchronized getInstance.
        if (StringUtils.isNotEmpty(mOpenData)) {
            synchronized (BeastBridgeWebView.class) {
                callPageData(mOpenData);
                mOpenData = "";
            }
        }
    }

    /**
     * Each call method below fires a named handler on the page with no response callback.
     */
    public void callBroadcast(String action) {
        callHandler("broadcast", action, null);
        System.out.println("----------broadcast in callBroadcast");
    }

    public void callPageData(String data) {
        Log.d(TAG, "pageData : " + data);
        callHandler("pageData", data, null);
    }

    public void callReturn() {
        // The event name sent is "show", not "return".
        callHandler("show", null, null);
    }

    public void callHide() {
        callHandler("hide", null, null);
    }

    public void callShare() {
        callHandler("share", null, null);
    }

    public void callLogin() {
        callHandler("login", null, null);
    }

    public void callCartChange() {
        callHandler("cart_change", null, null);
    }

    public void callTEXT(String text) {
        // The handler name includes the text: callTEXT("Save") fires "button.TEXT.Save".
        callHandler("button.TEXT." + text, null, null);
    }

    public void callFAVORITE() {
        callHandler("button.FAVORITE", null, null);
    }

    public void callSHARE() {
        callHandler("button.SHARE", null, null);
    }


    private Map<String, String> setH5Header(String url, Map<String, String> header) {
        URI stateUrl = null;
        try {
            stateUrl = URI.create(url);
        } catch (IllegalArgumentException e) {
            try {
                stateUrl = URI.create(URLEncoder.encode(url, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        if (stateUrl != null) {
            String stateUrlHost = stateUrl.getHost();
            header.put("Host", stateUrlHost);
            Log.i(TAG, "state url host : " + stateUrlHost);
        }
        return  header;
    }

    @Override
    public void onWebViewActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not OK returns before removal, so the callback stays registered for
        // that request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String javascriptParam = data.getStringExtra("ResultIntentStringExtraJSCallbackParam");
        String jsCallbackId = data.getStringExtra("ResultIntentStringExtraJSCallbackId");
        BeastJsCallback javascriptFunction = jsActivityResultCallbacks.get(requestCode);
        // Removed before the call, so each callback runs at most once per result.
        jsActivityResultCallbacks.remove(requestCode);
        if (javascriptFunction != null) {
            javascriptFunction.onCallBack(javascriptParam, jsCallbackId);
        }
    }

    /**
     * 静态内部类Handler, 防止内存泄露
     */
    private static class MainHandler extends Handler {

        /**
         * 加载WebView超时
         */
        public static final int MESSAGE_WHAT_LOAD_TIMEOUT = 0;

        WeakReference<BeastBridgeWebView> beastBridgeWebViewWeakReference;

        public MainHandler(BeastBridgeWebView beastBridgeWebView) {
            beastBridgeWebViewWeakReference = new WeakReference<>(beastBridgeWebView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BeastBridgeWebView beastBridgeWebView = beastBridgeWebViewWeakReference.get();
            switch (msg.what) {
                case MESSAGE_WHAT_LOAD_TIMEOUT: {
                    JSProgressDialogUtils.dismiss();
                    ProgressDialogUtils.dismiss();
                    //这里把进度条的阈值判断为30, 超过判定为加载完成
                    if (beastBridgeWebView != null && beastBridgeWebView.getProgress() < 30) {
                        beastBridgeWebView.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    // Only the timeout message is ever sent, so any other code fails loudly.
                    throw new RuntimeException("Undefinede Message what(" + msg.what + ")");
            }
        }
    }

    /**
     * Parses the page's request JSON on the main thread, runs the call with OkHttp in the
     * background, and returns the result to the callback on the main thread. A status of 0 with an
     * empty body means no response arrived, either from an I/O error or a missing URL.
     */
    public class HttpTask extends AsyncTask<String, Void, Void> {
        int response_code = 0;
        String response_body = "";
        String url;
        String data;
        BeastJsCallback function;
        String callbackId;
        String formData;
        Map<String, List<String>> responseHeader;
        Map<String, String> receiveHeader;
        String method;

        public HttpTask(String data, BeastJsCallback function, String callbackId) {
            super();
            this.data = data;
            this.function = function;
            this.callbackId = callbackId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Gson gson = GsonUtils.INSTANCE.getMGson();
            JSHttpBean bean = gson.fromJson(data, JSHttpBean.class);
            url = bean.getUrl();
            // A missing URL stops setup here; doInBackground then skips the call, and
            // onPostExecute still reports status 0.
            if (url == null) {
                return;
            }
            method = bean.getMethod();
            formData = bean.getData();
            receiveHeader = bean.getHeaders();
            System.out.println("onPreExecute bean=" + bean.getUrl());
            System.out.println("onPreExecute ua=" + ua);
            if (url.startsWith(Constant.INSTANCE.getSCHEME_HTTP()) || url.startsWith(Constant.INSTANCE.getSCHEME_HTTPS())) {

            } else {
                // Relative paths lose one leading slash and are joined to the base URL: "/api/x"
                // becomes BASE_URL followed by "api/x".
                if (url.length() > 0 && url.startsWith("/")) {
                    url = url.substring(1);
                }
                url = RetrofitFactory.INSTANCE.getBASE_URL() + url;
            }
            System.out.println("onPreExecute url=" + url + " method=" + method);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (url == null) {
                return null;
            }
            Request.Builder requestBuilder = new Request.Builder().url(url);
            // An empty method defaults to GET. Method names are compared case-sensitively below,
            // so "post" is not treated as POST.
            if (StringUtils.isEmpty(method)) {
                method = "GET";
            }
            RequestBody body = null;
            // A JSON body is attached only for non-GET methods with data. PUT and POST always get
            // a body, even an empty one, because OkHttp rejects them without one; other methods
            // without data send none.
            if (formData != null && !formData.isEmpty() && !method.equals("GET")) {
                body = RequestBody.create(MediaType.parse("application/json"), formData);
            }
            if (body == null && (method.equals("PUT") || method.equals("POST"))) {
                body = RequestBody.create(MediaType.parse("application/json"), "");
            }
            requestBuilder.method(method, body);
            if (receiveHeader != null && receiveHeader.size() > 0) {
                for (Map.Entry<String, String> entry : receiveHeader.entrySet()) {
                    // addHeader appends, so a name that repeats an existing header is sent twice
                    // rather than replacing it.
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Request request = requestBuilder.build();
            try {
                // Each request builds a new client from the shared builder.
                OkHttpClient client = RetrofitFactory.INSTANCE.getOkHttpClientBuilder().build();
                Response response = client.newCall(request).execute();
                if (response != null) {
                    response_code = response.code();
                    // Headers are kept as name to list here; only the first value of each name is
                    // reported to the page.
                    responseHeader = response.headers().toMultimap();
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        response_body = responseBody.string();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            System.out.println("request_url=" + url);
            System.out.println("response_body=" + response_body);
            JSHttpResponseBean responseBean = new JSHttpResponseBean();
            responseBean.setStatus(response_code);
            responseBean.setBody(response_body);
            if (responseHeader != null) {
                for (Map.Entry<String, List<String>> entry : responseHeader.entrySet()) {
                    // When the bean has no header map, all response headers are dropped.
                    if (entry.getValue().size() > 0 && responseBean.getHeaders() != null) {
                        responseBean.getHeaders().put(entry.getKey(), entry.getValue().get(0));
                    }
                }
            }
            String json = GsonUtils.INSTANCE.getMGson().toJson(responseBean);
            function.onCallBack(json, callbackId);
            System.out.println("onPostExecute=" + json);

            // The numeric status becomes decimal text, such as 401 giving "401", and is compared
            // with the unauthorized constant. A match shows the login dialog when mContext is an
            // Activity.
            String status = responseBean.getStatus() + "";
            if (status.equals(Constant.HTTP_STATUS_CODE.Companion.getUNAUTHORIZED())) {
                if (mContext instanceof Activity) {
                    UIUtils.alertDialogLogin(((Activity) mContext), false);
                }
            }
        }

    }

    /**
     * Synchronized because tasks are added from the interception thread and removed on the main
     * thread in onPostExecute.
     */
    private List<NetWorkTask> mNetWorkTaskList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Downloads one URL into a cache file on the pool executor. On success onPostExecute puts the
     * file into the memory map; on failure the file is deleted.
     */
    class NetWorkTask extends AsyncTask<Void, Void, Void> {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        OutputStream outputStream;
        URL url;
        String host;
        File file;
        String key;

        public NetWorkTask(URL url, String host, File file, String key) {
            this.url = url;
            this.host = host;
            this.file = file;
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (url.getProtocol().equalsIgnoreCase("https")) {
                    useSystemTrustStore(); //加载系统证书
                    urlConnection = (HttpsURLConnection) url.openConnection();
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
                } else {
                    urlConnection = (HttpURLConnection) url.openConnection();
                }
                if (host != null) {
                    urlConnection.setRequestProperty("Host", host);
                }
                urlConnection.setDoInput(true);
                // Opening the stream truncates the file before any bytes arrive, so while the
                // download runs, the disk check sees a zero-length file and treats it as a miss.
                outputStream = new java.io.FileOutputStream(file);
                // getResponseCode sends the request. For error statuses, getInputStream then
                // throws, and the file is deleted in the catch block.
                System.out.println("-------url=" + url + "   Host= " + host + "   resopnsecode=" + urlConnection.getResponseCode());
                in = new BufferedInputStream(urlConnection.getInputStream());
                // Copies in 1 KB chunks until end of stream.
                byte bytes[] = new byte[1024];
                int len = -1;
                while ((len = in.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, len);
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                if (file != null) {
                    // Deleting removes both partial data and the placeholder, so the next request
                    // for this key starts from the miss path again.
                    file.delete();
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only non-empty files reach the memory map, so failed or empty downloads are never
            // served from memory.
            if (file != null && file.length() != 0) {
                System.out.println("-------网络获取之后，写入内存,key=" + key + " file.length= " + file.length());
                MainApplication.Companion.getMemoryCache().put(key, file);//写到内存中
            }
            mNetWorkTaskList.remove(this);
        }
    }

    private List<AssetsFileTask> mAssetsFileTaskList = new ArrayList<>();


    /**
     * Returns the file stored under the key in the app-wide memory map, or null when there is
     * none.
     */
    public File getStreamMemoryCache(String key) {
        return MainApplication.Companion.getMemoryCache().get(key);
    }

    /**
     * Copies an already opened input stream into a file in the background, then adds the file to
     * the memory map if it has content. Copy errors are printed, and the file stays in place.
     */
    class AssetsFileTask extends AsyncTask<Void, Void, Void> {
        BufferedInputStream in = null;
        FileOutputStream outputStream = null;
        InputStream inputStream;
        File file;
        String key;

        public AssetsFileTask(InputStream inputStream, File file, String key) {
            this.inputStream = inputStream;
            this.file = file;
            this.key = key;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                outputStream = new FileOutputStream(file);
                in = new BufferedInputStream(inputStream);
                byte bytes[] = new byte[1024];
                int len = -1;
                while ((len = in.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, len);
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (file != null && file.length() != 0) {
                System.out.println("-------网络获取之后，写入内存,key=" + key + " file.length= " + file.length());
                MainApplication.Companion.getMemoryCache().put(key, file);//写到内存中
            }
            mNetWorkTaskList.remove(this);
        }
    }

}
