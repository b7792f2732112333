/*
 * Stand-in for the video-list fork's com.waynell.videolist.widget.TextureVideoView (the fork is not
 * served by any registry): a TextureView that plays a video file or URL with MediaPlayer. Calls made
 * before the player is ready (start, position, sound) are kept and applied once it is prepared;
 * the frame is fitted with the chosen ScaleType.
 */
package com.waynell.videolist.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int pendingSeekMs = -1;
    private boolean soundMute = false;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private int videoWidth;
    private int videoHeight;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        boolean samePath = path != null && path.equals(videoPath);
        if (samePath && mediaPlayer != null && currentState != STATE_ERROR) {
            return;
        }
        videoPath = path;
        releasePlayer();
        if (!samePath) {
            pendingSeekMs = -1;
        }
        openVideo();
    }

    public void start() {
        targetState = STATE_PLAYING;
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        } else if (mediaPlayer == null || currentState == STATE_ERROR) {
            openVideo();
        }
    }

    /** Continues after pause() or stop(), from the kept position. */
    public void resume() {
        start();
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /** Stops playback and frees the player; start() opens the video again. */
    public void stop() {
        targetState = STATE_IDLE;
        releasePlayer();
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void mute() {
        setSoundMute(true);
    }

    public void unMute() {
        setSoundMute(false);
    }

    public void setSoundMute(boolean mute) {
        soundMute = mute;
        if (mediaPlayer != null && currentState != STATE_ERROR) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isSoundMute() {
        return soundMute;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return Math.max(pendingSeekMs, 0);
    }

    public void setCurrentPosition(int positionMs) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(positionMs);
            pendingSeekMs = -1;
        } else {
            pendingSeekMs = positionMs;
        }
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType != null) {
            this.scaleType = scaleType;
            transformVideo();
        }
    }

    /** Scale type by its code (see ScaleType); an unknown code keeps the current one. */
    public void setVideoScaleType(int code) {
        setScaleType(ScaleType.fromCode(code));
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    private void openVideo() {
        if (videoPath == null || surface == null) {
            // Opened once the surface is there.
            return;
        }
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (isInPlaybackState()) {
                // Kept so that resume() continues from here.
                pendingSeekMs = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        currentState = STATE_PREPARED;
        setSoundMute(soundMute);
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        transformVideo();
        if (pendingSeekMs > 0) {
            mp.seekTo(pendingSeekMs);
        }
        pendingSeekMs = -1;
        if (targetState == STATE_PLAYING) {
            mp.start();
            currentState = STATE_PLAYING;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        currentState = STATE_COMPLETED;
        targetState = STATE_COMPLETED;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        transformVideo();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        transformVideo();
    }

    /** Maps the frame (stretched to the view by default) onto the view per the scale type. */
    private void transformVideo() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        if (scaleType != ScaleType.FIT_XY) {
            float scaleX = videoWidth / (float) viewWidth;
            float scaleY = videoHeight / (float) viewHeight;
            float fit = scaleType == ScaleType.CENTER_CROP
                    ? Math.max(viewWidth / (float) videoWidth, viewHeight / (float) videoHeight)
                    : Math.min(viewWidth / (float) videoWidth, viewHeight / (float) videoHeight);
            matrix.setScale(scaleX * fit, scaleY * fit, viewWidth / 2f, viewHeight / 2f);
        }
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (videoPath != null && (mediaPlayer == null || currentState == STATE_ERROR)) {
            openVideo();
        } else if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        transformVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        int target = targetState;
        releasePlayer();
        targetState = target;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }
}
