/*
 * Downloads an APK over HTTP into a storage directory and reports progress either in a
 * ProgressDialog or, in silent mode, in a progress notification, then opens the system installer.
 * startTask checks storage, deletes any old file of the same name, shows the chosen progress UI
 * and builds a Retrofit client whose interceptor feeds progress back. The request runs on an io
 * thread, saveFile writes the body on a computation thread, and the observer closes the UI on the
 * main thread. The cancel flag is set from the dialog or a notification tap and is read by the
 * copy loop and on completion. The downloading flag blocks overlapping starts.
 */
package com.ixdeto.thebeast.utils.downloadapk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog;
import com.ixdeto.thebeast.network.retrofit.BeastProgressInterceptor;
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory;
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory;
import com.ixdeto.thebeast.network.retrofit.RetrofitService;
import com.ixdeto.thebeast.utils.ToastUtils;
import com.ixdeto.thebeast.utils.downloadapk.exception.UpgradeException;
import com.ixdeto.thebeast.utils.downloadapk.listener.ProgressListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class StorageDownloadSupport extends StorageWriteSupport {
    // 是否取消下载
    private boolean cancel;
    // 下载对话框
    private ProgressDialog dialog;
    // 下载的文件名
    private String downloadName;
    // 是否下载中
    private boolean downloading;
    // 是否隐藏取消按钮
    private boolean hiddenCancelButton;
    // 是否静默升级
    private boolean silenceUpgrade;
    // 通知栏进度配置
    private ProgressNotifyItem progressNotifyItem;
    // 升级进度管理
    private ProgressNotificationSupport progressNotificationSupport;

    public StorageDownloadSupport(String directory) {
        super(directory);
    }

    /**
     * Called with true when the user confirms cancelling in the dialog; the flag is read by
     * saveFile's copy loop and by onComplete.
     */
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * A non-null item switches startTask to notification mode and null switches back to the
     * progress dialog; it must be called before startTask.
     */
    public void setSilenceUpgrade(ProgressNotifyItem progressNotifyItem) {
        this.silenceUpgrade = progressNotifyItem != null;
        this.progressNotifyItem = progressNotifyItem;
    }

    /**
     * Read only when createProgressDialog builds a dialog, so it has no effect in notification
     * mode or on a dialog already shown.
     */
    public void hiddenCancleButton(boolean hide) {
        this.hiddenCancelButton = hide;
    }

    /**
     * 开始下载任务
     *
     * @param context      上下文
     * @param downloadUrl  下载地址
     * @param downloadName 保存的文件名
     */
    public void startTask(final Context context, String downloadUrl, String downloadName) {
        // Stored in the base-class field because createProgressDialog and its cancel buttons build
        // dialogs from it.
        this.context = context;

        // Without mounted external storage nothing is downloaded; only the context has been
        // stored.
        if(!isCardMounted()) {
            Toast.makeText(context, "请插入sdcard以便保存下载的软件包", Toast.LENGTH_SHORT).show();
            return;
        }

        this.downloadName = downloadName;

        // A new notification helper is made on each call whenever an item is set; a tap on its
        // notification sets cancel, which ends the copy loop and skips the installer.
        if (progressNotifyItem != null) {
            progressNotificationSupport = new ProgressNotificationSupport(context, progressNotifyItem);
            progressNotificationSupport.setOnProgressClickListener(new ProgressNotificationSupport.OnProgressClickListener() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onBarClick() {
                    cancel = true;
                }
            });
        }
        // While a download is running, a repeat call skips everything below; downloading is reset
        // in onComplete and onError.
        if (!downloading) {
            // Deletes any earlier file with the same name, including one left by a cancelled
            // download, before writing again.
            this.removeFile();
            if (!silenceUpgrade) {
                dialog = createProgressDialog();
            } else {
                // silenceUpgrade is true exactly when progressNotifyItem is set, so the helper
                // built above exists here.
                progressNotificationSupport.init();
            }
            downloading = true;
            ProgressListener mProgressListener = new ProgressListener() {
                @Override
                public void onProgress(long progress, long total, boolean done) {

                    if (!silenceUpgrade && dialog != null) {
                        // The percentage is computed in long arithmetic before the cast, so large
                        // files don't overflow int: 512000 of 2048000 bytes gives 51200000 /
                        // 2048000 = 25.
                        dialog.setProgress((int) (progress * 100 / total));
                    } else if (progressNotificationSupport != null) {
                        progressNotificationSupport.setProgress((int) (progress * 100 / total));
                    }

                }
            };
            // The interceptor reports bytes through mProgressListener; the Retrofit below uses a
            // client built just for this download, so only this request reports progress.
            BeastProgressInterceptor beastProgressInterceptor = new BeastProgressInterceptor(mProgressListener);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(RetrofitFactory.INSTANCE.getBASE_URL())
                    .addConverterFactory(StringConverterFactory.Companion.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(new OkHttpClient.Builder().addInterceptor(beastProgressInterceptor).build())
                    .build();
            // The chain fetches on an io thread and turns the body into a byte stream. It then
            // moves to a computation thread so writing to disk never blocks the main thread, and
            // delivers observer callbacks back on the main thread.
            RetrofitService service = retrofit.create(RetrofitService.class);

            //被订阅者
            Observable<InputStream> observable = service
                    .download(downloadUrl)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .map(new Function<ResponseBody, InputStream>() {

                        //数据变换，将RspBody转成InputStream
                        @Override
                        public InputStream apply(@NonNull ResponseBody responseBody) throws Exception {
                            return responseBody.byteStream();
                        }
                    }).observeOn(Schedulers.computation()) // 将网络请求的最终结果放在子线程中保存
                    .doOnNext(new Consumer<InputStream>() {
                        @Override
                        public void accept(@NonNull InputStream inputStream) throws Exception {
                            try {
                                // Any failure is wrapped in UpgradeException; thrown from doOnNext
                                // it ends the stream and reaches onError.
                                saveFile(inputStream);
                            } catch (Exception ex) {
                                throw new UpgradeException(ex.getMessage(), ex);
                            }

                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());  // 将onNext等方法返回在主线程中执行

            Observer<InputStream> mObserver = new Observer<InputStream>() {
                private Disposable mDisposable;

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    // Kept so onComplete and onError can dispose the subscription.
                    this.mDisposable = d;
                }

                // Saving already happened in doOnNext, so the emitted stream needs no more work.
                @Override
                public void onNext(@NonNull InputStream inputStream) {
                    // no-op
                }

                @Override
                public void onComplete() {
                    // Either UI may be null depending on the mode, so each is checked separately.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (progressNotificationSupport != null) {
                        progressNotificationSupport.dismiss();
                    }

                    downloading = false;
                    mDisposable.dispose();
                    // A cancelled download closes its UI like a finished one but never opens the
                    // installer; the partial file stays until the next startTask removes it.
                    if (cancel) {
                        return;
                    }
                    File file = getFile(downloadName);
                    if (file != null) {
                        openInstaller(context, file);
                    }

                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Resets downloading so startTask can run again, and deletes the partial file
                    // before telling the user.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (progressNotificationSupport != null) {
                        progressNotificationSupport.dismiss();
                    }
                    downloading = false;
                    mDisposable.dispose();
                    removeFile();
                    ToastUtils.show("文件下载失败，请稍后重试");
                }

            };
            // Starts the request; startTask returns before any data arrives.
            observable.subscribe(mObserver);

        }
    }

    /**
     * Copies the body in 2048-byte chunks and checks cancel after each write, so a cancel takes
     * effect within one chunk. A 5000-byte body is written as 2048, 2048 and 904 bytes, then read
     * returns -1 and the loop ends. On failure the partial file is deleted before the error is
     * rethrown, and both streams are closed either way, with close errors only logged.
     */
    private void saveFile(InputStream inputStream) throws UpgradeException {
        OutputStream os = null;
        try {
            File file = getFile(downloadName);
            os = new FileOutputStream(file);
            byte[] buf = new byte[2048];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                os.write(buf, 0, len);
                if (cancel) {
                    break;
                }
            }
        } catch (Exception ex) {
            removeFile();
            throw new UpgradeException(ex.getMessage(), ex);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Depends on downloadName having been set by startTask; a missing file is left alone.
     */
    private void removeFile() {
        File file = getFile(this.downloadName);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Before Android N the installer gets a file Uri and a new-task flag; from N on the file is
     * exposed through FileProvider as a content Uri with a temporary read grant, and the authority
     * must match a FileProvider the app declares.
     */
    private void openInstaller(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            //对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriApkHead = FileProvider.getUriForFile(context, "com.ixdeto.thebeast.provider", file);
            intent.setDataAndType(uriApkHead, MIMETYPE);
        }
        context.startActivity(intent);
    }

    /**
     * Builds and shows a horizontal dialog that Back can't close; pressing its cancel button
     * dismisses it and opens a confirmation dialog handled by dialogButtonClickListener.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(context);// 创建对话框
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //progressStyle
        // 参数设置
        dialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        if (!hiddenCancelButton) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            CustomJSDialog custom = CustomJSDialog.getInstance(context);
                            custom.setContent("确认取消版本升级吗？");
                            custom.setContentTextSize(18);
                            custom.setPositiveButton("确定", true, dialogButtonClickListener);
                            custom.setNegativeButton("取消", false, dialogButtonClickListener);
                            custom.showDialog();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
        }
        dialog.setMessage("正在下载升级文件,请稍候...");
        dialog.show();
        return dialog;
    }

    /**
     * Confirming sets the cancel flag and leaves the progress dialog closed. Declining builds a
     * fresh progress dialog, because the old one was dismissed when its cancel button was pressed,
     * and the new one shows 0 until the next progress callback.
     */
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    setCancelled(true);
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                   StorageDownloadSupport.this.dialog = createProgressDialog();
                    break;
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };
}
