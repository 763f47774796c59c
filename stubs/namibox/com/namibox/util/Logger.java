/* Stand-in for the maker's common library (com.namibox), written from its callers in this app. */
package com.namibox.util;

import android.util.Log;

public class Logger {

    public static void e(String msg) {
        Log.e("namibox", msg);
    }

    public static void e(Throwable t, String msg) {
        Log.e("namibox", msg, t);
    }
}
