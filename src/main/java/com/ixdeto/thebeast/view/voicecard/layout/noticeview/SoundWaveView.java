/*
 * Image view that always shows the sound-wave drawable. Every constructor chains to the
 * three-argument one, which sets the image and CENTER_INSIDE so the image is centred and shrunk to
 * fit but never enlarged.
 */
package com.ixdeto.thebeast.view.voicecard.layout.noticeview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixdeto.thebeast.R;

public class SoundWaveView extends AppCompatImageView {

  public SoundWaveView(Context context) {
    this(context, null);
  }

  public SoundWaveView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setImageResource(R.drawable.image_sound_wave);
    setScaleType(ScaleType.CENTER_INSIDE);
  }
}
