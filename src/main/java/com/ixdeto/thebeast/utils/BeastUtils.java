package com.ixdeto.thebeast.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixdeto.thebeast.R;

/**
 * App-level helpers.
 */
public class BeastUtils {

    /**
     * "打电话给我": opens the dialer with the customer-service phone number (R.string.service_phone)
     * filled in, for the member to place the call.
     */
    public static void showAlertDialogBestContact() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + UIUtils.getString(R.string.service_phone)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            UIUtils.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(UIUtils.getString(R.string.service_phone));
        }
    }
}
