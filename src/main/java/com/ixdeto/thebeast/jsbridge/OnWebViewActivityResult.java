/*
 * Callback contract that forwards an activity result's request code, result code and Intent.
 */
package com.ixdeto.thebeast.jsbridge;

import android.content.Intent;

public interface OnWebViewActivityResult {
    void onWebViewActivityResult(int requestCode, int resultCode, Intent data);
}
