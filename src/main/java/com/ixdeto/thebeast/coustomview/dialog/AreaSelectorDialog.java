/*
 * Shows three non-cyclic wheel pickers for a three-level area choice and reports the result
 * through OnAreaItemSelectedListener. The caller supplies each level's list through
 * setOptionsNItems; lists set before show are picked up in onCreate, and lists set afterwards go
 * straight to the wheel. When wheel 1 or 2 moves, the dialog only reports the new index; any
 * change to the lower wheels has to come from the listener calling setOptions2Items or
 * setOptions3Items, which reset that wheel to its first entry. Confirm joins the three selected
 * strings with spaces and passes them to setArea, together with the third wheel's index.
 */
package com.ixdeto.thebeast.coustomview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;

import java.util.ArrayList;

public class AreaSelectorDialog extends Dialog {

    private ArrayWheelAdapter adapter1;
    private ArrayWheelAdapter adapter2;
    private ArrayWheelAdapter adapter3;
    WheelView mWvOptions1;
    WheelView mWvOptions2;
    WheelView mWvOptions3;
    private OnAreaItemSelectedListener onAreaItemSelectedListener;
    private Context mContext;
    private static int mTheme = R.style.CustomDialog;
    /**
     * The default of 16 is read only in onCreate, so calling setTextSize after the dialog is first
     * shown does not change the wheels.
     */
    private int textSize = 16;

    /**
     * These start empty so the confirm check works before any setter runs; each setter swaps in
     * the caller's own list reference.
     */
    private ArrayList<String> mOptions1Items = new ArrayList<>();
    private ArrayList<String> mOptions2Items = new ArrayList<>();
    private ArrayList<String> mOptions3Items = new ArrayList<>();

    public AreaSelectorDialog(Context context) {
        super(context, mTheme);
        this.mContext = context;
    }

    public AreaSelectorDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public void setOnAreaItemSelectedListener(OnAreaItemSelectedListener onAreaItemSelectedListener) {
        this.onAreaItemSelectedListener = onAreaItemSelectedListener;
    }

    /**
     * The wheel is updated only once onCreate has bound it; before that, onCreate applies
     * adapter1. Unlike wheels 2 and 3, wheel 1 keeps its current index.
     */
    public void setOptions1Items(ArrayList<String> optionItems) {
        mOptions1Items = optionItems;
        adapter1 = new ArrayWheelAdapter(optionItems, 4);
        if (mWvOptions1 != null) {
            mWvOptions1.setAdapter(adapter1);
        }
    }

    public void setOptions2Items(ArrayList<String> optionItems) {
        mOptions2Items = optionItems;
        adapter2 = new ArrayWheelAdapter(optionItems, 4);
        if (mWvOptions2 != null) {
            mWvOptions2.setAdapter(adapter2);
            // Resets to the first entry so the index cannot point past the end of a shorter new
            // list, such as index 5 after a three-entry list.
            mWvOptions2.setCurrentItem(0);
        }
    }

    public void setOptions3Items(ArrayList<String> optionItems) {
        mOptions3Items = optionItems;
        adapter3 = new ArrayWheelAdapter(optionItems, 4);
        if (mWvOptions3 != null) {
            mWvOptions3.setAdapter(adapter3);
            mWvOptions3.setCurrentItem(0);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_selector);

        mWvOptions1 = findViewById(R.id.options1);
        mWvOptions2 = findViewById(R.id.options2);
        mWvOptions3 = findViewById(R.id.options3);

        // adapter1 is still null here if setOptions1Items was not called before show.
        mWvOptions1.setAdapter(adapter1);
        mWvOptions1.setCurrentItem(0);
        mWvOptions1.setCyclic(false);
        mWvOptions1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                if (onAreaItemSelectedListener!=null){
                    onAreaItemSelectedListener.option1(index);
                }
            }
        });

        mWvOptions2.setAdapter(adapter2);
        mWvOptions2.setCurrentItem(0);
        mWvOptions2.setCyclic(false);
        mWvOptions2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                if (onAreaItemSelectedListener!=null){
                    onAreaItemSelectedListener.option2(index);
                }
            }
        });

        mWvOptions3.setAdapter(adapter3);
        mWvOptions3.setCyclic(false);
        mWvOptions3.setCurrentItem(0);
        mWvOptions3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (onAreaItemSelectedListener!=null){
                    onAreaItemSelectedListener.option3(index);
                }

            }
        });

        // Applied only once, here, after the adapters are attached.
        mWvOptions1.setTextSize(textSize);
        mWvOptions2.setTextSize(textSize);
        mWvOptions3.setTextSize(textSize);

        // Cancel closes the dialog without calling any listener method.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // All three lists are checked for content. The listener is then called without
                // a null check, so it must be set whenever all three lists hold entries.
                if (mOptions1Items != null && mOptions1Items.size() > 0 && mOptions2Items != null && mOptions2Items.size() > 0 && mOptions3Items != null && mOptions3Items.size() > 0) {
                    // With lists [A,B], [C] and [D,E] and wheels at 1, 0 and 1, this calls
                    // setArea("B C E", 1).
                    onAreaItemSelectedListener.setArea(mOptions1Items.get(mWvOptions1.getCurrentItem()) + " " + mOptions2Items.get(mWvOptions2.getCurrentItem()) + " " + mOptions3Items.get(mWvOptions3.getCurrentItem()), mWvOptions3.getCurrentItem());
                }

                // Runs whether or not setArea was called, so confirming with any empty list just
                // closes the dialog.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public interface OnAreaItemSelectedListener {
        void option1(int index);
        void option2(int index);
        void option3(int index);
        void setArea(String area, int postage);
    }

}
