/*
 * Shows the price breakdown for one product variant: the final price, a list of discount lines
 * built from the same price info, an optional description and a close button. The price info is
 * fixed at construction and read in onCreate, which also calls the listener's onSetParams. Every
 * dismiss calls onDismiss, so the listener must be set before the dialog is shown.
 */
package com.ixdeto.thebeast.coustomview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.bean.ProductVariantBean;
import com.ixdeto.thebeast.utils.PriceUtils;
import com.ixdeto.thebeast.view.product.adapter.DiscountDetailListAdapter;

public class ShowDiscountDetail extends Dialog {
    private Context mContext;
    private static int mTheme = R.style.CustomDiscountDialog;
    private ProductVariantBean.PriceInfo brand = null;
    private OnSetParamsListener onSetParamsListener;
    /**
     * Must be non-null, because onCreate reads the discount price, the description and the list
     * data from it.
     */
    ProductVariantBean.PriceInfo priceInfo = null;

    public ShowDiscountDetail(Context context, ProductVariantBean.PriceInfo priceInfo){
        super(context, mTheme);
        mContext = context;
        this.priceInfo = priceInfo;
    }



    public void setOnSetParamsListener(OnSetParamsListener onSetParamsListener){
        this.onSetParamsListener = onSetParamsListener;
    }
    public interface OnSetParamsListener{
        void onSetParams();
        void onDismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_discount_detail);
        ListView listView = findViewById(R.id.listview);
        PriceUtils.formatTo2(mContext,priceInfo.getDiscountPrice(), (TextView) findViewById(R.id.tv_final_price));
        // Called after the price is written but before the adapter is set, so at this point the
        // list view is still empty.
        onSetParamsListener.onSetParams();
        DiscountDetailListAdapter myAdapter = new DiscountDetailListAdapter(mContext,priceInfo);
        listView.setAdapter(myAdapter);

        // Null and empty descriptions both hide the whole description row.
        if (priceInfo.getDesc() != null && !priceInfo.getDesc().equals("")){
            findViewById(R.id.ll_discount_text).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_discount_text)).setText(priceInfo.getDesc());
        }else {
            findViewById(R.id.ll_discount_text).setVisibility(View.GONE);
        }

        Button button = findViewById(R.id.btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Goes through the overridden dismiss, so the listener is told about the close.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        onSetParamsListener.onDismiss();
    }
}
