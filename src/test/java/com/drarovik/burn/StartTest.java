/*
 * Runs the start flow with no reachable server. StartPreAct opens GuideAct on a first start. Once
 * the guidefile preference isfirst_<uid> is set, it opens MainTabAct instead. nextStarted polls
 * because the splash starts the next screen after a delay, and RunApp and ServerTest reuse it.
 */
package com.drarovik.burn;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.drarovik.burn.activity.GuideAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.StartPreAct;
import com.drarovik.burn.activity.TheTestTypeAct;
import com.drarovik.burn.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start job as the host runs it: splash, then the guide on a first start or the main tabs after it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void noOutsideHosts() {
        // Nothing listens there: requests fail at once instead of leaving this machine.
        System.setProperty("burn.server", "http://127.0.0.1:9");
    }

    /**
     * Up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s in all. It returns
     * the first started intent, or null when none appears.
     */
    static Intent nextStarted(android.app.Activity from) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void firstStartOpensGuideThenTestTypes() throws Exception {
        // The user switches away and back during the splash delay: the guide still opens, once.
        StartPreAct start = Robolectric.buildActivity(StartPreAct.class).setup().pause().stop().restart().start().resume().get();
        Intent next = nextStarted(start);
        assertNotNull(next);
        assertEquals(GuideAct.class.getName(), next.getComponent().getClassName());
        // Waiting 1.5 s more and idling shows no second start, even though the activity was
        // resumed twice.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(start).getNextStartedActivity());

        GuideAct guide = Robolectric.buildActivity(GuideAct.class, next).setup().get();
        guide.findViewById(R.id.tv_jump).performClick();
        assertEquals(TheTestTypeAct.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartOpensMainTabsWithFourTabs() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Setting isfirst_<uid> to true in guidefile is what sends StartPreAct to MainTabAct
        // below.
        ctx.getSharedPreferences("guidefile", Context.MODE_PRIVATE).edit()
                .putBoolean("isfirst_" + App.getUid(), true).commit();
        StartPreAct start = Robolectric.buildActivity(StartPreAct.class).setup().get();
        Intent next = nextStarted(start);
        assertEquals(MainTabAct.class.getName(), next.getComponent().getClassName());

        MainTabAct main = Robolectric.buildActivity(MainTabAct.class, next).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Counting four tabs relies on the real TabHost code, which RealTabHostShadow lets run.
        assertEquals(4, tabs.getTabWidget().getTabCount());
        // Tabs are selected from last to first, so the first selection already moves away from the
        // tab that setup left current.
        for (int i = 3; i >= 0; i--) {
            main.selectTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, tabs.getCurrentTab());
        }
    }
}
