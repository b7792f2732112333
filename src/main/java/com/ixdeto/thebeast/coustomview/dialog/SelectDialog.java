/*
 * A selection dialog whose list, title, backgrounds and button are configured by the caller
 * through a listener. Its views exist only after onCreate, which runs on the first show and then
 * calls onSetParams, so that hook is where the setters below belong. onDismiss is called after
 * every dismiss. A listener must therefore be set before the dialog is shown.
 */
package com.ixdeto.thebeast.coustomview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdeto.thebeast.R;

/**
 * 选择弹框
 */


public class SelectDialog extends Dialog {

    public TextView tv_select_cancel;
    RelativeLayout mLlyTitleBack;
    RecyclerView mRecyclerView;
    TextView mTvTitle;
    LinearLayout mLlyDialog;

    /**
     * Default style used by the one-argument constructor.
     */
    private static int mTheme = R.style.CustomDialog;
    private Context mContext;
    private OnSetParamsListener onSetParamsListener;

    public void setOnSetParamsListener(OnSetParamsListener onSetParamsListener) {
        this.onSetParamsListener = onSetParamsListener;
    }

    /**
     * onSetParams is the hook for configuring the freshly bound views; onDismiss follows every
     * dismiss call.
     */
    public interface OnSetParamsListener {
        void onSetParams();

        void onDismiss();
    }

    public SelectDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public SelectDialog(Context context) {
        super(context, mTheme);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select);
        mRecyclerView = findViewById(R.id.recyclerView);
        // This id comes from another library's R class, so the layout must contain a view with
        // that id.
        mTvTitle = findViewById(com.luck.picture.lib.R.id.tv_title);
        mLlyTitleBack = findViewById(R.id.lly_title_back);
        mLlyDialog = findViewById(R.id.lly_dialog);
        tv_select_cancel = findViewById(R.id.tv_select_cancel);

        // Only the item animator is set here. The layout manager and adapter come from the
        // setters, and the list shows nothing until both are given.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Runs last, after every view is bound, so the listener can call any setter.
        onSetParamsListener.onSetParams();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reported after the dialog closes, on every dismiss, including one that comes from
        // cancel.
        onSetParamsListener.onDismiss();
    }

    //设置标题
    public void setTitle(String title) {
        // An overload taking String, separate from Dialog's setTitle; it writes to the bound view,
        // so it works only after onCreate.
        mTvTitle.setText(title);
    }

    //设置标题居中
    public void setTitleCenter() {
        mTvTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    }


    // 设置按钮文字
    public void setButton(String title) {
        tv_select_cancel.setText(title);
    }

    // 设置按钮点击事件
    public void setButtonClickListener(View.OnClickListener listener) {
        tv_select_cancel.setOnClickListener(listener);
    }
    //设置隐藏按钮
    public void setHideButton(){
        tv_select_cancel.setVisibility(View.GONE);
    }

    // 设置列表布局
    public void setRecyclerViewLayout(RecyclerView.LayoutManager mLayoutManager) {
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    // 设置列表背景
    public void setRecyclerViewBack(int resid) {
        mRecyclerView.setBackgroundResource(resid);
    }

    // 设置标题背景
    public void setTitleBack(int resid) {
        mLlyTitleBack.setBackgroundResource(resid);
    }

    // 设置按钮背景
    public void setButtonBack(int resid) {
        tv_select_cancel.setBackgroundResource(resid);
    }


    public void setDialogMargin(int marginStart, int marginTop, int marginEnd, int marginBottom) {
        // The four values become pixel padding of the outer layout, which insets its children.
        mLlyDialog.setPadding(marginStart, marginTop, marginEnd, marginBottom);
    }


    public LinearLayout getLlyDialog() {
        return mLlyDialog;
    }
}
