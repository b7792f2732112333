/*
 * Shows a recording notice: a shared layout holding an icon and a title, which are filled from two
 * abstract hooks that each subclass answers with its own drawable and text.
 */
package com.ixdeto.thebeast.view.voicecard.layout.noticeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.ixdeto.thebeast.R;

public abstract class BaseRecordNoticeView extends FrameLayout {
  public ImageView iconView;
  public TextView titleView;

  public BaseRecordNoticeView(Context context) {
    super(context);
  }

  public BaseRecordNoticeView(Context context,
                              @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseRecordNoticeView(Context context,
                              @Nullable AttributeSet attrs,
                              int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Only this constructor inflates the layout and binds the views, so subclasses chain their
    // shorter constructors into it.
    LayoutInflater.from(getContext()).inflate(R.layout.layout_record_notice, this);

    iconView = findViewById(R.id.imageViewIcon);
    titleView = findViewById(R.id.textViewTitle);

    iconView.setImageResource(getIconId());
    titleView.setText(getTitleText());

  }

  /**
   * Called from the base constructor before subclass fields are initialised, so overrides should
   * return constants rather than instance state.
   */
  public abstract String getTitleText();

  @DrawableRes
  public abstract int getIconId();
}
