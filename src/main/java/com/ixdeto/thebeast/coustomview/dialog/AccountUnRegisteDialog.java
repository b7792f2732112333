/*
 * Shows a support dialog with three controls: an online customer-service entry, a phone-call entry
 * and a close button. The online entry casts the stored activityContext to Activity and passes it,
 * with the saved avatar URL, to SobotHelper. The phone entry first asks for CALL_PHONE at run time
 * and calls callBeast only when the permission is granted; a refusal shows a toast instead. The
 * dialogButtonClickListener field repeats that permission-then-call path for a positive button and
 * dismisses on a negative one. Each click handler reports the event to the analytics tracker after
 * doing its own work.
 */
package com.ixdeto.thebeast.coustomview.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.utils.PreferenceUtils;
import com.ixdeto.thebeast.utils.ToastUtils;
import com.ixdeto.thebeast.utils.UIUtils;
import com.ixdeto.thebeast.utils.sobot.SobotHelper;

public class AccountUnRegisteDialog extends Dialog {

    /**
     * Only the (Context, int) constructor sets this field; the other two constructors leave it
     * null.
     */
    Context activityContext;

    /**
     * Leaves activityContext unset, so only the close and phone controls work as intended with
     * this constructor.
     */
    public AccountUnRegisteDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The context passed here becomes activityContext, so it must be an Activity for the
     * online-service click to work.
     */
    public AccountUnRegisteDialog(@NonNull Context context, int themeId) {
        super(context, themeId);
        this.activityContext = context;
    }

    protected AccountUnRegisteDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_account_unregiste);

        TextView tvServiceOnline = findViewById(R.id.tvServiceOnline);
        tvServiceOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A null or non-Activity activityContext fails here on the click, not when the dialog is
                // constructed.
                SobotHelper.Companion.startService((Activity) activityContext, PreferenceUtils.INSTANCE.getAvatarUrl(getContext()));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView tvServiceCallPhone = findViewById(R.id.tvServiceCallPhone);
        tvServiceCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The permission result arrives in a callback, so callBeast runs only from
                // onPermissionOk and never straight after this call.
                SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CALL_PHONE, new CheckRequestPermissionListener() {
                    @Override
                    public void onPermissionOk(Permission permission) {
                        callBeast();
                    }

                    @Override
                    public void onPermissionDenied(Permission permission) {
                        // The toast tells the user that calling permission could not be obtained,
                        // and no call is attempted.
                        ToastUtils.show("很抱歉，未能获取拨打电话的权限。");
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        Button mButton = findViewById(R.id.bt_dismiss);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Builds an ACTION_CALL intent for the service number resource and starts it from the dialog's
     * own context.
     */
    private void callBeast() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CALL");
        // replace removes every hyphen and replaceAll removes every single space, so "12-34 56"
        // becomes "123456"; tabs or other whitespace stay.
        String phone = UIUtils.getString(R.string.service_phone).replace("-", "").replaceAll(" ", "");
        intent.setData(Uri.parse("tel:" + phone));
        // ACTION_CALL places the call without a dialer confirmation and needs CALL_PHONE granted,
        // which is why every path here reaches it only through onPermissionOk.
        getContext().startActivity(intent);
    }

    /**
     * Handles button presses for an alert-style dialog: positive runs the same permission check
     * and call as the phone entry, and negative dismisses the dialog passed in.
     */
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CALL_PHONE, new CheckRequestPermissionListener() {
                        @Override
                        public void onPermissionOk(Permission permission) {
                            callBeast();
                        }

                        @Override
                        public void onPermissionDenied(Permission permission) {
                            ToastUtils.show("很抱歉，未能获取拨打电话的权限。");
                        }
                    });
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
            // Runs for every button value, including values that match neither case and do nothing
            // else.
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };

    public interface OnAreaItemSelectedListener {
        void option1(int index);

        void option2(int index);
    }
}
