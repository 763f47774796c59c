/*
 * Passes the URL to whatever app handles ACTION_VIEW for it. If no app does, startActivity throws
 * ActivityNotFoundException.
 */
package com.valletix.appteacher.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UrlOpener {

    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
