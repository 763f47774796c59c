package com.valletix.appteacher.util;

public class ClickUtil {
    private static final long INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * True when called again within a second of the last accepted click.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
