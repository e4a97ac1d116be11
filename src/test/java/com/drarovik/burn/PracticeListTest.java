/*
 * Robolectric tests that drive the app's practice-list screens against a local BurnServer, whose
 * users, sessions, records, wrong sets, favourites and seed data each test reads or rewrites
 * directly. Before every test, login registers and signs in a fresh user. Tests then open
 * activities with open, which sets each one up and blocks until OkGo's OkHttp dispatcher has no
 * queued or running calls. They click views, pull refresh layouts and follow the Intent each
 * screen started. Assertions check the on-screen text, the server's state and the TopicClient and
 * TopicUtils singletons that a started TopicActivity takes its questions and mode from. The
 * helpers practise, handIn and buy build that server state through the same screens and order
 * calls a user would make.
 */
package com.drarovik.burn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.activity.CommonListActiviy;
import com.drarovik.burn.activity.CommonPickerActivity;
import com.drarovik.burn.activity.CustomActivity;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.OfflineActivity;
import com.drarovik.burn.activity.StageAccessActivity;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.activity.TopicRecordActivity;
import com.drarovik.burn.activity.practise.ErrorSetActivity;
import com.drarovik.burn.activity.practise.MycollectionTypeAct;
import com.drarovik.burn.activity.practise.PaperDatailAct;
import com.drarovik.burn.activity.practise.ProblemDetailskAct;
import com.drarovik.burn.activity.practise.SimulationExamTableAct;
import com.drarovik.burn.activity.practise.SubjectTableActivity;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.AdapterWrapper;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicUtils;
import com.drarovik.burn.utils.UserManager;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import burnserver.BurnServer;
import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The practice lists against the server stand-in: chapters, papers, offline papers, error set, favourites, records, custom test, stage assessment, notes, burn tab. */
public class PracticeListTest extends ServerTest {
    /**
     * Created anew before each test; its uid keys the server's per-user maps (records, wrong,
     * favorites) that the assertions read.
     */
    private BurnServer.User user;
    /**
     * Application context used only to build explicit Intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        // The user is put into server.users before server.login is called, so the login has a
        // known account to sign in.
        user = new BurnServer.User();
        user.uid = "7";
        user.username = "13800000007";
        user.nickname = "小明";
        server.users.put(user.uid, user);
        // Whatever server.login returns is stored with the uid and username through App.saveUser,
        // which later requests read their identity from.
        App.saveUser(server.login(user), user.uid, user.username, "123456", "", "", user.username);
    }

    /**
     * Polls through the inherited waitFor until the queued and running counts are both zero.
     * Checking running calls alone would pass while a call still waits in the queue, before it has
     * started.
     */
    private static void waitForReplies() throws InterruptedException {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> d.queuedCallsCount() + d.runningCallsCount() == 0);
    }

    /**
     * setup() drives the activity through creation to resumed. A null intent becomes a plain
     * explicit Intent for the class, so screens that need no extras take null. Waiting afterwards
     * lets requests sent during startup answer before the caller asserts.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent).setup().get();
        waitForReplies();
        return a;
    }

    /**
     * A RecyclerView attaches children only after a measure and layout pass, so the list gets a
     * fixed 1080 by 4000 pixel frame first. Some callers use it just for that layout, before a
     * pull.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Returns null when fewer than i + 1 rows are attached, which the notes test relies on.
        return list.getChildAt(i);
    }

    private static int count(RecyclerView list) {
        // Counts the adapter's item list instead of attached children, so rows outside the
        // 4000-pixel frame still count. The adapter must be an AdapterWrapper or the cast throws.
        return ((AdapterWrapper<?>) list.getAdapter()).getItems().size();
    }

    private static void clickItem(ListView list, int i) {
        // Passes a null view and uses the position as the id.
        list.performItemClick(null, i, i);
        // Idling the main looper runs posted work, such as fragment swaps and dialog dismissals,
        // before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ListView fragmentList(FragmentActivity a, String tag) {
        // Throws a NullPointerException if no fragment with that tag is added or its view is not
        // created yet.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.frag_list);
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Buys a product as the payment would: an order through the server, then its payment arrives. */
    private void buy(String product) throws Exception {
        // Skips the payment screen: the order is generated over plain HTTP with this device's app
        // random id, then the server's shop marks the returned order id as paid.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/app/Order/generateOrder?app_random_id="
                + App.getAppRandomId() + "&product_id=" + product).openStream()) {
            // The reply must hold data.orderid; otherwise the chained getters throw and the
            // purchase is never marked paid.
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
            server.shop.markPaid(reply.getAsJsonObject("data").get("orderid").getAsString());
        }
    }

    /** Practises a chapter from the chapter list as a user would, answering its first question with the letter, then hands in. */
    private void practise(int subjectPos, String letter) throws InterruptedException {
        // Type 121 opens chapter practice. subjectPos selects a subject row in lv_content, and row
        // 0 of its chapter list is the chapter practised.
        SubjectTableActivity table = open(SubjectTableActivity.class, new Intent(app, SubjectTableActivity.class).putExtra("type", 121));
        clickItem(table.findViewById(R.id.lv_content), subjectPos);
        clickItem(fragmentList(table, "SECTIONFRAGMENTTAG"), 0);
        handIn(table, letter);
    }

    /** Answers the first question of the TopicActivity the screen started with the letter, then hands in. */
    private void handIn(Activity from, String letter) throws InterruptedException {
        // nextStarted(from) supplies the Intent the given screen started, so this must follow the
        // click that launched a TopicActivity.
        TopicActivity topic = open(TopicActivity.class, nextStarted(from));
        ViewGroupPick.option(topic, letter).performClick();
        // Submitting shows a confirmation dialog, and the positive button on the line below is
        // what hands the paper in.
        topic.findViewById(R.id.btn_topic_submit).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waits so the record and the wrong-question update reach the server before the caller
        // reads them.
        waitForReplies();
    }

    private static class ViewGroupPick {
        /**
         * Maps a letter to a child index, so "A" gives 0, "B" gives 1 and "C" gives 2. Only the
         * first character counts, and the options must be the container's only children, in order.
         */
        static View option(Activity topic, String letter) {
            android.view.ViewGroup options = topic.findViewById(R.id.ll_topic_options);
            return options.getChildAt(letter.charAt(0) - 'A');
        }
    }

    @Test
    public void chapterPracticeListsSubjectsAndChaptersAndStartsOne() throws Exception {
        // The first subject, 会计基础, is selected on entry. Its first two chapters are read from the
        // section fragment's adapter.
        SubjectTableActivity table = open(SubjectTableActivity.class, new Intent(app, SubjectTableActivity.class).putExtra("type", 121));
        assertEquals("会计基础", text(table, R.id.tv_subject_name));
        assertEquals(Arrays.asList("会计概述", "会计要素"), Arrays.asList(fragmentList(table, "SECTIONFRAGMENTTAG").getAdapter().getItem(0),
                fragmentList(table, "SECTIONFRAGMENTTAG").getAdapter().getItem(1)));

        // Selecting subject row 1 reloads the chapter fragment, so the list is looked up again
        // afterwards.
        clickItem(table.findViewById(R.id.lv_content), 1);
        assertEquals("财经法规", text(table, R.id.tv_subject_name));
        ListView chapters = fragmentList(table, "SECTIONFRAGMENTTAG");
        assertEquals("会计法律制度", chapters.getAdapter().getItem(0));
        clickItem(chapters, 0);
        Intent started = nextStarted(table);
        assertEquals(TopicActivity.class.getName(), started.getComponent().getClassName());

        TopicActivity topic = open(TopicActivity.class, started);
        assertEquals("会计法律制度", text(topic, R.id.tv_topic_title));
        // Chapter 103's first seed question is the one this chapter opens with, as the stem check
        // on the next line confirms.
        JsonObject first = question(s -> "103".equals(s.get("chapter_id").getAsString()));
        assertEquals(first.get("stem").getAsString(), text(topic, R.id.tv_topic_stem));
        // Always picks a wrong letter: "B" when the answer is "A", otherwise "A". A multi-letter
        // answer such as "AB" never equals "A", so "A" is chosen, and that is still wrong.
        ViewGroupPick.option(topic, first.get("answer").getAsString().equals("A") ? "B" : "A").performClick();
        topic.findViewById(R.id.btn_topic_submit).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForReplies();
        // The user's record list is empty before this test, so index 0 is the record just handed
        // in.
        Map<String, Object> record = server.records.get(user.uid).get(0);
        assertEquals("chapter_record", record.get("source"));
        assertEquals("12", record.get("subject_id"));
        assertTrue(server.wrong.get(user.uid).contains(first.get("id").getAsString()));
    }

    private JsonObject question(java.util.function.Predicate<JsonObject> p) {
        // Linear scan of the seed's questions array that returns the first match, or null. Callers
        // chain getters on the result, so a missing match throws.
        for (com.google.gson.JsonElement e : server.seed.getAsJsonArray("questions")) if (p.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void frequentMistakesAndPredictionsNeedTheBankAndShowTheirPages() throws Exception {
        // Type 120 is the frequent-mistakes list, and without a purchased bank it shows 暂无数据 in
        // place of a subject.
        Intent easy = new Intent(app, SubjectTableActivity.class).putExtra("type", 120);
        assertEquals("暂无数据", text(open(SubjectTableActivity.class, easy), R.id.tv_subject_name));

        buy("p1");
        // commit() writes synchronously, so the activity opened next already reads exam_id 1.
        App.getContext().getSharedPreferences("guidefile", Context.MODE_PRIVATE).edit().putString("exam_id", "1").commit();
        // Two other users got 1005 wrong and one got 1004 wrong. The list then shows 1005 first
        // and 1004 second: two rows ordered by how many users missed each question.
        server.wrong.put("other", new HashSet<>(Arrays.asList("1004", "1005")));
        server.wrong.put("third", new HashSet<>(Arrays.asList("1005")));
        SubjectTableActivity table = open(SubjectTableActivity.class, easy);
        ListView missed = fragmentList(table, "EASYWRONGFRAGMENTTAG");
        // A second wait covers requests the fragment sends after open has already returned.
        waitForReplies();
        assertEquals(question(q -> q.get("id").getAsString().equals("1005")).get("stem").getAsString(), missed.getAdapter().getItem(0));
        assertEquals(2, missed.getAdapter().getCount());
        // Tapping row 1 starts practice at index 1 of the shared topic list, which is question
        // 1004.
        clickItem(missed, 1);
        assertEquals(TopicActivity.class.getName(), nextStarted(table).getComponent().getClassName());
        assertEquals("1004", TopicUtils.getTopicList().get(1).getId());
        assertEquals(1, TopicClient.getInstance().getCurrentIndex());

        // Type 122 is the prediction list, here holding one paper.
        SubjectTableActivity guess = open(SubjectTableActivity.class, new Intent(app, SubjectTableActivity.class).putExtra("type", 122));
        ListView papers = fragmentList(guess, "GUESSTOPICPROGRAMTAG");
        waitForReplies();
        assertEquals(1, papers.getAdapter().getCount());
        assertEquals("会计基础模拟试卷一", papers.getAdapter().getItem(0));
    }

    private static void pullUp(View refresh) {
        // Drags the finger 1400 pixels upward, the gesture that asks SmartRefreshLayout to load
        // more once the list is at its end.
        pull(refresh, 1500, 100);
    }

    private static void pull(View refresh, int fromY, int toY) {
        // Down, move and up all use x 500 and share the start time t, 50 and 60 ms apart. Dragging
        // downward instead, from 100 to 1500, triggers a refresh.
        long t = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, toY, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500, toY, 0));
    }

    @Test
    public void mockExamsPageFilterAndOpenAPaperInExamMode() throws Exception {
        // Type "1" is the past-papers list. Its first page has 3 papers, and one pull-up adds the
        // fourth.
        SimulationExamTableAct exams = open(SimulationExamTableAct.class, new Intent(app, SimulationExamTableAct.class).putExtra("type", "1"));
        RecyclerView list = exams.findViewById(R.id.rv_content);
        assertEquals("历年真题", text(exams, R.id.tv_top_name));
        assertEquals(3, count(list));
        // Lays the list out so the refresh layout can tell the list is scrolled to its end before
        // the pull.
        row(list, 0);
        pullUp(exams.findViewById(R.id.refresh));
        waitForReplies();
        assertEquals(4, count(list));

        // Opens the subject grid. Grid item 1 is 财经法规, which has a single paper.
        exams.findViewById(R.id.tv_subject_name).performClick();
        ((android.widget.GridView) exams.findViewById(R.id.gv_subject)).performItemClick(null, 1, 1);
        waitForReplies();
        assertEquals(1, count(list));
        assertEquals("财经法规", text(exams, R.id.tv_subject_name));

        // The list opens out of download selection, as "下载" says: a tap opens a paper.
        assertEquals("下载", text(exams, R.id.tv_back_right));
        // Outside download selection, a row tap opens the paper's detail screen.
        row(list, 0).performClick();
        Intent started = nextStarted(exams);
        assertEquals(PaperDatailAct.class.getName(), started.getComponent().getClassName());
        PaperDatailAct detail = open(PaperDatailAct.class, started);
        assertEquals("财经法规2017年真题", text(detail, R.id.tv_paper_name));
        assertEquals("时长：60分钟", text(detail, R.id.tv_time));
        detail.findViewById(R.id.btn_exam_mode).performClick();
        assertEquals(TopicActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        // Exam mode sets the timer from the 60 minutes shown: 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, TopicClient.getInstance().getTimer());
        assertEquals("503", TopicClient.getInstance().getPam().get("id"));
        assertEquals(Integer.valueOf(R.string.api_paper_home_url), TopicClient.getInstance().getUrl());
    }

    @Test
    public void yearFilterNeedsYearsNotJustSubjects() throws Exception {
        JsonArray papers = server.seed.getAsJsonArray("papers");
        // Walks backwards so removing an element never shifts one not yet visited. For example,
        // removing index 2 of 4 leaves indexes 0 and 1 as they were.
        for (int i = papers.size() - 1; i >= 0; i--) {
            JsonObject p = papers.get(i).getAsJsonObject();
            if (p.get("subject_id").getAsString().equals("11")) papers.remove(i);
        }
        // With subject 11 gone, the type "2" list offers no years to filter by, but its subjects
        // still open.
        SimulationExamTableAct exams = open(SimulationExamTableAct.class, new Intent(app, SimulationExamTableAct.class).putExtra("type", "2"));
        exams.findViewById(R.id.tv_year_name).performClick();
        assertEquals("暂无可供筛选的年份！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, exams.findViewById(R.id.ll_year_layout).getVisibility());
        exams.findViewById(R.id.tv_subject_name).performClick();
        assertEquals(View.VISIBLE, exams.findViewById(R.id.ll_subject_layout).getVisibility());
    }

    @Test
    public void downloadedPapersAreListedOfflineOpenedEditedAndDeleted() throws Exception {
        SimulationExamTableAct exams = open(SimulationExamTableAct.class, new Intent(app, SimulationExamTableAct.class).putExtra("type", "2"));
        RecyclerView list = exams.findViewById(R.id.rv_content);
        // The right-hand button cycles through 下载 to start selecting, 取消 while nothing is chosen
        // and 完成 once rows are chosen. Tapping 完成 downloads the chosen papers.
        exams.findViewById(R.id.tv_back_right).performClick(); // 下载 starts the selection
        assertEquals("取消", text(exams, R.id.tv_back_right));
        row(list, 0).performClick();
        row(list, 1).performClick();
        assertEquals("完成", text(exams, R.id.tv_back_right));
        exams.findViewById(R.id.tv_back_right).performClick();
        waitForReplies();
        assertEquals("已下载2套试卷", ShadowToast.getTextOfLatestToast());

        // Downloaded papers open and can be answered with no server.
        String serverUrl = System.getProperty("burn.server");
        // Port 0 lets the system pick a free port. Once the socket closes nothing listens there,
        // so every request to burn.server fails, and the next screens must work from downloaded
        // data.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("burn.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        OfflineActivity offline = open(OfflineActivity.class, null);
        RecyclerView rows = offline.findViewById(R.id.rv_content);
        assertEquals(2, count(rows));
        // Row 0 is 会计基础模拟试卷一 (id 502), whose first question's answer is A, so choosing A reports
        // 回答正确 at once in practice mode.
        row(rows, 0).performClick();
        Intent started = nextStarted(offline);
        PaperDatailAct detail = open(PaperDatailAct.class, started);
        assertEquals("会计基础模拟试卷一", text(detail, R.id.tv_paper_name));
        detail.findViewById(R.id.btn_practice_mode).performClick();
        TopicActivity topic = open(TopicActivity.class, nextStarted(detail));
        assertEquals("资产等于负债加所有者权益。", text(topic, R.id.tv_topic_stem));
        ViewGroupPick.option(topic, "A").performClick();
        assertTrue(text(topic, R.id.tv_topic_analysis).startsWith("回答正确"));
        assertEquals("502", TopicClient.getInstance().getPam().get("id"));
        row(rows, 0).performClick();
        detail = open(PaperDatailAct.class, nextStarted(offline));
        detail.findViewById(R.id.btn_exam_mode).performClick();
        topic = open(TopicActivity.class, nextStarted(detail));
        // Exam mode opens the same paper at the first of its 7 questions.
        assertEquals("1/7", text(topic, R.id.tv_topic_index));
        // Restores the real server address before the edit steps and the paper-list check below.
        System.setProperty("burn.server", serverUrl);

        android.widget.ImageView all = offline.findViewById(R.id.iv_all);
        // The right-hand button enters edit mode, and 全选 marks every row, shown by the hover_gx
        // icon.
        offline.findViewById(R.id.tv_back_right).performClick();
        offline.findViewById(R.id.ll_choose_all).performClick();
        assertEquals(R.mipmap.hover_gx, shadowOf(all.getDrawable()).getCreatedFromResId());
        // Leaving edit mode clears the selection, and the icon with it.
        offline.findViewById(R.id.tv_back_right).performClick();
        // Tapping twice leaves edit mode and re-enters it, so the icon must be back to mr_wgx.
        offline.findViewById(R.id.tv_back_right).performClick();
        assertEquals(R.mipmap.mr_wgx, shadowOf(all.getDrawable()).getCreatedFromResId());
        // Selecting row 1 and deleting leaves only paper 502 in UserManager's stored list.
        row(rows, 1).performClick();
        offline.findViewById(R.id.btn_delete).performClick();
        assertEquals(1, count(rows));
        assertEquals("502", UserManager.getInstance().getPaperList().get(0).getId());
    }

    @Test
    public void errorSetFiltersWrongQuestionsAndRedoesThem() throws Exception {
        // Answers the first question of subject rows 0 and 2 with B, and the error set then holds
        // two questions.
        practise(0, "B");
        practise(2, "B");
        ErrorSetActivity errors = open(ErrorSetActivity.class, null);
        RecyclerView list = errors.findViewById(R.id.rv_content);
        assertEquals(2, count(list));

        // Each switch opens the shared lv_content list. Exam row 1 is 计算机考试, its subject row 0
        // leaves one question, and type row 0 is 章节练习.
        errors.findViewById(R.id.ll_switch_exam).performClick();
        clickItem(errors.findViewById(R.id.lv_content), 1);
        waitForReplies();
        assertEquals("计算机考试", text(errors, R.id.tv_switch_exam));
        errors.findViewById(R.id.ll_switch_subject).performClick();
        clickItem(errors.findViewById(R.id.lv_content), 0);
        waitForReplies();
        assertEquals(1, count(list));
        errors.findViewById(R.id.ll_switch_type).performClick();
        clickItem(errors.findViewById(R.id.lv_content), 0);
        waitForReplies();
        assertEquals("章节练习", text(errors, R.id.tv_switch_type));
        assertEquals(1, count(list));

        // The bottom button redoes the listed questions in mode 4. The single question belongs to
        // subject 21.
        errors.findViewById(R.id.btn_bottom).performClick();
        assertEquals(TopicActivity.class.getName(), nextStarted(errors).getComponent().getClassName());
        assertEquals(4, TopicClient.getInstance().getMode());
        assertEquals(1, TopicUtils.getTopicList().size());
        assertEquals("21", question(q -> q.get("id").getAsString().equals(TopicUtils.getTopicList().get(0).getId())).get("subject_id").getAsString());
    }

    @Test
    public void favouritesAreMadeInTopicActivityFilteredAndOpened() throws Exception {
        // Favourites 1001 and 1013 and wrong question 1004 are seeded, so the error set's redo
        // opens 1004, which is not yet a favourite.
        server.favorites.put(user.uid, new HashSet<>(Arrays.asList("1001", "1013")));
        server.wrong.put(user.uid, new HashSet<>(Arrays.asList("1004")));
        ErrorSetActivity errors = open(ErrorSetActivity.class, null);
        errors.findViewById(R.id.btn_bottom).performClick();
        TopicActivity topic = open(TopicActivity.class, nextStarted(errors));
        assertEquals("未收藏", text(topic, R.id.tv_collection));
        // Three taps add 1004, remove it and add it again. After each tap the label and the
        // server's favourite set must agree, so 1004 ends as a favourite.
        for (String shown : new String[]{"已收藏", "未收藏", "已收藏"}) { // a tap adds it, the next removes it
            topic.findViewById(R.id.ll_collection).performClick();
            waitForReplies();
            assertEquals(shown, text(topic, R.id.tv_collection));
            assertEquals(shown.equals("已收藏"), server.favorites.get(user.uid).contains("1004"));
        }
        // The error set's row detail reads the same favourite state from the server.
        row(errors.findViewById(R.id.rv_content), 0).performClick();
        assertEquals("已收藏", text(open(ProblemDetailskAct.class, nextStarted(errors)), R.id.tv_collection));

        MycollectionTypeAct favs = open(MycollectionTypeAct.class, null);
        RecyclerView list = favs.findViewById(R.id.rv_content);
        // Three favourites: the two seeded plus 1004.
        assertEquals(3, count(list));
        favs.findViewById(R.id.ll_switch_exam).performClick();
        clickItem(favs.findViewById(R.id.lv_content), 0);
        waitForReplies(); // the exam's reload first, as a later reply would overwrite the subject's
        favs.findViewById(R.id.ll_switch_subject).performClick();
        clickItem(favs.findViewById(R.id.lv_content), 0);
        waitForReplies();
        // Exam row 0 with subject row 0 keeps two of the three.
        assertEquals(2, count(list));

        row(list, 1).performClick();
        assertEquals(TopicActivity.class.getName(), nextStarted(favs).getComponent().getClassName());
        // Row 1 starts practice at index 1, which is 1004, and it arrives already flagged as a
        // favourite.
        assertEquals(1, TopicClient.getInstance().getCurrentIndex());
        assertEquals("1004", TopicUtils.getTopicList().get(1).getId());
        assertEquals(1, TopicUtils.getTopicList().get(1).getFavorites());

        // With sessions cleared, the still-open TopicActivity's favourite tap is refused with a
        // login prompt.
        server.sessions.clear();
        topic.findViewById(R.id.ll_collection).performClick();
        waitForReplies();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsFilterByTypeAndExamAndReopenForReview() throws Exception {
        // Two chapter practices answered A create two records.
        practise(0, "A");
        practise(2, "A");
        TopicRecordActivity records = open(TopicRecordActivity.class, null);
        RecyclerView list = records.findViewById(R.id.rv_content);
        assertEquals(2, count(list));
        assertEquals("计算机组成", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());

        records.findViewById(R.id.ll_switch_type).performClick();
        // With only chapter records present, the type filter offers a single entry.
        assertEquals(1, ((ListView) records.findViewById(R.id.lv_content)).getAdapter().getCount());
        clickItem(records.findViewById(R.id.lv_content), 0);
        waitForReplies();
        assertEquals("章节练习", text(records, R.id.tv_switch_type));
        records.findViewById(R.id.ll_switch_exam).performClick();
        clickItem(records.findViewById(R.id.lv_content), 0);
        waitForReplies();
        assertEquals(1, count(list));

        row(list, 0).performClick();
        Intent started = nextStarted(records);
        assertEquals(TopicActivity.class.getName(), started.getComponent().getClassName());
        // Reopening a record starts TopicActivity in mode 13, a review of the questions handed in,
        // beginning with 1001.
        assertEquals(13, TopicClient.getInstance().getMode());
        assertEquals("1001", TopicUtils.getTopicList().get(0).getId());
        assertReviewed(open(TopicActivity.class, started), "A", "回答正确");

        // A paper's record too: the first question of 会计基础模拟试卷一 (answer A) answered wrong.
        SimulationExamTableAct exams = open(SimulationExamTableAct.class, new Intent(app, SimulationExamTableAct.class).putExtra("type", "2"));
        row(exams.findViewById(R.id.rv_content), 0).performClick();
        PaperDatailAct detail = open(PaperDatailAct.class, nextStarted(exams));
        detail.findViewById(R.id.btn_practice_mode).performClick();
        // Practice mode on this paper, answered B, creates a paper record. Type row 1 then filters
        // the records down to papers.
        handIn(detail, "B");
        records = open(TopicRecordActivity.class, null);
        records.findViewById(R.id.ll_switch_type).performClick();
        clickItem(records.findViewById(R.id.lv_content), 1);
        waitForReplies();
        row(records.findViewById(R.id.rv_content), 0).performClick();
        assertReviewed(open(TopicActivity.class, nextStarted(records)), "B", "回答错误");
    }

    @Test
    public void recordsLoadMoreAfterAFailedOneAsksForTheSamePage() throws Exception {
        practise(0, "A");
        // Adds the first record 100 more times, for 101 in total, so the first page shows 100 and
        // exactly one is left for the next page.
        for (int i = 0; i < 100; i++) server.records.get(user.uid).add(server.records.get(user.uid).get(0));
        TopicRecordActivity records = open(TopicRecordActivity.class, null);
        RecyclerView list = records.findViewById(R.id.rv_content);
        SmartRefreshLayout refresh = records.findViewById(R.id.refresh);
        assertEquals(100, count(list));
        // Removing the session makes the next load-more fail. If that failure advanced the page
        // counter, the retry would ask for a page past the last record and the count would stay at
        // 100 instead of 101.
        BurnServer.User session = server.sessions.remove(App.getAppRandomId()); // the next load-more fails
        records.onLoadMore(refresh);
        waitForReplies();
        server.sessions.put(App.getAppRandomId(), session);
        records.onLoadMore(refresh);
        waitForReplies();
        assertEquals(101, count(list));
    }

    /** The review ticks the answer handed in and shows the verdict. */
    private static void assertReviewed(TopicActivity review, String letter, String verdict) {
        // The option view must be a CompoundButton for the checked test, and the analysis text
        // must start with the verdict.
        assertTrue(((android.widget.CompoundButton) ViewGroupPick.option(review, letter)).isChecked());
        assertTrue(text(review, R.id.tv_topic_analysis).startsWith(verdict));
    }

    @Test
    public void smartTestAsksToBuyThenStartsTheBoughtSubject() throws Exception {
        // Id 0 is the smart test. With no bank bought it shows a dialog instead of starting.
        CustomActivity custom = open(CustomActivity.class, new Intent(app, CustomActivity.class).putExtra("id", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您还未购买相关题库，无法进行测评！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());

        // Product p3 unlocks 计算机考试, whose subject 计算机基础 (id 21) then starts in mode 20.
        buy("p3");
        custom = open(CustomActivity.class, new Intent(app, CustomActivity.class).putExtra("id", 0));
        assertEquals("计算机考试", text(custom, R.id.tv_exam_name));
        assertEquals("计算机基础", text(custom, R.id.tv_subject_name));
        custom.findViewById(R.id.btn_start_test).performClick();
        assertEquals(TopicActivity.class.getName(), nextStarted(custom).getComponent().getClassName());
        assertEquals("21", TopicClient.getInstance().getPam().get("id"));
        assertEquals(20, TopicClient.getInstance().getMode());
    }

    @Test
    public void freePaperChoosesSubjectAndTypes() throws Exception {
        buy("p1");
        buy("p2");
        // Id 1 is the free paper, with banks p1 and p2 bought. Dialog item 1 selects 财经法规 (subject
        // 12).
        CustomActivity custom = open(CustomActivity.class, new Intent(app, CustomActivity.class).putExtra("id", 1));
        custom.findViewById(R.id.ll_mySubject).performClick();
        ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("财经法规", text(custom, R.id.tv_subject_name));
        RecyclerView types = custom.findViewById(R.id.gr_zyzj);
        assertEquals("单项选择题", ((TextView) row(types, 0)).getText().toString());
        // With no question type chosen, starting does nothing.
        custom.findViewById(R.id.btn_start_test).performClick();
        assertEquals(null, shadowOf(custom).getNextStartedActivity());
        // Grid rows 0 and 2 send type "1,4", so positions map to type ids rather than being sent
        // as they are.
        row(types, 0).performClick();
        row(types, 2).performClick();
        custom.findViewById(R.id.btn_start_test).performClick();
        assertEquals(TopicActivity.class.getName(), nextStarted(custom).getComponent().getClassName());
        assertEquals("12", TopicClient.getInstance().getPam().get("subject_id"));
        assertEquals("1,4", TopicClient.getInstance().getPam().get("type"));
    }

    @Test
    public void stageAssessmentAsksTheServerAndGoesBack() throws Exception {
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        // Captures System.out while the screen loads; the finally block restores it even if open
        // throws.
        System.setOut(new java.io.PrintStream(log, true, "UTF-8"));
        StageAccessActivity stage;
        try {
            stage = open(StageAccessActivity.class, null);
        } finally {
            System.setOut(out);
        }
        // The printed request line shows the assessment request with id 98 and the result false,
        // and the list stays empty.
        assertTrue(log.toString("UTF-8").contains("GET /Demo_app/Assess/assess {app_random_id=" + App.getAppRandomId() + ", id=98} -> false"));
        assertEquals(0, ((RecyclerView) stage.findViewById(R.id.rv_jdcp)).getAdapter().getItemCount());
        stage.findViewById(R.id.iv_back_left).performClick();
        assertTrue(stage.isFinishing());
    }

    @Test
    public void notesOfOthersShowAndMyNoteIsStoredAndListed() throws Exception {
        // Gson's fromJson(String) parses leniently, so single-quoted JSON yields a TopicBean with
        // only id 1001.
        TopicBean topic = new Gson().fromJson("{id:'1001'}", TopicBean.class);
        // The source id and name set here are sent with the note that is published later.
        TopicClient.getInstance().setRealSourceId("101").setRealSourceName("chapter_record");
        // Entry 102 lists other users' notes on the question.
        CommonListActiviy notes = open(CommonListActiviy.class, new Intent(app, CommonListActiviy.class).putExtra("entry", 102).putExtra("data", topic));
        RecyclerView list = notes.findViewById(R.id.rv_content);
        // If no row is laid out the expected count becomes 0, so the check fails by assertion
        // rather than by a null pointer.
        assertEquals(2, row(list, 0) == null ? 0 : count(list));
        assertEquals("记住：核算与监督。", ((TextView) row(list, 0)).getText().toString());

        notes.findViewById(R.id.tv_back_right).performClick();
        waitForReplies();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("  我的笔记  ");
        dialog.findViewById(R.id.btn_publish).performClick();
        waitForReplies();
        assertEquals("发布成功，请等待审核", ShadowToast.getTextOfLatestToast());

        CommonListActiviy mine = open(CommonListActiviy.class, new Intent(app, CommonListActiviy.class).putExtra("entry", 103));
        RecyclerView my = mine.findViewById(R.id.rv_content);
        assertEquals(1, count(my));
        assertEquals("我的笔记", ((TextView) row(my, 0)).getText().toString());
        // The server's notes list gains the new note at index 2, after the two existing ones,
        // carrying source id 101.
        assertEquals("101", server.list.notes.get(2).get("source_id"));
    }

    @Test
    public void burnTabListsPractisedBanksAndPickerStartsTheirQuestions() throws Exception {
        // Practising subjects 0 and 2 gives the burn tab two banks, and row 1 is 计算机考试.
        practise(0, "A");
        practise(2, "A");
        MainTabAct main = open(MainTabAct.class, null);
        main.selectTab(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitForReplies();
        ListView banks = main.findViewById(R.id.frag_list);
        assertEquals(2, banks.getAdapter().getCount());
        assertEquals("计算机考试", banks.getAdapter().getItem(1));
        clickItem(banks, 1);
        Intent started = nextStarted(main);
        assertEquals(CommonPickerActivity.class.getName(), started.getComponent().getClassName());

        // The controller is kept so the picker's lifecycle can be cycled later on.
        ActivityController<CommonPickerActivity> controller = Robolectric.buildActivity(CommonPickerActivity.class, started).setup();
        CommonPickerActivity picker = controller.get();
        waitForReplies();
        RecyclerView list = picker.findViewById(R.id.rv_down);
        assertEquals("计算机考试", text(picker, R.id.tv_subjectname));
        assertEquals(3, count(list));
        picker.findViewById(R.id.relay_sub).performClick();
        // Dialog item 1 switches the bank to 会计考试, whose first question is 1001.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForReplies();
        assertEquals("会计考试", text(picker, R.id.tv_subjectname));
        assertEquals("会计基础", text(picker, R.id.tv_litsubName));
        assertEquals("1001", ((TopicBean) ((AdapterWrapper<?>) list.getAdapter()).getItems().get(0)).getId());
        SmartRefreshLayout refresh = picker.findViewById(R.id.refresh);
        // Laying out the list first lets the pull-up register as a load-more at the list's end.
        row(list, 0);
        pullUp(refresh);
        waitForReplies();
        assertFalse("an empty page ends its load-more", refresh.isLoading());

        // Starting practice takes the 4 listed questions with source error_prone.
        picker.findViewById(R.id.btn_bottom).performClick();
        assertEquals(TopicActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
        assertEquals(4, TopicUtils.getTopicList().size());
        assertEquals("error_prone", TopicClient.getInstance().getRealSourceName());
        // Stopping and resuming the picker is how it sees a return from TopicActivity.
        controller.pause().stop().restart().start().resume();
        assertTrue("back from the practice, 开始练习 works again", picker.findViewById(R.id.btn_bottom).isEnabled());

        // With records cleared, a pull-down refresh empties the list.
        server.records.clear();
        pull(refresh, 100, 1500);
        waitForReplies();
        assertEquals(0, count(list));
        assertFalse("an empty refresh ends", refresh.isRefreshing());
    }
}
