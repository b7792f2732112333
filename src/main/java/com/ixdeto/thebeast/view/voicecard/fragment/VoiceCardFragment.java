/*
 * Base class for the voice card screens. It ties each fragment to its host VoiceCardActivity,
 * exposes that activity's presenter, and forwards the activity's state changes to the subclass's
 * onStateChange. The listener is registered in onCreate and removed in onDestroy, so subclasses
 * hear changes only between those two calls. The host must be a VoiceCardActivity, since onCreate
 * casts to it. Lifecycle and visibility events are reported to the analytics SDK.
 */
package com.ixdeto.thebeast.view.voicecard.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.presenter.voicecard.VoiceCardPresenter;
import com.ixdeto.thebeast.view.voicecard.activity.VoiceCardActivity;

abstract public class VoiceCardFragment extends Fragment {

    /**
     * Cached in onCreate. Before that, getParentActivity returns null and getPresenter throws.
     */
    private VoiceCardActivity parent;

    /**
     * The same instance is kept so onDestroy can unregister exactly what onCreate registered.
     */
    private VoiceCardActivity.StateChangeListener stateChangeListener;

    public abstract void onStateChange(int oldState, int newState);

    public abstract void onNoticeRecordInfoSuccess();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.parent = (VoiceCardActivity) getActivity();
        this.stateChangeListener = new VoiceCardActivity.StateChangeListener() {
            @Override
            public void onStateChange(int oldState, int newState) {
                // The anonymous listener only delegates, so subclasses implement onStateChange
                // without touching the activity's listener type.
                VoiceCardFragment.this.onStateChange(oldState, newState);
            }
        };

        parent.registStateChangeListener(stateChangeListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps a destroyed fragment from receiving later state changes.
        parent.unregistStateChangeListener(stateChangeListener);
    }

    public VoiceCardActivity getParentActivity() {
        return this.parent;
    }

    public VoiceCardPresenter getPresenter() {
        // The presenter field is read on each call rather than cached, so it reflects whatever the
        // activity holds at that moment.
        return parent.presenter;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
