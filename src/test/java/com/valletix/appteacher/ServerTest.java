/*
 * Base for the activity tests. Before each test a fresh TeacherServer starts, and api.host is set
 * to its base, which ApiHandler.getBaseUrl reads; the server stops after the test.
 */
package com.valletix.appteacher;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import teacher.TeacherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server for each test and runs the UI thread until a reply has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected TeacherServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base() reports the port actually bound.
        server = new TeacherServer(0);
        System.setProperty("api.host", server.base());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 10 s of real time. Each pass runs due main-looper tasks, then sleeps 10 ms
     * so server and image threads can progress.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(0);
            Thread.sleep(10);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
