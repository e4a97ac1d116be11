package com.drarovik.burn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicUtils;
import com.drarovik.burn.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import burnserver.BurnServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that run the app's jobs against the server stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected BurnServer server;

    @Before
    public void startServer() throws Exception {
        // Robolectric keeps one class loader for all tests, so the app's singletons would carry one test's session
        // (e.g. a product page's id in TopicClient) into the next; a real process starts them fresh.
        fresh(TopicClient.getInstance());
        fresh(UserManager.getInstance());
        TopicUtils.setTopicList(null);
        server = BurnServer.start(0);
        System.setProperty("burn.server", "http://127.0.0.1:" + server.port());
    }

    /** Gives a singleton the fields of a newly made instance. */
    private static void fresh(Object single) throws Exception {
        Object made = single.getClass().getDeclaredConstructor().newInstance();
        for (Field f : single.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            f.set(single, f.get(made));
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive from OkHttp's threads). */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // A reply is posted to the main looper before OkHttp counts its call finished, and its handler may send the
        // next request: so the condition must hold while nothing is left to run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() && shadowOf(Looper.getMainLooper()).isIdle()) break;
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one started, waiting for replies that start it. */
    protected static Intent nextStarted(Activity from) throws InterruptedException {
        return StartTest.nextStarted(from);
    }
}
