/*
 * Hosts a voice-card recording screen whose content fragment follows the state of a
 * VoiceCardPresenter. The presenter is created only once record-audio permission is held, either
 * straight away in onCreate or in the grant callback; on denial a dialog closes the screen and
 * opens system settings. Each state change the presenter reports first swaps in the matching
 * fragment (start, recording or handle-record) and is then forwarded to registered listeners.
 * Loaded base info builds a tutorial dialog that opens on first use, and leaving while a recording
 * is not yet uploaded first shows a reminder.
 */
package com.ixdeto.thebeast.view.voicecard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.barlibrary.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.base.BaseSlidingActivity;
import com.ixdeto.thebeast.coustomview.BeastHeaderView;
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog;
import com.ixdeto.thebeast.model.voicecard.VoiceCardInfo;
import com.ixdeto.thebeast.model.voicecard.VoiceCardNotification;
import com.ixdeto.thebeast.presenter.voicecard.VoiceCardPresenter;
import com.ixdeto.thebeast.utils.Sensor;
import com.ixdeto.thebeast.utils.StringUtils;
import com.ixdeto.thebeast.view.voicecard.dialog.VoiceCardTutorialDialogFragment;
import com.ixdeto.thebeast.view.voicecard.fragment.HandleRecordFragment;
import com.ixdeto.thebeast.view.voicecard.fragment.RecordingFragment;
import com.ixdeto.thebeast.view.voicecard.fragment.StartRecordFragment;
import com.ixdeto.thebeast.view.voicecard.fragment.VoiceCardFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * 新增语音卡页面
 */

public class VoiceCardActivity extends BaseSlidingActivity implements VoiceCardPresenter.Callback {
    public static final String EXTRA_NAME_FOR_SERVER_RESULT = "Extra name for server result";
    /**
     * The URL and hash extras must both be non-empty for the screen to start in the uploaded
     * state.
     */
    public static final String EXTRA_NAME_FOR_URL = "Extra name for url";
    public static final String EXTRA_NAME_FOR_HASH = "Extra name for hash";

    /**
     * Stays null until permission is held and setup has run, so header clicks, onResume, back
     * handling and onDestroy check it first.
     */
    public VoiceCardPresenter presenter;
    /**
     * Last fragment placed by changeToFragment; needToChangeFragment compares its class to decide
     * whether to swap.
     */
    public VoiceCardFragment currentFragment = null;

    private ViewGroup contentView;
    private BeastHeaderView header;
    VoiceCardNotification notification;

    /**
     * Listeners are called after the fragment switch, in the order they were added.
     */
    private List<StateChangeListener> registedStateChangeListeners = new ArrayList<>();
    VoiceCardTutorialDialogFragment tutorialDialog;

    /**
     * 由Framgent直接调用
     */
    public VoiceCardNotification getNotification() {
        return notification;
    }

    @Override
    public void onStateChange(int oldState, int newState) {
        // The view is switched before listeners hear of the change, so a fragment brought in by
        // this state is already attached when they run.
        changeViewThroughState(newState);
        /** 提供给其他监听者感知状态改变 */
        for (StateChangeListener listener : registedStateChangeListeners) {
            listener.onStateChange(oldState, newState);
        }
    }


    /**
     * 通过状态判断要加载的Fragment
     */
    private void changeViewThroughState(int state) {
        Class<? extends VoiceCardFragment> c = null;

        // The four upload and playback states share HandleRecordFragment, so moving among them
        // keeps the same fragment instance.
        switch (state) {
            case VoiceCardPresenter.STATE_PREPARE:
                c = StartRecordFragment.class;
                break;
            case VoiceCardPresenter.STATE_RECORDING:
                c = RecordingFragment.class;
                break;
            case VoiceCardPresenter.STATE_UPLOADING:
            case VoiceCardPresenter.STATE_UPLOAD_FAILED:
            case VoiceCardPresenter.STATE_UPLOAD_SUCCESS:
            case VoiceCardPresenter.STATE_PLAYING_BACK:
                c = HandleRecordFragment.class;
                break;
        }

        /** 看看是否需要改变View */
        if (needToChangeFragment(c)) {
            try {
                // newInstance needs a public no-argument constructor; any reflection failure is
                // rethrown unchecked.
                changeToFragment((VoiceCardFragment) c.newInstance());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .barColor(R.color.bg_voice_card)
                .navigationBarColor(R.color.status_bar_bg_color)
                .fullScreen(true)   //有导航栏的情况，要加上这句才能正常显示沉浸模式
                .statusBarDarkFont(false)
                .init();
        // A caller gets RESULT_CANCELED unless a later setResult replaces it.
        setResult(RESULT_CANCELED);

        if (!VoiceCardPresenter.checkAudioRecordPermission()) {
            VoiceCardPresenter.requestAudioRecordPermission(new VoiceCardPresenter.PermissionCallback() {
                @Override
                public void onGranted() {
                    setupPresenterAndInitDatas();
                    // The view is synced here because onResume may already have passed while no
                    // presenter existed.
                    changeViewThroughState(presenter.getState());
                }

                @Override
                public void onDeny() {
                    onPermissionDeny();
                }
            });
        } else {
            // No explicit switch here: onResume, which follows onCreate, sees the presenter and
            // shows the first fragment.
            setupPresenterAndInitDatas();
        }
    }

    private void setupPresenterAndInitDatas() {
        Intent intent = getIntent();


        /** 检查传入的url和hash是否为空 */
        boolean hasRecordData = (StringUtils.isNotEmpty(intent.getStringExtra(EXTRA_NAME_FOR_URL)) && StringUtils.isNotEmpty(intent.getStringExtra(EXTRA_NAME_FOR_HASH)));

        callBackId = getIntent().getStringExtra("StartIntentStringExtraJSCallbackId");

        // Both extras non-empty gives STATE_UPLOAD_SUCCESS, shown with HandleRecordFragment;
        // otherwise STATE_PREPARE, shown with StartRecordFragment.
        int startState = hasRecordData ? VoiceCardPresenter.STATE_UPLOAD_SUCCESS : VoiceCardPresenter.STATE_PREPARE;
        presenter = new VoiceCardPresenter(startState, this, this);
        // Its result comes back through onVoiceCardBaseInfoLoadSuccess or
        // onVoiceCardBaseInfoLoadFailed.
        presenter.getVoiceCardBaseInfo();
        presenter.setRecordURL(intent.getStringExtra(EXTRA_NAME_FOR_URL));
        presenter.setRecordHash(intent.getStringExtra(EXTRA_NAME_FOR_HASH));
    }

    @Override
    public void initView() {
        // Binds content and header first; contentView's id is the container every fragment
        // replacement targets. A page-view analytics event follows.
        bindViews();
        //神策
        Sensor.INSTANCE.upPData(MapsKt.mapOf(TuplesKt.to("current_page_type", "新增祝福卡-语音卡"),
                TuplesKt.to("current_page_name", ""),
                TuplesKt.to("current_page_id", "")));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initHeaderView() {
        header.setRightDrawableClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // tutorialDialog stays null until base info loads, so taps before then do nothing.
                if (tutorialDialog != null) {
                    tutorialDialog.show(getSupportFragmentManager(), "TAG_VOICE_CARD");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        header.setLeftDrawableClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // With a presenter, no upload yet and a screen past the start fragment, the user
                // is warned, and PLAYING_BACK switches the view to HandleRecordFragment; otherwise
                // the screen closes.
                if (presenter != null && !presenter.isUploaded() && !(currentFragment instanceof StartRecordFragment)) {
                    showExitRemind();
                    presenter.setState(VoiceCardPresenter.STATE_PLAYING_BACK);
                } else {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the fragment with the presenter's state on every resume, but only while
        // permission is held and a presenter exists.
        if (VoiceCardPresenter.checkAudioRecordPermission() && presenter != null)
            changeViewThroughState(presenter.getState());
    }

    @Override
    public void onVoiceCardBaseInfoLoadSuccess(VoiceCardInfo info, VoiceCardNotification notification) {
        // Kept for fragments, which read it through getNotification.
        this.notification = notification;
        tutorialDialog = VoiceCardTutorialDialogFragment.newInstance(info);
        tutorialDialog.setOnCloseButtonClickListener(new VoiceCardTutorialDialogFragment.OnCloseButtonClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                tutorialDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tutorialDialog.setOnDismissListener(new VoiceCardTutorialDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal writes the first-use flag to the activity's private preferences, so
                // later loads do not open the tutorial on their own.
                VoiceCardPresenter.setIsNotTheFirstTimeToUse(getPreferences(MODE_PRIVATE));
            }
        });

        //首次使用时弹出引导页
        if (VoiceCardPresenter.isFirstTimeToUse(getPreferences(MODE_PRIVATE)) && tutorialDialog != null) {
            // Opens on its own only while the first-use flag is unset.
            tutorialDialog.show(getSupportFragmentManager(), "TAG_VOICE_CARD");
        }

        // Tells the shown fragment that info arrived; if no fragment is in place yet, the notice
        // is skipped.
        if (currentFragment != null)
            currentFragment.onNoticeRecordInfoSuccess();
    }

    @Override
    public void onVoiceCardBaseInfoLoadFailed(int code, String errorMsg) {
        // On failure no tutorial exists, so the right header image is made unclickable.
        header.img_right_image.setClickable(false);
    }


    /**
     * 绑定控件
     */
    private void bindViews() {
        contentView = findViewById(R.id.content);
        header = findViewById(R.id.header);
    }

    /**
     * 看看是不是想要切换的View
     */
    private boolean needToChangeFragment(Class<? extends VoiceCardFragment> c) {
        // Returns true when no fragment is shown or the class differs; the same class keeps the
        // current instance.
        return currentFragment == null || !c.equals(currentFragment.getClass());
    }

    /**
     * 将View切到指定的位置
     */
    private void changeToFragment(VoiceCardFragment currentFragment) {
        // commitNow runs the replace at once, so the fragment is attached before listeners run;
        // AllowingStateLoss lets it run after state is saved, though such a change can be lost on
        // restore.
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(contentView.getId(), currentFragment).commitNowAllowingStateLoss();
        // The parameter shadows the field, so this. is needed to store it.
        this.currentFragment = currentFragment;
    }

    /**
     * 状态监听接口
     */
    public interface StateChangeListener {
        void onStateChange(int oldState, int newState);
    }

    /**
     * 注册状态监听
     */
    public void registStateChangeListener(StateChangeListener listener) {
        // ArrayList keeps duplicates, so a listener added twice is called twice per change.
        this.registedStateChangeListeners.add(listener);
    }

    /**
     * 取消注册状态监听
     */
    public void unregistStateChangeListener(StateChangeListener listener) {
        // Removes only one occurrence of the listener.
        this.registedStateChangeListeners.remove(listener);
    }

    private void onPermissionDeny() {
        CustomJSDialog dialog = CustomJSDialog.getInstance(this);
        dialog.setTitle("没有权限");
        dialog.setContent("请在'系统设置-应用-野兽派-权限'中打开录音权限.");
        dialog.setPositiveButton("我知道了", false, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The screen is finished before system settings opens, so returning does not land
                // back here.
                finish();
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        // Not cancelable, so the button is the only way out.
        dialog.setCancelable(false);
        dialog.showDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Audio objects exist only if the presenter was created.
        if (presenter != null)
            presenter.releaseAudioObjects();

        //タスクを終える前にImmersionBarをキャンセルする
        ImmersionBar.with(this).destroy();
    }


    public void showExitRemind() {
        CustomJSDialog dialog = CustomJSDialog.getInstance(mContext);
        dialog.setTitle("您的语音还未上传");
        dialog.setContent("语音祝福卡需要把语音上传才能完成，现在退出本次语音将会被清空。");
        // Both buttons share dialogButtonClickListener, which tells them apart by the which code.
        dialog.setPositiveButton("继续上传", true, dialogButtonClickListener);
        dialog.setNegativeButton("放弃上传", false, dialogButtonClickListener);
        dialog.showDialog();
    }


    /** 放弃上传则关闭页面，继续上传则只关闭弹窗 */
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) {
            // Codes other than the two buttons are ignored apart from the tracking call.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    finish();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };
    /**
     * Overwritten during setup by the intent extra, which is null when that extra is absent.
     */
    public String callBackId = "";

    @Override
    public void onBackPressed() {
        // Same rule as the header's left button: after recording without upload, back warns and
        // switches to playback; on the start fragment it leaves normally.
        if (presenter != null && !presenter.isUploaded() && !(currentFragment instanceof StartRecordFragment)) {
            showExitRemind();
            presenter.setState(VoiceCardPresenter.STATE_PLAYING_BACK);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int initLayout() {
        // This layout must contain the content and header ids that bindViews looks up.
        return R.layout.activity_voice_card;
    }

    @Override
    public void refreshCartSize() {

    }


}
