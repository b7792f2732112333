/*
 * Composes a video player view: a layout holding a texture-based video surface and a cover layer,
 * a ControllerView added on top for play, full-screen, mute and progress controls, and at most one
 * top view for the loading indicator or a network notice. Controller state such as play,
 * full-screen, silence, times and buffer progress lives in ControllerView and its buttons; this
 * class forwards getters and setters to it and relays button clicks to its own listeners. A click
 * on the view fades the controller in when needControlView is set, and every touch reschedules a
 * message on MainHandler that hides it without animation 3000 ms later. Subviews are created in
 * setupSubviews before the XML attributes are applied, because the attribute setters write into
 * the controller.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

/**
 * 视频播放组合控件
 * 包含全屏按钮、播放按钮、播放进度等
 */

public class BeastVideoViewWithTextureVideoView extends FrameLayout implements View.OnClickListener{

    private static final String TAG = "BeastVideoViewWithTextureVideoView";
    /**
     * Length in milliseconds of the fade used by showController and hideController when animated.
     */
    private final int DURATION_DEFAULT_CHANGE_CONTROLLER_VISIBILITY_ANIMATION = 800;
    /**
     * Milliseconds without a touch after which the controller is hidden, counted from the latest
     * touch seen by dispatchTouchEvent.
     */
    private final int TIMEOUT_HIDE_CONTROLLER = 3000;

    /**
     * Mirrors whether loadingView is currently installed as the top view; it changes only through
     * setLoading.
     */
    private boolean isLoading = false;
    /**
     * Created in the field initializer, so the handler binds to the looper of the thread that
     * constructs the view.
     */
    private MainHandler handler = new MainHandler(this);
    /**
     * Last bitmap passed to setOverviewImage, kept even when it is null.
     */
    private @Nullable Bitmap overview;
    /**
     * Inflated once in setupSubviews without being attached; setLoading adds and removes it as the
     * top view.
     */
    private ViewGroup loadingView;
    public FixedTextureVideoView displayView;
    private ViewGroup overViewLayout;
    private ControllerView controllerView;
    private @Nullable OnFullScreenButtonClickListener onFullScreenButtonClickListener;
    private @Nullable OnStartButtonClickListener onStartButtonClickListener;
    /**
     * When false, a click on the view no longer brings the controller back; the constructor sets
     * it to true.
     */
    private boolean needControlView;

    public void setNeedControlView(boolean needControlView) {
        this.needControlView = needControlView;
    }

    public BeastVideoViewWithTextureVideoView(@NonNull Context context) {
        this(context, null);


    }

    public BeastVideoViewWithTextureVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here: setupSubviews must run before decodeAttrs, because the attribute setters
     * call into controllerView, which would still be null otherwise.
     */
    public BeastVideoViewWithTextureVideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        needControlView = true;

        setupSubviews();

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VideoView);
        decodeAttrs(typedArray);
        typedArray.recycle();

        // The view listens to its own clicks so that a tap can reveal the controller; see onClick.
        setOnClickListener(this);
    }

    /**
     * Holds the current overlay, added last so it is drawn above both the layout and the
     * controller.
     */
    private View topView;

    public View getTopView() {
        return topView;
    }

    /**
     * Replaces any current top view with the given one; the new view goes to the end of the child
     * list, so in this FrameLayout it draws over everything added earlier.
     */
    private View setTopView(View view) {
        removeTopView();
        topView = view;
        addView(topView);
        return topView;
    }
    public ImageView getOverviewImageView() {
        return findViewById(R.id.background);
    }

    public ImageButton getOverviewStartButton () {
        return findViewById(R.id.imgStart);
    }


    /**
     * A null bitmap is stored but not applied, so the image view keeps whatever it showed before.
     */
    public void setOverviewImage(@Nullable Bitmap overview) {
        this.overview = overview;

        View view = findViewById(R.id.background);
        if (view != null && this.overview != null) {

            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(this.overview);
        }
    }

    public boolean isDisplayOverview() {
        return overViewLayout.getVisibility() == VISIBLE;
    }
    public void showOverView() {
        overViewLayout.setVisibility(VISIBLE);
    }
    public void hideOverView() {
        overViewLayout.setVisibility(GONE);
    }

    /**
     * Inflates with attachToRoot false so the layout params come from this parent, then attaches
     * the result through the same replace step as the other overload.
     */
    private View setTopView(@LayoutRes int layoutID) {
        removeTopView();
        topView = LayoutInflater.from(getContext()).inflate(layoutID, this, false);
        addView(topView);
        return topView;
    }

    /**
     * Does nothing when no top view has been set yet.
     */
    public void removeTopView() {
        if (topView != null) {
            removeView(topView);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Acts only on an actual change, so setting the same value twice neither re-adds nor removes
     * the loading view. Turning loading on replaces any other top view, such as a network notice.
     */
    public void setLoading(boolean loading) {
        if (isLoading != loading) {
            isLoading = loading;
            onLoadingStateChange(isLoading);
        }
    }

    public float getBufferProgress() {
        return controllerView.progressControlView.getBufferProgress();
    }

    /**
     * Clamps to the range 0 to 1 before passing it on: for example 1.3 becomes 1 and -0.2 becomes
     * 0.
     */
    public void setBufferProgress(float bufferProgress) {
        if (bufferProgress < 0) {
            bufferProgress = 0;
        } else if (bufferProgress > 1) {
            bufferProgress = 1;
        }

        this.controllerView.progressControlView.setBufferProgress(bufferProgress);
    }

    private void onLoadingStateChange(boolean isLoading) {
        if (isLoading) {
            setTopView(loadingView);
        } else {
            removeTopView();
        }
    }

    public @Nullable OnFullScreenButtonClickListener getOnFullScreenButtonClickListener() {
        return onFullScreenButtonClickListener;
    }

    public void setOnFullScreenButtonClickListener(@Nullable OnFullScreenButtonClickListener onFullScreenButtonClickListener) {
        this.onFullScreenButtonClickListener = onFullScreenButtonClickListener;
    }

    public @Nullable OnStartButtonClickListener getOnStartButtonClickListener() {
        return onStartButtonClickListener;
    }

    public PlayButton getPlayButton () {
        return controllerView.playButton;
    }

    public void setOnStartButtonClickListener(@Nullable OnStartButtonClickListener onStartButtonClickListener) {
        this.onStartButtonClickListener = onStartButtonClickListener;
    }

    /**
     * Applies the isFullScreen and isPlaying XML attributes, both false when absent, by writing
     * them into the controller's buttons.
     */
    private void decodeAttrs(TypedArray typedArray) {
        boolean isFullScreen = typedArray.getBoolean(R.styleable.VideoView_isFullScreen, false);
        setFullScreen(isFullScreen);

        boolean isPlaying = typedArray.getBoolean(R.styleable.VideoView_isPlaying, false);
        setPlaying(isPlaying);
    }

    public boolean isSilence() {
        return controllerView.isSilence();
    }

    public void setIsSilence(boolean isSilence) {
        controllerView.setIsSilence(isSilence);
    }

    public void setOnSilenceStateChangeListener(@Nullable SilenceButton.OnSilenceStateChangeListener onSilenceStateChangeListener) {
        controllerView.setOnSilenceStateChangeListener(onSilenceStateChangeListener);
    }

    public @Nullable SilenceButton.OnSilenceStateChangeListener getOnSilenceStateChangeListener() {
        return controllerView.getOnSilenceStateChangeListener();
    }

    /**
     * Inflates the main layout into this view and looks up the video surface and cover layer, then
     * adds the controller after it so the controller draws over the video.
     */
    private void setupSubviews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_view_with_texture_video_view, this);

        displayView = findViewById(R.id.surfaceView);
        overViewLayout = findViewById(R.id.overviewLayout);

        // Inflated with attachToRoot false: it gets this view's layout params but stays detached
        // until setLoading(true).
        loadingView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_video, this,false);

        controllerView = new ControllerView(getContext());
        addView(controllerView);

        // Relays controller button clicks to this view's own listeners; a click with no listener
        // set is ignored.
        controllerView.setInteractiveListener(new ControllerView.InteractiveListener() {
            @Override
            public void onPlayButtonClick(PlayButton playButton) {
                if (onStartButtonClickListener != null) {
                    onStartButtonClickListener.onClick(playButton);
                }
            }

            @Override
            public void onFullScreenButtonClick(FullScreenButton fullScreenButton) {
                if (onFullScreenButtonClickListener != null) {
                    onFullScreenButtonClickListener.onClick(fullScreenButton);
                }
            }
        });

        // The controller starts hidden and first appears when the view is clicked.
        hideController(false);
    }


    public int getTotalTime() {
        return controllerView.getTotalTime();
    }

    public void setTotalTime(int totalTime) {
        controllerView.setTotalTime(totalTime);
    }

    public int getCurrentTime() {
        return controllerView.getCurrentTime();
    }

    public void setCurrentTime(int currentTime) {
        controllerView.setCurrentTime(currentTime);
    }

    /**
     * Returns at once if already visible. When animated, the controller is made visible first and
     * then fades alpha from 0 to 1 over 800 ms at a linear rate.
     */
    public void showController(boolean animated) {
        if (controllerView.getVisibility() == VISIBLE) {
            return;
        }

        if (animated) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(DURATION_DEFAULT_CHANGE_CONTROLLER_VISIBILITY_ANIMATION);
            alphaAnimation.setInterpolator(new LinearInterpolator());

            controllerView.setVisibility(VISIBLE);
            controllerView.startAnimation(alphaAnimation);
        } else {
            controllerView.setVisibility(VISIBLE);
        }
    }

    private Rect getScreenRect() {
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        return new Rect(0, 0, width, height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch restarts the countdown for auto-hiding the controller
        handler.removeMessages(MainHandler.WHAT_HIDE_CONTROLLER);
        // The hide is scheduled even when the controller is already hidden; hideController then
        // returns at once.
        handler.sendMessageDelayed(handler.obtainMessage(MainHandler.WHAT_HIDE_CONTROLLER), TIMEOUT_HIDE_CONTROLLER);

        // Passing the event on keeps normal touch handling; the rescheduling above does not
        // consume it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns at once if already gone; without animation the controller leaves the layout
     * immediately.
     */
    public void hideController(boolean animated) {
        if (controllerView.getVisibility() == GONE) {
            return;
        }

        if (animated) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(DURATION_DEFAULT_CHANGE_CONTROLLER_VISIBILITY_ANIMATION);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            // The controller becomes GONE only when the fade ends; during those 800 ms it still
            // reports VISIBLE, so showController and toggleController treat it as shown.
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controllerView.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            controllerView.startAnimation(alphaAnimation);
        } else {
            controllerView.setVisibility(GONE);
        }
    }

    public interface OnFullScreenButtonClickListener {
        void onClick(FullScreenButton sender);
    }

    public interface OnStartButtonClickListener {
        void onClick(PlayButton sender);
    }



    /**
     * Both the cover image and the cover start button forward to the given listener and then pass
     * the click to the tracking helper; the listener is called directly, so it must not be null.
     */
    public void setOverviewOnClickListener(final CoverLayoutClickListener onClickListener) {
        this.getOverviewImageView().setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onClickListener.onClickCover();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.getOverviewStartButton().setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onClickListener.onClickStart();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public  interface CoverLayoutClickListener {
        void onClickCover();
        void onClickStart();
    }

    /**
     * Hides when visible and shows otherwise; see hideController for how a running fade is
     * counted.
     */
    public void toggleController(boolean animated) {
        if (controllerView.getVisibility() == VISIBLE) {
            hideController(animated);
        } else {
            showController(animated);
        }
    }

    public ProgressControlView.OnUserChangeProgressListener getOnUserChangeProgressListener() {
        return controllerView.getOnUserChangeProgressListener();
    }

    public void setOnUserChangeProgressListener(ProgressControlView.OnUserChangeProgressListener onUserChangeProgressListener) {
        this.controllerView.setOnUserChangeProgressListener(onUserChangeProgressListener);
    }

    /**
     * Only reveals the controller, and only when it is hidden and needControlView is true; hiding
     * is left to the timer started in dispatchTouchEvent.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (controllerView.getVisibility() != VISIBLE && needControlView) {
            showController(true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public boolean isPlaying() {
        return controllerView.isPlaying();
    }

    public void setPlaying(boolean playing) {
        controllerView.setPlaying(playing);
    }

    public boolean isFullScreen() {
        return controllerView.isFullScreen();
    }

    public void setFullScreen(boolean fullScreen) {
        controllerView.setFullScreen(fullScreen);
    }

    private NetworkNotificationView netWorkNotificationView;
    /**
     * Builds a new notice on every call and installs it as the top view, replacing the loading
     * view or an earlier notice.
     */
    public void showNetworkNotificationView(String title, String buttonTitle, OnClickListener onClickListener) {
        this.netWorkNotificationView = new NetworkNotificationView(getContext());
        this.netWorkNotificationView.setTitle(title);
        this.netWorkNotificationView.setButton(buttonTitle, onClickListener);

        setTopView(this.netWorkNotificationView);
    }

    /**
     * Detaches the latest notice from whatever parent holds it, without going through
     * removeTopView; nothing happens if none was ever shown.
     */
    public void hideNetworkNotificationView() {
        if (netWorkNotificationView != null) {
            ViewGroup viewGroup = (ViewGroup)this.netWorkNotificationView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(netWorkNotificationView);
            }
        }
    }


    /**
     * Holds the view through a WeakReference, so a pending delayed hide does not keep a detached
     * view reachable; if the view has been collected when the message runs, the hide is skipped.
     */
    public static class MainHandler extends Handler {
        WeakReference<BeastVideoViewWithTextureVideoView> videoViewWeakReference;

        public MainHandler(BeastVideoViewWithTextureVideoView videoView) {
            videoViewWeakReference = new WeakReference<BeastVideoViewWithTextureVideoView>(videoView);
        }

        static public final int WHAT_HIDE_CONTROLLER = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BeastVideoViewWithTextureVideoView videoView = this.videoViewWeakReference.get();

            switch (msg.what) {
                case WHAT_HIDE_CONTROLLER:
                    if (videoView != null) {
                        videoView.hideController(false);
                    }
                    break;
                default:
                    // Any message code other than WHAT_HIDE_CONTROLLER is treated as a programming
                    // error.
                    throw new RuntimeException("Undefined what");
            }
        }
    }

    /**
     * These lifecycle overrides only log the event after the default handling.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG, "onDetachedFromWindow");
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.i(TAG, "onWindowVisibilityChanged visibility=" + visibility);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.i(TAG, "onVisibilityChanged visibility=" + visibility);
    }
}
