package com.drarovik.burn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import burnserver.BurnServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that run the app's jobs against the server stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected BurnServer server;

    @Before
    public void startServer() throws Exception {
        server = BurnServer.start(0);
        System.setProperty("burn.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive from OkHttp's threads). */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one started, waiting for replies that start it. */
    protected static Intent nextStarted(Activity from) throws InterruptedException {
        return StartTest.nextStarted(from);
    }
}
