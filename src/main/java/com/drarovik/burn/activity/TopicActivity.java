/*
 * Runs one answering session over a list of TopicBean. initEvery wires the views, then either
 * fetches topics with load() or takes held ones from heldTopics(); both paths end in start(),
 * which numbers the topics, resets them and shows the saved index. All navigation goes through
 * go(): the prev/next buttons and the sheet's TopicChooseEvent use it, and it saves the current
 * answer before show() redraws the stem, favourite state and options. choose() and saveAnswer()
 * write my_answer, u_status and correct onto the beans themselves. In a new session these beans
 * are the same list objects given to TopicClient and TopicUtils, so the sheet and result screens
 * read the same state. submit() can be reached from the button, the confirm dialog or the
 * countdown; it posts every answer once, guarded by the grading state, and opens the result
 * screen.
 */
package com.drarovik.burn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.practise.AddAnswerAct;
import com.drarovik.burn.activity.practise.AnswerDatailAct;
import com.drarovik.burn.activity.practise.MeAnswerAct;
import com.drarovik.burn.activity.practise.TopicResultActivity;
import com.drarovik.burn.activity.practise.TopicSheetAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.MsgResult;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicChooseEvent;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicResultEvent;
import com.drarovik.burn.topic.TopicUtils;
import com.drarovik.burn.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The answering screen. Everything comes from TopicClient: with a url the topics are fetched and
 * parsed into mClass, otherwise the held topics are used. Mode 13 reviews held topics read-only.
 */
public class TopicActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to take the answer typed in AddAnswerAct back into
     * the current essay.
     */
    private static final int ADD_ANSWER = 1;
    /**
     * Shared session settings: url, pam, submit url, mode, timer and flags. They are read
     * throughout, and this screen writes the grading state, topic lists, record id and top score
     * back.
     */
    private final TopicClient client = TopicClient.getInstance();
    /**
     * Main-looper handler that runs tick once a second. It is removed in submit() and onDestroy,
     * so no tick fires after either of them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts empty so saveAnswer's isEmpty guard holds until start() replaces it.
     */
    private List<TopicBean> topics = new ArrayList<>();
    /**
     * Position in topics of the question on screen; only show() sets it.
     */
    private int current;
    /**
     * Set in start(); both the countdown and the submitted use_time are measured from it.
     */
    private long startTime;
    private TextView titleView;
    private TextView indexView;
    private TextView typeView;
    private TextView shareStemView;
    private TextView stemView;
    private TextView analysisView;
    private LinearLayout optionsLayout;
    private EditText answerEdit;
    private ImageView collectionIcon;
    private TextView collectionText;

    /**
     * Countdown: remaining = timer − elapsed, in milliseconds. Example: timer 600000 with 125000
     * ms elapsed leaves 475000, which is 475 s and shows 07:55. At zero it submits and stops
     * rescheduling.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Recomputed from the clock on every run rather than decremented, so late posts do not
            // make the display drift.
            long left = client.getTimer() - (System.currentTimeMillis() - startTime);
            if (left <= 0) {
                submit();
                return;
            }
            long seconds = left / 1000;
            // Overwrites the title set in initEvery for as long as the timer runs.
            titleView.setText(String.format(Locale.CHINA, "剩余 %02d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.topic_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered while the answer sheet is on top, so its choice arrives here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, cancels every request tagged with this activity (load, favourite,
        // submit) and balances the register made in onCreate.
        handler.removeCallbacks(tick);
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initEvery() {
        titleView = findViewById(R.id.tv_topic_title);
        indexView = findViewById(R.id.tv_topic_index);
        typeView = findViewById(R.id.tv_topic_type);
        shareStemView = findViewById(R.id.tv_topic_share_stem);
        stemView = findViewById(R.id.tv_topic_stem);
        analysisView = findViewById(R.id.tv_topic_analysis);
        optionsLayout = findViewById(R.id.ll_topic_options);
        answerEdit = findViewById(R.id.et_topic_answer);
        collectionIcon = findViewById(R.id.iv_collection);
        collectionText = findViewById(R.id.tv_collection);
        // The essay field is disabled in review; saveAnswer also returns early there, so nothing
        // is written either way.
        answerEdit.setEnabled(!isReview());
        titleView.setText(TextUtils.isEmpty(client.getCnName()) ? "答题" : client.getCnName());

        findViewById(R.id.tv_topic_back).setOnClickListener(v -> finish());
        // Both buttons go through go(), which checks bounds and saves the current answer first.
        findViewById(R.id.btn_topic_prev).setOnClickListener(v -> go(current - 1));
        findViewById(R.id.btn_topic_next).setOnClickListener(v -> go(current + 1));
        findViewById(R.id.tv_topic_sheet).setOnClickListener(v -> {
            // Saved first so the sheet sees this question's latest answer. The sheet gets 1 when
            // results are shown (practice or review), otherwise 2.
            saveAnswer();
            TopicSheetAct.Companion.launch(current, showsResult() ? 1 : 2, mContext);
        });
        // The typed answer comes back through onActivityResult under the "answer" extra.
        findViewById(R.id.tv_topic_add_answer).setOnClickListener(v -> startActivityForResult(new Intent(this, AddAnswerAct.class), ADD_ANSWER));
        findViewById(R.id.ll_collection).setOnClickListener(v -> toggleFavorite(topics.get(current)));
        findViewById(R.id.tv_topic_answer_detail).setOnClickListener(v -> {
            // The detail screen is given the correct answer wrapped as a MsgResult's content under
            // the "data" key.
            MsgResult answer = new MsgResult();
            answer.content = topics.get(current).getAnswer();
            Bundle extras = new Bundle();
            extras.putSerializable("data", answer);
            openActivity(AnswerDatailAct.class, extras);
        });
        findViewById(R.id.tv_topic_correct).setOnClickListener(v -> MeAnswerAct.start(mContext, topics.get(current)));
        findViewById(R.id.tv_topic_comment).setOnClickListener(v -> CommonListActiviy.startCommonListWithTopic(mContext, CommonListActiviy.NET_COMMENT, topics.get(current)));
        View submitButton = findViewById(R.id.btn_topic_submit);
        // With no submit url the button is hidden, and submit() also returns at once, so a timed
        // session without one only stops counting at zero.
        submitButton.setVisibility(client.getSubmit_url() == null ? View.GONE : View.VISIBLE);
        submitButton.setOnClickListener(v -> confirmSubmit());

        // No url means the topics are already held; otherwise they are fetched.
        if (client.getUrl() == null) start(heldTopics());
        else load();
    }

    private boolean isReview() {
        return client.getMode() == 13;
    }

    private boolean showsResult() {
        // Picks the sheet's mode and, through bindOptions, whether answers can be revealed.
        return client.isPracticeMode() || isReview();
    }

    /** The review swaps its list into TopicClient; the list screens hand theirs to TopicUtils. */
    private List<TopicBean> heldTopics() {
        List<TopicBean> first = isReview() ? client.getTopic() : TopicUtils.getTopicList();
        List<TopicBean> second = isReview() ? TopicUtils.getTopicList() : client.getTopic();
        // Falls back to the other source when the first is null or empty; for example, a review
        // with an empty client list uses TopicUtils' list. Can return null when both are missing,
        // which start() treats as empty.
        return first == null || first.isEmpty() ? second : first;
    }

    /**
     * Drops null values and stringifies the rest, e.g. {subject_id: 12, page: null} gives
     * {"subject_id": "12"}. A null map gives an empty one. The result is a new HashMap, so
     * submit() can add keys without touching the client's map.
     */
    private static Map<String, String> toParams(Map<String, Object> values) {
        Map<String, String> params = new HashMap<>();
        if (values != null) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (e.getValue() != null) params.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return params;
    }

    /**
     * The url and submit url are string resource ids resolved with getString; the client's pam map
     * is posted as form params.
     */
    private void load() {
        // Parsed as a JsonElement first because the target class is only known at run time.
        OkGo.<HttpResponse<JsonElement>>post(getString(client.getUrl())).tag(this).params(toParams(client.getPam()))
                .execute(new JsonCallback<HttpResponse<JsonElement>>(this, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<JsonElement>> response) {
                        HttpResponse<JsonElement> body = response.body();
                        // data stays null when the body, its payload or the target class is
                        // missing; start() then gets an empty list.
                        Object data = body == null || body.getData() == null || client.getmClass() == null
                                ? null : new Gson().fromJson(body.getData(), client.getmClass());
                        List<TopicBean> list = new ArrayList<>();
                        // Two reply shapes are accepted: a TopicParentBean wrapping a list, or a
                        // bare TopicBean array. Anything else yields an empty list.
                        if (data instanceof TopicParentBean && ((TopicParentBean) data).getList() != null) {
                            list.addAll(((TopicParentBean) data).getList());
                        } else if (data instanceof TopicBean[]) {
                            list.addAll(Arrays.asList((TopicBean[]) data));
                        }
                        // Called even with an empty list, so the "no topics" toast and finish
                        // happen there.
                        start(list);
                    }

                    @Override
                    public void onError(Response<HttpResponse<JsonElement>> response) {
                        super.onError(response);
                        Throwable e = response.getException();
                        // Shows the exception's message when there is one, otherwise a fixed text,
                        // then closes the screen since there is nothing to answer.
                        ToastUtils.show(e == null || e.getMessage() == null ? "试题加载失败" : e.getMessage());
                        finish();
                    }
                });
    }

    private void start(List<TopicBean> list) {
        // A null or empty list ends the screen before any state is touched.
        if (list == null || list.isEmpty()) {
            ToastUtils.show("暂无试题");
            finish();
            return;
        }
        topics = list;
        // Cleared so a grading flag left by an earlier session does not make submit() return.
        client.setGradingstate(false);
        if (!isReview()) {
            // A new session: number the topics and hand them to the sheet and result screens.
            for (int i = 0; i < list.size(); i++) {
                TopicBean topic = list.get(i);
                // onTopicChoose matches the sheet's choice against this stored index.
                topic.setIndex(i);
                // When continuing, earlier answers and verdicts are kept; otherwise all three are
                // cleared.
                if (!client.isContinue()) {
                    topic.setMy_answer(null);
                    topic.setU_status(false);
                    topic.setCorrect(false);
                }
            }
            // The same list instance goes to both holders, so later answer changes on the beans
            // reach the sheet and result screens.
            client.setmTopic(list);
            TopicUtils.setTopicList(list);
        }
        // Taken after the list is ready, so loading time is not counted against the timer or in
        // use_time.
        startTime = System.currentTimeMillis();
        // The first tick runs at once, replacing the title with the time left.
        if (client.getTimer() > 0) handler.post(tick);
        // The saved index is clamped into range: 7 with 5 topics shows index 4; a negative index
        // shows 0.
        show(Math.max(0, Math.min(client.getCurrentIndex(), list.size() - 1)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicChoose(TopicChooseEvent event) {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getIndex() == event.getIndex()) {
                go(i);
                return;
            }
        }
    }

    /**
     * Out-of-range positions only show a toast and leave current unchanged.
     */
    private void go(int position) {
        if (position < 0) {
            ToastUtils.show("已经是第一题");
        } else if (position >= topics.size()) {
            ToastUtils.show("已经是最后一题");
        } else {
            // Must run before show(), which overwrites the essay field with the next topic's text.
            saveAnswer();
            show(position);
        }
    }

    private void show(int position) {
        current = position;
        TopicBean topic = topics.get(position);
        int type = topic.getType();
        // One-based counter, e.g. position 0 of 20 shows "1/20".
        indexView.setText((position + 1) + "/" + topics.size());
        // typenames is indexed by type − 1; a type outside 1..length shows no label.
        typeView.setText(type >= 1 && type <= TopicUtils.typenames.length ? TopicUtils.typenames[type - 1] : "");
        shareStemView.setVisibility(TextUtils.isEmpty(topic.getShare_stem()) ? View.GONE : View.VISIBLE);
        shareStemView.setText(topic.getShare_stem());
        stemView.setText(topic.getStem());
        answerEdit.setVisibility(type == 5 ? View.VISIBLE : View.GONE);
        // The field is refilled from the bean for essays and blanked otherwise.
        answerEdit.setText(type == 5 ? topic.getMy_answer() : "");
        findViewById(R.id.tv_topic_add_answer).setVisibility(type == 5 && !isReview() ? View.VISIBLE : View.GONE);
        showFavorite(topic);
        bindOptions(topic);
    }

    private void showFavorite(TopicBean topic) {
        // Only the value 1 counts as collected; any other value shows the uncollected state.
        boolean collected = topic.getFavorites() == 1;
        collectionText.setText(collected ? "已收藏" : "未收藏");
        collectionIcon.setImageResource(collected ? R.drawable.ic_collection_check : R.drawable.ic_collection_normal);
    }

    /**
     * Posts the topic id and stores the server's returned favourites value on the bean.
     */
    private void toggleFavorite(TopicBean topic) {
        OkGo.<HttpResponse<Integer>>post(getString(R.string.api_favorite_url)).tag(this)
                .params("app_random_id", App.getAppRandomId()).params("item_id", topic.getId())
                .execute(new JsonCallback<HttpResponse<Integer>>(this) {
                    @Override
                    public void onSuccess(Response<HttpResponse<Integer>> response) {
                        topic.setFavorites(response.body().getData());
                        // Redraws only if the same bean is still on screen (identity check), since
                        // the user may have moved on during the request.
                        if (topic == topics.get(current)) showFavorite(topic);
                    }

                    @Override
                    public void onError(Response<HttpResponse<Integer>> response) {
                        super.onError(response);
                        Throwable e = response.getException();
                        ToastUtils.show(e == null || e.getMessage() == null ? "收藏失败" : e.getMessage());
                    }
                });
    }

    /**
     * Rebuilds every option view from the bean; show(), choose() and onActivityResult all call it.
     */
    private void bindOptions(TopicBean topic) {
        optionsLayout.removeAllViews();
        int type = topic.getType();
        List<String> options = topic.getOptions();
        // Type 4 with no options gets two fixed options, so it can still be answered.
        if (type == 4 && (options == null || options.isEmpty())) options = Arrays.asList("正确", "错误");
        // Essays (type 5) get no option views.
        if (type != 5 && options != null) {
            String mine = topic.getMy_answer() == null ? "" : topic.getMy_answer();
            for (int i = 0; i < options.size(); i++) {
                // Letters follow position: the first option is A, the third is C.
                String letter = String.valueOf((char) ('A' + i));
                // Types 2 and 3 take several letters and use check boxes; every other type uses
                // radio buttons.
                CompoundButton item = type == 2 || type == 3 ? new CheckBox(this) : new RadioButton(this);
                item.setText(letter + ". " + options.get(i));
                // Checked when the stored answer contains the letter, e.g. "AC" checks A and C.
                item.setChecked(mine.contains(letter));
                // Practice mode shows the answer once it is judged, so the choice is not changed after it.
                item.setEnabled(!isReview() && !(client.isPracticeMode() && topic.isU_status()));
                // Each click goes to choose(), which rewrites my_answer and rebuilds the views, so
                // the checked state always comes from the bean.
                item.setOnClickListener(v -> choose(topic, letter));
                optionsLayout.addView(item);
            }
        }
        // The analysis shows in review, when old-show-answer is set, or in practice once the topic
        // is judged.
        boolean reveal = isReview() || client.isOldShowAnswer() || client.isPracticeMode() && topic.isU_status();
        analysisView.setVisibility(reveal ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_topic_answer_detail).setVisibility(reveal && type == 5 ? View.VISIBLE : View.GONE);
        // A verdict line appears only for judged non-essay topics; essays await the server.
        String verdict = !topic.isU_status() || type == 5 ? "" : topic.isCorrect() ? "回答正确\n" : "回答错误\n";
        analysisView.setText(verdict + "正确答案：" + (topic.getAnswer() == null ? "" : topic.getAnswer())
                + (TextUtils.isEmpty(topic.getAnalysis()) ? "" : "\n解析：" + topic.getAnalysis()));
    }

    /** Sorted upper-case letters only, so "C,A" and "AC" compare equal. */
    private static String letters(String s) {
        if (s == null) return "";
        // Example: "b d,a" becomes "BDA", then sorts to "ABD".
        char[] chars = s.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "").toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    /**
     * Multiple-choice types toggle the letter and keep the answer sorted; other types replace it.
     * For example, with "AC", tapping C gives "A" and tapping B gives "ABC".
     */
    private void choose(TopicBean topic, String letter) {
        String mine = topic.getMy_answer() == null ? "" : topic.getMy_answer();
        if (topic.getType() == 2 || topic.getType() == 3) {
            // Removing a letter from an already sorted, unique string keeps it sorted, so only the
            // add path needs letters().
            mine = mine.contains(letter) ? mine.replace(letter, "") : letters(mine + letter);
        } else {
            mine = letter;
        }
        topic.setMy_answer(mine);
        // A multiple choice is judged when the user moves on (saveAnswer), not at each tick.
        if (topic.getType() != 2 && topic.getType() != 3) judge(topic, mine);
        bindOptions(topic);
    }

    /**
     * A non-empty answer marks the topic as done. It is correct only on an exact match with the
     * normalised answer, e.g. key "A,C" against "AC".
     */
    private static void judge(TopicBean topic, String mine) {
        topic.setU_status(!mine.isEmpty());
        topic.setCorrect(!mine.isEmpty() && mine.equals(letters(topic.getAnswer())));
    }

    /** Takes the current question's essay text or multiple choice as it is left; essays are graded by the server. */
    private void saveAnswer() {
        // Review never writes answers; the guard also covers saves before any topics are loaded.
        if (topics.isEmpty() || isReview()) return;
        TopicBean topic = topics.get(current);
        if (topic.getType() == 2 || topic.getType() == 3) {
            // Multiple choice is judged here, when the user leaves it.
            judge(topic, topic.getMy_answer() == null ? "" : topic.getMy_answer());
            return;
        }
        if (topic.getType() != 5) return;
        // Essays store the trimmed text and count as done when it is non-empty; correct stays
        // false until the submit reply sets it.
        String text = answerEdit.getText().toString().trim();
        topic.setMy_answer(text);
        topic.setU_status(!text.isEmpty());
        topic.setCorrect(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is used. The text is put in the field and saved through
        // saveAnswer, then the options area is redrawn to update the reveal.
        if (requestCode == ADD_ANSWER && resultCode == RESULT_OK && data != null) {
            answerEdit.setText(data.getStringExtra("answer"));
            saveAnswer();
            bindOptions(topics.get(current));
        }
    }

    private void confirmSubmit() {
        // Saved first so the unanswered count includes the question on screen.
        saveAnswer();
        if (!client.isDialog()) {
            submit();
            return;
        }
        // Counts topics not yet done, e.g. 17 of 20 done shows 3 left.
        int left = 0;
        for (TopicBean topic : topics) {
            if (!topic.isU_status()) left++;
        }
        new AlertDialog.Builder(this)
                .setMessage(left > 0 ? "还有" + left + "题未做，确定交卷吗？" : "确定交卷吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("交卷", (dialog, which) -> submit())
                .show();
    }

    private void submit() {
        // Returns with no submit url, while a submit is in flight, or with no topics. The tick and
        // the dialog can both call this, so the flag stops a second post.
        if (client.getSubmit_url() == null || client.isGradingstate() || topics.isEmpty()) return;
        client.setGradingstate(true);
        // Stops the countdown before the request so it cannot trigger another submit.
        handler.removeCallbacks(tick);
        saveAnswer();
        int correct = 0;
        int done = 0;
        // One {id, answer} map per topic in list order, sent JSON-encoded as the "answers" param.
        List<Map<String, String>> answers = new ArrayList<>();
        for (TopicBean topic : topics) {
            if (topic.isU_status()) done++;
            if (topic.isCorrect()) correct++;
            Map<String, String> answer = new HashMap<>();
            answer.put("id", topic.getId());
            answer.put("answer", topic.getMy_answer() == null ? "" : topic.getMy_answer());
            answers.add(answer);
        }
        final int correctNum = correct;
        final int completionNum = done;
        // Whole seconds since start(), e.g. 95400 ms gives 95.
        final long useTime = (System.currentTimeMillis() - startTime) / 1000;
        Map<String, String> params = toParams(client.getPam());
        // The client's params may already carry app_random_id; it is added only when missing.
        if (!params.containsKey("app_random_id")) params.put("app_random_id", App.getAppRandomId());
        params.put("answers", new Gson().toJson(answers));
        params.put("use_time", String.valueOf(useTime));
        OkGo.<HttpResponse<TopicResultEvent>>post(getString(client.getSubmit_url())).tag(this).params(params)
                .execute(new JsonCallback<HttpResponse<TopicResultEvent>>(this, true, "正在交卷...") {
                    @Override
                    public void onSuccess(Response<HttpResponse<TopicResultEvent>> response) {
                        HttpResponse<TopicResultEvent> body = response.body();
                        TopicResultEvent event = body == null || body.getData() == null ? new TopicResultEvent() : body.getData();
                        // Whatever the reply leaves out is taken from the local grading.
                        if (event.correct_num == null) event.correct_num = correctNum;
                        if (event.completion_num == null) event.completion_num = completionNum;
                        // Local score = total × correct ÷ count, e.g. 100 × 17 ÷ 20 = 85.0; the
                        // cast to double avoids integer division.
                        if (event.score == null) event.score = (double) client.getScore() * correctNum / topics.size();
                        if (event.use_time <= 0) event.use_time = useTime;
                        // Rounded from the score, e.g. 85.5 gives 86.
                        if (event.top_score == null) event.top_score = (int) Math.round(event.score);
                        // Essays are graded by the server alone, so the report's cells take its verdict.
                        if (event.answers != null) {
                            for (Map<String, String> answer : event.answers) {
                                for (TopicBean topic : topics) {
                                    // Matched by id. Boolean.parseBoolean makes anything but
                                    // "true" (any case) count as wrong.
                                    if (topic.getType() == 5 && topic.getId().equals(answer.get("id"))) topic.setCorrect(Boolean.parseBoolean(answer.get("correct")));
                                }
                            }
                        }
                        // The record id is kept only when the reply has one; the top score is
                        // always stored before the result screen opens.
                        if (event.record_id != null) client.setRecordId(event.record_id);
                        client.setTopScore(event.top_score);
                        TopicResultActivity.Companion.start(TopicActivity.this, event, client.getMode());
                    }

                    @Override
                    public void onError(Response<HttpResponse<TopicResultEvent>> response) {
                        super.onError(response);
                        // Cleared so the user can submit again; the countdown stays stopped.
                        client.setGradingstate(false);
                        ToastUtils.show("交卷失败，请重试");
                    }
                });
    }
}
