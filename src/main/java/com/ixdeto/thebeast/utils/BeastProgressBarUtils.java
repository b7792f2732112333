/*
 * Shows one shared loading image centred over an activity's content frame, and removes it again.
 * show creates the view once, moves it into the given activity's content container if it sits
 * somewhere else, and makes it visible. dismiss detaches the view and clears both static
 * references, so the next show builds a fresh view. An IllegalStateException while adding is
 * caught and printed.
 */
package com.ixdeto.thebeast.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.view.base.LoadingImageView;

public class BeastProgressBarUtils {

    private static final String TAG = "BeastProgressBarUtils";

    private static FrameLayout rootContainer;

    private static LoadingImageView loadingView;

    public static void show(Activity ctx) {
        if (ctx != null) {
            if (loadingView == null) {
                loadingView = new LoadingImageView(ctx);
                loadingView.setImageResource(R.drawable.icon_loading_01);
            }
            FrameLayout.LayoutParams mFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The container is read again on every call, so the view follows whichever activity
            // last called show.
            rootContainer = ctx.findViewById(android.R.id.content);
            mFrameLayoutParams.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(mFrameLayoutParams);
            try {
                FrameLayout mParent = (FrameLayout) loadingView.getParent();
                if (mParent == null) {
                    rootContainer.addView(loadingView);
                } else if (mParent != rootContainer) {
                    mParent.removeView(loadingView);
                    rootContainer.addView(loadingView);
                }
                setVisibility(View.VISIBLE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private static void setVisibility(int visibility) {
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }

    public static void dismiss() {
        // Does nothing if show was never called with a non-null activity.
        if (rootContainer != null) {
            if (loadingView != null) {
                rootContainer.removeView(loadingView);
                rootContainer = null;
                loadingView = null;
            }
        }
    }
}
