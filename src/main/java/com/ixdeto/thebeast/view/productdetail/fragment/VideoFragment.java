/*
 * Plays one product video in a page and keeps playback in step with rotation, visibility,
 * pause/resume and network changes. newInstance packs a BeastProductVideo into the arguments.
 * onCreate builds a VideoManager and restores the saved play state, position, mobile-data consent
 * and full-screen flag. onCreateView picks a portrait or landscape layout, then setupVideoManager
 * and setupVideoView connect the VideoView controls to the manager. The manager reports back
 * through the InteractiveCallback methods, which update the view. onPause and setUserVisibleHint
 * each set their own flag, so onResume and a later visible hint restart only the playback that
 * they paused.
 */
package com.ixdeto.thebeast.view.productdetail.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductVideo;
import com.ixdeto.thebeast.presenter.video.VideoManager;
import com.ixdeto.thebeast.utils.ToastUtils;
import com.ixdeto.thebeast.utils.UIUtils;
import com.views.wenhaoxia.beastvideoview.FullScreenButton;
import com.views.wenhaoxia.beastvideoview.PlayButton;
import com.views.wenhaoxia.beastvideoview.ProgressControlView;
import com.views.wenhaoxia.beastvideoview.SilenceButton;
import com.views.wenhaoxia.beastvideoview.VideoView;

public class VideoFragment extends Fragment implements VideoManager.InteractiveCallback {

    //------------------------------------------Constants------------------------------------------

    public static final String EXTRA_KEY_FOR_VIDEO_MODEL = "ExtraKeyForVideoModel";
    private static final String EXTRA_KEY_FOR_PLAYING_STATE = "ExtraKeyForPlayingState";
    private static final String EXTRA_KEY_FOR_CURRENT_TIME = "ExtraKeyForCurrentTime";
    private static final String EXTRA_KEY_FOR_NOT_USING_WIFI = "ExtraKeyForNotUsingWifi";
    private static final String EXTRA_KEY_FOR_FULLSCREEN_BUTTON_PRESSED = "ExtraKeyForFullScreenButtonPressed";
    private static final String EXTRA_KEY_FOR_IS_ALREADY_BUFFERD="ExtraKeyForAlreadyBuffered";
    private static final String EXTRA_KEY_FOR_IS_PAUSED_ON_ONPAUSE="ExtraKeyIsPausedOnOnPause";

    //-----------------------------------------Instance Variables-------------------------------------

    private BeastProductVideo videoModel;
    public VideoManager videoManager;
    private VideoView videoView;
    /**
     * A value of true, restored from saved state, makes setupVideoManager prepare and play the
     * video straight away instead of waiting for a tap on the cover.
     */
    private boolean savedStateIsPlaying = false;
    /**
     * -1 means there is no position to restore. Any other value is passed to seekTo before play,
     * both in the auto-start path and after a tap on the cover.
     */
    private int savedStateCurrentTime = -1;
    /**
     * A one-shot request to start playing as soon as the video is prepared. It takes effect only
     * if set before onCreateView runs, and it is cleared after the first automatic start.
     */
    private boolean shouldAutoPlay = false;
    /**
     * Set when the user taps continue on the mobile-data warning. After that, later mobile-network
     * events skip the warning, and the flag is saved with the instance state.
     */
    private boolean userIsConfirmNotUseWifi = false;
    /**
     * Created when the fragment is constructed and bound to that thread's looper. It is used only
     * for the delayed orientation release in onCreate.
     */
    private Handler handler = new Handler();
    private boolean isFullScreenButtonPressed = false;
    /**
     * True only while playback is paused because the fragment became invisible, so becoming
     * visible resumes playback only in that case.
     */
    private boolean isPauseByInVisible = false;
    /**
     * True only while onPause has paused running playback. It is also saved, so a recreated
     * fragment resumes playback that was interrupted this way.
     */
    private boolean isPauseByOnPause = false;

    //-----------------------------------------ShouldAutoPlay----------------------------------------

    public void setShouldAutoPlay(boolean autoPlay) {
        // Takes effect only if called before onCreateView, because setupVideoManager reads the
        // flag there.
        shouldAutoPlay = autoPlay;
    }



    //-----------------------------------------Static Method----------------------------------------

    public static VideoFragment newInstance(BeastProductVideo VideoModel) {
        // The model travels in the arguments Bundle so it survives recreation; onCreate reads it
        // under the same key.
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_KEY_FOR_VIDEO_MODEL, VideoModel);
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setArguments(args);
        return videoFragment;
    }

    //-------------------------------------------LifeCircle----------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_KEY_FOR_NOT_USING_WIFI, userIsConfirmNotUseWifi);
        // This reads live manager state, so it requires that onCreate has already created
        // videoManager.
        outState.putBoolean(EXTRA_KEY_FOR_PLAYING_STATE, videoManager.isPlaying());
        outState.putInt(EXTRA_KEY_FOR_CURRENT_TIME, videoManager.getCurrentPosition());
        outState.putBoolean(EXTRA_KEY_FOR_FULLSCREEN_BUTTON_PRESSED, isFullScreenButtonPressed);
        // The playing-state key is written twice, and the last write wins. If onPause stopped
        // playback, the state is saved as playing. For example, if the user is playing and then
        // leaves the app, onPause pauses playback, so a recreated fragment restores
        // savedStateIsPlaying as true and starts again.
        if (isPauseByOnPause) {
            outState.putSerializable(EXTRA_KEY_FOR_IS_PAUSED_ON_ONPAUSE, true);
            outState.putSerializable(EXTRA_KEY_FOR_PLAYING_STATE, true);
        } else {
            outState.putBoolean(EXTRA_KEY_FOR_PLAYING_STATE, videoManager.isPlaying());
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A model that is already set is kept, so the arguments are read only when it is missing.
        if (videoModel == null) {
            Bundle bundle = getArguments();
            videoModel = bundle.getParcelable(EXTRA_KEY_FOR_VIDEO_MODEL);
        }

        // A new manager is built on every onCreate and released in onDestroy.
        videoManager = new VideoManager(getActivity());

        if (savedInstanceState != null) {
            // Missing keys fall back to the defaults: not playing, position -1 (none), no
            // mobile-data consent, and neither flag set.
            savedStateIsPlaying = savedInstanceState.getBoolean(EXTRA_KEY_FOR_PLAYING_STATE, false);
            savedStateCurrentTime = savedInstanceState.getInt(EXTRA_KEY_FOR_CURRENT_TIME, -1);
            userIsConfirmNotUseWifi = savedInstanceState.getBoolean(EXTRA_KEY_FOR_NOT_USING_WIFI, false);
            isFullScreenButtonPressed = savedInstanceState.getBoolean(EXTRA_KEY_FOR_FULLSCREEN_BUTTON_PRESSED, false);
            isPauseByOnPause = savedInstanceState.getBoolean(EXTRA_KEY_FOR_IS_PAUSED_ON_ONPAUSE, false);
        }

        // After 2000 ms, screen orientation is handed to the sensor. The null check covers a
        // fragment that is already detached when the delay ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //延迟后交由方向传感器控制屏幕方向
                if(getActivity()!=null){
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        },2000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is released before the surface and view references are cleared.
        videoManager.release();
        releaseVideoView();

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        int layout;

        // The current orientation selects a portrait or landscape layout; onVideoSizeChanged later
        // sizes the video the same way.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout = R.layout.fragment_product_video_play;
        } else {
            layout = R.layout.fragment_product_video_play_lan;
        }

        View view = inflater.inflate(layout, container, false);

        //findViews
        findViews(view);

        // Both this handler and the one on the video view close the DialogFragment tagged
        // "fragment_dialog" if one exists; otherwise they only track the click.
        view.findViewById(R.id.rl_fullView).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Fragment fragment1=getActivity().getSupportFragmentManager().findFragmentByTag("fragment_dialog");
                if(fragment1!=null)
                ((DialogFragment)fragment1).dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        view.findViewById(R.id.videoView).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Fragment fragment1=getActivity().getSupportFragmentManager().findFragmentByTag("fragment_dialog");
                if(fragment1!=null)
                ((DialogFragment)fragment1).dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //initial video player
        setupVideoManager();
        setupVideoView();

        return view;
    }

    private void setupVideoView() {

        //为视频管理器绑定displayView
        videoView.displayView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                videoManager.setDisplay(videoView.displayView.getHolder());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

        //同步外部视频管理器的静音参数
        videoManager.setSilence(videoView.isSilence());

        //设置静音按钮监听器
        videoView.setOnSilenceStateChangeListener(new SilenceButton.OnSilenceStateChangeListener() {
            @Override
            public void onStateChange(boolean silence) {
                videoManager.setSilence(silence);
            }
        });
    }

    private void releaseVideoView() {
        // Releases the native Surface, then drops both references. onProcessChange checks
        // videoView for null to handle this.
        videoView.displayView.getHolder().getSurface().release();
        videoView.displayView = null;
        videoView = null;
    }

    /**
     * 设置videoManager
     */
    private void setupVideoManager() {


        //为视频管理器设置外部资源
        videoManager.setDataSource(videoModel.url);

        //为video管理器设置回调Handler
        videoManager.setCallbackHandler(new Handler());

        //加载视频封面图片
        if (videoModel.thumbnailUrl != null) {
            Glide
                    .with(getContext())
                    .load(Uri.parse(videoModel.thumbnailUrl))
                    .into(videoView.getOverviewImageView());

        }

        //设置进度条拖动监听器
        videoView.setOnUserChangeProgressListener(new ProgressControlView.OnUserChangeProgressListener() {
            @Override
            public void onProgressChange(float percent) {
                // Passes a fractional position from the drag; the cover and restore paths instead
                // call seekTo with a saved millisecond position.
                videoManager.seekTo(percent);
            }
        });

        // The fragment registers itself as the callback target here, so the overrides below
        // receive playback, progress, network and size events.
        videoManager.setCallback(this);

        //设置播放按钮监听器
        videoView.setOnStartButtonClickListener(new VideoView.OnStartButtonClickListener() {
            @Override
            public void onClick(PlayButton view) {
                // The button's current state decides the action: if it shows playing, the tap
                // pauses; otherwise it plays.
                if (view.isPlaying()) {
                    videoManager.pause();
                } else {
                    videoManager.play();
                }
            }
        });

        //点击封面后准备并播放
        videoView.setOverviewOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // If the video is already prepared, it seeks to any restored position and plays.
                // Otherwise it prepares first and, in the listener, seeks, hides the cover and
                // plays.
                if (videoManager.isPrepared()) {
                    if (savedStateCurrentTime != -1) {
                        videoManager.seekTo(savedStateCurrentTime);
                    }
                    videoManager.play();
                } else {
                    videoManager.prepare(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (savedStateCurrentTime != -1) {
                                videoManager.seekTo(savedStateCurrentTime);
                            }
                            videoView.hideOverView();
                            videoManager.play();

                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The full-screen button state follows the current orientation. Pressing it requests
        // portrait when the button is full screen and sensor landscape otherwise.
        boolean isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        videoView.setFullScreen(isLandscape);
        videoView.setOnFullScreenButtonClickListener(new VideoView.OnFullScreenButtonClickListener() {
            @Override
            public void onClick(FullScreenButton view) {
               isFullScreenButtonPressed = true;
                if (view.isFullScreen()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        });

        // Restored playback or an autoplay request starts the video as soon as it is prepared.
        if (savedStateIsPlaying || shouldAutoPlay) {
            videoManager.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (savedStateCurrentTime != -1) {
                        videoManager.seekTo(savedStateCurrentTime);
                    }

                    if (savedStateIsPlaying || shouldAutoPlay) {
                        // Clearing the one-shot flag stops later prepares from starting playback
                        // without a user action.
                        if (shouldAutoPlay) {
                            shouldAutoPlay = false;
                        }
                        videoView.hideOverView();
                        videoManager.play();
                    }
                }
            });
        }

        // The cover stays visible unless playback was restored. When only autoplay is set, the
        // prepare listener hides the cover once the video is ready.
        if (!savedStateIsPlaying) {
            videoView.showOverView();
        }
    }

    public void findViews(View view) {
        videoView = view.findViewById(R.id.videoView);
    }


    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The framework may call this before the fragment is attached, when onCreate has not yet
        // created videoManager; the isAdded guard skips that case.
        if (isAdded()) {

            if (isVisibleToUser) {
                if (videoManager.isPrepared() && isPauseByInVisible) {
                    videoManager.play();
                    isPauseByInVisible = false;

                    //解除方向控制
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                }
            } else {
                // Only running playback is paused here, and portrait is forced while the page is
                // hidden. When the page becomes visible again, playback resumes and the sensor
                // controls orientation again.
                if (videoManager.isPrepared() && videoManager.isPlaying()) {
                    isPauseByInVisible = true;
                    videoManager.pause();

                    //切换回竖屏
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

        }

        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // Playback restarts only if onPause paused it, so a video the user paused stays paused.
        if (videoManager.isPrepared() && isPauseByOnPause) {
            videoManager.play();
            isPauseByOnPause = false;
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared first, so it records only whether this particular pause stopped
        // running playback.
        isPauseByOnPause = false;
        if (videoManager.isPrepared() && videoManager.isPlaying()) {
            isPauseByOnPause = true;
            videoManager.pause();
        }
    }

    @Override
    public void playVideoCallback(boolean isPlaying) {
        videoView.setPlaying(isPlaying);
    }

    @Override
    public void loadingCallback(boolean isLoading) {
        videoView.setLoading(isLoading);
    }

    @Override
    public void onBufferProcessChange(float bufferProgress) {
        videoView.setBufferProgress(bufferProgress);
    }

    @Override
    public void onProcessChange(int currentPosition, int duration) {

        // videoView is null after onDestroy, and progress updates may still arrive then.
        if(videoView!=null){
            videoView.setCurrentTime(currentPosition);
            videoView.setTotalTime(duration);
        }

    }

    @Override
    public void onError(int what, String msg) {
        //TODO: 是否要提示用户播放错误
    }

    @Override
    public void onPlayComplete(MediaPlayer mediaPlayer) {
        videoView.setPlaying(false);
    }

    @Override
    public void onNetWorkStateChange(int currentNetState) {

        // A cached video plays without the network, so network changes leave playback and the
        // notice untouched.
        if (videoManager.isCached()) {
            return;
        }

        // 0: 无网络, 1: wifi, 2: 移动网络
        switch (currentNetState) {
            // With no network, playback pauses and a retry notice appears. The retry checks for an
            // active network: if none, it shows a toast and keeps the notice; otherwise it hides
            // the notice, prepares if needed, hides the cover and plays.
            case 0:
                if (videoManager.isPlaying()) {
                    videoManager.pause();
                }

                videoView.showNetworkNotificationView("无法连接到网络\n请连接网络后重试", "点击重试", new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {

                        NetworkInfo info = ((ConnectivityManager) (getContext().getSystemService(Context.CONNECTIVITY_SERVICE))).getActiveNetworkInfo();
                        if (info == null) {
                            ToastUtils.show("请连接网络后再试");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        videoView.hideNetworkNotificationView();
                        if (!videoManager.isPrepared()) {
                            videoManager.prepare(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    videoView.hideOverView();
                                    videoManager.play();
                                }
                            });
                        } else {
                            videoView.hideOverView();
                            videoManager.play();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                break;
            // On Wi-Fi, any notice is hidden, but playback paused by an earlier event is not
            // resumed.
            case 1:
                videoView.hideNetworkNotificationView();
                break;
            // On mobile data, playback pauses and a continue prompt appears, unless the user has
            // already agreed. Agreeing sets the consent flag, hides the notice, prepares if needed
            // and plays.
            case 2:

                if (userIsConfirmNotUseWifi) {
                    break;
                }

                if (videoManager.isPlaying()) {
                    videoManager.pause();
                }

                videoView.showNetworkNotificationView("你正在使用非wifi网络\n播放视频会消耗你的流量", "继续播放", new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        userIsConfirmNotUseWifi = true;

                        videoView.hideNetworkNotificationView();
                        if (!videoManager.isPrepared()) {
                            videoManager.prepare(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    videoView.hideOverView();
                                    videoManager.play();
                                }
                            });
                        } else {
                            videoView.hideOverView();

                            videoManager.play();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                break;

        }

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A zero dimension would divide by zero in the ratio below, so such sizes are ignored.
        if (width == 0 || height == 0) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Logs the layout size before it is recalculated.
        System.out.println("onVideoSizeChangedwidth=" + layoutParams.width + "----height=" + layoutParams.height);
        // In portrait the width fills the screen and the height follows the aspect ratio with
        // integer math. For example, a 1080 px width and a 1920x1080 video give 1080*1080/1920 =
        // 607. In landscape the height takes UIUtils.getScreenHeight and the width follows the
        // ratio.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = UIUtils.getScreenWidth(getActivity());
            layoutParams.height = layoutParams.width * height / width;
        } else {
            layoutParams.height = UIUtils.getScreenHeight(getActivity());
            layoutParams.width = layoutParams.height * width / height;
        }

        videoView.setLayoutParams(layoutParams);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
