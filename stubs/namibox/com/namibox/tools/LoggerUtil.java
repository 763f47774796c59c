/* Stand-in for the maker's common library (com.namibox), written from its callers in this app. */
package com.namibox.tools;

import android.util.Log;

public class LoggerUtil {

    public static void e(String msg) {
        Log.e("namibox", msg);
    }
}
