/*
 * Shows a list of coupons in which the last entry stands for choosing none, and reports the choice
 * back to a JavaScript bridge callback. getInstance keeps one shared dialog in a static field, and
 * dismiss clears that field so the next call builds a new dialog. onCreate preselects either the
 * entry whose id matches mCouponId or, with no id, the entry just before the last. dismiss sends
 * the selected coupon as JSON with callbackId, or JSON of null when the last entry is selected,
 * and records a cancel event. When a callback is present, tapping an entry dismisses at once, so
 * the tap itself delivers the result.
 */
package com.ixdeto.thebeast.coustomview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.jsbridge.BeastJsCallback;
import com.ixdeto.thebeast.model.bean.CouponBean;
import com.ixdeto.thebeast.utils.BeastTrackUtils;
import com.ixdeto.thebeast.utils.GsonUtils;
import com.ixdeto.thebeast.utils.OnClickEvent;
import com.ixdeto.thebeast.utils.StringUtils;
import com.ixdeto.thebeast.utils.UIUtils;
import com.ixdeto.thebeast.view.my.coupon.adapter.CouponSelectorAdapter;

import java.util.ArrayList;

public class CouponDialog extends Dialog {

    RecyclerView mRecyclerView;
    ImageView mIvCouponEmpty;
    TextView tv_coupon_cancel;

    private CouponSelectorAdapter mCouponSelectorAdapter;

    private Context mContext;

    private static int mTheme = R.style.CustomDialog;
    /**
     * Index into mList, where the last index means no coupon; it stays 0 if no branch in onCreate
     * assigns it.
     */
    private int mCurrentPosition;
    private String mCouponId;
    private ArrayList<CouponBean> mList = new ArrayList<>();
    private BeastJsCallback mFunction;
    private String callbackId;
    /**
     * Shared across calls and reset to null by every dismiss.
     */
    private static CouponDialog instance;

    /**
     * While an instance exists, every argument is ignored and the earlier dialog, with its old
     * list, callback and coupon id, is returned.
     */
    public static CouponDialog getInstance(Context context, ArrayList<CouponBean> list, BeastJsCallback function, String callbackId, String couponId) {
        synchronized (CustomJSDialog.class) {
            if (instance == null) {
                instance = new CouponDialog(context, list, function, callbackId, couponId);
            }
        }

        return instance;
    }

    public CouponDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context.getApplicationContext();
    }

    public CouponDialog(Context context, ArrayList<CouponBean> list) {
        super(context, mTheme);
        this.mContext = context.getApplicationContext();
        this.mList = list;
    }

    public CouponDialog(Context context, ArrayList<CouponBean> list, BeastJsCallback function, String callbackId, String couponId) {
        super(context, mTheme);
        this.mContext = context.getApplicationContext();
        this.mList = list;
        this.mFunction = function;
        this.callbackId = callbackId;
        this.mCouponId = couponId;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mFunction != null) {
            // With 4 entries, position 3 serializes null and position 1 serializes mList.get(1); a
            // negative position, as with a 1-entry list preselected to -1, sends nothing.
            if (mCurrentPosition >= 0 && mCurrentPosition < mList.size()) {
                if (mCurrentPosition == mList.size() - 1) {
                    String json = GsonUtils.INSTANCE.getMGson().toJson(null);
                    mFunction.onCallBack(json, callbackId);
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_coupon_selected_cancel));
                } else {
                    if (mList.size() > 0) {
                        String json = GsonUtils.INSTANCE.getMGson().toJson(mList.get(mCurrentPosition));
                        mFunction.onCallBack(json, callbackId);
                    }
                }

            }
        }
        // Cleared on every dismiss, even without a callback, so the next getInstance builds a new
        // dialog.
        instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);
        mRecyclerView = findViewById(R.id.recyclerView);
        mIvCouponEmpty = findViewById(R.id.iv_coupon_empty);
        tv_coupon_cancel = findViewById(R.id.tv_coupon_cancel);
        tv_coupon_cancel.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                dismiss();
            }
        });
        mCouponSelectorAdapter = new CouponSelectorAdapter(mRecyclerView, mList);
        if (mCouponId == null || StringUtils.isEmpty(mCouponId)) {
            // With 5 entries and no coupon id this preselects index 3; with 1 entry it gives -1
            // and with 0 entries -2, which dismiss's range check then ignores.
            mCurrentPosition = mList.size() - 2;
        } else {
            if (mList != null && mList.size() > 0) {
                // Stops before the last entry, so an id match there is never selected; when
                // several entries match, the last one wins, and with no match the position stays
                // 0.
                for (int i = 0; i < mList.size() - 1; i++) {
                    if (StringUtils.equals(mCouponId, mList.get(i).id)) {
                        mCurrentPosition = i;
                    }
                }
            }
        }

        mCouponSelectorAdapter.setCurrentPosition(mCurrentPosition);
        mCouponSelectorAdapter.setOnItemClickListener(new CouponSelectorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last entry is tracked as a cancel event, and every other entry as a
                // selection event carrying its index.
                if (position == mList.size() - 1) {
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_coupon_selected_cancel));
                } else {
                    ArrayMap<String, String> properties = new ArrayMap<>();
                    properties.put("index", position + "");
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_coupon_selected), properties);
                }
                mCurrentPosition = position;
                mCouponSelectorAdapter.notifyDataSetChanged();
                // Without a callback the dialog stays open and only the highlighted entry changes.
                if (mFunction != null) {
                    dismiss();
                }
            }
        });
        mCouponSelectorAdapter.setLoadingComplete();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mCouponSelectorAdapter);
        // An empty list shows the empty image in place of the RecyclerView.
        if (mList.size() < 1) {
            mIvCouponEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mIvCouponEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
