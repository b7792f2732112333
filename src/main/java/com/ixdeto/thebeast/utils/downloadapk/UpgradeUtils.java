/*
 * Starts a background APK upgrade: it empties the destination folder, switches the downloader to
 * notification progress with the given layout and view ids, and downloads a fixed APK name from
 * the address stored in preferences.
 */
package com.ixdeto.thebeast.utils.downloadapk;

import android.content.Context;

import com.ixdeto.thebeast.utils.PreferenceUtils;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.utils.downloadapk.exception.UpgradeException;

public class UpgradeUtils {


    public static void upgrade(Context context, String destinationFolder) throws UpgradeException {
        ProgressNotifyItem pni = new ProgressNotifyItem(R.mipmap.ic_app_logo_to_share,
                "野兽派后台升级中...", R.layout.layout_upgrade_progress_notification, R.id.notifyIconView,
                R.id.notifyTextView, R.id.notifyProgressView);
        StorageDownloadSupport sds = new StorageDownloadSupport(destinationFolder);
        sds.deleteAllFiles();
        sds.setSilenceUpgrade(pni);
        sds.hiddenCancleButton(false);
        sds.startTask(context, PreferenceUtils.INSTANCE.getStaticAddress(context) + "/app/beast_app.apk", "beast_app.apk");
    }

}
