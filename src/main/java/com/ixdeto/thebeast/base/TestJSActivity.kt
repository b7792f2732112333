/*
 * A BaseJSActivity subclass whose four required hooks are all empty, so only inherited behavior
 * runs.
 */
package com.ixdeto.thebeast.base

import android.widget.FrameLayout
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView

class TestJSActivity : BaseJSActivity() {
    override fun initHeaderView() {
    }

    override fun refreshCartSize() {
    }

    override fun setWebViewParams(webView: BeastBridgeWebView) {
    }

    override fun setLayout(webView: FrameLayout) {
    }

}
