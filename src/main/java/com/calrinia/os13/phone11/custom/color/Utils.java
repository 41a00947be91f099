package com.calrinia.os13.phone11.custom.color;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Display size helpers.
 */
public class Utils {

    /**
     * dp to px, rounded. Example: 4 dp at density 2.75 gives 11 px.
     */
    public static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The display size in px. A given configuration's dp size wins when it is defined; otherwise,
     * as with null, the current DisplayMetrics are used.
     */
    public static Point checkDisplaySize(Context context, Configuration newConfiguration) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (newConfiguration != null
                && newConfiguration.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED
                && newConfiguration.screenHeightDp != Configuration.SCREEN_HEIGHT_DP_UNDEFINED) {
            return new Point(Math.round(newConfiguration.screenWidthDp * metrics.density),
                    Math.round(newConfiguration.screenHeightDp * metrics.density));
        }
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
