/*
 * Plays one local video in a preview. newInstance stores the LocalMedia in the arguments, onCreate
 * pulls out its path, and onCreateView binds the VideoView, cover image, play button and time
 * label. onStart loads the path, sizes the cover from the file's metadata and has Glide draw a
 * frame of the video into it. Tapping play hides the cover and starts playback plus a 200 ms
 * progress loop; tapping the video, pausing, or becoming invisible pauses playback and shows the
 * play button. Once the player is prepared, a size listener rescales the VideoView to the video's
 * aspect ratio for the current orientation.
 */
package com.luck.picture.lib.fragment;

import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.ToastManage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 视频预览播放
 */
public class VideoPreviewFragment extends Fragment implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * 视频播放页面
     */
    private RelativeLayout layout_video_view;
    /**
     * 视频播放控件
     */
    private VideoView video_view;
    /**
     * 视频暂停播放按钮
     */
    private ImageView iv_play;
    /**
     * 视频封面图片
     */
    private ImageView img_cover_image;
    /**
     * 视频路径
     */
    private String video_path = "";
    private TextView tv_video_progress;
    /**
     * Null when no media was passed; video_path then stays empty, so no video is loaded.
     */
    private LocalMedia mLocalMedia;


    private static final String KEY_LOCAL_MEDIA = "KEY_LOCAL_MEDIA";

    public static VideoPreviewFragment newInstance(LocalMedia localMedia) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_LOCAL_MEDIA, localMedia);
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalMedia = getArguments().getParcelable(KEY_LOCAL_MEDIA);
        // A missing media object or path only shows a toast and the fragment still builds its
        // view; later steps use TextUtils.isEmpty, which treats both the empty default and null as
        // nothing to play.
        if (mLocalMedia == null) {
            ToastManage.s(getActivity(), "视频获取失败");
            return;
        }
        video_path = mLocalMedia.getPath();
        if (video_path == null) {
            ToastManage.s(getActivity(), "视频路径解析错误");
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_preview, container, false);
        findViews(rootView);
        initVideoView();
        return rootView;
    }

    private void findViews(View rootView) {
        layout_video_view = rootView.findViewById(R.id.layout_video_view);
        video_view = rootView.findViewById(R.id.video_view);
        iv_play = rootView.findViewById(R.id.iv_play);
        img_cover_image = rootView.findViewById(R.id.img_cover_image);
        tv_video_progress = rootView.findViewById(R.id.tv_video_progress);

        // The fragment receives completion, prepared and error callbacks; registering them here,
        // before onStart or a visibility change sets a path, lets onPrepared see the first
        // preparation.
        video_view.setOnCompletionListener(this);
        video_view.setOnPreparedListener(this);
        video_view.setOnErrorListener(this);
    }

    private void initVideoView() {

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Starting playback hides the cover and the play button and posts the progress
                // runnable, which then reposts itself every 200 ms.
                img_cover_image.setVisibility(View.GONE);
                iv_play.setVisibility(View.GONE);
                //开始播放
                video_view.start();
                //重新刷新progress
                handler.post(runnable);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        video_view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tapping the video pauses only when it is playing, but always shows the play
                // button so playback can be resumed from it.
                if (video_view.isPlaying()) {
                    //暂停视频播放
                    video_view.pause();
                }

                //显示播放按钮
                iv_play.setVisibility(View.VISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment is added, its views may not exist, so only the analytics call runs.
        // When visible with a path, it reloads the video and resizes the cover; otherwise it
        // pauses and cancels pending progress updates.
        if (isAdded()) {
            if (isVisibleToUser && !TextUtils.isEmpty(video_path)) {
                video_view.setVideoPath(video_path);
                initVideoCoverImageLayoutParam();
                iv_play.setVisibility(View.VISIBLE);
            } else {
                video_view.pause();
                iv_play.setVisibility(View.VISIBLE);
                handler.removeCallbacks(runnable);
            }
        }
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (TextUtils.isEmpty(video_path)) {
            return;
        }
        // Hands the file to the VideoView, which prepares it and later calls onPrepared; the cover
        // is sized from metadata before Glide fills it.
        video_view.setVideoPath(video_path);
        initVideoCoverImageLayoutParam();
        Glide.with(getActivity()).load(video_path).asBitmap().into(img_cover_image);
    }

    //设置视频封面图片的宽高=========================================
    public void initVideoCoverImageLayoutParam() {
        // Reads the stored height, width and rotation as strings, releases the retriever, and
        // treats missing values as 0; without both dimensions, the cover keeps its current layout.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(video_path);
        String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String rotation_ = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        float videoHeight = height == null ? 0 : Float.parseFloat(height);
        float videoWidth = width == null ? 0 : Float.parseFloat(width);
        float rotation = rotation_ == null ? 0 : Float.parseFloat(rotation_);

        if (videoHeight == 0 || videoWidth == 0) {
            return;
        }

        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) img_cover_image.getLayoutParams();
        // At 0 or 180 degrees the cover spans the screen width, with height scaled by the stored
        // aspect: a 1080 px wide screen and a 1920x1080 video give 1080*1080/1920 = 607.
        if (rotation == 0 || rotation == 180) {
            //height和width无需进行切换
            para.width = getResources().getDisplayMetrics().widthPixels;
            para.height = (int) (para.width * videoHeight / videoWidth);
        } else {
            //height和width需进行切换
            para.width = getResources().getDisplayMetrics().widthPixels;
            para.height = (int) (para.width * videoWidth / videoHeight);
            if (para.height > getResources().getDisplayMetrics().heightPixels - dp2px(44)) {
                para.height = getResources().getDisplayMetrics().heightPixels - dp2px(44);
                para.width = (int) (para.height * videoHeight / videoWidth);
            }
        }
        img_cover_image.setLayoutParams(para);
        System.out.println("PictureVideoPlayActivity width=" + para.width + " height=" + para.height + " rotation=" + rotation_);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground pauses playback, shows the play button and cancels pending
        // progress updates.
        video_view.pause();
        iv_play.setVisibility(View.VISIBLE);
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The runnable checks video_view for null, so clearing it here stops an already queued
        // tick from reposting.
        video_view.getHolder().getSurface().release();
        video_view = null;
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (iv_play != null) {
            iv_play.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning false reports the error as unhandled, so the VideoView's default error handling
     * and the completion callback still follow.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The size listener is attached on prepare, so the layout uses the decoded video size
        // instead of metadata; zero sizes are ignored.
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                if (width == 0 || height == 0) {
                    return;
                }

                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) video_view.getLayoutParams();

                //获取屏幕方向
                int orientation = getResources().getConfiguration().orientation;

                // Portrait fills the screen width, scales the height with integer math, then caps
                // it at screen height minus 44 dp and shrinks the width to match. Landscape fills
                // the screen height and scales the width with no cap: a 1280x720 video on a 1080
                // px high screen gets width 1080*1280/720 = 1920.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏（height是按照被等比例显示的）
                    para.width = getResources().getDisplayMetrics().widthPixels;
                    para.height = (para.width * height) / width;
                    if (para.height > getResources().getDisplayMetrics().heightPixels - dp2px(44)) {
                        para.height = getResources().getDisplayMetrics().heightPixels - dp2px(44);
                        para.width = (para.height * width) / height;
                    }
                } else {//横屏（width是按照被等比例显示的）
                    para.height = getResources().getDisplayMetrics().heightPixels;
                    para.width = (para.height * width) / height;
                }

                //显示期间根据视频的宽高比，重新计算view需要显示的宽高
                video_view.setLayoutParams(para);
                System.out.println("onVideoSizeChangedvideo_view.width=" + para.width + "----height=" + para.height);
            }
        });

        // Playback is not started here: the play button is shown and the label shows the media's
        // stored duration, formatted by DateUtils.timeParse.
        iv_play.setVisibility(View.VISIBLE);
        tv_video_progress.setText(DateUtils.timeParse(mLocalMedia.getDuration()));

    }

    /**
     * Shared by all playback paths: play posts the runnable, while pause, becoming invisible and
     * destroy remove it.
     */
    public Handler handler = new Handler();
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (video_view != null) {
                    // Each tick shows the current position and reposts itself; an exception is
                    // printed and ends the loop, since the repost is inside the try.
                    tv_video_progress.setText(DateUtils.timeParse(video_view.getCurrentPosition()));
                    //每200毫秒查询这个文件的播放进度
                    handler.postDelayed(runnable, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public int dp2px(float dpValue) {
        // Converts dp to pixels using the screen density, truncating the result: 44 dp at density
        // 3 is 132 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Analytics hook: each of these overrides calls super first and then reports the event to
        // SensorsDataAutoTrackHelper.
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

}
