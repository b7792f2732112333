/*
 * Provides a bottom-sheet style dialog made of a title, an operate text, a RecyclerView and a
 * cancel button, with every part set by the caller through setters. The view fields stay null
 * until onCreate binds them, and onCreate then calls onSetParamsListener.onSetParams, which is the
 * point where the caller can fill in titles, adapters and click handlers. Each dismiss also calls
 * onSetParamsListener.onDismiss. Neither call checks for null, so the listener must be set before
 * the dialog is shown.
 */
package com.ixdeto.thebeast.coustomview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdeto.thebeast.R;

public class ActionSheetDialog extends Dialog {

    private Context mContext;
    RecyclerView mRecyclerView;
    TextView mTvTitle;
    LinearLayout mLlyTitleBack;
    LinearLayout mLlyDialog;
    /**
     * Static so the one-argument constructor can pass it to super, where instance fields cannot
     * yet be read.
     */
    private static int mTheme = R.style.CustomDialog;
    TextView mTvOperate;
    Button btn_cancel;
    View mButtonLine;

    /**
     * Required: onCreate and dismiss call it without a null check.
     */
    private OnSetParamsListener onSetParamsListener;

    public void setOnSetParamsListener(OnSetParamsListener onSetParamsListener) {
        this.onSetParamsListener = onSetParamsListener;
    }

    public ActionSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public ActionSheetDialog(Context context) {
        super(context, mTheme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_action_sheet);
        mRecyclerView = findViewById(R.id.recyclerView);
        mTvTitle = findViewById(R.id.tv_title);
        mLlyTitleBack = findViewById(R.id.lly_title_back);
        mButtonLine = findViewById(R.id.title_button_line);
        mLlyDialog = findViewById(R.id.lly_dialog);
        mTvOperate = findViewById(R.id.tv_operate);
        btn_cancel = findViewById(R.id.btn_cancel);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Called last, after every view field is bound, so setters used inside onSetParams find
        // their views; setters called before show() would hit null fields.
        onSetParamsListener.onSetParams();
    }

    @Override
    public void dismiss() {
        // Back-press cancels also go through dismiss, so onDismiss fires for them too, after the
        // window is closed.
        super.dismiss();
        onSetParamsListener.onDismiss();
    }

    /**
     * This overload takes a String and writes into the tv_title view, not the window title that
     * Dialog.setTitle(CharSequence) would change.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTitleCenter() {
        mTvTitle.setGravity(Gravity.CENTER);
    }

    public void setOperate(String operate) {
        mTvOperate.setText(operate);
    }

    public void setOperateClickListener(View.OnClickListener onClickListener) {
        mTvOperate.setOnClickListener(onClickListener);
    }

    public void setButton(String button) {
        btn_cancel.setText(button);
    }

    public void setButtonClickListener(View.OnClickListener onClickListener) {
        btn_cancel.setOnClickListener(onClickListener);
    }

    /**
     * GONE removes the button from layout, while setButtonLineHide uses INVISIBLE so the line
     * keeps its space.
     */
    public void setHideButton() {
        btn_cancel.setVisibility(View.GONE);
    }

    public void setRecyclerViewLayout(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRecyclerViewBack(int res) {
        mRecyclerView.setBackgroundResource(res);
    }

    public void setTitleBack(int res) {
        mLlyTitleBack.setBackgroundResource(res);
    }

    public void setButtonBack(int res) {
        btn_cancel.setBackgroundResource(res);
    }

    /**
     * Applies padding, not margins, to lly_dialog, so its content moves inward while the
     * container's own bounds stay where the layout put them.
     */
    public void setDialogMargin(int left, int top, int right, int bottom) {
        mLlyDialog.setPadding(left, top, right, bottom);
    }

    public LinearLayout getLlyDialog() {
        return mLlyDialog;
    }

    public Button getButton() {
        return btn_cancel;
    }

    public void setButtonLineHide() {
        mButtonLine.setVisibility(View.INVISIBLE);
    }

    /**
     * onSetParams runs once per onCreate, which happens on the first show(); onDismiss runs on
     * every dismiss.
     */
    public interface OnSetParamsListener {
        void onSetParams();

        void onDismiss();
    }
}
