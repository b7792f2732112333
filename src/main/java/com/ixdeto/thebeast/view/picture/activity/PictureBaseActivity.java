package com.ixdeto.thebeast.view.picture.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's own picture screens (PictureVideoPlayActivity): keeps the screen as mContext
 * for toasts, image loading and tracking.
 */
public class PictureBaseActivity extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
    }
}
