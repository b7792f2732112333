package com.ixdeto.thebeast.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient a BridgeWebView needs: messages sent while a page loads wait in the web
 * view's queue, and are delivered once the page has finished loading. Subclasses call super in
 * onPageStarted and onPageFinished.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;
    private final Context mContext;

    public BridgeWebViewClient(BridgeWebView webView, Context context) {
        this.webView = webView;
        this.mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.onPageLoadStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onPageLoadFinished();
    }
}
