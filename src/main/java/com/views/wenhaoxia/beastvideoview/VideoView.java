/*
 * A video player view that stacks a SurfaceView for frames, an overview image layout, a
 * ControllerView with playback controls and at most one "top view" slot, which holds either a
 * loading indicator or a network notification. Playing, full-screen, silence, time and buffer
 * state are all forwarded to controllerView rather than stored here. The controller starts hidden.
 * A click on this view fades it in, and every touch schedules a MainHandler message that hides it
 * 3000 ms after the last touch. Subviews are built in the constructor before the XML attributes
 * are decoded, because those attributes are applied through controllerView.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class VideoView extends FrameLayout implements View.OnClickListener {
    /**
     * Fade length in milliseconds used by both showController and hideController when animated.
     */
    private final int DURATION_DEFAULT_CHANGE_CONTROLLER_VISIBILITY_ANIMATION = 800;
    /**
     * Milliseconds of touch inactivity before the controller is hidden; the countdown restarts on
     * every dispatchTouchEvent.
     */
    private final int TIMEOUT_HIDE_CONTROLLER = 3000;
    /**
     * Current occupant of the top slot; setTopView removes the previous one before adding a new
     * one, so only one is attached through this field at a time.
     */
    private View topView;
    /**
     * Inflated once in setupSubviews without being attached, then added and removed as the top
     * view whenever the loading state flips.
     */
    private ViewGroup loadingView;
    private boolean isLoading = false;
    private ControllerView controllerView;
    @Nullable
    private OnStartButtonClickListener onStartButtonClickListener;

    @Nullable
    private OnFullScreenButtonClickListener onFullScreenButtonClickListener;
    private ViewGroup overViewLayout;
    @Nullable
    private Bitmap overview;
    private NetworkNotificationView netWorkNotificationView;

    public SurfaceView displayView;

    /**
     * Created during field initialisation, so it exists before setupSubviews runs in the
     * constructor body.
     */
    private MainHandler handler = new MainHandler(this);

    public interface OnStartButtonClickListener {
        void onClick(PlayButton button);
    }

    public interface OnFullScreenButtonClickListener {
        void onClick(FullScreenButton button);
    }

    /**
     * Only gates the show-on-click in onClick; direct showController calls and the touch-driven
     * auto-hide ignore it.
     */
    private boolean needControlView = true;

    public void setNeedControlView(boolean needControlView) {
        this.needControlView = needControlView;
    }

    public VideoView(@NonNull Context context) {
        this(context, null);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setupSubviews must precede decodeAttrs, since setFullScreen and setPlaying dereference
     * controllerView; the TypedArray is recycled right after use.
     */
    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSubviews();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VideoView);
        decodeAttrs(typedArray);
        typedArray.recycle();
        setOnClickListener(this);
    }

    public View getTopView() {
        return topView;
    }

    /**
     * addView comes last, so the top view is drawn above controllerView, which was added earlier
     * in setupSubviews.
     */
    private View setTopView(View topView) {
        removeTopView();
        this.topView = topView;
        addView(topView);
        return topView;
    }

    public ImageView getOverviewImageView() {
        return findViewById(R.id.background);
    }

    /**
     * The bitmap is remembered even when the background view is absent; a null bitmap leaves
     * whatever image is already shown.
     */
    public void setOverviewImage(@Nullable Bitmap overview) {
        this.overview = overview;
        View view = findViewById(R.id.background);
        if (view != null) {
            if (this.overview != null) {
                ((ImageView) view).setImageBitmap(this.overview);
            }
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
     * Inflated with attachToRoot false so layout params come from this parent, then added
     * explicitly by addView.
     */
    private View setTopView(@LayoutRes int layoutId) {
        removeTopView();
        topView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(topView);
        return topView;
    }

    /**
     * Detaches the view but keeps the reference in topView.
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
     * Only a real change triggers onLoadingStateChange, so calling setLoading(true) twice does not
     * re-add loadingView.
     */
    public void setLoading(boolean loading) {
        if (this.isLoading != loading) {
            this.isLoading = loading;
            onLoadingStateChange(loading);
        }
    }

    public float getBufferProgress() {
        return controllerView.progressControlView.getBufferProgress();
    }

    /**
     * Clamps to the 0..1 range before forwarding, e.g. 1.4 becomes 1 and -0.2 becomes 0.
     */
    public void setBufferProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        controllerView.progressControlView.setBufferProgress(progress);
    }

    /**
     * Entering the loading state replaces any current top view, such as a network notification,
     * because setTopView removes it first.
     */
    private void onLoadingStateChange(boolean isLoading) {
        if (isLoading) {
            setTopView(loadingView);
        } else {
            removeTopView();
        }
    }

    @Nullable
    public OnFullScreenButtonClickListener getOnFullScreenButtonClickListener() {
        return onFullScreenButtonClickListener;
    }

    public void setOnFullScreenButtonClickListener(@Nullable OnFullScreenButtonClickListener onFullScreenButtonClickListener) {
        this.onFullScreenButtonClickListener = onFullScreenButtonClickListener;
    }

    @Nullable
    public OnStartButtonClickListener getOnStartButtonClickListener() {
        return onStartButtonClickListener;
    }

    public PlayButton getPlayButton() {
        return controllerView.playButton;
    }

    public void setOnStartButtonClickListener(@Nullable OnStartButtonClickListener onStartButtonClickListener) {
        this.onStartButtonClickListener = onStartButtonClickListener;
    }

    /**
     * Both attributes default to false when absent from the XML.
     */
    private void decodeAttrs(TypedArray typedArray) {
        setFullScreen(typedArray.getBoolean(R.styleable.VideoView_isFullScreen, false));
        setPlaying(typedArray.getBoolean(R.styleable.VideoView_isPlaying, false));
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

    public @Nullable
    SilenceButton.OnSilenceStateChangeListener getOnSilenceStateChangeListener() {
        return controllerView.getOnSilenceStateChangeListener();
    }

    /**
     * The layout is inflated directly into this FrameLayout; controllerView is added afterwards so
     * it sits above the surface and the overview.
     */
    private void setupSubviews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_view, this);
        displayView = findViewById(R.id.surfaceView);
        overViewLayout = findViewById(R.id.overviewLayout);
        loadingView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_video, this, false);
        controllerView = new ControllerView(getContext());
        addView(controllerView);
        // The forwarding listener reads the external listener fields at click time, so listeners
        // set after construction still receive clicks, and a null listener is skipped.
        controllerView.setInteractiveListener(new ControllerView.InteractiveListener() {
            @Override
            public void onPlayButtonClick(PlayButton button) {
                if (onStartButtonClickListener != null) {
                    onStartButtonClickListener.onClick(button);
                }
            }

            @Override
            public void onFullScreenButtonClick(FullScreenButton button) {
                if (onFullScreenButtonClickListener != null) {
                    onFullScreenButtonClickListener.onClick(button);
                }
            }
        });
        // Starts hidden without animation; the first click or a showController call reveals it.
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
     * Returning early when already visible avoids restarting the fade; visibility is set before
     * startAnimation so the animation runs on a shown view.
     */
    public void showController(boolean animated) {
        if (controllerView.getVisibility() == VISIBLE) return;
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
        // Any pending hide is dropped and a new one queued, which extends the timeout: touches at
        // 0 ms and 2000 ms give a hide at 5000 ms. This happens before super, so touches consumed
        // by children also count.
        handler.removeMessages(MainHandler.WHAT_HIDE_CONTROLLER);
        handler.sendMessageDelayed(handler.obtainMessage(MainHandler.WHAT_HIDE_CONTROLLER), TIMEOUT_HIDE_CONTROLLER);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * During an animated hide the view stays VISIBLE until onAnimationEnd sets GONE, so
     * showController called mid-fade returns early and the view still ends up GONE.
     */
    public void hideController(boolean animated) {
        if (controllerView.getVisibility() == GONE) return;
        if (animated) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(DURATION_DEFAULT_CHANGE_CONTROLLER_VISIBILITY_ANIMATION);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    controllerView.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            controllerView.startAnimation(alphaAnimation);
        } else {
            controllerView.setVisibility(GONE);
        }
    }

    /**
     * Attaches the listener to the image found by R.id.background; a missing view would make this
     * call fail.
     */
    public void setOverviewOnClickListener(View.OnClickListener onClickListener) {
        getOverviewImageView().setOnClickListener(onClickListener);
    }

    /**
     * Decides by the current visibility, and a view that is fading out still counts as visible.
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
        controllerView.setOnUserChangeProgressListener(onUserChangeProgressListener);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click only ever shows the controller and never hides it; hiding is left to the timeout
        // or to explicit calls.
        if (controllerView.getVisibility() != VISIBLE && needControlView) {
            showController(true);
        }
        // Reports the click to the Sensors Data analytics SDK whether or not the controller was
        // shown.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Static, and holding only a weak reference, so a delayed hide message queued here does not
     * keep a detached VideoView from being collected.
     */
    public static class MainHandler extends Handler {
        public static final int WHAT_HIDE_CONTROLLER = 0;

        WeakReference<VideoView> videoViewWeakReference;

        public MainHandler(VideoView videoView) {
            this.videoViewWeakReference = new WeakReference<>(videoView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            VideoView videoView = videoViewWeakReference.get();
            switch (msg.what) {
                case WHAT_HIDE_CONTROLLER:
                    // If the view has already been collected the message is dropped silently.
                    if (videoView == null) return;
                    videoView.hideController(false);
                    break;

                default:
                    // Only WHAT_HIDE_CONTROLLER is posted by this class; any other code reaching
                    // this handler throws.
                    throw new RuntimeException("Undefined what");
            }
        }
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

    /**
     * Each call builds a fresh notification view and installs it as the top view, replacing the
     * loading view or an earlier notification.
     */
    public void showNetworkNotificationView(String text, String btnText, OnClickListener onClickListener) {
        netWorkNotificationView = new NetworkNotificationView(getContext());
        netWorkNotificationView.setTitle(text);
        netWorkNotificationView.setButton(btnText, onClickListener);
        setTopView(netWorkNotificationView);
    }

    /**
     * Removes the notification from whatever parent holds it; topView and isLoading are left
     * unchanged, so a later setLoading(false) still runs removeTopView.
     */
    public void hideNetworkNotificationView() {
        if (netWorkNotificationView != null) {
            ViewGroup parent = (ViewGroup) netWorkNotificationView.getParent();
            if (parent != null) {
                parent.removeView(netWorkNotificationView);
            }
        }
    }
}
