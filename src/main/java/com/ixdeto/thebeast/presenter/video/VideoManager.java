/*
 * Wraps one looping MediaPlayer that plays a URL through the video cache proxy and reports
 * progress, loading, errors and network changes to an optional InteractiveCallback. Callers store
 * a URL with setDataSource, then call prepare, which resets the player, loads the proxy URL and
 * prepares it asynchronously, and then call play. While playing, a single background thread polls
 * the position every 500 ms and delivers it on callbackHandler when one is set. A connectivity
 * receiver, registered from the constructor through setCallback, reports network type until
 * release unregisters it and shuts the polling thread down.
 */
package com.ixdeto.thebeast.presenter.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdeto.thebeast.utils.VideoCacheProxyManager;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoManager {
    /**
     * Passed to onError when the player's own error listener fires; the second code is used when
     * loading the proxy URL throws IOException in prepare.
     */
    static public final int ERROR_CODE_MEDIA_PLAYER_ERROR = 0;
    static public final int ERROR_CODE_SET_DATA_SOURCE_FAILED = 1;

    /**
     * Values handed to onNetWorkStateChange: NONE when there is no active network, WIFI for a
     * Wi-Fi network, NOT_WIFI for any other network type.
     */
    static public final int CONNECTED_STATE_NONE = 0;
    static public final int CONNECTED_STATE_WIFI = 1;
    static public final int CONNECTED_STATE_NOT_WIFI = 2;

    private BroadcastReceiver wifiStateChangeBroadCastReceiver;

    private @Nullable InteractiveCallback callback;
    private Handler callbackHandler;
    private @NonNull Context context;
    private ConnectivityManager connectivityManager;

    /**
     * Length in milliseconds, cached in onPrepared; it stays 0 until the first prepare completes.
     */
    private int duration = 0;
    /**
     * Written on the caller's thread and read by the polling loop on the executor thread, so
     * volatile makes a pause or release visible to that loop.
     */
    private volatile boolean isRefreshCurrentProcess = false;
    /**
     * With a single thread, a task queued by a later play() starts only after the earlier polling
     * loop has exited.
     */
    private final ExecutorService playStateChangeThreadPool = Executors.newSingleThreadExecutor();
    private final MediaPlayer mediaPlayer;
    /**
     * Set only in onPrepared and cleared by reset and setDataSource, so isPrepared reports whether
     * the current URL has finished preparing.
     */
    private boolean isThisSourcePrepared = false;
    //true:静音播放
    private boolean isSlience;
    private String dataSource;

    public VideoManager(@NonNull Context context, @Nullable InteractiveCallback callback, @Nullable Handler callbackHandler) {
        this.context = context;
        this.callbackHandler = callbackHandler;
        this.mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        // Used by the connectivity receiver to read the active network on every broadcast.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setCallback(callback);
    }

    public void reset() {
        // Returns the player to its idle state, so prepare must run again before play.
        mediaPlayer.reset();
        isThisSourcePrepared = false;
    }

    public boolean isPrepared() {
        return isThisSourcePrepared;
    }

    public VideoManager(@NonNull Context context) {
        this(context, null, null);
    }

    public Handler getCallbackHandler() {
        return callbackHandler;
    }

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public @Nullable
    InteractiveCallback getCallback() {
        return callback;
    }

    /**
     * 设置接口监听
     *
     * @param callback 回调接口
     */
    public void setCallback(@Nullable InteractiveCallback callback) {
        this.callback = callback;
        // Each listener captures the callback passed in here, so a later setCallback replaces all
        // four; passing null removes them.
        if (this.callback != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    callback.onPlayComplete(mp);
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Converts MediaPlayer's integer percent to a fraction, e.g. 45 becomes 0.45f.
                    callback.onBufferProcessChange((float) percent / 100);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(getClass().getSimpleName(), "Inner error, What: " + what + ",extra: " + extra);
                    callback.onError(ERROR_CODE_MEDIA_PLAYER_ERROR, "Inner error");
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    callback.onVideoSizeChanged(mp, width, height);
                }
            });
        } else {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
        }
        // Runs on every setCallback, but the null check inside means the receiver is registered
        // only the first time.
        registeWifiStateListener();
    }

    public void setSilence(boolean isSlience) {
        this.isSlience=isSlience;
        if (mediaPlayer == null) {
            Log.d(getClass().getSimpleName(), "Mediaplayer is null, now.");
            return;
        }
        // Volume 0 on both channels mutes playback without stopping it; 1 restores full volume.
        if (isSlience) {
            mediaPlayer.setVolume(0, 0);
        } else {
            mediaPlayer.setVolume(1, 1);
        }
    }

    public boolean getIsSilence(){return isSlience;}

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    /**
     * Starts playback, reports it through playVideoCallback, and queues a polling task that runs
     * until pause or release clears the flag or the callback becomes null.
     */
    public void play() {
        mediaPlayer.start();
        isRefreshCurrentProcess = true;
        if (this.callback != null) {
            this.callback.playVideoCallback(true);
            playStateChangeThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    while (callback != null && isRefreshCurrentProcess) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Copies the field before the null check so a concurrent
                                    // setCallback(null) cannot null it between the check and the
                                    // call.
                                    InteractiveCallback currentCallback = callback;
                                    if (currentCallback != null) {
                                        currentCallback.onProcessChange(getCurrentPosition(), getDuration());
                                    }
                                }
                                catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // With a handler, the update runs on that handler's thread; without one,
                        // it runs directly on the executor's background thread.
                        if (callbackHandler != null) {
                            callbackHandler.post(runnable);
                        }
                        else {
                            runnable.run();
                        }
                        try {
                            // Sets the update rate to about two ticks per second and the delay
                            // before a cleared flag ends the loop.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void pause() {
        mediaPlayer.pause();
        // Ends the polling loop after its current sleep; the player keeps its position.
        this.isRefreshCurrentProcess = false;
        if (this.callback != null) {
            this.callback.playVideoCallback(false);
        }
    }

    public void setDataSource(String url) {
        // Only stores the URL; the player is not touched until prepare loads it.
        isThisSourcePrepared = false;
        this.dataSource = url;
    }

    public boolean isCached(){
        if (dataSource == null) {
            System.out.println("Should invoke #{@VideoManger.setDataSource()} before.");
            return false;
        } else {
            // Asks the cache proxy whether the stored URL is already fully cached.
            return VideoCacheProxyManager.INSTANCE.getProxyInstance().isCached(dataSource);
        }
    }

    /**
     * When a callback exists, loading is reported as true now and false once the seek completes.
     */
    public void seekTo(int ms) {
        if (callback != null) {
            callback.loadingCallback(true);
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (callback != null) {
                        callback.loadingCallback(false);
                    }
                }
            });
        }
        mediaPlayer.seekTo(ms);
    }

    public void release() {
        // The flag is cleared first so the polling loop stops asking a player that is about to be
        // released.
        this.isRefreshCurrentProcess = false;
        mediaPlayer.stop();
        mediaPlayer.release();
        unregisteWifiStateListener();
        playStateChangeThreadPool.shutdown();
    }

    public void seekTo(float percent) {
        // Scales the player's current duration, e.g. 60000 ms at 0.25 seeks to 15000 ms.
        seekTo((int) (mediaPlayer.getDuration() * percent));
    }

    public void prepare(final MediaPlayer.OnPreparedListener onPreparedListener) {
        try {
            this.mediaPlayer.reset();
            // The player reads the proxy's URL for dataSource rather than the original URL, so
            // playback goes through the cache proxy.
            String proxyUrl = VideoCacheProxyManager.INSTANCE.getProxyInstance().getProxyUrl(this.dataSource);
            this.mediaPlayer.setDataSource(proxyUrl);
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(ERROR_CODE_SET_DATA_SOURCE_FAILED, "Set data source failed.");
            }
            // On failure the listener is not installed and prepareAsync is not called, so the
            // source stays unprepared.
            return;
        }
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Caches the duration once here so getDuration and the progress ticks need not
                // query the player.
                VideoManager.this.duration = VideoManager.this.mediaPlayer.getDuration();
                isThisSourcePrepared = true;
                if (callback != null) {
                    callback.loadingCallback(false);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        // Loading is shown before the asynchronous prepare starts and cleared in onPrepared.
        if (callback != null) {
            callback.loadingCallback(true);
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * 注册网络状态变化接收器
     */
    private void registeWifiStateListener() {
        // Keeps one receiver per instance, since setCallback calls this repeatedly.
        if (this.wifiStateChangeBroadCastReceiver != null) {
            return;
        }
        this.wifiStateChangeBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (callback != null) {
                    // Reads the current active network on each broadcast rather than using the
                    // intent extras.
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null) {
                        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            callback.onNetWorkStateChange(CONNECTED_STATE_WIFI);
                        } else {
                            callback.onNetWorkStateChange(CONNECTED_STATE_NOT_WIFI);
                        }
                    } else {
                        callback.onNetWorkStateChange(CONNECTED_STATE_NONE);
                    }
                }
            }
        };
        this.context.registerReceiver(wifiStateChangeBroadCastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 取消接受网络状态变化的接收器
     */
    private void unregisteWifiStateListener() {
        // Nulls the field afterwards so a second call does not unregister the same receiver again.
        if (this.wifiStateChangeBroadCastReceiver != null) {
            this.context.unregisterReceiver(this.wifiStateChangeBroadCastReceiver);
            this.wifiStateChangeBroadCastReceiver = null;
        }
    }

    public int getCurrentPosition(){
        return mediaPlayer.getCurrentPosition();
    }

    public void stop() {
        this.mediaPlayer.stop();
    }

    /**
     * Returns the cached value, not the player's live duration.
     */
    public int getDuration() {
        return duration;
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean isPlaying() {
        return this.mediaPlayer.isPlaying();
    }

    /**
     * Callbacks from the player's listeners run on the player's callback thread, while progress
     * ticks run on callbackHandler or the polling thread.
     */
    public interface InteractiveCallback {
        void loadingCallback(boolean isLoading);

        void playVideoCallback(boolean isPlaying);

        /**
         * A fraction from 0 to 1 derived from the buffered percent.
         */
        void onBufferProcessChange(float process);

        /**
         * Both values are milliseconds: the player's current position and the duration cached at
         * prepare.
         */
        void onProcessChange(int currentDuration, int totalDuration);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height);

        void onError(@ErrorCode int errorCode, @Nullable String message);

        void onPlayComplete(MediaPlayer mp);

        /**
         * Receives one of the CONNECTED_STATE constants.
         */
        void onNetWorkStateChange(@ConnectState int state);
    }

    /**
     * 描述网络状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectState {
    }

    /**
     * Source-retention marker for onError's code parameter; it is discarded at compile time and
     * labels values such as ERROR_CODE_MEDIA_PLAYER_ERROR.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
    }
}
