/*
 * Shows a custom notification with a progress bar, redraws it as progress values arrive, and
 * reports either completion or a user tap to an OnProgressClickListener. init must run first. It
 * registers the tap receiver, creates the channel on Android O and later, and posts the
 * notification under id 0. setProgress stores the value and schedules progressRunnable on the
 * handler. The handler redraws the notification and, at 100 or more, unregisters the receiver,
 * dismisses the notification and calls onCompleted. A tap broadcasts STATUS_BAR_CLICK_ACTION, and
 * the receiver then sets cancelled, which stops further redraws.
 */
package com.ixdeto.thebeast.utils.downloadapk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ixdeto.thebeast.utils.ToastUtils;

public class ProgressNotificationSupport {

    private int DOWNLOAD_NOTIFICATION_ID=2;
    /**
     * The same id names the channel in init and is passed to the notification builder, so the two
     * must stay equal for the notification to appear on Android O and later.
     */
    private String DOWNLOAD_CHANNEL_ID="DOWNLOAD_CHANNEL_ID";
    private String DOWNLOAD_CHANNEL_NAME="DOWNLOAD_CHANNEL_NAME";

    public static String STATUS_BAR_CLICK_ACTION = "com.ixdeto.thebeast.ProgressNotificationSupport";
    private OnProgressClickListener clickListener;
    private Context context;
    private ProgressNotifyItem progressNotifyItem;
    private NotificationManager manager;
    private Notification notif;
    /**
     * Last value accepted by setProgress; progressRunnable reads it when it runs, not when it was
     * posted.
     */
    private int progress;
    /**
     * Set only by the tap receiver; once true, setProgress returns at once and pending redraws are
     * skipped.
     */
    private boolean cancelled;


    /**
     * Created without a Looper argument, so it binds to the thread that constructs this object,
     * which must have a Looper; what 0 redraws with the percentage in arg1, what 1 ends the
     * notification.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 0:
                    if (!cancelled && notif != null) {
                        notif.contentView.setTextViewText(progressNotifyItem.getTextView(), "进度" + msg.arg1 + "%");
                        notif.contentView.setProgressBar(progressNotifyItem.getProgressView(), 100, msg.arg1, false);
                        manager.notify(0, notif);
                    }
                    break;
                case 1:
                    unregisterReceiver();
                    dismiss();
                    if(clickListener != null) {
                        clickListener.onCompleted();
                    }
                    break;
            }
        };
    };

    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 0;
            message.arg1 = progress;
            handler.sendMessage(message);

            // Sent after the redraw message, so 100% is drawn before completion unregisters and
            // dismisses.
            if(progress >= 100) {
                handler.sendEmptyMessage(1);
            }
        }
    };

    public ProgressNotificationSupport(Context context, ProgressNotifyItem progressNotifyItem) {
        this.context =  context;
        this.progressNotifyItem = progressNotifyItem;
    }

   public void init() {
       registerReceiver();
       Intent intent = new Intent(STATUS_BAR_CLICK_ACTION);
       PendingIntent pend = PendingIntent.getBroadcast(context, 0, intent, 0);
       this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

       if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
           NotificationChannel notificationChannel = new NotificationChannel(DOWNLOAD_CHANNEL_ID,DOWNLOAD_CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
           manager.createNotificationChannel(notificationChannel);
       }


       this.notif = new NotificationCompat.Builder(context,DOWNLOAD_CHANNEL_ID).build();

       notif.icon = progressNotifyItem.getTickerIcon();

       notif.tickerText = progressNotifyItem.getTickerText();

       RemoteViews contentView = new RemoteViews(context.getPackageName(), progressNotifyItem.getLayout());

       contentView.setImageViewResource(progressNotifyItem.getLogoView(), progressNotifyItem.getTickerIcon());

       notif.contentView = contentView;

       notif.contentIntent = pend;

       manager.notify(0, notif);
   }

   /**
    * Ignores repeated values and any call after a tap. Each accepted value cancels the pending
    * redraw and posts a new one 100 ms later, so a burst shows only the last value:
    * setProgress(40) then setProgress(41) within 100 ms draws only 41%.
    */
   public void setProgress(int progress) {
       if(cancelled) {
           return;
       }

       if(progress == this.progress) {
           return;
       }

       this.progress = progress;

       handler.removeCallbacks(progressRunnable);
       handler.postDelayed(progressRunnable, 100l);
   }

    private void registerReceiver() {
        try {
            context.registerReceiver(onClickReceiver, new IntentFilter(STATUS_BAR_CLICK_ACTION));
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnProgressClickListener(OnProgressClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private BroadcastReceiver onClickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(STATUS_BAR_CLICK_ACTION)) {
                cancelled = true;

                if(clickListener != null) {
                    clickListener.onBarClick();
                }

                unregisterReceiver();
                dismiss();


                ToastUtils.show( "已取消升级");
            }
        }

    };

    /**
     * Unregistering a receiver that is no longer registered throws IllegalArgumentException; it is
     * caught here so both the tap path and the completion path can call this.
     */
    public void unregisterReceiver() {
        try {
            context.unregisterReceiver(onClickReceiver);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Relies on manager set by init; id 0 matches the id of every notify call.
     */
    public void dismiss() {
        manager.cancel(0);
    }

    public static interface OnProgressClickListener {

        public void onBarClick();

        public void onCompleted();

    }

}
