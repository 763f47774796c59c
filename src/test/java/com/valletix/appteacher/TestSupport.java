package com.valletix.appteacher;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import teacher.TeacherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server for a test and runs the UI thread until a reply has arrived.
 */
public final class TestSupport {

    public static TeacherServer startServer() throws Exception {
        TeacherServer server = new TeacherServer(0);
        System.setProperty("api.host", server.base());
        return server;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
