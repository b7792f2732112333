/*
 * Notice shown after a voice upload completes, pairing the success icon with a fixed title. It
 * differs from the other notices only in what the two hooks return.
 */
package com.ixdeto.thebeast.view.voicecard.layout.noticeview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.ixdeto.thebeast.R;

public class UploadingSuccessView extends BaseRecordNoticeView {

  private static final String TITLE_STRING = "你的语音已上传";

  /**
   * Each constructor chains down to the base three-argument one, which inflates the layout and
   * applies the icon and title.
   */
  public UploadingSuccessView(Context context) {
    this(context, null);
  }

  public UploadingSuccessView(Context context,
                              @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UploadingSuccessView(Context context,
                              @Nullable AttributeSet attrs,
                              int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public String getTitleText() {
    return TITLE_STRING;
  }

  @Override
  public int getIconId() {
    return R.drawable.icon_upload_success;
  }
}
