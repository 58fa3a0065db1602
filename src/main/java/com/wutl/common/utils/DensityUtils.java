/*
 * Reads the screen size from the context's display metrics.
 */
package com.wutl.common.utils;

import android.content.Context;

public class DensityUtils {

    /** Screen width in pixels. */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
