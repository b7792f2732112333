package com.ixdeto.thebeast.view.scan.zxing;

/**
 * Enumerates the possible sources of the barcode launch intent, which may be involved in parsing
 * decisions.
 */
enum IntentSource {
    /**
     * Package-private, so only classes in this package can refer to these values.
     */
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
