package burnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Fetching questions for TopicActivity, grading hand-ins, daily practice and error reports. */
public class PracticeApi extends SeedApi {
    static final int FREE_DAILY = 3, DAILY_SIZE = 3;
    final java.util.concurrent.atomic.AtomicInteger recordIds = new java.util.concurrent.atomic.AtomicInteger();
    /** Error reports (Item/correcting): id, uid, error_type, content, pics (count); kept across servers, newest last. */
    public static final List<Map<String, Object>> corrections = Collections.synchronizedList(new ArrayList<>());

    PracticeApi(BurnServer s) {
        super(s);
        s.route("Assess/getStageAccessPaper", req -> parent(req, buyer(req, req.get("id")), q -> ofSubject(q, req.get("id"))));
        s.route("FreePaper/getFreePaperItem", req -> {
            List<String> types = List.of(req.get("type").split(","));
            return topics(req, buyer(req, req.get("subject_id")), q -> ofSubject(q, req.get("subject_id")) && types.contains(str(q, "type")));
        });
        s.route("Discover/paperHome", req -> {
            JsonObject p = find("papers", req.get("id"));
            if (p == null) throw new BurnServer.Fail("没有这套试卷");
            List<Object> list = new ArrayList<>();
            String uid = req.needUser().uid;
            for (JsonElement id : p.getAsJsonArray("question_ids")) list.add(topic(uid, find("questions", id.getAsString())));
            return Map.of("list", list);
        });
        s.route("ModuleExercise/dailyExercise", req -> {
            String uid = req.needUser().uid;
            JsonObject subj = find("subjects", req.get("id"));
            if (subj == null) throw new BurnServer.Fail("请先选择科目");
            if (!purchased(uid, subj) && !clockedToday(uid) && freeDays(uid) >= FREE_DAILY) throw new BurnServer.Fail("免费打卡次数已用完，请购买题库");
            List<JsonObject> qs = all("questions", q -> ofSubject(q, req.get("id")));
            List<Object> list = new ArrayList<>();
            int from = LocalDate.now().getDayOfYear() * DAILY_SIZE;
            for (int i = 0; i < Math.min(DAILY_SIZE, qs.size()); i++) list.add(topic(uid, qs.get((from + i) % qs.size())));
            return Map.of("list", list);
        });
        s.route("ModuleExercise/dailyIndex", req -> {
            String uid = req.needUser().uid, today = LocalDate.now().toString();
            Set<String> users = new HashSet<>();
            s.records.forEach((u, l) -> snapshot(l).stream().filter(r -> clock(r, today)).findAny().ifPresent(r -> users.add(u)));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("free_total", "" + freeDays(uid));
            m.put("exercised", clockedToday(uid) ? "1" : "0");
            m.put("total", "" + users.size());
            m.put("my_total", "" + days(uid, r -> true));
            return m;
        });
        s.route("Assess/submitStageAccessPaper", req -> grade(req, "assess", "阶段测评", req.get("id"), null));
        s.route("FreePaper/submitFreePaper", req -> grade(req, "free_paper", "自由组卷", req.get("subject_id"), null));
        s.route("AfterDone/submitMyWrong", req -> grade(req, "error_prone", "错题重做", null, null));
        s.route("ModuleExercise/dailyExerciseSubmit", req -> grade(req, "daily_exercise_record", "每日一练", req.get("id"), null));
        s.route("Discover/paperRecord", req -> {
            JsonObject p = find("papers", req.get("id"));
            if (p == null) throw new BurnServer.Fail("没有这套试卷");
            return grade(req, "paper_record", str(p, "name"), str(p, "subject_id"), p);
        });
        s.route("Item/correcting", req -> {
            String uid = req.needUser().uid;
            if (find("questions", req.get("id")) == null) throw new BurnServer.Fail("没有这道题");
            if (!req.get("error_type").matches("[1-6]")) throw new BurnServer.Fail("请选择错误类型");
            if (req.get("content").trim().isEmpty()) throw new BurnServer.Fail("反馈描述内容不能为空");
            int pics = 0;
            for (String p : req.get("pics").split(",")) {
                if (p.trim().isEmpty()) continue;
                Base64.getMimeDecoder().decode(p); // a broken picture fails the request
                pics++;
            }
            Map<String, Object> c = new LinkedHashMap<>(Map.of("id", req.get("id"), "uid", uid, "error_type", req.get("error_type")));
            c.put("content", req.get("content").trim());
            c.put("pics", pics);
            corrections.add(c);
            return null;
        });
    }

    /** Grades the hand-in against the bank, keeps the record and the error set, and replies with a TopicResultEvent. */
    Map<String, Object> grade(BurnServer.Req req, String source, String name, String subjectId, JsonObject paper) throws BurnServer.Fail {
        String uid = req.needUser().uid;
        List<Map<String, String>> answers = s.gson.fromJson(req.get("answers"), new TypeToken<List<Map<String, String>>>() {}.getType());
        if (answers == null || answers.isEmpty()) throw new BurnServer.Fail("没有答题");
        Set<String> wrong = s.wrong.computeIfAbsent(uid, k -> Collections.synchronizedSet(new java.util.LinkedHashSet<>()));
        Map<String, int[]> chapters = new LinkedHashMap<>();
        int correct = 0, done = 0;
        for (Map<String, String> a : answers) {
            JsonObject q = find("questions", a.get("id"));
            if (q == null) throw new BurnServer.Fail("没有这道题: " + a.get("id"));
            boolean essay = q.get("type").getAsInt() == 5;
            String mine = essay ? text(a.get("answer")) : letters(a.get("answer"));
            // An essay is right when its text holds the reference answer.
            boolean right = !mine.isEmpty() && (essay ? mine.contains(text(str(q, "answer"))) : mine.equals(letters(str(q, "answer"))));
            if (!mine.isEmpty()) done++;
            if (right) correct++;
            if (right && "error_prone".equals(source)) wrong.remove(str(q, "id"));
            else if (!right && !mine.isEmpty()) wrong.add(str(q, "id"));
            int[] c = chapters.computeIfAbsent(str(q, "chapter_id"), k -> new int[2]);
            c[0] += right ? 1 : 0;
            c[1]++;
            if (subjectId == null || subjectId.isEmpty()) subjectId = str(q, "subject_id");
            a.put("correct", "" + right);
        }
        double total = paper == null ? 100 : Double.parseDouble(str(paper, "score"));
        double score = Math.round(total * correct * 10 / answers.size()) / 10.0;
        String today = LocalDate.now().toString();
        boolean daily = "daily_exercise_record".equals(source), clockedBefore = clockedToday(uid);
        List<Map<String, Object>> mine = s.records.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>()));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", "" + recordIds.incrementAndGet());
        r.put("name", name);
        r.put("source", source);
        r.put("source_id", paper != null ? str(paper, "id") : "chapter_record".equals(source) ? req.get("id") : subjectId);
        r.put("subject_id", subjectId);
        r.put("exam_id", str(find("subjects", subjectId), "exam_id"));
        r.put("score", score);
        r.put("rate", Math.round(correct * 1000.0 / answers.size()) / 10.0);
        r.put("correct_num", correct);
        r.put("completion_num", done);
        r.put("total_num", answers.size());
        r.put("use_time", parseLong(req.get("use_time")));
        r.put("question_ids", answers.stream().map(a -> a.get("id")).toArray());
        r.put("answers", answers);
        r.put("day", today);
        // A daily set clocks in when every question is answered; the first of the day counts.
        r.put("clock_in", daily && !clockedBefore && done == answers.size());
        r.put("free", daily && !purchased(uid, find("subjects", subjectId)));
        r.put("create_time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        mine.add(r);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", daily ? (clockedToday(uid) ? 1 : 0) : 1);
        out.put("msg", !daily ? null : clockedBefore ? "今日已打卡" : clockedToday(uid) ? "打卡成功" : "答完全部题目才能打卡");
        out.put("record_id", r.get("id"));
        out.put("correct_num", correct);
        out.put("completion_num", done);
        out.put("use_time", r.get("use_time"));
        out.put("score", score);
        double top = 0;
        for (List<Map<String, Object>> l : s.records.values()) {
            for (Map<String, Object> x : snapshot(l)) if (source.equals(x.get("source")) && r.get("source_id").equals(x.get("source_id"))) top = Math.max(top, ((Number) x.get("score")).doubleValue());
        }
        out.put("top_score", (int) Math.round(top));
        out.put("answers", answers);
        boolean history = paper != null || "assess".equals(source);
        out.put("isScore", paper != null);
        if (history) {
            // The line chart: this and up to six earlier tries of the same paper or assessment.
            List<Object> beans = new ArrayList<>();
            for (Map<String, Object> x : snapshot(mine)) {
                if (source.equals(x.get("source")) && r.get("source_id").equals(x.get("source_id"))) beans.add(Map.of("score", x.get("score"), "rate", x.get("rate")));
            }
            out.put("reportBeans", beans.subList(Math.max(0, beans.size() - 7), beans.size()));
        } else {
            List<Object> knows = new ArrayList<>();
            chapters.forEach((id, c) -> knows.add(Map.of("name", str(find("chapters", id), "name"), "rate", Math.round(c[0] * 1000.0 / c[1]) / 10.0,
                    "correct", c[0], "total", c[1])));
            out.put("knows", knows);
        }
        return out;
    }

    Object parent(BurnServer.Req req, String uid, Predicate<JsonObject> keep) throws BurnServer.Fail {
        return Map.of("list", topics(req, uid, keep));
    }

    List<Object> topics(BurnServer.Req req, String uid, Predicate<JsonObject> keep) throws BurnServer.Fail {
        List<Object> list = new ArrayList<>();
        for (JsonObject q : all("questions", keep)) list.add(topic(uid, q));
        if (list.isEmpty()) throw new BurnServer.Fail("暂无试题");
        return list;
    }

    /** The user, when the subject is bought. */
    String buyer(BurnServer.Req req, String subjectId) throws BurnServer.Fail {
        String uid = req.needUser().uid;
        JsonObject subj = find("subjects", subjectId);
        if (subj == null) throw new BurnServer.Fail("请先选择科目");
        if (!purchased(uid, subj)) throw new BurnServer.Fail("您还没有购买该科目的题库");
        return uid;
    }

    boolean clock(Map<String, Object> r, String day) {
        return Boolean.TRUE.equals(r.get("clock_in")) && (day == null || day.equals(r.get("day")));
    }

    boolean clockedToday(String uid) {
        return days(uid, r -> LocalDate.now().toString().equals(r.get("day"))) > 0;
    }

    int freeDays(String uid) {
        return days(uid, r -> Boolean.TRUE.equals(r.get("free")));
    }

    /** The days this user clocked in on, among the records that pass keep. */
    int days(String uid, Predicate<Map<String, Object>> keep) {
        Set<Object> d = new HashSet<>();
        for (Map<String, Object> r : snapshot(s.records.getOrDefault(uid, Collections.emptyList()))) if (clock(r, null) && keep.test(r)) d.add(r.get("day"));
        return d.size();
    }

    boolean purchased(String uid, JsonObject sub) {
        Set<String> bought = s.purchased.getOrDefault(uid, Collections.emptySet());
        return sub != null && (bought.contains(str(sub, "id")) || bought.contains(str(sub, "product_id")));
    }

    static boolean ofSubject(JsonObject q, String subjectId) {
        return str(q, "subject_id").equals(subjectId);
    }

    static String letters(String a) {
        char[] c = (a == null ? "" : a.toUpperCase().replaceAll("[^A-Z]", "")).toCharArray();
        java.util.Arrays.sort(c);
        return new String(c);
    }

    /** An essay's text without spaces and punctuation. */
    static String text(String a) {
        return a == null ? "" : a.replaceAll("[\\s\\p{P}]", "");
    }

    static long parseLong(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<Map<String, Object>> snapshot(List<Map<String, Object>> l) {
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }
}
