package com.drarovik.burn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovik.burn.activity.GuideAct;
import com.drarovik.burn.activity.StartPreAct;
import com.drarovik.burn.activity.TheTestTypeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the launcher would (README: the start command) and prints each
 * screen it goes on to, with the texts it shows; as a new user it skips the guide and picks the first test
 * type. Not part of the test run (its name isn't a test's).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        if (System.getProperty("burn.server") == null) System.setProperty("burn.server", "http://127.0.0.1:9");
        Intent next = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StartPreAct.class);
        for (int step = 0; next != null && step < 5; step++) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            StringBuilder texts = new StringBuilder();
            collect(screen.getWindow().getDecorView(), texts);
            System.out.println("screen: " + screen.getClass().getSimpleName() + "  " + texts);
            if (screen instanceof GuideAct) screen.findViewById(R.id.tv_jump).performClick();
            if (screen instanceof TheTestTypeAct) {
                RecyclerView types = screen.findViewById(R.id.rv_content);
                for (int i = 0; i < 200 && types.getChildCount() == 0; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(25);
                }
                StringBuilder list = new StringBuilder();
                collect(types, list);
                System.out.println("  test types: " + list);
                if (types.getChildCount() > 0) types.getChildAt(0).performClick();
            }
            next = StartTest.nextStarted(screen);
        }
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
