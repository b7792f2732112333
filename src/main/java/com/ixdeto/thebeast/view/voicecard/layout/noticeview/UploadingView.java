/*
 * Notice shown while a voice upload is in progress. The base class sets the uploading icon and a
 * waiting message, and then this constructor spins the icon continuously.
 */
package com.ixdeto.thebeast.view.voicecard.layout.noticeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.Nullable;

import com.ixdeto.thebeast.R;

public class UploadingView extends BaseRecordNoticeView {
  private static final String TITLE_STRING = "正在上传你的语音请稍等片刻...";

  private static final int ANIMATION_DURATION_DEFAULT = 1500;


  public UploadingView(Context context) {
    this(context, null);
  }

  public UploadingView(Context context,
                       @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UploadingView(Context context,
                       @Nullable AttributeSet attrs,
                       int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // A pivot at 0.5 of the view's own width and height turns the icon about its centre, one full
    // 0 to 360 degree turn per cycle. iconView is already bound because super has run the
    // inflation.
    RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    // Restarting from 0 each 1500 ms cycle, repeating forever with linear timing, gives a steady
    // spin with no pause or easing where the cycles meet.
    rotateAnimation.setRepeatMode(Animation.RESTART);
    rotateAnimation.setDuration(ANIMATION_DURATION_DEFAULT);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    iconView.startAnimation(rotateAnimation);
  }

  @Override
  public String getTitleText() {
    return TITLE_STRING;
  }

  @Override
  public int getIconId() {
    return R.drawable.icon_uploading_record;
  }
}
