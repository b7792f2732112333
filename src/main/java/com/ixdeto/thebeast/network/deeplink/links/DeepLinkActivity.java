/*
 * Receives a deep link and hands it to a DeepLinkDelegate built from the app and library
 * registries.
 */
package com.ixdeto.thebeast.network.deeplink.links;

import android.app.Activity;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLinkHandler;

@DeepLinkHandler({AppDeepLinkModule.class,
        LibraryDeepLinkModule.class})
public class DeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinkDelegate deepLinkDelegate = new DeepLinkDelegate(
                new AppDeepLinkModuleRegistry(),
                new LibraryDeepLinkModuleRegistry());
        deepLinkDelegate.dispatchFrom(this);
        // Called right after dispatch so this activity closes at once instead of staying open
        // behind the target.
        finish();
    }
}
