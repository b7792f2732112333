/*
 * Runs the screen shown after a recording, where the user plays the clip back, goes back to record
 * again, or uploads it. The presenter's state drives everything: clicks ask the presenter for a
 * new state, the base class forwards the change to onStateChange, and refreshViewByState swaps the
 * notice view and enables or disables the three buttons. Entering the uploading state starts the
 * upload. On success, the response is stored on the presenter and returned to the activity as its
 * result, and the activity finishes after a short delay. Playback progress comes back through
 * presenter callbacks that drive the play button and the wave animation.
 */
package com.ixdeto.thebeast.view.voicecard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.bean.RecordInfo;
import com.ixdeto.thebeast.presenter.voicecard.VoiceCardPresenter;
import com.ixdeto.thebeast.utils.GsonUtils;
import com.ixdeto.thebeast.utils.StringUtils;
import com.ixdeto.thebeast.view.voicecard.activity.VoiceCardActivity;
import com.ixdeto.thebeast.view.voicecard.layout.NotificationView;
import com.ixdeto.thebeast.view.voicecard.layout.PlayProcessButton;
import com.ixdeto.thebeast.view.voicecard.layout.noticeview.UploadingFailedView;
import com.ixdeto.thebeast.view.voicecard.layout.noticeview.UploadingSuccessView;
import com.ixdeto.thebeast.view.voicecard.layout.noticeview.UploadingView;
import com.ixdeto.thebeast.view.voicecard.layout.noticeview.WaveLineView;

public class HandleRecordFragment extends VoiceCardFragment implements View.OnClickListener {

    ViewGroup contentView;

    NotificationView notificationView;
    private ImageButton reRecordButton, uploadButton;
    private PlayProcessButton playButton;

    /**
     * Holds the delayed finish posted after a successful upload; onDestroy clears its queue so
     * that finish does not run after the fragment is destroyed.
     */
    private Handler handler = new Handler();
    /**
     * In milliseconds, so the success view stays on screen for 1.5 s before the activity finishes.
     */
    private final int DELAY_TIME_AFTER_FINISH_UPLOAD = 1500;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.framgent_play_record, container, false);

        notificationView = contentView.findViewById(R.id.notificationView);
        // The notification text comes from the parent activity. onNoticeRecordInfoSuccess
        // refreshes it later.
        notificationView.setNotification(getParentActivity().getNotification());

        // Fades the notification in from transparent to opaque over 500 ms.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        notificationView.startAnimation(animation);

        noticeLayout = contentView.findViewById(R.id.layoutNotice);

        reRecordButton = contentView.findViewById(R.id.imageButtonGoBack);
        uploadButton = contentView.findViewById(R.id.imageButtonUpload);
        playButton = contentView.findViewById(R.id.buttonPlayProcess);

        reRecordButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Builds the notice view and button states from the presenter's current state at once,
        // rather than waiting for the next change.
        refreshViewByState(getPresenter().getState());

        return contentView;
    }

    private FrameLayout noticeLayout;

    /**
     * One params object is shared by every notice view so each fills noticeLayout.
     */
    private final FrameLayout.LayoutParams LAYOUT_PARAMS_MATCH_PARENT = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private WaveLineView mWaveLineView;

    /**
     * Keeps at most one child in noticeLayout: any previous notice view is removed before the new
     * one is added.
     */
    private void replaceNoticeView(View v) {
        if (noticeLayout.getChildCount() != 0) {
            noticeLayout.removeAllViews();
        }

        noticeLayout.addView(v);
        v.setLayoutParams(LAYOUT_PARAMS_MATCH_PARENT);
    }

    /**
     * Only the four states handled below change the screen; any other state returns early, leaving
     * the current notice view and buttons as they were.
     */
    public void refreshViewByState(int state) {
        View view = null;
        switch (state) {
            case VoiceCardPresenter.STATE_UPLOADING: {
                view = new UploadingView(getActivity());

                // Each entry into this state calls uploadMp3File, including the first refresh from
                // onCreateView when the presenter is already uploading.
                getPresenter().uploadMp3File(new VoiceCardPresenter.UploadCallback() {
                    @Override
                    public void onUploadSuccess(String s) {
                        // Setting the success state redraws the screen first, enabling play and
                        // re-record; the three lines after the parsing then disable all buttons
                        // while the activity waits to finish.
                        getPresenter().setState(VoiceCardPresenter.STATE_UPLOAD_SUCCESS);
                        // The hash and URL are stored only when the response is non-empty and
                        // parses from JSON to a non-null RecordInfo.
                        if (StringUtils.isNotEmpty(s)) {
                            RecordInfo recordInfo = GsonUtils.INSTANCE.getMGson().fromJson(s, RecordInfo.class);
                            if (null != recordInfo) {
                                getPresenter().setRecordHash(recordInfo.hash);
                                getPresenter().setRecordURL(recordInfo.url);
                            }
                        }
                        reRecordButton.setEnabled(false);
                        playButton.setEnabled(false);
                        uploadButton.setEnabled(false);
                        // The result carries the raw response string and, when it can be read, the
                        // activity's callback id.
                        Intent intent = new Intent();
                        intent.putExtra("ResultIntentStringExtraJSCallbackParam",s);
                        // Any exception while reading the callback id is caught and ignored, so
                        // the result is still set without that extra.
                        try {
                            intent.putExtra("ResultIntentStringExtraJSCallbackId",((VoiceCardActivity) getActivity()).callBackId);
                        }catch (Exception e){
                        }

                        getParentActivity().setResult(Activity.RESULT_OK,intent);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getParentActivity().finish();
                            }
                        }, DELAY_TIME_AFTER_FINISH_UPLOAD);
                    }

                    @Override
                    public void onUploadFailed(int errorCode, String message) {
                        // The failed state re-enables all three buttons, so the user can play,
                        // re-record or retry the upload.
                        getPresenter().setState(VoiceCardPresenter.STATE_UPLOAD_FAILED);
                    }
                });


                // All buttons stay locked while the upload runs.
                playButton.setEnabled(false);
                reRecordButton.setEnabled(false);
                uploadButton.setEnabled(false);
                break;
            }
            case VoiceCardPresenter.STATE_UPLOAD_FAILED: {
                view = new UploadingFailedView(getActivity());
                playButton.setEnabled(true);
                reRecordButton.setEnabled(true);
                uploadButton.setEnabled(true);
                break;
            }

            case VoiceCardPresenter.STATE_UPLOAD_SUCCESS: {
                view = new UploadingSuccessView(getActivity());
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(500);
                view.startAnimation(animation);
                playButton.setEnabled(true);
                reRecordButton.setEnabled(true);
                // Upload stays disabled after success, while play and re-record are allowed.
                uploadButton.setEnabled(false);
                break;
            }
            case VoiceCardPresenter.STATE_PLAYING_BACK: {
                view = new WaveLineView(getActivity());
                mWaveLineView = (WaveLineView) view;
                playButton.setEnabled(true);
                reRecordButton.setEnabled(true);
                // During playback, upload is offered only if the presenter reports the clip is not
                // uploaded yet.
                uploadButton.setEnabled(!getPresenter().isUploaded());
                break;
            }
            default: {
                return;
            }
        }

        replaceNoticeView(view);
    }

    @Override
    public void onStateChange(int oldState, int newState) {
        refreshViewByState(newState);
    }

    @Override
    public void onNoticeRecordInfoSuccess() {
        notificationView.setNotification(getParentActivity().getNotification());
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonUpload: {
                // Clicks only change the presenter's state; the state listener path then redraws
                // the screen.
                getParentActivity().presenter.setState(VoiceCardPresenter.STATE_UPLOADING);
                break;
            }
            case R.id.imageButtonGoBack: {
                getParentActivity().presenter.setState(VoiceCardPresenter.STATE_PREPARE);
                break;
            }
            case R.id.buttonPlayProcess: {
                // The play button toggles. While playing, a click stops playback and the wave
                // animation. Otherwise it enters the playback state and starts both.
                if (playButton.isPlaying()) {
                    playButton.setPlaying(false);
                    getPresenter().stopPlayMp3();
                    if (null != mWaveLineView) {
                        mWaveLineView.stopAnim();
                    }
                } else {
                    // setState runs before startAnim so the refresh it triggers can swap
                    // mWaveLineView for the new wave view first.
                    getPresenter().setState(VoiceCardPresenter.STATE_PLAYING_BACK);
                    playButton.setPlaying(true);
                    if (null != mWaveLineView) {
                        mWaveLineView.startAnim();
                    }
                    getPresenter().playMp3(new VoiceCardPresenter.PlayingProcessCallback() {
                        @Override
                        public void onPlayingProcessChange(float currentPostion, float duration) {
                            // Progress is a fraction of the clip: position 3.0 of a 12.0 duration
                            // gives 0.25.
                            playButton.setProgress(currentPostion / duration);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                            // Error code 1 simulates a tap on the play button, which is marked as
                            // playing, so the tap takes the stop branch.
                            if (1 == errorCode) {
                                playButton.performClick();
                            }
                        }

                        @Override
                        public void onPlayingFinish() {
                            playButton.setPlaying(false);
                            if (null != mWaveLineView) {
                                mWaveLineView.stopAnim();
                            }
                        }
                    });
                }
                break;
            }
            default: {
                // An unknown view id is still recorded as a click before the exception is thrown.
                RuntimeException e = new RuntimeException("Fatal error");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                throw e;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing during playback simulates a tap, which takes the stop branch, so playback,
        // button and animation all halt together.
        if (getPresenter().isPlaying()) {
            playButton.performClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().stopPlayMp3();
        // Passing null removes every pending message and callback, including the delayed finish.
        handler.removeCallbacksAndMessages(null);
    }
}
