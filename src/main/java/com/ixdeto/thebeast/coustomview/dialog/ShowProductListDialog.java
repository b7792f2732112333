/*
 * Shows packs, labels and addible packs sent by a JavaScript bridge call, with a title and two
 * buttons, and reports the user's choice back through the bridge callback. All content comes from
 * the bean given to the four-argument constructor and is applied in onCreate, so only a dialog
 * built that way has content to show. The continue button answers JSON true. The back button, the
 * cancel area, an outside touch and any other dismiss answer false. The callback is cleared after
 * its first use, so the bridge receives exactly one answer.
 */
package com.ixdeto.thebeast.coustomview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.jsbridge.BeastJsCallback;
import com.ixdeto.thebeast.model.bean.JSShowProductListBean;
import com.ixdeto.thebeast.model.bean.OrderPacks;
import com.ixdeto.thebeast.utils.GsonUtils;
import com.ixdeto.thebeast.utils.OnClickEvent;
import com.ixdeto.thebeast.utils.StringUtils;
import com.ixdeto.thebeast.view.product.adapter.ShowProductListAdapter;

import java.util.ArrayList;

public class ShowProductListDialog extends Dialog {
    private Context mContext;
    private static int mTheme = R.style.CustomDialog;

    /**
     * Read in onCreate for the texts, the button styling and the list data; only the four-argument
     * constructor sets it.
     */
    private JSShowProductListBean bean;
    /**
     * These three lists are filled in onCreate and handed to the adapter, which reads them
     * directly.
     */
    public ArrayList<JSShowProductListBean.Packs> packsList = new ArrayList<>();
    public ArrayList<OrderPacks.Labels> labelsList = new ArrayList<>();
    public ArrayList<JSShowProductListBean.AddiblePacks> addiblePacksList = new ArrayList<>();
    /**
     * Set to null after the first answer; that null keeps later clicks and dismisses from
     * answering again.
     */
    private BeastJsCallback function;
    private String callbackId;
    private ShowProductListAdapter mProductNotEnoughAdapter;

    View view_click_cancel;
    RelativeLayout layout_product_not_enough_title;
    TextView tv_product_not_enough_title;
    ListView listview_product_not_enough;
    RelativeLayout layout_back_to_change;
    TextView tv_back_to_change;
    TextView tv_continue;

    private String title;
    private String backText;
    private String continueText;


    public ShowProductListDialog(Context context) {
        super(context, mTheme);
        mContext = context;
    }
    public ShowProductListDialog(Context context, int theme){
        super(context,theme);
        mContext = context;
    }
    public ShowProductListDialog(Context context, JSShowProductListBean bean, BeastJsCallback function, String callbackId) {
        super(context, mTheme);
        mContext = context;
        this.bean = bean;
        this.function = function;
        this.callbackId = callbackId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_not_enough);

        view_click_cancel = findViewById(R.id.view_click_cancel);
        layout_product_not_enough_title = findViewById(R.id.layout_product_not_enough_title);
        tv_product_not_enough_title = findViewById(R.id.tv_product_not_enough_title);
        listview_product_not_enough = findViewById(R.id.listview_product_not_enough);
        layout_back_to_change = findViewById(R.id.layout_back_to_change);
        tv_back_to_change = findViewById(R.id.tv_back_to_change);
        tv_continue = findViewById(R.id.tv_continue);

        // An outside touch cancels the dialog, which ends in dismiss and so answers false.
        setCanceledOnTouchOutside(true);
        view_click_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        title = bean.getTitle();
        backText = bean.getSecondaryButtonText();
        continueText = bean.getPrimaryButtonText();
        // Three cases: null keeps the layout's default title, empty hides the whole title bar, and
        // any other text replaces the title.
        if (title != null) {
            if (title.equals("")) {
                layout_product_not_enough_title.setVisibility(View.GONE);
            } else {
                tv_product_not_enough_title.setText(title);
            }
        }
        // Blank button texts leave the layout's default texts in place.
        if (!StringUtils.isBlank(backText)) {
            tv_back_to_change.setText(backText);
        }
        if (!StringUtils.isBlank(continueText)) {
            tv_continue.setText(continueText);
        }

        // Each emphasize flag independently picks a black background with white text, or a white
        // background with dark grey text.
        if (bean.getSecondaryButtonEmphasize()) {
            tv_back_to_change.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_black_selector));
            tv_back_to_change.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            tv_back_to_change.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_white_selector));
            tv_back_to_change.setTextColor(Color.parseColor("#333333"));
        }
        if (bean.getPrimaryButtonEmphasize()) {
            tv_continue.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_black_selector));
            tv_continue.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            tv_continue.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_white_selector));
            tv_continue.setTextColor(Color.parseColor("#333333"));
        }


        // The lists are appended to, not replaced, and each bean getter must return a non-null
        // list for addAll.
        packsList.addAll(bean.getPacks());
        labelsList.addAll(bean.getLabels());
        addiblePacksList.addAll(bean.getAddiblePacks());

        tv_back_to_change.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // dismiss runs first; it already sends false and clears function, so the check
                // below finds null and no second answer is sent.
                dismiss();
                if (function != null) {
                    // Gson turns the boolean into the bare JSON text false.
                    function.onCallBack(GsonUtils.INSTANCE.getMGson().toJson(false), callbackId);
                    function = null;
                }
            }
        });

        tv_continue.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // The answer is sent before dismiss, and clearing function first stops dismiss
                // from sending a second answer, false.
                if (function != null) {
                    function.onCallBack(GsonUtils.INSTANCE.getMGson().toJson(true), callbackId);
                    function = null;
                }
                dismiss();
            }
        });

        mProductNotEnoughAdapter = new ShowProductListAdapter(mContext,packsList,labelsList,addiblePacksList);
        // A divider height of zero removes the separators between rows.
        listview_product_not_enough.setDividerHeight(0);
        listview_product_not_enough.setClickable(false);
        listview_product_not_enough.setAdapter(mProductNotEnoughAdapter);


    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Answers false for every close not made by the continue button, such as the back key, an
        // outside touch or the cancel area.
        if (function != null) {
            function.onCallBack(GsonUtils.INSTANCE.getMGson().toJson(false), callbackId);
            // 回调只触发一次
            function = null;
        }
    }
}
