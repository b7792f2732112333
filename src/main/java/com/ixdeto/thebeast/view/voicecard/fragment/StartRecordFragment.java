/*
 * Shows the button that begins recording: a tap sets the presenter's state to STATE_RECORDING and
 * records the click for analytics. Both callbacks from the base class are left empty, so this
 * screen does not react to state changes or record info.
 */
package com.ixdeto.thebeast.view.voicecard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.presenter.voicecard.VoiceCardPresenter;

public class StartRecordFragment extends VoiceCardFragment {

    private ImageButton startRecordingButton;

    private ViewGroup contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.fragment_voice_card_start_record, container, false);

        startRecordingButton = contentView.findViewById(R.id.imageButtonStartRecording);

        startRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Goes through the parent activity's presenter field, the same object getPresenter
                // returns.
                getParentActivity().presenter.setState(VoiceCardPresenter.STATE_RECORDING);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return contentView;
    }

    @Override
    public void onStateChange(int oldState, int newState) {

    }

    @Override
    public void onNoticeRecordInfoSuccess() {

    }

}
