/*
 * Records microphone audio as 16-bit stereo PCM at 44100 Hz into a cache file, encodes that file
 * to MP3 with LameLib, uploads the MP3 as a multipart form, and plays back either the local MP3 or
 * a remote record URL. The PCM writer loop, the MP3 conversion and the playback setup all run as
 * tasks on one single-thread executor, so a conversion queued after a recording starts only once
 * the writer has drained and closed the PCM file. Results reach the activity through the callback
 * interfaces, and results produced on worker threads are posted back with runOnUiThread or a
 * Handler. The recorder, player, timer and executor are created once per presenter and are all
 * released together by releaseAudioObjects.
 */
package com.ixdeto.thebeast.presenter.voicecard;

import android.Manifest;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;

import androidx.annotation.IntDef;
import androidx.annotation.MainThread;

import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.ixdeto.thebeast.Constant;
import com.ixdeto.thebeast.model.bean.BaseEntity;
import com.ixdeto.thebeast.model.bean.RecordInfo;
import com.ixdeto.thebeast.model.bean.VoiceCardBaseInfo;
import com.ixdeto.thebeast.model.voicecard.PcmFile;
import com.ixdeto.thebeast.model.voicecard.ToturialMessageItem;
import com.ixdeto.thebeast.model.voicecard.VoiceCardInfo;
import com.ixdeto.thebeast.model.voicecard.VoiceCardNotification;
import com.ixdeto.thebeast.model.voicecard.VoiceCardNotificationItem;
import com.ixdeto.thebeast.network.retrofit.BaseObserver;
import com.ixdeto.thebeast.network.retrofit.NetApi;
import com.ixdeto.thebeast.network.retrofit.RxSchedulers;
import com.ixdeto.thebeast.utils.GsonUtils;
import com.ixdeto.thebeast.utils.StringUtils;
import com.ixdeto.thebeast.view.voicecard.activity.VoiceCardActivity;
import com.wenhaoxia.lamelibrary.LameLib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VoiceCardPresenter {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {STATE_PREPARE, STATE_RECORDING, STATE_UPLOADING, STATE_UPLOAD_FAILED, STATE_UPLOAD_SUCCESS, STATE_PLAYING_BACK})
    public  @interface State{}

    /**
     * This is the field's initial value, but the constructor always overwrites it with the state
     * the caller passes in.
     */
    public static final int STATE_PREPARE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_UPLOADING = 2;
    public static final int STATE_UPLOAD_FAILED = 3;
    public static final int STATE_UPLOAD_SUCCESS = 4;
    public static final int STATE_PLAYING_BACK = 5;

    /**
     * Codes passed to onVoiceCardBaseInfoLoadFailed; 1 means the authentication handler fired and
     * 2 covers null data or a server-reported error.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ERROR_CODE_BAD_AUTHENTICATION, ERROR_CODE_BAD_SERVER})
    public @interface RequestErrorCode{}

    public static final int ERROR_CODE_BAD_AUTHENTICATION = 1;
    public static final int ERROR_CODE_BAD_SERVER = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ERROR_CODE_CREATE_FILE, ERROR_CODE_IO_EXCEPTION, ERROR_CODE_IS_RECORDING})
    public @interface RecordErrorCode{}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ERROR_CODE_CREATE_FILE, ERROR_CODE_IO_EXCEPTION, ERROR_CODE_IS_PLAYING})
    public @interface PlayRecordErrorCode{}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ERROR_CODE_IO_EXCEPTION, ERROR_CODE_UNSUPORTED_CHANNEL, ERROR_CODE_IS_COVERTING})
    public @interface ConvertErrorCode{}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ERROR_CODE_BAD_AUTHENTICATION, ERROR_CODE_BAD_SERVER, ERROR_CODE_FILE_NOT_EXSIT})
    public @interface  UploadErrorCode{}

    /**
     * Values overlap across groups: 1 means already recording, already playing or already
     * converting depending on which callback delivers it, so a code only has meaning together with
     * the callback interface it arrived through.
     */
    public static final int ERROR_CODE_CREATE_FILE = 3;
    public static final int ERROR_CODE_IO_EXCEPTION = 2;
    public static final int ERROR_CODE_IS_RECORDING = 1;
    public static final int ERROR_CODE_IS_PLAYING = 1;
    public static final int ERROR_CODE_IS_COVERTING = 1;
    public static final int ERROR_CODE_UNSUPORTED_CHANNEL = 2;
    public static final int ERROR_CODE_FILE_NOT_EXSIT = 3;


    /**
     * onStateChange fires only from setState and only when the value really changes; the two load
     * methods are driven by getVoiceCardBaseInfo.
     */
    public interface Callback {
        void onStateChange(@State int oldState, @State int newState);
        void onVoiceCardBaseInfoLoadSuccess(VoiceCardInfo voiceCardInfo, VoiceCardNotification voiceCardNotification);
        void onVoiceCardBaseInfoLoadFailed(@RequestErrorCode int errorCode, String message);
    }

    /**
     * onTimerTick receives the remaining milliseconds and the 30000 ms limit every 40 ms; onFinish
     * fires after the recording has been stopped by the countdown; onError comes from the writer
     * thread posted to the UI thread.
     */
    public interface RecordingCallback {
        void onTimerTick(long remainLength, long maxLength);
        void onFinish();
        void onError(@RecordErrorCode int errorCode, String message);
    }

    /**
     * Both progress values are milliseconds, taken from MediaPlayer.getCurrentPosition and
     * getDuration and widened to float.
     */
    public interface PlayingProcessCallback {
        void onPlayingProcessChange(float currentLength, float maxLength);
        void onPlayingFinish();
        void onError(@PlayRecordErrorCode int errorCode, String message);
    }

    /**
     * onUploadSuccess receives the returned RecordInfo serialized back into a JSON string with
     * Gson.
     */
    public interface UploadCallback {
        void onUploadSuccess(String data);
        void onUploadFailed(@UploadErrorCode int errorCode, String message);
    }

    public interface CovertCallback {
        void onCovertSuccess();
        void onConvertFailed(@ConvertErrorCode int errorCode, String message);
    }

    public interface PermissionCallback {
        void onGranted();
        void onDeny();
    }

    /**
     * 30 * 1000 gives a 30000 ms recording limit, after which the countdown stops the recorder on
     * its own.
     */
    private final long DEFAULT_TIMER_LENGTH = 30 * 1000;
    /**
     * Both file names are fixed inside the cache folder, so each recording truncates the previous
     * temp.pcm through a non-appending FileOutputStream.
     */
    private final String FILENAME_PCM_FILE = "temp.pcm";
    private final String FILENAME_MP3_FILE = "temp.mp3";
    private final String PATHNAME_AUDIO_CACHE = "AudioCache";

    private static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int DEFAULT_SAMPLE_RATE = 44100;
    private static final int DEFAULT_CHANNEL = AudioFormat.CHANNEL_IN_STEREO;
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Computed once at class initialization; because the values it reads, PREFERED_BUFFER_SIZE
     * included, are compile-time constants, their declaration order below does not affect the
     * result.
     */
    private static final int DEFAULT_AUDIO_BUFFER_SIZE = getDefaultAudioBufferSize();
    /**
     * Minimum time in milliseconds between starting an upload and delivering its result to the
     * caller.
     */
    private static final long DEFAULT_TIMER_UPLOAD_MP3_LOADING = 2000;

    private static final int PREFERED_BUFFER_SIZE = 1024 * 10;

    private static final String AUDIO_RECORD_PERMISSION = Manifest.permission.RECORD_AUDIO;

    private static final String SHARE_PREFERENCE_NAME_IS_FIRST_TIME_TO_USE_VOICE_CARD = "IsFirstTimeToUseVoiceCard";

    /**
     * Runs one task at a time in submission order, which is what serializes recording, conversion
     * and playback setup.
     */
    private ExecutorService audioThreadPool = Executors.newSingleThreadExecutor();
    /**
     * java.util.Timer runs the playback progress task on its own background thread.
     */
    private Timer playingTimer = new Timer();

    private PcmFile tempPcmFile;
    private File mp3File;
    private final VoiceCardActivity voiceCardActivity;
    private final Callback callback;
    private AudioRecord audioRecord;
    private MediaPlayer mediaPlayer;
    private CountDownTimer recordingTimer;
    private TimerTask playingTimeTask;
    /**
     * Set from outside through the setters and cleared by startRecord; isUploaded needs both to be
     * non-empty, and playMp3 prefers recordUrl over the local file whenever it is non-null.
     */
    private String recordUrl = null;
    private String recordHash = null;
    private @State int state = STATE_PREPARE;

    private String mp3FileId;

    /**
     * Created with the looper of the thread that constructs the presenter; used only to delay the
     * upload result callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Stores the given state directly, so no onStateChange is fired for the initial value.
     */
    public VoiceCardPresenter(@State int state, VoiceCardActivity context, Callback callback) {
        this.state = state;
        this.voiceCardActivity = context;
        this.callback = callback;

        File audioCacheDir = new File(context.getCacheDir(), PATHNAME_AUDIO_CACHE);
        // Creation is attempted only when the folder is missing; if mkdirs also fails the
        // constructor throws and no presenter exists.
        if (!audioCacheDir.exists() && !audioCacheDir.mkdirs()) {
            throw new RuntimeException("File create failed");
        }
        tempPcmFile = new PcmFile(audioCacheDir, FILENAME_PCM_FILE, DEFAULT_SAMPLE_RATE, DEFAULT_AUDIO_FORMAT, DEFAULT_CHANNEL);
        mp3File = new File(audioCacheDir, FILENAME_MP3_FILE);

        // A single AudioRecord is built here and reused, being started and stopped again for every
        // take rather than recreated.
        audioRecord = new AudioRecord(DEFAULT_AUDIO_SOURCE,
                                      DEFAULT_SAMPLE_RATE,
                                      DEFAULT_CHANNEL,
                                      DEFAULT_AUDIO_FORMAT,
                                      DEFAULT_AUDIO_BUFFER_SIZE);

        mediaPlayer = new MediaPlayer();
    }

    /**
     * Returns the larger of 10240 bytes and the platform minimum: a minimum of 3584 yields 10240,
     * one of 14208 yields 14208; a negative error value from getMinBufferSize also yields 10240.
     */
    private static int getDefaultAudioBufferSize() {
        int minBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLE_RATE,
                DEFAULT_CHANNEL,
                DEFAULT_AUDIO_FORMAT);
        if (PREFERED_BUFFER_SIZE < minBufferSize) {
            return minBufferSize;
        }
        return PREFERED_BUFFER_SIZE;
    }

    /**
     * Only checks the current grant and never shows a prompt.
     */
    public static boolean checkAudioRecordPermission() {
        Permission checkResult = SoulPermission.getInstance()
                                               .checkSinglePermission(AUDIO_RECORD_PERMISSION);
        return checkResult.isGranted();
    }

    /**
     * Requests the microphone permission if it is not granted yet and reports the outcome through
     * exactly one of the two callback methods.
     */
    public static void requestAudioRecordPermission(PermissionCallback callback) {
        SoulPermission.getInstance()
                      .checkAndRequestPermission(AUDIO_RECORD_PERMISSION, new CheckRequestPermissionListener() {
                            @Override
                            public void onPermissionOk(Permission permission) {
                                callback.onGranted();
                            }

                            @Override
                            public void onPermissionDenied(Permission permission) {
                                callback.onDeny();
                            }
                        });
    }

    public int getState() {
        return state;
    }

    /**
     * 只以在主线程下调用
     */
    @MainThread
    public void setState(@State int state)
    {
        // Same-value calls return early so the callback only sees real transitions; oldState is
        // read before the field is overwritten so both values can be reported.
        if (state == this.state) {
            return;
        }

        int oldState = this.state;
        this.state = state;
        onStateChange(oldState, state);
    }

    private void onStateChange(@State int oldState, @State int newState) {
        callback.onStateChange(oldState, newState);
    }

    public void setRecordURL(String recordURL) {
        this.recordUrl = recordURL;
    }

    public void setRecordHash(String recordHash) {
        this.recordHash = recordHash;
    }

    /**
     * Fetches the tutorial and reminder texts, with the subscription bound to the activity
     * lifecycle and a loading indicator composed in.
     */
    public void getVoiceCardBaseInfo() {
        NetApi.INSTANCE.getVoiceCardIntroduction()
                        .compose(voiceCardActivity.bindToLifecycle())
                        .compose(RxSchedulers.INSTANCE.composeShowJSLoading(voiceCardActivity))
                        .subscribe(new BaseObserver<VoiceCardBaseInfo>(voiceCardActivity) {
                            @Override
                            protected void onHandleSuccess(BaseEntity<VoiceCardBaseInfo> t) {
                                List<ToturialMessageItem> messageItems = new ArrayList<>();
                                VoiceCardBaseInfo info = t.getData();
                                // Null data is reported as a server error and nothing else is
                                // built.
                                if (null == info) {
                                    callback.onVoiceCardBaseInfoLoadFailed(ERROR_CODE_BAD_SERVER, "服务器返回了错误的数据");
                                    return;
                                }

                                String tutorialTitle = null;
                                String noticiceTitle = null;
                                // A missing section or clause list leaves its title null and its
                                // item array empty, yet a non-null info object is still handed to
                                // the callback.
                                if (null != info.process && null != info.process.clauses) {
                                    tutorialTitle = info.process.title;
                                    for (VoiceCardBaseInfo.Clause item : t.getData().process.clauses) {
                                        ToturialMessageItem toturialMessageItem = new ToturialMessageItem(item.text, item.icon);
                                        messageItems.add(toturialMessageItem);
                                    }
                                }

                                List<VoiceCardNotificationItem> voiceCardNotificationItems = new ArrayList<>();
                                if (null != info.reminder && null != info.reminder.clauses) {
                                    noticiceTitle = info.reminder.title;
                                    for (VoiceCardBaseInfo.Clause item : t.getData().reminder.clauses) {
                                        VoiceCardNotificationItem voiceCardNotificationItem = new VoiceCardNotificationItem(item.text);
                                        voiceCardNotificationItems.add(voiceCardNotificationItem);
                                    }
                                }

                                // Arrays are sized to the list lengths so toArray fills them in
                                // place instead of allocating new ones.
                                ToturialMessageItem[] toturialMessageItems = new ToturialMessageItem[messageItems.size()];
                                VoiceCardNotificationItem[] noticeItems = new VoiceCardNotificationItem[voiceCardNotificationItems.size()];

                                messageItems.toArray(toturialMessageItems);
                                voiceCardNotificationItems.toArray(noticeItems);

                                VoiceCardInfo voiceCardInfo = new VoiceCardInfo(tutorialTitle, toturialMessageItems);
                                VoiceCardNotification voiceCardNotification = new VoiceCardNotification(noticiceTitle, noticeItems);
                                callback.onVoiceCardBaseInfoLoadSuccess(voiceCardInfo, voiceCardNotification);
                            }

                            @Override
                            protected void onHandleAuthentication() {
                                callback.onVoiceCardBaseInfoLoadFailed(ERROR_CODE_BAD_AUTHENTICATION, "用户信息认证失败");
                            }

                            @Override
                            protected void onHandleError(String msg) {
                                callback.onVoiceCardBaseInfoLoadFailed(ERROR_CODE_BAD_SERVER, msg);
                            }

                            // Only forwards to the base class; this override does not call
                            // onVoiceCardBaseInfoLoadFailed itself.
                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                            }
                        });
    }

    /**
     * Defaults to true when the key has never been written, so a fresh install counts as first
     * use.
     */
    public static boolean isFirstTimeToUse(SharedPreferences sp) {
        return sp.getBoolean(SHARE_PREFERENCE_NAME_IS_FIRST_TIME_TO_USE_VOICE_CARD, true);
    }

    public static void setIsTheFirstTimeToUse(SharedPreferences sp) {
        sp.edit().putBoolean(SHARE_PREFERENCE_NAME_IS_FIRST_TIME_TO_USE_VOICE_CARD, true).apply();
    }

    public static void setIsNotTheFirstTimeToUse(SharedPreferences sp) {
        sp.edit().putBoolean(SHARE_PREFERENCE_NAME_IS_FIRST_TIME_TO_USE_VOICE_CARD, false).apply();
    }

    /**
     * Reflects the AudioRecord state, which is also the condition the writer loop uses to decide
     * it may stop.
     */
    public boolean isRecording(){
        return audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /**
     * Cancels the countdown first so no further ticks arrive, then stops the recorder only if it
     * is running; it is called both externally and by the countdown's own onFinish.
     */
    public synchronized void stopRecord() {
        if (null != recordingTimer) {
            recordingTimer.cancel();
        }
        if (isRecording()) {
            audioRecord.stop();
        }
    }

    public boolean startRecord(RecordingCallback callback) {
        // Rejected synchronously on the calling thread, without touching the timer or the writer
        // task.
        if (isRecording()) {
            callback.onError(ERROR_CODE_IS_RECORDING, "不能同时开启两个录制线程");
            return false;
        }

        // Clearing both values makes a new take count as not uploaded and makes playMp3 play the
        // local MP3 instead of the old URL.
        setRecordHash(null);
        setRecordURL(null);

        audioRecord.startRecording();
        // Ticks every 40 ms, so roughly 750 progress updates over the 30000 ms limit.
        recordingTimer = new CountDownTimer(DEFAULT_TIMER_LENGTH, 40) {
            @Override
            public void onTick(long millisUntilFinished) {
                callback.onTimerTick(millisUntilFinished, DEFAULT_TIMER_LENGTH);
            }

            @Override
            public void onFinish() {
                stopRecord();
                callback.onFinish();
            }
        };
        recordingTimer.start();

        // The writer runs on the audio executor and keeps reading until the recorder is stopped
        // and no data remains.
        audioThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Buffer bytes times 8/16 halves the byte count, giving the number of 16-bit
                // samples that fill it: 10240 bytes becomes 5120 shorts.
                int size = DEFAULT_AUDIO_BUFFER_SIZE * 8 / 16;
                short[] buffer = new short[size];
                int j;

                BufferedOutputStream bos = null;
                try {
                    // Opening without append truncates the previous temp.pcm, so only the newest
                    // take is kept.
                    bos = new BufferedOutputStream(new FileOutputStream(tempPcmFile));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    voiceCardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ERROR_CODE_CREATE_FILE, "文件创建失败");
                        }
                    });
                    return;
                }

                while (true) {
                    // read returns the number of shorts copied, or a negative error value, which
                    // leaves the inner loop with nothing to write.
                    j = audioRecord.read(buffer, 0, size);
                    for (int i = 0; i < j; i ++) {
                        try {
                            // Each sample is written as two little-endian bytes through
                            // getShortData.
                            bos.write(getShortData(buffer[i]));
                        } catch (IOException e) {
                            e.printStackTrace();
                            try {
                                bos.close();
                            } catch (IOException ignored) {
                            }
                            voiceCardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(ERROR_CODE_IO_EXCEPTION, "文件读写失败");
                                }
                            });
                            return;
                        }
                    }
                    // keep draining buffered data after recording stops
                    if (j <= 0 && !isRecording()) {
                        break;
                    }
                }

                // Closing here ends the task, so a conversion queued on the same executor only
                // starts after the file is complete.
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        bos.close();
                    } catch (IOException ignored) {
                    }
                    voiceCardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ERROR_CODE_IO_EXCEPTION, "文件读写失败");
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Unlike setState this skips both the same-value check and the onStateChange notification.
     */
    public void justChangeState(@State int state) {
        this.state = state;
    }

    /**
     * Queued on the audio executor, so when called after a recording it waits for the writer task
     * to finish first.
     */
    public void parsePcmToMp3(CovertCallback callback) {
        audioThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Error and finish events are posted to the UI thread; start and progress events
                // are ignored.
                LameLib lameLib = new LameLib(new LameLib.Callback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        voiceCardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onConvertFailed(ERROR_CODE_IO_EXCEPTION, "转码失败:" + errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                        voiceCardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCovertSuccess();
                            }
                        });
                    }

                    @Override
                    public void onProgressChange(long inTotalRead, long outTotalWrite) {
                    }

                    @Override
                    public void onStart() {
                    }
                });

                LameLib.Operation operation = new LameLib.Operation();

                // The channel value comes from the channel mask stored in PcmFile; the stereo mask
                // maps to two LameLib channels.
                if (tempPcmFile.getChannels() == AudioFormat.CHANNEL_IN_STEREO) {
                    operation.channel = 2;
                } else if (tempPcmFile.getChannels() == AudioFormat.CHANNEL_IN_MONO) {
                    operation.channel = 2;
                } else {
                    voiceCardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConvertFailed(ERROR_CODE_UNSUPORTED_CHANNEL, "不支持的声道数目");
                        }
                    });
                }

                // Input sample rate is taken from PcmFile, which the constructor created with
                // 44100 Hz.
                operation.inSampleRateHZ = tempPcmFile.getSampleRate();
                lameLib.convert(tempPcmFile, mp3File, operation);
            }
        });
    }

    public void uploadMp3File(UploadCallback callback) {
        // A missing MP3 fails synchronously on the calling thread, before any request is built.
        if (null == mp3File || !mp3File.exists()) {
            callback.onUploadFailed(ERROR_CODE_FILE_NOT_EXSIT, "要上传的文件不存在");
            return;
        }

        // The MP3 goes in a form part named voice, and a second text part carries the file name.
        RequestBody requestFile = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.Companion.getHEADER_FORM_DATA())
                , mp3File);

        MultipartBody.Part body = MultipartBody.Part.createFormData("voice", mp3File.getName(), requestFile);
        String desc = mp3File.getName();

        RequestBody descriptionBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.Companion.getHEADER_FORM_DATA()), desc);

        // Captured before subscribing so the elapsed time includes the whole request.
        long startTime = System.currentTimeMillis();
        // A one-element array lets the anonymous observer write the computed delay while the
        // captured variable stays effectively final.
        long[] delay_time = {0};

        NetApi.INSTANCE.uploadVoiceCardMp3File(descriptionBody, body)
                        .compose(voiceCardActivity.bindToLifecycle())
                        .compose(RxSchedulers.INSTANCE.composeNoLoading())
                        .subscribe(new BaseObserver<RecordInfo>(voiceCardActivity.getApplicationContext()) {
                            @Override
                            public void onNext(BaseEntity<RecordInfo> t) {
                                // Response after 600 ms gives a delay of 1400 ms, after 2500 ms a
                                // delay of 0, so results never arrive sooner than 2000 ms after
                                // the upload started.
                                long dura = System.currentTimeMillis() - startTime;
                                if (dura >= DEFAULT_TIMER_UPLOAD_MP3_LOADING) {
                                    delay_time[0] = 0;
                                } else {
                                    delay_time[0] = DEFAULT_TIMER_UPLOAD_MP3_LOADING - dura;
                                }

                                // The delay is computed before calling super.onNext, so any
                                // handler reached during that call already sees the value.
                                super.onNext(t);
                            }

                            @Override
                            protected void onHandleSuccess(BaseEntity<RecordInfo> t) {
                                // Success, authentication and server failures are all posted
                                // through the handler with the same computed delay.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onUploadSuccess(GsonUtils.INSTANCE.getMGson().toJson(t.getData()));
                                    }
                                }, delay_time[0]);
                            }

                            @Override
                            protected void onHandleAuthentication() {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onUploadFailed(ERROR_CODE_BAD_AUTHENTICATION, "用户认证信息验证失败");
                                    }
                                }, delay_time[0]);

                            }

                            @Override
                            protected void onHandleError(String msg) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onUploadFailed(ERROR_CODE_BAD_SERVER, "服务器运行异常");
                                    }
                                }, delay_time[0]);

                            }
                        });
    }

    public void playMp3(PlayingProcessCallback callback) {
        // A second play request while audio is playing is rejected synchronously.
        if (mediaPlayer.isPlaying()) {
            callback.onError(ERROR_CODE_IS_PLAYING, "不能同时重复播放");
            return;
        }

        String mp3FilePath;
        // A non-null recordUrl, even one set after upload, takes priority over the local MP3.
        if (null == recordUrl) {
            if (mp3File == null || !mp3File.exists()) {
                callback.onError(ERROR_CODE_FILE_NOT_EXSIT, "播放数据不存在");
                return;
            } else {
                mp3FilePath = mp3File.getPath();
            }
        } else {
            mp3FilePath = recordUrl;
        }

        // setDataSource and the blocking prepare run on the audio executor, so playback of a fresh
        // take also waits behind any queued conversion.
        audioThreadPool.execute(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    mediaPlayer.setDataSource(mp3FilePath);
                    mediaPlayer.prepare();
                    int audioDuration = mediaPlayer.getDuration();

                    // Progress is posted to the UI thread every 16 ms until completion or
                    // stopPlayMp3 cancels the task.
                    playingTimeTask = new TimerTask() {
                        @Override
                        public void run() {
                            voiceCardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onPlayingProcessChange(mediaPlayer.getCurrentPosition(), audioDuration);
                                }
                            });
                        }
                    };

                    playingTimer.schedule(playingTimeTask, 0, 16);

                    // Completion cancels progress updates, then stop and reset return the player
                    // to its idle state so the next playMp3 can call setDataSource again.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playingTimeTask.cancel();
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            callback.onPlayingFinish();
                        }
                    });
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Resetting after a failed load lets a later attempt set a new data source.
                    mediaPlayer.reset();
                    voiceCardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ERROR_CODE_IO_EXCEPTION, "文件读写失败");
                        }
                    });
                }
            }
        });
    }

    public boolean isPlaying() {
        if (mediaPlayer == null) return false;
        return mediaPlayer.isPlaying();
    }

    public void stopPlayMp3() {
        // Progress updates stop even when the player is not playing, for example while it is still
        // preparing.
        if (null != playingTimeTask) {
            playingTimeTask.cancel();
        }

        // Stop and reset run only while playing, mirroring the completion listener so the player
        // is ready for the next setDataSource.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * After this the presenter cannot be reused: a cancelled Timer throws IllegalStateException on
     * schedule and the shut-down executor rejects new tasks.
     */
    public void releaseAudioObjects() {
        playingTimer.cancel();
        audioThreadPool.shutdown();
        audioRecord.release();
        mediaPlayer.release();
    }

    /**
     * Counts as uploaded only when both the URL and the hash have been set and are non-empty.
     */
    public boolean isUploaded() {
        return StringUtils.isNotEmpty(recordUrl)
                && StringUtils.isNotEmpty(recordHash);
    }

    /**
     * Little-endian split: 0x1234 gives {0x34, 0x12}, and -2 (0xFFFE) gives {0xFE, 0xFF} because
     * the shift keeps the sign bits and the mask trims them.
     */
    public byte[] getShortData(short data) {
        byte[] b = new byte[2];
        b[0] = (byte) ((data) & 0xff);
        b[1] = (byte) (data >> 8 & 0xff);
        return b;
    }

}
