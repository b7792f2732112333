/*
 * Stand-in for ImmersionBar 2.x (com.gyf.barlibrary.ImmersionBar; not served by any registry, and
 * the served successor uses another package). One builder per activity collects the status-bar
 * and navigation-bar settings; init() applies them through the window: bar colours, dark status
 * text, drawing under the bars, fitting the content and hiding the navigation bar.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity activity;
    private final Window window;
    private int statusBarColor;
    private int navigationBarColor;
    private float statusBarAlpha = 0f;
    private boolean statusBarDarkFont = false;
    private boolean fullScreen = false;
    private Boolean fitsSystemWindows = null;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
        this.statusBarColor = window.getStatusBarColor();
        this.navigationBarColor = window.getNavigationBarColor();
    }

    /** The builder of this activity; the same one until destroy(), so settings add up. */
    public static ImmersionBar with(Activity activity) {
        synchronized (BARS) {
            ImmersionBar bar = BARS.get(activity);
            if (bar == null) {
                bar = new ImmersionBar(activity);
                BARS.put(activity, bar);
            }
            return bar;
        }
    }

    public ImmersionBar transparentStatusBar() {
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar statusBarColor(@ColorRes int statusBarColor) {
        this.statusBarColor = ContextCompat.getColor(activity, statusBarColor);
        return this;
    }

    public ImmersionBar navigationBarColor(@ColorRes int navigationBarColor) {
        this.navigationBarColor = ContextCompat.getColor(activity, navigationBarColor);
        return this;
    }

    /** Colour of both bars. */
    public ImmersionBar barColor(@ColorRes int barColor) {
        int color = ContextCompat.getColor(activity, barColor);
        this.statusBarColor = color;
        this.navigationBarColor = color;
        return this;
    }

    /** How far the status-bar colour is darkened: 0 keeps it, 1 makes it black. */
    public ImmersionBar statusBarAlpha(float statusBarAlpha) {
        this.statusBarAlpha = Math.max(0f, Math.min(1f, statusBarAlpha));
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        this.statusBarDarkFont = isDarkFont;
        return this;
    }

    /** Lets the content reach under the navigation bar too. */
    public ImmersionBar fullScreen(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
        return this;
    }

    /** Whether the content root keeps clear of the system bars (padding) or draws under them. */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    public void init() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (statusBarDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (barHide == BarHide.FLAG_HIDE_NAVIGATION_BAR) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(flags);

        window.setStatusBarColor(darken(statusBarColor, statusBarAlpha));
        window.setNavigationBarColor(navigationBarColor);

        if (fitsSystemWindows != null) {
            ViewGroup content = window.getDecorView().findViewById(android.R.id.content);
            View root = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
            if (root != null) {
                root.setFitsSystemWindows(fitsSystemWindows);
                root.requestApplyInsets();
            }
        }
    }

    /** Forgets this activity's settings; the next with() starts afresh. */
    public void destroy() {
        synchronized (BARS) {
            BARS.remove(activity);
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private static int darken(int color, float amount) {
        if (amount <= 0f) {
            return color;
        }
        int r = (int) (Color.red(color) * (1 - amount));
        int g = (int) (Color.green(color) * (1 - amount));
        int b = (int) (Color.blue(color) * (1 - amount));
        int a = Color.alpha(color) + (int) ((255 - Color.alpha(color)) * amount);
        return Color.argb(a, r, g, b);
    }
}
