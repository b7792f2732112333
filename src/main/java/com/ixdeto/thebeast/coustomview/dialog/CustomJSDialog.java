/*
 * Builds a full-screen alert that cannot be cancelled by the user and can answer a JavaScript
 * bridge call with "true" or "false". It has an optional title, an optional message and up to two
 * buttons. The constructor inflates the layout and binds its views at once. The setters only store
 * text, bold flags, listeners and the callback, and showDialog copies them into the views and then
 * calls show. The first show runs onCreate to stretch the window, and every show plays the
 * slide-from-top effect on the root layout. Both buttons share one callback and id, so the last
 * button setter called decides them.
 */
package com.ixdeto.thebeast.coustomview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.coustomview.effects.Effectstype;
import com.ixdeto.thebeast.jsbridge.BeastJsCallback;

public class CustomJSDialog extends Dialog {

    //背景
    private RelativeLayout layout_all;
    //背景
    private LinearLayout layout_alert_all;
    //整个弹框View
    private View contentView;
    //分割线
    private ImageView layout_jsalert_line;
    //标题文本
    private TextView tv_alert_title;
    /**
     * Kept until showDialog runs; a null or empty title hides the title view.
     */
    private String alert_title;
    //内容文本
    private TextView tv_alert_content;
    private String alert_content;
    //取消文本
    private TextView tv_alert_cancel;
    private String alert_cancel_text;
    /**
     * Both bold flags default to false and reach the button paint only in showDialog.
     */
    private boolean alert_cancel_text_bold=false;
    //取消事件监听
    private DialogInterface.OnClickListener cancel_btnClickListener = null;
    //确认文本
    private TextView tv_alert_confirm;
    private String alert_confirm_text;
    private boolean alert_confirm_text_bold=false;
    //确认事件监听
    private DialogInterface.OnClickListener confirm_btnClickListener = null;

    /**
     * Shared by both buttons: the confirm button sends it "true" and the cancel button sends
     * "false", each with callbackId.
     */
    private BeastJsCallback function;
    /**
     * Starts empty; the three-argument button setters clear function but leave this value as it
     * was.
     */
    private String callbackId = "";


    public CustomJSDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, after init has set the content view; setting both
        // window dimensions to match parent lets the layout cover the whole screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);
    }

    public static CustomJSDialog getInstance(Context context) {
        // The dialog comes back already inflated, so setters can be chained on it before
        // showDialog.
        return new CustomJSDialog(context, R.style.dialog_untran);
    }


    /**
     * 设置内容，如果用的默认的弹出框
     */
    public void init() {
        // Binding views here, from the constructor, lets setContentTextSize change
        // tv_alert_content before the dialog is ever shown.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_js_dialog, null);
        layout_all = view.findViewById(R.id.layout_all);
        layout_alert_all = view.findViewById(R.id.layout_alert_all);
        layout_jsalert_line = view.findViewById(R.id.layout_jsalert_line);
        tv_alert_title = view.findViewById(R.id.tv_alert_title);
        tv_alert_content = view.findViewById(R.id.tv_alert_content);
        tv_alert_cancel = view.findViewById(R.id.tv_alert_cancel);
        tv_alert_confirm = view.findViewById(R.id.tv_alert_confirm);

        setContentView(view);
        // With both flags off, neither the back key nor an outside touch closes the dialog; only a
        // button listener or the caller can dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Runs on every show, so the root layout animates again each time the dialog appears.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                //设置弹出框动画
                start(Effectstype.Slidetop);
            }
        });
    }


    //内容文本
    public CustomJSDialog setContent(String content) {
        this.alert_content = content;
        return this;
    }
    //内容文本大小
    public CustomJSDialog setContentTextSize(float alert_content_size) {
        // Applied to the view at once in sp, unlike setContent, whose text waits for showDialog.
        tv_alert_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, alert_content_size);
        return this;
    }
    //标题文本
    public CustomJSDialog setTitle(String alert_title) {
        this.alert_title = alert_title;
        return this;
    }


    //按钮文本和点击事件
    //左边按钮
    public CustomJSDialog setPositiveButton(String text,boolean text_bold,DialogInterface.OnClickListener confirm_btnClickListener,  BeastJsCallback function, String callbackId) {
        // Overwrites any callback and id set by setNegativeButton, because both buttons share
        // them.
        this.alert_confirm_text = text;
        this.confirm_btnClickListener = confirm_btnClickListener;
        this.alert_confirm_text_bold=text_bold;
        this.function = function;
        this.callbackId = callbackId;
        return this;
    }

    //右边按钮
    public CustomJSDialog setNegativeButton(String cancel_text,boolean cancel_text_bold,  DialogInterface.OnClickListener cancel_btnClickListener,  BeastJsCallback function, String callbackId) {
        this.alert_cancel_text = cancel_text;
        this.cancel_btnClickListener = cancel_btnClickListener;
        this.alert_cancel_text_bold=cancel_text_bold;
        this.function = function;
        this.callbackId = callbackId;
        return this;
    }


    //按钮文本和点击事件
    //左边按钮
    public CustomJSDialog setPositiveButton(String text,boolean text_bold,DialogInterface.OnClickListener confirm_btnClickListener) {
        this.alert_confirm_text = text;
        this.confirm_btnClickListener = confirm_btnClickListener;
        this.alert_confirm_text_bold=text_bold;
        // Clears the shared callback but not callbackId. Calling this after the five-argument
        // setNegativeButton therefore also stops the cancel button from reporting to JavaScript.
        this.function = null;
        return this;
    }

    //右边按钮
    public CustomJSDialog setNegativeButton(String cancel_text,boolean cancel_text_bold,  DialogInterface.OnClickListener cancel_btnClickListener) {
        this.alert_cancel_text = cancel_text;
        this.cancel_btnClickListener = cancel_btnClickListener;
        this.alert_cancel_text_bold=cancel_text_bold;
        this.function = null;
        return this;
    }

    //自定义内容View
    public CustomJSDialog setCustomerContentView(View contentView) {
        // Replaces the whole inflated layout; showDialog still writes to the views bound in init,
        // which are then not on screen.
        this.setContentView(contentView);
        return this;
    }

    // @desc 选择弹出动画
    private void start(Effectstype type) {
        type.getAnimator().start(layout_all);
    }

    /**
     * 展示对话框
     */
    public void showDialog() {
        // Null and empty titles are both treated as absent, and GONE also removes the title's
        // space.
        if (alert_title != null && !alert_title.equals("")) {
            tv_alert_title.setText(alert_title);
            tv_alert_title.setVisibility(View.VISIBLE);
        } else {
            tv_alert_title.setVisibility(View.GONE);
        }
        //设置字体加粗
        tv_alert_title.getPaint().setFakeBoldText(true);
        if (alert_content != null && !alert_content.equals("")) {
            tv_alert_content.setText(alert_content);
            tv_alert_content.setVisibility(View.VISIBLE);
        } else {
            tv_alert_content.setVisibility(View.GONE);
        }

        // With empty confirm text, the button keeps the layout's own text and gets no click
        // handler here.
        if (alert_confirm_text != null && !alert_confirm_text.equals("")) {
            tv_alert_confirm.setText(alert_confirm_text);
            tv_alert_confirm.getPaint().setFakeBoldText(alert_confirm_text_bold);
            // A handler is attached only when a listener exists, so the bridge callback can fire
            // only through a listener. The click does not close the dialog; the listener has to.
            if (confirm_btnClickListener != null) {
                tv_alert_confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        confirm_btnClickListener.onClick(CustomJSDialog.this, DialogInterface.BUTTON_POSITIVE);
                        if (function != null) {
                            function.onCallBack("true", callbackId);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        // The divider is shown and hidden together with the cancel button, so a one-button dialog
        // has no stray line.
        if (alert_cancel_text != null && !alert_cancel_text.equals("")) {
            layout_jsalert_line.setVisibility(View.VISIBLE);
            tv_alert_cancel.setVisibility(View.VISIBLE);
            tv_alert_cancel.setText(alert_cancel_text);
            tv_alert_cancel.getPaint().setFakeBoldText(alert_cancel_text_bold);
            if (cancel_btnClickListener != null) {
                tv_alert_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        cancel_btnClickListener.onClick(CustomJSDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        if (function != null) {
                            function.onCallBack("false", callbackId);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        } else {
            layout_jsalert_line.setVisibility(View.GONE);
            tv_alert_cancel.setVisibility(View.GONE);
        }
        // Triggers onCreate on the first call and the show listener's animation on every call.
        show();
    }


}
