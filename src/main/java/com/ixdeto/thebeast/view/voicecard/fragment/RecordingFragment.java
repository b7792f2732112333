/*
 * Runs an active recording. On every resume it asks the presenter to start recording and shows the
 * elapsed fraction on a progress view. Recording ends when the timer finishes, when the user taps
 * the view's button, or when the fragment pauses. Each path converts the PCM recording to MP3,
 * then moves to playback on success or back to prepare on failure. The timer and button paths move
 * through setState; the pause path uses justChangeState.
 */
package com.ixdeto.thebeast.view.voicecard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.presenter.voicecard.VoiceCardPresenter;
import com.ixdeto.thebeast.utils.ToastUtils;
import com.ixdeto.thebeast.view.voicecard.layout.RecordingView;

public class RecordingFragment extends VoiceCardFragment {

    ViewGroup contentView;
    RecordingView recordingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        contentView = (ViewGroup) inflater.inflate(R.layout.fragment_voice_card_recording, container, false);

        recordingView = contentView.findViewById(R.id.progressRecordingView);

        recordingView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A tap ends recording early; true makes the outcome go through setState.
                stopRecordAndConvertFile(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // startRecord runs on each resume, so coming back to this fragment begins a new recording.
        getPresenter().startRecord(new VoiceCardPresenter.RecordingCallback() {
            @Override
            public void onTimerTick(long left, long total) {
                // Shows elapsed time over total: total 60000 with 45000 left gives 0.25.
                recordingView.setProgress((float) (total - left) / total);
            }

            @Override
            public void onFinish() {
                // When the timer runs out, conversion starts directly, without the explicit
                // stopRecord the button and pause paths call first.
                getPresenter().parsePcmToMp3(new VoiceCardPresenter.CovertCallback() {
                    @Override
                    public void onCovertSuccess() {
                        onConvertSuccess(true);
                    }

                    @Override
                    public void onConvertFailed(int errorCode, String message) {
                        RecordingFragment.this.onConvertFailed(errorCode, message, true);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(message);
                // On a recording error the message is shown, recording is stopped and the screen
                // returns to the prepare state.
                RecordingFragment.this.getPresenter().stopRecord();
                RecordingFragment.this.getPresenter().setState(VoiceCardPresenter.STATE_PREPARE);
            }
        });
    }

    /**
     * isNeedChangeView is passed through to the callbacks and picks setState (true) or
     * justChangeState (false) for the result.
     */
    private void stopRecordAndConvertFile(final boolean isNeedChangeView) {
        getPresenter().stopRecord();
        getPresenter().parsePcmToMp3(new VoiceCardPresenter.CovertCallback() {
            @Override
            public void onCovertSuccess() {
                onConvertSuccess(isNeedChangeView);
            }

            @Override
            public void onConvertFailed(int errorCode, String message) {
                RecordingFragment.this.onConvertFailed(errorCode, message, isNeedChangeView);
            }
        });
    }

    private void onConvertSuccess(boolean isNeedChangeView) {
        if (isNeedChangeView) {
            getPresenter().setState(VoiceCardPresenter.STATE_PLAYING_BACK);
        } else {
            getPresenter().justChangeState(VoiceCardPresenter.STATE_PLAYING_BACK);
        }
    }

    private void onConvertFailed(int errorCode, String message, boolean isNeedChangeView) {
        // The failure message is shown whichever path is taken.
        ToastUtils.show(message);
        if (isNeedChangeView) {
            getPresenter().setState(VoiceCardPresenter.STATE_PREPARE);
        } else {
            getPresenter().justChangeState(VoiceCardPresenter.STATE_PREPARE);
        }
    }

    @Override
    public void onStateChange(int oldState, int newState) {

    }

    @Override
    public void onNoticeRecordInfoSuccess() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing mid-recording stops and converts the clip, passing false so the result goes
        // through justChangeState.
        if (getPresenter().isRecording()) {
            stopRecordAndConvertFile(false);
        }
    }
}
