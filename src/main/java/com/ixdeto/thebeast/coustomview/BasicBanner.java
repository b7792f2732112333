/*
 * Subclass of the Banner library widget that only forwards the three standard view constructors,
 * adding no behaviour of its own.
 */
package com.ixdeto.thebeast.coustomview;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.Banner;

public class BasicBanner  extends Banner {

    public BasicBanner(Context context) {
        super(context);
    }

    public BasicBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
