/*
 * Shows a list of media items full screen in a swipeable pager, with a page indicator and a close
 * button. The list and the start index come from the fragment arguments under the POSITION and
 * MEDIA_LIST keys. onCreateView reads them and passes both to the pager adapter, then ties the
 * indicator to the pager so the two move together. Without arguments the fragment dismisses itself
 * and returns the bare layout. The remaining overrides pass lifecycle and visibility events to the
 * analytics helper after the normal handling.
 */
package com.ixdeto.thebeast.coustomview.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.bean.mediaresource.BeastMediaBean;
import com.ixdeto.thebeast.view.product.customview.SamplePagerAdapter;
import com.ixdeto.thebeast.view.productdetail.customview.photoViewPager.RectPageIndicator;

import java.util.ArrayList;

public class FullScreenImagePreviewDialogFragment extends DialogFragment {
    /**
     * Zero-based index of the item shown first; it is 0 when the argument is missing.
     */
    private int startPosition; // 左上角的页数，起始页数 表示
    private ViewPager mViewPager; // 显示图片的viewpager
    private RectPageIndicator mIndicator; // 指示器
    /**
     * Replaced by the list read from the arguments in onCreateView.
     */
    private ArrayList<BeastMediaBean> mediaList =new ArrayList<>(); // 传递进来的图片数据

    // 传入参数的key
    private static final String POSITION = "POSITION";
    private static final String MEDIA_LIST = "MEDIA_LIST";
    private static final String TAG = "ViewPagerActivity";
    private static final String TAG_PLAYING_VIEW = "TagPlayingView";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL with the no-title theme gives a full window without a title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_full_screen_image_preview,container,false);

        mViewPager = view.findViewById(R.id.view_pager123);
        Bundle bundle = getArguments();
        // After dismiss the inflated view is still returned, because onCreateView must return a
        // view; nothing else is set up in that case.
        if(bundle == null) {
            dismiss();
            return view;
        }
        startPosition = bundle.getInt(POSITION, 0);
        mediaList = bundle.getParcelableArrayList(MEDIA_LIST);



       // 把图片数据传递进Adapter，Adapter负责显示
        mViewPager.setAdapter(new SamplePagerAdapter(getChildFragmentManager(), mediaList,startPosition));
        mViewPager.setCurrentItem(startPosition); // 设置取得原有数据id作为初始值
        // Keeps all other pages attached: with 5 items the limit is 4, so swiping back does not
        // rebuild a page.
        mViewPager.setOffscreenPageLimit(mediaList.size() - 1);
        // 引入指示器
        mIndicator = view.findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        // Called after setViewPager so the indicator starts on the same page as the pager.
        mIndicator.setCurrentItem(startPosition);
        if (mIndicator != null) {
            mIndicator.setRadius(22);
        }

        // The orientation is checked only when the view is created; in landscape the indicator
        // stays hidden.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIndicator.setVisibility(View.GONE);
        }

        //关闭按钮
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
