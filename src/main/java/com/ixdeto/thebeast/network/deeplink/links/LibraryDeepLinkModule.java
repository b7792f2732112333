/*
 * Has no members; its @DeepLinkModule annotation is what the DeepLinkDispatch processor reads.
 */
package com.ixdeto.thebeast.network.deeplink.links;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

@DeepLinkModule
public class LibraryDeepLinkModule {

}
