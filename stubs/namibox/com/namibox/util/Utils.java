/* Stand-in for the maker's common library (com.namibox), written from its callers in this app. */
package com.namibox.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class Utils {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
