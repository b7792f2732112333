/*
 * Shows a full-screen, swipeable gallery of product images and videos that arrive in the launching
 * intent as a start position and a parcelable media list. onCreate reads both extras and builds a
 * fragment adapter that turns each entry into a photo or video page. It opens the pager at the
 * given position and binds a rectangular page indicator to it. Only the video at the start
 * position is flagged to auto-play. In landscape the indicator is hidden, and the back key first
 * returns to portrait before it closes the screen.
 */
package com.ixdeto.thebeast.view.productdetail;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.barlibrary.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.bean.mediaresource.BeastMediaBean;
import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductImage;
import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductVideo;
import com.ixdeto.thebeast.utils.BeastTrackUtils;
import com.ixdeto.thebeast.utils.UIUtils;
import com.ixdeto.thebeast.view.productdetail.customview.photoViewPager.RectPageIndicator;
import com.ixdeto.thebeast.view.productdetail.fragment.PhotoFragment;
import com.ixdeto.thebeast.view.productdetail.fragment.VideoFragment;

import java.util.ArrayList;

public class ViewPagerActivity extends AppCompatActivity {

    private static final String TAG = ViewPagerActivity.class.getSimpleName();
    private static final String POSITION = "POSITION";
    private static final String MEDIA_LIST = "MEDIA_LIST";

    /**
     * 正在播放 view 的tag
     */
    private static final String TAG_PLAYING_VIEW = "TagPlayingView";

    private ImageView headerViewBack;
    private ViewPager mViewPager;
    /**
     * Index from the POSITION extra, or 0 when absent; it is both the first page shown and the
     * page whose video auto-plays.
     */
    private int startPosition;
    /**
     * Replaced by the MEDIA_LIST extra; the adapter reads this field live for both its count and
     * its pages.
     */
    private ArrayList<BeastMediaBean> mediaList = new ArrayList<>();

    // 图片下载地址
    private String imgUrl = "";

    private RectPageIndicator mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 电池图标隐藏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photoview_view_pager);
        mViewPager = findViewById(R.id.view_pager);
        headerViewBack = findViewById(R.id.header_view_back);
        // The header back arrow finishes at once, without the landscape-to-portrait step that
        // onBackPressed adds.
        headerViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Bundle extras = getIntent().getExtras();
        // Without extras the method returns here, so no adapter, indicator binding or immersive
        // bar setup happens and the pager stays empty.
        if (null == extras) {
            return;
        }

        startPosition = extras.getInt(POSITION, 0);
        mediaList = extras.getParcelableArrayList(MEDIA_LIST);
        // The adapter must be set before setCurrentItem, which has no pages to move to until then.
        mViewPager.setAdapter(new SamplePagerAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(startPosition);
        // Keeps every page alive so swiping back does not recreate fragments; for example, 3 items
        // give a limit of 2. A single item gives 0, which ViewPager raises to its minimum of 1.
        mViewPager.setOffscreenPageLimit(mediaList.size() - 1);
        mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setCurrentItem(startPosition);
        if (mIndicator instanceof RectPageIndicator) {
            mIndicator.setRadius(22.0F);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时隐藏指示器
            mIndicator.setVisibility(View.GONE);
        }
        // The immersive bars set up here are released in onDestroy.
        ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar_bg_color)
                .navigationBarColor(R.color.status_bar_bg_color)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    /**
     * In landscape, back only requests portrait and keeps the activity open, so leaving a rotated
     * view takes two presses; in portrait, back finishes normally.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onBackPressed() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private class SamplePagerAdapter extends FragmentPagerAdapter {

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The position indexes mediaList directly. FragmentPagerAdapter calls this only when
            // it holds no fragment for that position, so each page's type check runs once per
            // fragment instance.
            BeastMediaBean mediaBean = mediaList.get(position);
            if (mediaBean instanceof BeastProductVideo) {
                return createVideoFragment((BeastProductVideo) mediaBean, position);
            } else if (mediaBean instanceof BeastProductImage) {
                return createPhotoFragment((BeastProductImage) mediaBean);
            }
            return null;
        }

        /**
         * Only the page at startPosition logs the product-video event and is flagged to auto-play;
         * other video pages built here are not.
         */
        private VideoFragment createVideoFragment(BeastProductVideo mediaBean, int position) {
            VideoFragment videoFragment = VideoFragment.newInstance(mediaBean);

            if (startPosition == position) {
                // 当前点击的视频自动播放
                BeastTrackUtils.onEvent(ViewPagerActivity.this, UIUtils.getString(R.string.product_detail_video));
                videoFragment.setShouldAutoPlay(true);
            }

            return videoFragment;
        }

        private PhotoFragment createPhotoFragment(BeastProductImage mediaBean) {
            return PhotoFragment.newInstance(mediaBean);
        }

        @Override
        public int getCount() {
            return mediaList.size();
        }
    }
}
