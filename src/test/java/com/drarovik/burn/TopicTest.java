/*
 * Runs the question screens against the in-process server. TopicClient's singleton is set up as an
 * entry screen would set it: fetch url, params, submit url, mode, timer, and score. TopicActivity
 * is then built, answered by clicking option views, and handed in to TopicResultActivity. login
 * registers user u7 with the given bought products and stores exam 1 in guidefile. bank reads
 * questions from the seed file so that held() can skip the fetch. Every report controller goes
 * into reports and is destroyed after the test. Assertions cover screens and server state:
 * records, wrong sets and corrections.
 */
package com.drarovik.burn;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarovik.burn.activity.ChangPhoneAct;
import com.drarovik.burn.activity.CommonListActiviy;
import com.drarovik.burn.activity.CustomActivity;
import com.drarovik.burn.activity.EveryDayPricticeActivity;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.OfflineActivity;
import com.drarovik.burn.activity.StageAccessActivity;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.activity.TopicRecordActivity;
import com.drarovik.burn.activity.practise.AddAnswerAct;
import com.drarovik.burn.activity.practise.AnswerDatailAct;
import com.drarovik.burn.activity.practise.ErrorSetActivity;
import com.drarovik.burn.activity.practise.MeAnswerAct;
import com.drarovik.burn.activity.practise.MycollectionTypeAct;
import com.drarovik.burn.activity.practise.ProblemDetailskAct;
import com.drarovik.burn.activity.practise.SimulationExamTableAct;
import com.drarovik.burn.activity.practise.SubjectTableActivity;
import com.drarovik.burn.activity.practise.TopicResultActivity;
import com.drarovik.burn.activity.practise.TopicSheetAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.fragment.ChartFragment;
import com.drarovik.burn.fragment.DataFragment;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicUtils;
import com.drarovik.burn.view.CircleTextImageView;
import com.drarovik.burn.view.ClearEditText;
import com.drarovik.burn.view.CustomViewPager;
import com.drarovik.burn.view.RowItmeViewLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import burnserver.BurnServer;
import burnserver.PracticeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answering questions: TopicActivity, the answer sheet, the report, daily practice, question details and the practice tab. */
public class TopicTest extends ServerTest {
    /**
     * uid is fixed for every test. rid is the session id that login gets from server.login.
     */
    private String uid = "u7", rid;
    /**
     * Holds each report built by handIn or by hand, so closeReports can destroy it.
     */
    private final List<ActivityController<?>> reports = new ArrayList<>();

    @After
    public void closeReports() {
        for (ActivityController<?> c : reports) c.pause().stop().destroy(); // so they leave the event bus
    }

    /**
     * products lists the product ids the server treats as bought; with none given, the user owns
     * nothing.
     */
    private void login(String... products) {
        BurnServer.User u = new BurnServer.User();
        u.uid = uid;
        // username and mobile hold the same value.
        u.username = u.mobile = "13800000007";
        server.users.put(uid, u);
        rid = server.login(u);
        App.saveUser(rid, uid, u.username, "", "", "", u.mobile);
        server.purchased.put(uid, new HashSet<>(Arrays.asList(products)));
        // Exam 1 is stored in guidefile, the preferences file that StartTest also writes.
        RuntimeEnvironment.getApplication().getSharedPreferences("guidefile", Context.MODE_PRIVATE).edit()
                .putString("exam_id", "1").putString("exam_name", "会计考试").commit();
    }

    /** Questions of the bank as the app holds them. */
    private static ArrayList<TopicBean> bank(String... ids) throws Exception {
        // The path is relative to the JVM's working directory, so the test must run from the
        // project directory.
        JsonObject seed = new Gson().fromJson(new FileReader("stubs/server/seed/bank.json"), JsonObject.class);
        ArrayList<TopicBean> out = new ArrayList<>();
        // Questions come out in the order of ids, not the order of the file; an unknown id adds
        // nothing.
        for (String id : ids) {
            for (JsonElement q : seed.getAsJsonArray("questions")) {
                if (q.getAsJsonObject().get("id").getAsString().equals(id)) out.add(new Gson().fromJson(q, TopicBean.class));
            }
        }
        return out;
    }

    /** Held topics (no fetch), as the error set hands them over. */
    private static void held(List<TopicBean> topics, Integer submitUrl, boolean practice) {
        TopicUtils.setTopicList(topics);
        // url and pam are cleared so nothing is fetched and TopicActivity works on the list just
        // set. Every other field is reset as well, since TopicClient is a singleton that keeps
        // values between screens. submitUrl may be null, as in the practice-mode test.
        TopicClient.getInstance().setmTopic(null).setUrl(null).setPam(null).setSubmit_url(submitUrl).setMode(4)
                .setPracticeMode(practice).setContinue(false).setTimer(0).setOldShowAnswer(false).setDialog(false)
                .setScore(0).setCurrentIndex(0).setCnName("错题集").setRealSourceName("error_prone");
    }

    private static void choose(Activity topic, String letters) {
        ViewGroup options = topic.findViewById(R.id.ll_topic_options);
        // Each letter selects the option at its distance from A: "AB" clicks children 0 and 1, in
        // that order.
        for (char c : letters.toCharArray()) options.getChildAt(c - 'A').performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Class name of the next started activity, or null when nextStarted gives up.
     */
    private static String started(Activity from) throws InterruptedException {
        Intent next = nextStarted(from);
        return next == null ? null : next.getComponent().getClassName();
    }

    private ActivityController<TopicResultActivity> handIn(TopicActivity topic) throws Exception {
        // Handing in may ask for confirmation first. Only a showing support AlertDialog is
        // confirmed; otherwise the click goes straight on.
        topic.findViewById(R.id.btn_topic_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm instanceof android.support.v7.app.AlertDialog && confirm.isShowing()) {
            ((android.support.v7.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        Intent next = nextStarted(topic);
        assertEquals(TopicResultActivity.class.getName(), next.getComponent().getClassName());
        // The answering screen finishes once the report opens.
        assertTrue(topic.isFinishing());
        ActivityController<TopicResultActivity> result = Robolectric.buildActivity(TopicResultActivity.class, next).setup();
        // Kept so closeReports can destroy it.
        reports.add(result);
        // tv_correct_num is found only once the report's result views are in place, so the wait
        // ends there.
        waitFor(() -> result.get().findViewById(R.id.tv_correct_num) != null);
        return result;
    }

    @Test
    public void paperInExamModeIsTimedGradedByServerAndReported() throws Exception {
        login();
        Map<String, Object> pam = new HashMap<>();
        pam.put("app_random_id", rid);
        pam.put("id", "501");
        // Paper 501 is fetched into TopicParentBean. It runs in mode 2, with a 30-minute timer, no
        // practice marks, score 100 and a confirmation on hand-in.
        TopicClient.getInstance().setmTopic(null).setCurrentIndex(0).setmClass(TopicParentBean.class).setUrl(R.string.api_paper_home_url)
                .setPam(pam).setSubmit_url(R.string.api_paper_record_url).setMode(2).setPracticeMode(false).setContinue(false)
                .setTimer(30 * 60 * 1000L).setOldShowAnswer(false).setDialog(true).setScore(100).setCnName("会计基础2017年真题")
                .setRealSourceName("paper_record");
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class).setup().get();
        // Six questions in all. The regex accepts 30:00 or a few seconds already gone.
        waitFor(() -> text(topic, R.id.tv_topic_index).equals("1/6"));
        assertTrue(text(topic, R.id.tv_topic_title).matches("剩余 (30:00|29:5\\d)"));
        assertEquals("单项选择题", text(topic, R.id.tv_topic_type));
        assertEquals(View.GONE, topic.findViewById(R.id.tv_topic_share_stem).getVisibility()); // a stem shows once
        // The first question has no previous one, so a toast says so.
        topic.findViewById(R.id.btn_topic_prev).performClick();
        assertEquals("已经是第一题", ShadowToast.getTextOfLatestToast());
        choose(topic, "A");
        assertEquals(View.GONE, topic.findViewById(R.id.tv_topic_analysis).getVisibility()); // exam mode hides answers
        topic.findViewById(R.id.btn_topic_next).performClick();
        assertEquals("多项选择题", text(topic, R.id.tv_topic_type));
        choose(topic, "AB");
        topic.findViewById(R.id.btn_topic_next).performClick();
        choose(topic, "B");
        topic.findViewById(R.id.btn_topic_next).performClick();
        assertTrue(text(topic, R.id.tv_topic_share_stem).startsWith("某企业月末资产负债表")); // material shared by 4 and 5

        TopicResultActivity result = handIn(topic).get();
        List<Map<String, Object>> records = server.records.get(uid);
        // One record is stored, graded 33.3, with source_id 501 taken from pam. Only 1002 joins
        // the server's wrong set.
        assertEquals(1, records.size());
        assertEquals(33.3, records.get(0).get("score"));
        assertEquals("501", records.get(0).get("source_id"));
        assertEquals(new HashSet<>(Arrays.asList("1002")), server.wrong.get(uid));

        assertEquals("答对2题", text(result, R.id.tv_correct_num));
        assertEquals("答错1题", text(result, R.id.tv_wrong_num));
        // A paper report shows the progress ring and the score chart, but not the chart/data tabs
        // that chapter reports have.
        assertEquals(View.VISIBLE, result.findViewById(R.id.cp_progress).getVisibility());
        assertNotNull(result.findViewById(R.id.lineChart)); // a paper reports its score history
        assertNull(result.findViewById(R.id.rg_chart_data));

        // Turned, the report keeps its result though the bus has no event left to hand.
        TopicResultActivity turned = (TopicResultActivity) reports.get(0).recreate().get();
        waitFor(() -> turned.findViewById(R.id.tv_correct_num) != null);
        assertEquals("答对2题", text(turned, R.id.tv_correct_num));
        assertNotNull(turned.findViewById(R.id.lineChart));

        // After a process death only the saved state is left: the report comes back whole.
        Bundle saved = new Bundle();
        // The saved state goes through a Parcel. Anything that is not parcelable fails here, as it
        // would after a real process death.
        reports.get(0).saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        // TopicClient and TopicUtils are cleared to match a new process, so the rebuilt report
        // must restore itself from the Bundle alone.
        TopicClient.getInstance().setmTopic(null).setScore(0).setPracticeMode(false).setTopScore(null).setRecordId(null);
        TopicUtils.setTopicList(null);
        ActivityController<TopicResultActivity> reborn = Robolectric.buildActivity(TopicResultActivity.class, turned.getIntent()).setup(restored);
        reports.add(reborn);
        waitFor(() -> reborn.get().findViewById(R.id.tv_correct_num) != null);
        assertEquals(text(turned, R.id.tv_top_score), text(reborn.get(), R.id.tv_top_score));
        assertEquals(((RecyclerView) turned.findViewById(R.id.rv_content)).getAdapter().getItemCount(),
                ((RecyclerView) reborn.get().findViewById(R.id.rv_content)).getAdapter().getItemCount());
        // Restoring the report also puts all six questions back into TopicClient.
        assertEquals(6, TopicClient.getInstance().getTopic().size());
    }

    @Test
    public void practiceModeMarksAndSheetJumpsToChosenQuestion() throws Exception {
        login();
        // Practice mode on six held questions, with no submit url.
        held(bank("1001", "1002", "1003", "1004", "1005", "1006"), null, true);
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class).setup().get();
        choose(topic, "B");
        // In practice mode a wrong single choice shows the analysis at once, names the right
        // answer, and locks the options.
        assertTrue(text(topic, R.id.tv_topic_analysis).startsWith("回答错误\n正确答案：A"));
        assertFalse(((ViewGroup) topic.findViewById(R.id.ll_topic_options)).getChildAt(0).isEnabled());
        topic.findViewById(R.id.btn_topic_next).performClick();
        choose(topic, "AB"); // a multiple choice gives nothing away until the user moves on
        assertEquals(View.GONE, topic.findViewById(R.id.tv_topic_analysis).getVisibility());
        // Option C stays enabled, because the multiple choice is still open.
        assertTrue(((ViewGroup) topic.findViewById(R.id.ll_topic_options)).getChildAt(2).isEnabled());

        topic.findViewById(R.id.tv_topic_sheet).performClick();
        Intent sheetIntent = shadowOf(topic).getNextStartedActivity();
        // The sheet is opened with type 1.
        assertEquals(1, sheetIntent.getIntExtra("type", 0));
        TopicSheetAct sheet = Robolectric.buildActivity(TopicSheetAct.class, sheetIntent).setup().get();
        RecyclerView cells = sheet.findViewById(R.id.rv_content);
        waitFor(() -> cells.getChildCount() > 0);
        View five = null;
        for (int i = 0; i < cells.getChildCount(); i++) {
            // The number shown in each cell is read through cellText; the cell showing 5 is kept.
            View c = cells.getChildAt(i).findViewById(R.id.tv_name);
            if (c instanceof CircleTextImageView && "5".equals(cellText(c))) five = cells.getChildAt(i);
        }
        assertNotNull(five);
        five.performClick();
        // Choosing a cell closes the sheet, and the same TopicActivity moves to question 5 of 6.
        assertTrue(sheet.isFinishing());
        assertEquals("5/6", text(topic, R.id.tv_topic_index));
        assertEquals("多项选择题", text(topic, R.id.tv_topic_type));
        // Going back three from question 5 reaches question 2. Moving on has now marked its AB
        // answer wrong: ABC is shown as right and option C is locked.
        for (int i = 0; i < 3; i++) topic.findViewById(R.id.btn_topic_prev).performClick();
        assertTrue(text(topic, R.id.tv_topic_analysis).startsWith("回答错误\n正确答案：ABC"));
        assertFalse(((ViewGroup) topic.findViewById(R.id.ll_topic_options)).getChildAt(2).isEnabled());
    }

    /**
     * Returns the first String field declared by CircleTextImageView, taken here as the cell's
     * number. Returns null if the class declares none.
     */
    private static String cellText(View cell) throws Exception {
        for (Field f : CircleTextImageView.class.getDeclaredFields()) {
            if (f.getType() == String.class) {
                f.setAccessible(true);
                return (String) f.get(cell);
            }
        }
        return null;
    }

    @Test
    public void errorSetRedoReportsChaptersAndReviewsOnlyWrongOnes() throws Exception {
        login();
        // The server's wrong set starts with both held questions. Handing in through the submit
        // url updates it.
        server.wrong.put(uid, new HashSet<>(Arrays.asList("1002", "1003")));
        held(bank("1002", "1003"), R.string.api_submit_my_wrong_url, false);
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class).setup().get();
        // 1002 gets ABC, which leaves the set, and 1003 gets A, which stays.
        choose(topic, "ABC");
        topic.findViewById(R.id.btn_topic_next).performClick();
        choose(topic, "A");
        ActivityController<TopicResultActivity> controller = handIn(topic);
        TopicResultActivity result = controller.get();
        assertEquals(new HashSet<>(Arrays.asList("1003")), server.wrong.get(uid)); // the right one leaves the error set

        // The chapter tabs: 图表 shows the chart, 数据 the table.
        assertNotNull(result.findViewById(R.id.rg_chart_data));
        // The chapter report starts with ChartFragment in fl_content.
        Fragment shown = result.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(shown instanceof ChartFragment);
        result.findViewById(R.id.rb_data).performClick();
        // A condition that always holds just runs the looper, so the fragment change from the
        // radio click takes effect.
        waitFor(() -> true);
        // After the switch, DataFragment is the only fragment not hidden; the others stay attached
        // but hidden.
        for (Fragment f : result.getSupportFragmentManager().getFragments()) {
            assertEquals(f instanceof DataFragment, !f.isHidden());
        }
        assertEquals(View.GONE, result.findViewById(R.id.iv_share_right).getVisibility()); // mode 4 does not share

        // Reviewing errors narrows TopicClient's list to the one wrong question. The review screen
        // has no hand-in button.
        result.findViewById(R.id.sbt_check_error).performClick();
        assertEquals(TopicActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, TopicClient.getInstance().getTopic().size());
        assertEquals("1003", TopicClient.getInstance().getTopic().get(0).getId());
        TopicActivity review = Robolectric.buildActivity(TopicActivity.class).setup().get();
        assertEquals("1/1", text(review, R.id.tv_topic_index));
        assertEquals(View.GONE, review.findViewById(R.id.btn_topic_submit).getVisibility());
        assertTrue(text(review, R.id.tv_topic_analysis).contains("回答错误"));

        // Back on the report the full list returns; a grid cell reopens its question.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, TopicClient.getInstance().getTopic().size());
        RecyclerView grid = result.findViewById(R.id.rv_content);
        grid.scrollBy(0, 10000); // the grid sits below the charts
        View cell = null;
        // Keeps the last child that holds a tv_name. If there is none, cell stays null and the
        // click throws.
        for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).findViewById(R.id.tv_name) != null) cell = grid.getChildAt(i);
        cell.performClick();
        assertEquals(TopicActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // Opening a question from the report's grid sets TopicClient's mode to 13.
        assertEquals(13, TopicClient.getInstance().getMode());
    }

    @Test
    public void reviewWithoutWrongAnswersSaysSoAndShareHandsLinkToSystem() throws Exception {
        // The user gets p3 as a bought product before the free paper of subject 21 is fetched.
        login("p3");
        Map<String, Object> pam = new HashMap<>();
        pam.put("app_random_id", rid);
        pam.put("subject_id", "21");
        pam.put("type", "4");
        // Mode 88 with practice marks; the reply is read as a plain TopicBean array.
        TopicClient.getInstance().setmTopic(null).setCurrentIndex(0).setmClass(TopicBean[].class).setUrl(R.string.api_getFreePaperItem_url)
                .setPam(pam).setSubmit_url(R.string.api_submitFreePaper_url).setMode(88).setPracticeMode(true).setContinue(false)
                .setTimer(0).setDialog(false).setScore(0).setRealSourceName("free_paper");
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class).setup().get();
        waitFor(() -> text(topic, R.id.tv_topic_index).equals("1/2"));
        // B, then A. Reviewing errors afterwards only toasts that there are none.
        choose(topic, "B");
        topic.findViewById(R.id.btn_topic_next).performClick();
        choose(topic, "A");
        TopicResultActivity result = handIn(topic).get();
        result.findViewById(R.id.sbt_check_error).performClick();
        assertEquals("没有错题", ShadowToast.getTextOfLatestToast());
        result.findViewById(R.id.iv_share_right).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link carries source free_paper (from setRealSourceName), the record id the server
        // stored, and the user id. The assertion prints the link if it fails.
        assertTrue(link, link.contains("wap_share_report?source=free_paper&record_id=" + server.records.get(uid).get(0).get("id") + "&user_id=" + uid));
    }

    @Test
    public void dailyPracticeFromPracticeTabClocksIn() throws Exception {
        login();
        // With no tab selected, the frag_list found is the practice tab's entry list.
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        ListView entries = main.findViewById(R.id.frag_list);
        // getView builds the row that is passed as the clicked view; entry 0 opens daily practice.
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        Intent daily = nextStarted(main);
        assertEquals(EveryDayPricticeActivity.class.getName(), daily.getComponent().getClassName());
        ActivityController<EveryDayPricticeActivity> c = Robolectric.buildActivity(EveryDayPricticeActivity.class, daily).setup();
        EveryDayPricticeActivity act = c.get();
        waitFor(() -> text(act, R.id.tv_subject_name).equals("会计基础"));
        // A user with no past records has 0 clock-in days. Tapping the second subject changes the
        // shown subject.
        assertEquals("已坚持打卡0天", text(act, R.id.tv_clock_in_day_num));
        ListView subjects = act.findViewById(R.id.lv_content);
        subjects.performItemClick(subjects.getAdapter().getView(1, null, subjects), 1, 1);
        assertEquals("财经法规", text(act, R.id.tv_subject_name));

        // Clocking in opens TopicActivity with three daily questions. Each is answered with its
        // own answer from TopicClient, so all are right.
        act.findViewById(R.id.btn_clock_in).performClick();
        assertEquals(TopicActivity.class.getName(), started(act));
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class).setup().get();
        waitFor(() -> text(topic, R.id.tv_topic_index).equals("1/3"));
        for (int i = 0; i < 3; i++) {
            TopicBean t = TopicClient.getInstance().getTopic().get(i);
            choose(topic, t.getAnswer());
            topic.findViewById(R.id.btn_topic_next).performClick();
        }
        TopicResultActivity result = handIn(topic).get();
        // Handing in shows the clock-in success toast, and the daily report offers sharing.
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, result.findViewById(R.id.iv_share_right).getVisibility());

        // Returning to the daily screen reloads it. It then shows clocked in and 1 day, and a
        // second clock-in only shows a toast.
        c.pause().stop().restart().start().resume();
        waitFor(() -> text(act, R.id.btn_finish_clock_in).equals("已打卡"));
        assertEquals("已坚持打卡1天", text(act, R.id.tv_clock_in_day_num));
        act.findViewById(R.id.btn_clock_in).performClick();
        assertEquals("今日打卡已完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usedUpFreeClockInsLeadToShopAndServerRefusesTheQuestions() throws Exception {
        login();
        // Three past free clock-ins on three different days are seeded as daily records for this
        // user.
        List<Map<String, Object>> past = new ArrayList<>();
        for (int d = 1; d <= 3; d++) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("source", "daily_exercise_record");
            r.put("clock_in", true);
            r.put("free", true);
            r.put("day", "2020-01-0" + d);
            past.add(r);
        }
        server.records.put(uid, past);
        EveryDayPricticeActivity act = Robolectric.buildActivity(EveryDayPricticeActivity.class).setup().get();
        waitFor(() -> text(act, R.id.tv_subject_name).equals("会计基础"));
        act.findViewById(R.id.btn_clock_in).performClick();
        // With the free clock-ins used up and no bought subject, a dialog appears. Confirming it
        // opens MainTabAct with pos 1.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的免费打卡次数已用完，当前考试下暂无已购科目，是否前往商城购买？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent shop = shadowOf(act).getNextStartedActivity();
        assertEquals(MainTabAct.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("pos", 0));

        // Even when the app is asked straight away, the server holds the questions back.
        Map<String, Object> pam = new HashMap<>();
        pam.put("id", "11");
        pam.put("app_random_id", rid);
        // Sets up a daily fetch in mode 14 directly. TopicActivity shows the server's refusal as a
        // toast and finishes.
        TopicClient.getInstance().setmTopic(null).setUrl(R.string.api_dailyExercise).setmClass(TopicParentBean.class).setPam(pam)
                .setSubmit_url(R.string.api_dailyExercise_submit).setMode(14);
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class).setup().get();
        waitFor(topic::isFinishing);
        assertEquals("免费打卡次数已用完，请购买题库", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clockInAfterFailedDailyIndexDoesNotCrash() throws Exception {
        // Not logged in: the daily index fails and the free count stays unknown.
        EveryDayPricticeActivity act = Robolectric.buildActivity(EveryDayPricticeActivity.class).setup().get();
        // The button stays at its not-clocked text, and clocking in still opens TopicActivity even
        // with the count unknown.
        waitFor(() -> text(act, R.id.btn_finish_clock_in).equals("未打卡"));
        act.findViewById(R.id.btn_clock_in).performClick();
        assertEquals(TopicActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void problemDetailsPagesAndErrorReportIsSentWithPicture() throws Exception {
        login();
        // Three questions are passed as the data extra with pos 1, so the pager opens on the
        // second one, shown as "2".
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ProblemDetailskAct.class)
                .putExtra("data", bank("1001", "1002", "1003")).putExtra("pos", 1);
        ProblemDetailskAct details = Robolectric.buildActivity(ProblemDetailskAct.class, in).setup().get();
        CustomViewPager pager = details.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("2", text(details, R.id.tv_show_size));
        assertEquals("多项选择题", text(details, R.id.tv_opt_type));
        // The right arrow moves to page index 2. The top time view then opens the error report for
        // the shown question, 1003.
        details.findViewById(R.id.ib_right).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3", text(details, R.id.tv_show_size));
        details.findViewById(R.id.tv_top_time).performClick();
        Intent report = shadowOf(details).getNextStartedActivity();
        assertEquals("1003", ((TopicBean) report.getSerializableExtra("data")).getId());

        MeAnswerAct me = Robolectric.buildActivity(MeAnswerAct.class, report).setup().get();
        // Empty feedback is refused with a toast before anything is sent.
        me.findViewById(R.id.tv_sure).performClick();
        assertEquals("反馈描述内容不能为空", ShadowToast.getTextOfLatestToast());
        // Time of the first submit tap, used by the wait before the second submit.
        long emptyCheckAt = System.currentTimeMillis();
        // This error type is sent as "2".
        me.findViewById(R.id.rb_answer).performClick();
        TextView content = me.findViewById(R.id.et_content);
        content.setText("答案应为A"); // no view holds the focus when the slot is tapped
        // Storage permissions are granted so the picture picker can open.
        shadowOf(me.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // picsBase64 is private, so it is read by reflection to see when a picked picture has been
        // taken in.
        Field pics = MeAnswerAct.class.getDeclaredField("picsBase64");
        pics.setAccessible(true);
        for (int seed = 7; seed <= 8; seed++) { // a second picture for slot 1 replaces the first
            long tappedAt = System.currentTimeMillis();
            Object before = pics.get(me);
            me.findViewById(R.id.iv_add_img1).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(me).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // Each round writes a 300x300 PNG of random colours, seeded 7 and then 8, so the two
            // files differ and the stored picture changes.
            File img = new File(me.getCacheDir(), "shot" + seed + ".png");
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            Random random = new Random(seed);
            for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            try (FileOutputStream out = new FileOutputStream(img)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The picker's result is handed back as if the file had been chosen.
            shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
            // The wait ends once picsBase64 is set and differs from its value before the tap.
            waitFor(() -> {
                try {
                    return pics.get(me) != null && !pics.get(me).equals(before);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            waitFor(() -> System.currentTimeMillis() - tappedAt > 1000); // the slot ignores a second tap within a second
        }
        waitFor(() -> System.currentTimeMillis() - emptyCheckAt > 1000); // the button ignores a second tap within a second
        me.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        assertEquals("提交成功，感谢您的反馈！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        // The server's last correction holds error type "2", the text, and one picture, because
        // the second picture replaced the first.
        Map<String, Object> sent = PracticeApi.corrections.get(PracticeApi.corrections.size() - 1);
        assertEquals("2", sent.get("error_type"));
        assertEquals("答案应为A", sent.get("content"));
        assertEquals(1, sent.get("pics"));
    }

    @Test
    public void essayAnswerIsAddedAndGradedAndCommentsUseActionBar() throws Exception {
        login();
        TopicClient.getInstance().setTopScore(90); // left by an earlier paper screen
        // Type 121 opens the chapter table. The first chapter row starts TopicActivity with four
        // questions.
        SubjectTableActivity table = Robolectric.buildActivity(SubjectTableActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubjectTableActivity.class).putExtra("type", 121)).setup().get();
        waitFor(() -> text(table, R.id.tv_subject_name).equals("会计基础"));
        ((ListView) table.getSupportFragmentManager().findFragmentByTag("SECTIONFRAGMENTTAG").getView().findViewById(R.id.frag_list)).performItemClick(null, 0, 0);
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, nextStarted(table)).setup().get();
        waitFor(() -> text(topic, R.id.tv_topic_index).equals("1/4"));
        // The first question is answered, and three moves reach question 4, the essay.
        choose(topic, "A");
        for (int i = 0; i < 3; i++) topic.findViewById(R.id.btn_topic_next).performClick();
        assertEquals("问答题", text(topic, R.id.tv_topic_type));
        topic.findViewById(R.id.tv_topic_add_answer).performClick();
        Intent add = shadowOf(topic).getNextStartedActivity();
        AddAnswerAct adding = Robolectric.buildActivity(AddAnswerAct.class, add).setup().get();
        ((TextView) adding.findViewById(R.id.et_content)).setText(" 会计的基本职能是核算与监督。 ");
        // The text typed above has spaces at both ends; it reaches TopicActivity trimmed.
        adding.findViewById(R.id.tv_sure).performClick();
        assertTrue(adding.isFinishing());
        // The result is handed to TopicActivity through its shadow, using the request intent,
        // AddAnswerAct's code and its result intent.
        shadowOf(topic).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
        assertEquals("会计的基本职能是核算与监督。", text(topic, R.id.et_topic_answer));
        assertEquals(View.VISIBLE, topic.findViewById(R.id.tv_topic_answer_detail).getVisibility());
        topic.findViewById(R.id.tv_topic_answer_detail).performClick();
        Intent detail = shadowOf(topic).getNextStartedActivity();
        AnswerDatailAct answer = Robolectric.buildActivity(AnswerDatailAct.class, detail).setup().get();
        // The answer detail shows the reference answer.
        assertEquals("核算与监督", text(answer, R.id.tv_answer_content));

        // MyActionBar: back closes the comments, the right button opens the comment dialog.
        topic.findViewById(R.id.tv_topic_comment).performClick();
        Intent comments = shadowOf(topic).getNextStartedActivity();
        // The comments open with entry 102, the same id used in the direct chapter submit below.
        assertEquals(102, comments.getIntExtra("entry", 0));
        CommonListActiviy list = Robolectric.buildActivity(CommonListActiviy.class, comments).setup().get();
        list.findViewById(R.id.tv_back_right).performClick();
        // The comment dialog is recognised by its publish button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish) != null);
        list.findViewById(R.id.iv_back_left).performClick();
        assertTrue(list.isFinishing());

        // Another chapter of the subject handed in with 2 of 3 right: its best, 66.7, is its own and rounds to 67.
        String other = "[{\"id\":\"1004\",\"answer\":\"A\"},{\"id\":\"1005\",\"answer\":\"ABD\"},{\"id\":\"1006\",\"answer\":\"B\"}]";
        // Submits chapter 102 directly as the same user, bypassing the app, and reads top_score
        // from the reply.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/app/ModuleExercise/chapterSubmit?id=102&app_random_id=" + rid
                + "&answers=" + URLEncoder.encode(other, "UTF-8")).openStream()) {
            JsonObject reply = new Gson().fromJson(new String(in.readAllBytes(), "UTF-8"), JsonObject.class);
            assertEquals(67, reply.getAsJsonObject("data").get("top_score").getAsInt());
        }
        Thread.sleep(1100); // the report shows its time and top-score line once the time used is over 0 s
        // Hands in the four-question chapter whose essay was added above.
        TopicResultActivity result = handIn(topic).get();
        assertEquals("答对2题", text(result, R.id.tv_correct_num));
        assertEquals("答错0题", text(result, R.id.tv_wrong_num)); // two answered, two left
        // The top score shown is 50: neither the 90 set at the start nor the 67 from the direct
        // submit.
        assertEquals("全站最高50", text(result, R.id.tv_top_score));
        result.findViewById(R.id.sbt_check_error).performClick(); // the essay the server judged right is no wrong answer
        assertEquals("没有错题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearEditTextIconClearsTheText() {
        ChangPhoneAct act = Robolectric.buildActivity(ChangPhoneAct.class).setup().get();
        ClearEditText edit = null;
        // ClearEditText is picked from the screen's touchable views; if more than one exists, the
        // last is used.
        for (View v : act.getWindow().getDecorView().getTouchables()) if (v instanceof ClearEditText) edit = (ClearEditText) v;
        edit.requestFocus();
        edit.setText("13800000000");
        // Index 2 is the right compound drawable, the clear icon, which is present once the
        // focused field has text.
        assertNotNull(edit.getCompoundDrawables()[2]);
        // The touch lands 2 px inside the right padding edge, centred vertically, on the icon.
        float x = edit.getWidth() - edit.getPaddingRight() - 2, y = edit.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point. After the up, the text is empty and the icon is gone.
        edit.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        edit.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void practiceTabEntriesStartTheirScreens() throws Exception {
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        ListView entries = main.findViewById(R.id.frag_list);
        // Each row gives the expected activity, the extra's key (null for none) and its value.
        // Integer and String values must match the extra's own type, as with 121 and "2".
        Object[][] expected = {{EveryDayPricticeActivity.class, null, null}, {SubjectTableActivity.class, "type", 121},
                {SubjectTableActivity.class, "type", 120}, {SubjectTableActivity.class, "type", 122}, {SimulationExamTableAct.class, "type", "2"},
                {SimulationExamTableAct.class, "type", "1"}, {CustomActivity.class, "id", 0}, {CustomActivity.class, "id", 1},
                {StageAccessActivity.class, null, null}, {ErrorSetActivity.class, null, null}, {MycollectionTypeAct.class, null, null},
                {TopicRecordActivity.class, null, null}, {OfflineActivity.class, null, null}};
        assertEquals(expected.length, entries.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            // getView builds each row to pass as the clicked view. Each click must start exactly
            // one activity.
            entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) expected[i][0]).getName(), next.getComponent().getClassName());
            // get returns the boxed extra, so equals also compares its type.
            if (expected[i][1] != null) assertEquals(expected[i][2], next.getExtras().get((String) expected[i][1]));
        }
    }

    @Test
    public void rowItemLayoutFillsColumnsUpToAFullRow() throws Exception {
        // columnNum "3", passed through an attribute set, creates three column children.
        RowItmeViewLayout row = new RowItmeViewLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.columnNum, "3").build());
        assertEquals(3, row.getChildCount());
        row.setProgress(150, 180, 60); // 2.5 columns; a full row of 3
        // Each column holds 60. 150 fills 60, 60, then 30, and 180 fills all three.
        assertEquals(Arrays.asList(60, 60, 30), ends(row, R.id.mp_progress));
        assertEquals(Arrays.asList(60, 60, 60), ends(row, R.id.mp_progress2));
        // clearAllProgress sets every bar's end back to 0.
        row.clearAllProgress();
        assertEquals(Arrays.asList(0, 0, 0), ends(row, R.id.mp_progress));
    }

    /**
     * Reads each bar's private end field by reflection. getDeclaredField needs the bar's own class
     * to declare end, so an inherited field would not be found.
     */
    private static List<Integer> ends(RowItmeViewLayout row, int id) throws Exception {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View bar = row.getChildAt(i).findViewById(id);
            Field end = bar.getClass().getDeclaredField("end");
            end.setAccessible(true);
            out.add(end.getInt(bar));
        }
        return out;
    }
}
