/*
 * Previews one local video passed in the intent, showing a cover image scaled to the video's
 * aspect ratio until the play button is tapped, then playing it in a VideoView while a label shows
 * elapsed time. onCreate reads the media and wires listeners. onStart gives the VideoView its path
 * and sizes the cover. onPrepared shows the play button and total duration. onPause stops playback
 * and saves the position, and onResume seeks back to it. The delete button ends the screen with
 * RESULT_OK and an empty list, and page-view time is reported to analytics between onResume and
 * onPause.
 */
package com.ixdeto.thebeast.view.picture.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.ToastManage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.utils.BeastTrackUtils;
import com.ixdeto.thebeast.utils.Sensor;
import com.ixdeto.thebeast.utils.TimeUtils;
import com.ixdeto.thebeast.utils.UIUtils;

import java.util.ArrayList;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public class PictureVideoPlayActivity extends PictureBaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {
    private VideoView mVideoView;

    private TextView tv_video_progress;

    private String video_path = "";
    private LocalMedia mLocalMedia;
    private ImageView coverImageView;
    /**
     * -1 means no saved position; onPause stores the current millisecond offset and onResume seeks
     * to it once, then resets it.
     */
    private int mPositionWhenPaused = -1;
    private ImageView video_delete, video_left_back;
    /**
     * Set in onResume and read in onPause to compute how long the page was visible.
     */
    private Long pageStartTime = 0L;

    public Handler handler = new Handler();
    private RelativeLayout layout_video_view;

    /**
     * Reschedules itself every 200 ms while mVideoView is non-null. It is posted on play and
     * removed in onPause, on delete and in onDestroy, where nulling mVideoView also ends any
     * pending tick.
     */
    public Runnable runnable = new Runnable() {//进度条

        @Override
        public void run() {
            try {
                if (mVideoView != null) {
                    tv_video_progress.setText(DateUtils.timeParse(mVideoView.getCurrentPosition()));
                    handler.postDelayed(runnable, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status-bar flag is added before super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_activity_video_play);
        // The same extra key carries the empty result list back when the user deletes the video.
        mLocalMedia = getIntent().getParcelableExtra("previewSelectList");

        // Calling finish() inside onCreate skips onStart and onResume, so the unassigned views are
        // never used there.
        if (mLocalMedia == null) {
            ToastManage.s(mContext, "视频获取失败");
            finish();
            return;
        }
        video_path = mLocalMedia.getPath();
        if(video_path == null) {
            ToastManage.s(mContext, "视频路径解析错误");
            finish();
            return;
        }

        layout_video_view = findViewById(R.id.layout_video_view);
        video_left_back = findViewById(R.id.video_left_back);
        video_delete = findViewById(R.id.video_delete);
        coverImageView = findViewById(R.id.img_cover_image);
        mVideoView = findViewById(R.id.video_view);
        tv_video_progress = findViewById(R.id.tv_video_progress);
        // Black until the first frame renders; the info listener set in onPrepared then clears it.
        mVideoView.setBackgroundColor(Color.BLACK);
        iv_play = findViewById(R.id.iv_play);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        video_left_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        video_delete.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
    }

    private ImageView iv_play;

    @Override
    public void onStart() {
        // Play Video
        mVideoView.setVideoPath(video_path);
        // Glide decodes the video path as a bitmap into the cover shown before playback starts.
        Glide.with(mContext)
                .load(video_path)
                .asBitmap()
                .into(coverImageView);
        initVideoCoverImageLayoutParam();
        super.onStart();
    }

    /**
     * Reads width, height and rotation metadata and sizes the cover to the screen width at the
     * video's aspect ratio. Example: a 1920x1080 video at rotation 0 on a 1080 px wide screen
     * gives 1080 x 607.
     */
    public void initVideoCoverImageLayoutParam() {
        // 实例化一个MediaMetadataRetriever对象
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(video_path);
        String sHeight =  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String sWidth =  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String sRotation =  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Release happens before parsing, so the retriever is freed even when metadata is missing.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without dimensions the cover keeps its layout parameters from the XML.
        if (sHeight == null || sWidth == null) {
            return;
        }

        float videoHeight = Float.parseFloat(sHeight);
        float videoWidth = Float.parseFloat(sWidth);
        float rotation = sRotation == null ? 0 : Float.parseFloat(sRotation);
        // Guards the divisions below; a zero side would otherwise make the float ratio infinite.
        if (videoHeight == 0 || videoWidth == 0) {
            return;
         }
        LayoutParams layoutParams = (LayoutParams)coverImageView.getLayoutParams();
        // Any rotation other than 0 or 180 is treated as sideways, so width and height swap roles.
        // Example: a 1920x1080 video rotated 90 on a 1080 px screen gives a height of
        // 1080*1920/1080 = 1920.
        if (rotation != 0 && rotation != 180) {
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int)(1f * layoutParams.width * videoWidth / videoHeight);
            // Height is capped at the screen height minus 44 dp, and width is then recomputed from
            // the capped height to keep the ratio.
            if (layoutParams.height > getResources().getDisplayMetrics().heightPixels - dp2px(44)) {
                layoutParams.height = getResources().getDisplayMetrics().heightPixels - dp2px(44);
                layoutParams.width = (int)(1f * layoutParams.height * videoHeight / videoWidth);
            }
        } else {
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (1f * layoutParams.width * videoHeight / videoWidth);
        }
        coverImageView.setLayoutParams(layoutParams);
        System.out.println("PictureVideoPlayActivity width=" + layoutParams.width + " height=" + layoutParams.height + " rotation=" + sRotation);
    }

    @Override
    public void onPause() {
        // The position must be read before stopPlayback releases the player.
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        handler.removeCallbacks(runnable);
        mVideoView.stopPlayback();
        super.onPause();
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_picture_preview));
        // Reports the time since pageStartTime under "view_time".
        Sensor.INSTANCE.t("ViewScreenTime", MapsKt.mapOf(TuplesKt.to("view_time", TimeUtils.getVisitTimeDuration(pageStartTime))));
        BeastTrackUtils.onTimerPause(mContext);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        mVideoView = null;
        iv_play = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Restores the position saved in onPause to the player that onStart re-prepared.
        if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
        super.onResume();
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_picture_preview));
        BeastTrackUtils.onTimerResume(mContext);
        pageStartTime = TimeUtils.getTimeMillis();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // iv_play is nulled in onDestroy, hence the check.
        if (iv_play != null)
            iv_play.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Audio-service lookups are answered by the application context instead of this activity's
        // context; every other service comes from the base context.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.video_left_back) {
            finish();
        } else if (id == R.id.iv_play) {
            iv_play.setVisibility(View.GONE);
            coverImageView.setVisibility(View.GONE);
            mVideoView.start();
            handler.post(runnable);
        } else if (id == R.id.video_delete) {
            // Delete stops the ticks and returns RESULT_OK with an empty list under the same key
            // used for input.
            handler.removeCallbacks(runnable);

            Intent intent = new Intent();
            intent.putExtra("previewSelectList", new ArrayList<LocalMedia>());
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.video_view) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            iv_play.setVisibility(View.VISIBLE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        // Fits the VideoView to the real frame size using integer arithmetic. In portrait it fills
        // the screen width, for example 1280x720 on 1080 px gives 1080 x 607, and it caps the
        // height at the screen height minus 44 dp. In landscape it fills the screen height.
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if(width != 0 && height != 0) {
                    LayoutParams layoutParams = (LayoutParams)mVideoView.getLayoutParams();

                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                        layoutParams.height = layoutParams.width * height / width;
                        if (layoutParams.height > getResources().getDisplayMetrics().heightPixels - dp2px(44)) {
                            layoutParams.height = getResources().getDisplayMetrics().heightPixels - dp2px(44);
                            layoutParams.width = layoutParams.height * width / height;
                        }
                    } else {
                        layoutParams.height = getResources().getDisplayMetrics().heightPixels;
                        layoutParams.width = layoutParams.height * width / height;
                    }

                    mVideoView.setLayoutParams(layoutParams);
                    System.out.println("onVideoSizeChangedmVideoView.width=" + layoutParams.width + "----height=" + layoutParams.height);
                }
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    // On the first rendered frame, the black background is made transparent so the
                    // video shows.
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://视频开始渲染
                        mVideoView.setBackgroundColor(Color.TRANSPARENT);
                        return true;
                }
                return false;
            }
        });
        // Once prepared, the play button appears and the label shows the media's total duration
        // until playback ticks replace it.
        iv_play.setVisibility(View.VISIBLE);
        tv_video_progress.setText(DateUtils.timeParse(mLocalMedia.getDuration()));
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning false leaves the error unhandled here, so VideoView's default error handling
        // runs.
        return false;
    }

    /**
     * Converts density-independent pixels to pixels for the current display; for example, 44 dp at
     * density 3 gives 132 px.
     */
    public int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }
}
