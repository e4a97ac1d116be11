/*
 * Checks the jobs that StartPreAct and MainTabAct run against the in-process server. Stored tab
 * visits are uploaded and then cleared, while a failed upload keeps them. A chosen test type is
 * saved and skips the chooser on the next start. An announcement and an update offer appear as two
 * dialogs. Visit records are read back through AnalyticsUtil under the key maidian; server state
 * is read from server.start and seeded through server.seed before the screens are built.
 */
package com.drarovik.burn;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.StartPreAct;
import com.drarovik.burn.activity.TheTestTypeAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.MaiDianBean;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.azhon.appupdate.manager.DownloadManager;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start jobs against the server stand-in: visit records, test type choice, announcement and update. */
public class StartJobsTest extends ServerTest {

    /**
     * Pending visit records as AnalyticsUtil stores them under maidian. The list is empty after a
     * successful upload.
     */
    private static List<MaiDianBean> stored() {
        return AnalyticsUtil.getInstance(App.getContext()).getList("maidian", MaiDianBean.class);
    }

    /** Waits until no request is queued or running, then runs the callbacks they posted. */
    private static void waitForReplies() throws InterruptedException {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        // The app's requests run through OkGo's OkHttp client, so its dispatcher counts every call
        // still in flight.
        waitFor(() -> d.queuedCallsCount() + d.runningCallsCount() == 0);
    }

    /**
     * Joins each TextView's text in brackets, depth first. Hidden views count too, unlike the
     * visibility check in RunApp.collect.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return "[" + ((TextView) v).getText() + "]";
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    private JsonObject startSeed() {
        return server.seed.getAsJsonObject("start");
    }

    @Test
    public void startUploadsTabVisitsAndClearsThem() throws Exception {
        // Selecting the shop tab stores a visit record locally before anything is uploaded.
        Robolectric.buildActivity(MainTabAct.class).setup().get().selectTab(1);
        assertEquals("shop_centre_bottom", stored().get(0).event_id);

        // StartPreAct uploads the records, and the server keeps them in start.visits.
        Robolectric.buildActivity(StartPreAct.class).setup();
        waitFor(() -> stored().isEmpty());
        assertTrue(stored().isEmpty());
        assertEquals("shop_centre_bottom", server.start.visits.get(0).get("event_id").getAsString());
    }

    @Test
    public void failedUploadKeepsRecords() throws Exception {
        AnalyticsUtil.onEvent("login_page", "0");
        // Points at the same unused local address that StartTest uses, so the upload fails.
        System.setProperty("burn.server", "http://127.0.0.1:9");
        StartPreAct start = Robolectric.buildActivity(StartPreAct.class).setup().get();
        waitForReplies();
        // nextStarted runs the queued callbacks, so the failure path has run before the record is
        // checked.
        nextStarted(start);
        assertEquals("login_page", stored().get(0).event_id);
    }

    @Test
    public void choosingTestTypeStoresItAndNextStartOpensMain() throws Exception {
        TheTestTypeAct types = Robolectric.buildActivity(TheTestTypeAct.class).setup().get();
        RecyclerView list = types.findViewById(R.id.rv_content);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("会计考试", ((TextView) list.getChildAt(0)).getText().toString());
        // Clicking the second type stores id "2" and its name in App, opens MainTabAct and
        // finishes the chooser.
        list.getChildAt(1).performClick();
        assertEquals("2", App.getExamId());
        assertEquals("计算机考试", App.getExamName());
        assertEquals(MainTabAct.class.getName(), nextStarted(types).getComponent().getClassName());
        assertTrue(types.isFinishing());

        // Once a type is stored, the next StartPreAct goes straight to MainTabAct.
        StartPreAct start = Robolectric.buildActivity(StartPreAct.class).setup().get();
        assertEquals(MainTabAct.class.getName(), nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void mainShowsAnnouncementOnceAndOffersNewerVersion() throws Exception {
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        // Both dialogs appear only after replies arrive. The update offer is the only support
        // AlertDialog, which is how the loop tells the two apart.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        String notice = startSeed().get("announcement").getAsString();
        Dialog announcement = null, update = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.support.v7.app.AlertDialog) update = d;
            else announcement = d;
        }
        assertEquals(notice, ((TextView) announcement.findViewById(R.id.dialog_content)).getText().toString());
        assertTrue(texts(update.getWindow().getDecorView()).contains("[发现新版本 1.1]"));

        ((android.support.v7.app.AlertDialog) update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's queued work so that the download starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        File apk = DownloadManager.getInstance(main).getApkFile();
        // The APK file is named after the offered version, ending in 1.1.apk. The wait ends once
        // the file holds data.
        waitFor(() -> apk.length() > 0);
        assertTrue(apk.getName().endsWith("1.1.apk") && apk.length() > 0);

        // The same notice for the same user is not shown on the next start; the update is offered again.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainTabAct.class).setup();
        waitForReplies();
        // On this start only the update dialog appears.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof android.support.v7.app.AlertDialog);
    }

    @Test
    public void nothingShownWhenNoNoticeAndNoNewerVersion() throws Exception {
        // An empty announcement and apk_version 1 in the seed give the app nothing to show.
        startSeed().addProperty("announcement", "");
        startSeed().getAsJsonObject("version").addProperty("apk_version", 1);
        Robolectric.buildActivity(MainTabAct.class).setup();
        waitForReplies();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
