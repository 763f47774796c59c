/* Stand-in for the maker's common library (com.namibox), written from its callers in this app. */
package com.namibox.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("namibox", Context.MODE_PRIVATE);
    }

    public static String getPhone(Context context) {
        return prefs(context).getString("phone", "");
    }

    public static void setPhone(Context context, String phone) {
        prefs(context).edit().putString("phone", phone).apply();
    }

    public static String getSessionId(Context context) {
        return prefs(context).getString("session_id", "");
    }

    public static void setSessionId(Context context, String sessionId) {
        prefs(context).edit().putString("session_id", sessionId).apply();
    }

    public static void setLongLoginUserId(Context context, long userId) {
        prefs(context).edit().putLong("user_id", userId).apply();
    }

    public static void setTeacherTabMenu(Context context, String menu) {
        prefs(context).edit().putString("teacher_tab_menu", menu).apply();
    }
}
