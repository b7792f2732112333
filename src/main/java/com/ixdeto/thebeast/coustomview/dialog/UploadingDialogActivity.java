/*
 * Activity that shows the dialog_progress_uploading layout and, as soon as it is created, spins
 * the ImageView found under tv_refresh at a steady rate. Nothing else is driven from this class.
 */
package com.ixdeto.thebeast.coustomview.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.thebeast.R;

public class UploadingDialogActivity extends Activity {

    ImageView mIvLoading;
    TextView mTvMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_uploading);
        mIvLoading = findViewById(R.id.tv_refresh);
        mTvMessage = findViewById(R.id.tv_message);
        // The animation comes from a resource, and its interpolator is replaced before starting.
        // LinearInterpolator keeps each turn at constant speed, with no easing at the start or
        // end.
        Animation mRotatingAnimation = AnimationUtils.loadAnimation(this,R.anim.always_rotating_anim);
        LinearInterpolator linearInterpolator = new  LinearInterpolator();
        mRotatingAnimation.setInterpolator(linearInterpolator);
        mIvLoading.startAnimation(mRotatingAnimation);
    }


}
