/*
 * Serves the practice lists from the seed's JSON arrays and from BurnServer's per-uid maps, with
 * no database behind them. Notes live only in the list below, seeded from the seed's notes key.
 * Each request filters, counts and pages the whole list again. Derived figures, such as the 高频错题
 * order and a paper's user count and best score, come only from the wrong sets and records made
 * during the current server run.
 */
package burnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** The practice lists: subjects and chapters, papers, error set, favourites, records, notes, burn items, free papers. */
public class ListApi extends SeedApi {
    /**
     * Papers come three to a page. That size is fixed and ignores any limit parameter, unlike the
     * other paged lists, which read limit and fall back to a default.
     */
    static final int PAPER_PAGE = 3;
    /** Record sources by the numeric type the record screen filters on ("id name"). */
    static final Map<String, String> SOURCES = new LinkedHashMap<>();
    static {
        String[] t = {"chapter_record", "1 章节练习", "paper_record", "2 试卷练习", "error_prone", "3 错题重做",
                "assess", "4 智能测评", "free_paper", "5 自由组卷", "daily_exercise_record", "6 每日一练"};
        for (int i = 0; i < t.length; i += 2) SOURCES.put(t[i], t[i + 1]);
    }
    static final String[] TYPE_NAMES = {"单项选择题", "多项选择题", "不定项选择题", "判断题", "问答题"};
    /** The notes on questions, oldest first: item_id, uid, nickname, content, source_id, source_type. */
    public final List<Map<String, Object>> notes = Collections.synchronizedList(new ArrayList<>());

    ListApi(BurnServer s) {
        super(s);
        if (s.seed.has("notes")) s.seed.getAsJsonArray("notes").forEach(n -> notes.add(s.gson.fromJson(n, Map.class)));
        s.route("ModuleExercise/subjectList", req -> {
            String uid = req.user() == null ? "" : req.user().uid;
            List<Object> out = new ArrayList<>();
            for (JsonObject sub : all("subjects", x -> req.get("id").isEmpty() || productOf(x).equals(req.get("id")))) {
                Map<String, Object> m = subject(sub, purchased(uid, sub) ? "1" : "0");
                List<Object> chapters = new ArrayList<>();
                for (JsonObject c : all("chapters", c -> c.get("subject_id").equals(sub.get("id")))) {
                    Map<String, Object> ch = map("id", str(c, "id"), "name", str(c, "name"));
                    ch.put("item_num", all("questions", q -> q.get("chapter_id").equals(c.get("id"))).size());
                    chapters.add(ch);
                }
                m.put("chapters", chapters);
                out.add(m);
            }
            if (out.isEmpty()) throw new BurnServer.Fail("没有这个题库");
            return out;
        });
        // A chapter's questions, for TopicActivity (api_chapter_exercise_url).
        s.route("ModuleExercise/chapterExercise", req -> {
            String uid = req.needUser().uid;
            List<Object> list = topics(uid, all("questions", q -> str(q, "chapter_id").equals(req.get("id"))));
            if (list.isEmpty()) throw new BurnServer.Fail("本章暂无试题");
            return Collections.singletonMap("list", list);
        });
        s.route("ModuleExercise/chapterSubmit", req -> {
            JsonObject c = find("chapters", req.get("id"));
            if (c == null) throw new BurnServer.Fail("没有这个章节");
            return s.practice.grade(req, "chapter_record", str(c, "name"), str(c, "subject_id"), null);
        });
        // 高频错题: the subject's questions most users got wrong, most missed first.
        s.route("ModuleExercise/easyWrongItems", req -> {
            String uid = req.needUser().uid;
            List<JsonObject> qs = all("questions", q -> str(q, "subject_id").equals(req.get("subject_id")) && missedBy(q) > 0);
            qs.sort((a, b) -> missedBy(b) - missedBy(a));
            return topics(uid, qs);
        });
        s.route("Assess/examSubjects", req -> {
            String uid = req.needUser().uid;
            // Only bought subjects, unless the daily exercise asks for all of them.
            boolean all = "1".equals(req.get("isDailyExercise"));
            return exams(sub -> all || purchased(uid, sub), sub -> subject(sub, purchased(uid, sub) ? "true" : "false"));
        });
        s.route("FreePaper/getFreePaperIndex", req -> {
            String uid = req.needUser().uid;
            return exams(sub -> purchased(uid, sub), sub -> {
                Map<String, Object> m = subject(sub, "true");
                Set<Integer> types = new java.util.TreeSet<>();
                all("questions", q -> q.get("subject_id").equals(sub.get("id"))).forEach(q -> types.add(q.get("type").getAsInt()));
                List<Object> list = new ArrayList<>();
                for (int t : types) list.add(map("type_id", "" + t, "name", TYPE_NAMES[t - 1]));
                m.put("type", list);
                return m;
            });
        });
        s.route("Discover/productSubjects", req -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject sub : all("subjects", x -> req.get("id").isEmpty() || productOf(x).equals(req.get("id")))) {
                Set<String> years = new java.util.TreeSet<>(Collections.reverseOrder());
                papers(req.get("type"), str(sub, "id"), "").forEach(p -> years.add(str(p, "year")));
                Map<String, Object> m = map("subjectid", str(sub, "id"), "subjectname", str(sub, "name"));
                m.put("years", new ArrayList<>(years));
                out.add(m);
            }
            return out;
        });
        s.route("Discover/paperList", req -> {
            req.needUser();
            List<JsonObject> ps = papers(req.get("type"), req.get("subject_id"), req.get("year"));
            ps.removeIf(p -> !req.get("id").isEmpty() && !productOf(find("subjects", str(p, "subject_id"))).equals(req.get("id")));
            List<Object> out = new ArrayList<>();
            for (JsonObject p : page(ps, req.get("pageIndex"), PAPER_PAGE)) out.add(paper(p));
            return out;
        });
        s.route("Discover/paperIntroduce", req -> {
            req.needUser();
            JsonObject p = find("papers", req.get("id"));
            if (p == null) throw new BurnServer.Fail("没有这套试卷");
            return paper(p);
        });
        s.route("Assess/assess", req -> {
            String uid = req.needUser().uid;
            JsonObject sub = find("subjects", req.get("id"));
            if (sub == null) throw new BurnServer.Fail("没有这个科目");
            Map<String, Object> last = null;
            for (Map<String, Object> r : records(uid)) if ("assess".equals(r.get("source")) && req.get("id").equals(String.valueOf(r.get("subject_id")))) last = r;
            if (last == null) throw new BurnServer.Fail("还没有阶段测评记录");
            return Collections.singletonMap("record", map("name", str(sub, "name"), "score", String.valueOf(last.get("score"))));
        });
        s.route("User/getScreenData", req -> {
            String uid = req.needUser().uid;
            Set<String> ids = ("favorite".equals(req.get("type")) ? s.favorites : s.wrong).getOrDefault(uid, Collections.emptySet());
            return exams(sub -> !questions(ids, str(sub, "id"), "", uid).isEmpty(), sub -> {
                Map<String, Object> m = subject(sub, purchased(uid, sub) ? "1" : "0");
                Set<String> sources = new LinkedHashSet<>();
                for (Map<String, Object> r : records(uid)) {
                    for (Object id : ids(r)) if (ids.contains(id) && str(sub, "id").equals(r.get("subject_id"))) sources.add((String) r.get("source"));
                }
                List<Object> types = new ArrayList<>();
                for (String src : sources) types.add(map("source", src, "name", SOURCES.getOrDefault(src, src).substring(2)));
                m.put("source_type", types);
                return m;
            });
        });
        s.route("AfterDone/errorItemsList", req -> {
            String uid = req.needUser().uid;
            List<JsonObject> qs = questions(s.wrong.getOrDefault(uid, Collections.emptySet()), req.get("subject_id"), req.get("source"), uid);
            return map("list", topics(uid, page(qs, req.get("pageIndex"), limit(req, 100))), "total", qs.size());
        });
        s.route("User/getFavoriteList", req -> {
            String uid = req.needUser().uid;
            List<JsonObject> qs = questions(s.favorites.getOrDefault(uid, Collections.emptySet()), req.get("subject_id"), req.get("source"), uid);
            return topics(uid, page(qs, req.get("page"), limit(req, 100)));
        });
        // Adds the question to the user's favourites, or takes it out; answers whether it is one now.
        s.route("User/favorite", req -> {
            String uid = req.needUser().uid;
            if (find("questions", req.get("item_id")) == null) throw new BurnServer.Fail("没有这道题");
            Set<String> mine = s.favorites.computeIfAbsent(uid, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
            if (!mine.remove(req.get("item_id"))) mine.add(req.get("item_id"));
            return mine.contains(req.get("item_id")) ? 1 : 0;
        });
        s.route("AfterDone/RecordScreen", req -> {
            String uid = req.needUser().uid;
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, String> t : SOURCES.entrySet()) {
                List<Map<String, Object>> rs = records(uid);
                rs.removeIf(r -> !t.getKey().equals(r.get("source")));
                if (rs.isEmpty()) continue;
                Map<String, Object> m = map("id", t.getValue().substring(0, 1), "name", t.getValue().substring(2));
                m.put("exam", exams(sub -> rs.stream().anyMatch(r -> str(sub, "id").equals(r.get("subject_id"))), sub -> subject(sub, "")));
                out.add(m);
            }
            return out;
        });
        s.route("AfterDone/getRecord", req -> {
            String uid = req.needUser().uid;
            List<Map<String, Object>> rs = records(uid);
            Collections.reverse(rs);
            rs.removeIf(r -> !req.get("type").isEmpty() && !SOURCES.getOrDefault(r.get("source"), "").startsWith(req.get("type") + " ")
                    || !req.get("exam_id").isEmpty() && !req.get("exam_id").equals(r.get("exam_id"))
                    || !req.get("subject_id").isEmpty() && !req.get("subject_id").equals(r.get("subject_id")));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : page(rs, req.get("page"), limit(req, 100))) {
                Map<String, Object> m = new LinkedHashMap<>(r);
                List<JsonObject> qs = new ArrayList<>();
                for (Object id : ids(r)) qs.add(find("questions", (String) id));
                List<Object> list = topics(uid, qs);
                // The review shows each answer handed in, with the grader's verdict.
                List<Map<String, String>> answers = (List<Map<String, String>>) r.get("answers");
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> t = (Map<String, Object>) list.get(i);
                    t.put("my_answer", answers.get(i).get("answer"));
                    t.put("u_status", !answers.get(i).get("answer").isEmpty());
                    t.put("correct", Boolean.parseBoolean(answers.get(i).get("correct")));
                }
                m.put("list", list);
                out.add(m);
            }
            return out;
        });
        // 已焚题库: the questions the user has handed in. Without a subject, the exams and subjects that have some.
        s.route("Burn/getBurnItem", req -> {
            String uid = req.needUser().uid;
            Set<String> done = new LinkedHashSet<>();
            for (Map<String, Object> r : records(uid)) for (Object id : ids(r)) done.add((String) id);
            if (!req.get("subject_id").isEmpty()) return topics(uid, page(questions(done, req.get("subject_id"), "", uid), req.get("page"), limit(req, 10)));
            List<Object> out = new ArrayList<>();
            for (Object e : exams(sub -> !questions(done, str(sub, "id"), "", uid).isEmpty(), sub -> map("subjectid", str(sub, "id"), "subjectname", str(sub, "name")))) {
                Map<?, ?> exam = (Map<?, ?>) e;
                out.add(map("name", exam.get("name"), "subject", exam.get("subjects")));
            }
            return out;
        });
        s.route("User/view_note", req -> {
            String uid = req.needUser().uid;
            List<Map<String, Object>> itemNotes = new ArrayList<>();
            synchronized (notes) {
                for (Map<String, Object> n : notes) if (req.get("item_id").equals(n.get("item_id"))) itemNotes.add(n);
            }
            if ("personal".equals(req.get("type"))) {
                Map<String, Object> mine = null;
                for (Map<String, Object> n : itemNotes) if (uid.equals(n.get("uid"))) mine = n;
                return mine;
            }
            Collections.reverse(itemNotes);
            return page(itemNotes, req.get("page"), limit(req, 100));
        });
        s.route("User/userNoteList", req -> {
            String uid = req.needUser().uid;
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (notes) {
                for (Map<String, Object> n : notes) if (uid.equals(n.get("uid"))) mine.add(0, n);
            }
            return page(mine, req.get("page"), limit(req, 20));
        });
        s.route("User/add_note", req -> {
            BurnServer.User u = req.needUser();
            String content = req.get("content").trim();
            if (content.isEmpty()) throw new BurnServer.Fail("请输入内容");
            if (find("questions", req.get("item_id")) == null) throw new BurnServer.Fail("没有这道题");
            Map<String, Object> n = map("item_id", req.get("item_id"), "uid", u.uid);
            n.put("nickname", u.nickname.isEmpty() ? u.username : u.nickname);
            n.put("content", content);
            n.put("source_id", req.get("source_id"));
            n.put("source_type", req.get("source_type"));
            notes.add(n);
            return null;
        });
    }

    // ---- bank helpers ----

    static Map<String, Object> map(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k1, v1);
        m.put(k2, v2);
        return m;
    }

    static <T> List<T> page(List<T> list, String pageNo, int size) {
        int p;
        try {
            p = Math.max(1, Integer.parseInt(pageNo));
        } catch (NumberFormatException e) {
            p = 1;
        }
        int from = Math.min(list.size(), (p - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static int limit(BurnServer.Req req, int dflt) {
        try {
            return Integer.parseInt(req.get("limit"));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    String productOf(JsonObject sub) {
        return str(sub, "product_id");
    }

    boolean purchased(String uid, JsonObject sub) {
        Set<String> bought = s.purchased.getOrDefault(uid, Collections.emptySet());
        return bought.contains(str(sub, "id")) || bought.contains(productOf(sub));
    }

    static Map<String, Object> subject(JsonObject sub, String purchased) {
        Map<String, Object> m = map("id", str(sub, "id"), "name", str(sub, "name"));
        m.put("purchased", purchased);
        return m;
    }

    /** The exam types with their subjects that pass keep, each shown by show; exams left empty are dropped. */
    List<Object> exams(Predicate<JsonObject> keep, java.util.function.Function<JsonObject, Map<String, Object>> show) {
        List<Object> out = new ArrayList<>();
        for (JsonObject exam : all("examTypes", e -> true)) {
            List<Object> subs = new ArrayList<>();
            for (JsonObject sub : all("subjects", x -> x.get("exam_id").equals(exam.get("id")) && keep.test(x))) subs.add(show.apply(sub));
            if (subs.isEmpty()) continue;
            Map<String, Object> m = map("id", str(exam, "id"), "name", str(exam, "name"));
            m.put("subjects", subs);
            out.add(m);
        }
        return out;
    }

    List<Object> topics(String uid, List<JsonObject> qs) {
        List<Object> out = new ArrayList<>();
        for (JsonObject q : qs) {
            Map<String, Object> t = topic(uid, q);
            t.put("index", out.size());
            out.add(t);
        }
        return out;
    }

    /** The bank's questions among ids, of the subject and met through the source (each when given), in bank order. */
    List<JsonObject> questions(Set<String> ids, String subjectId, String source, String uid) {
        Set<String> via = new LinkedHashSet<>();
        for (Map<String, Object> r : records(uid)) if (source.equals(r.get("source"))) for (Object id : ids(r)) via.add((String) id);
        return all("questions", q -> ids.contains(str(q, "id")) && (subjectId.isEmpty() || str(q, "subject_id").equals(subjectId))
                && (source.isEmpty() || via.contains(str(q, "id"))));
    }

    int missedBy(JsonObject q) {
        int n = 0;
        for (Set<String> w : s.wrong.values()) if (w.contains(str(q, "id"))) n++;
        return n;
    }

    List<JsonObject> papers(String type, String subjectId, String year) {
        String t = "1".equals(type) ? "1" : "2";
        return all("papers", p -> str(p, "type").equals(t) && (subjectId.isEmpty() || str(p, "subject_id").equals(subjectId))
                && (year.isEmpty() || str(p, "year").equals(year)));
    }

    /** A paper as PaperBean: its parts by question type, and the best score and count of its records. */
    Map<String, Object> paper(JsonObject p) {
        Map<String, Object> m = map("id", str(p, "id"), "subject_id", str(p, "subject_id"));
        for (String k : new String[]{"name", "time", "score", "year"}) m.put(k, str(p, k));
        m.put("typename", "1".equals(str(p, "type")) ? "历年真题" : "模拟试题");
        int[] count = new int[TYPE_NAMES.length];
        for (JsonElement id : p.getAsJsonArray("question_ids")) count[find("questions", id.getAsString()).get("type").getAsInt() - 1]++;
        List<Object> children = new ArrayList<>();
        for (int i = 0; i < count.length; i++) if (count[i] > 0) children.add(map("name", TYPE_NAMES[i] + "（共" + count[i] + "题）", "num", count[i]));
        m.put("children", children);
        m.put("item_num", "" + p.getAsJsonArray("question_ids").size());
        Set<String> users = new LinkedHashSet<>();
        double max = 0;
        for (Map.Entry<String, List<Map<String, Object>>> e : s.records.entrySet()) {
            for (Map<String, Object> r : snapshot(e.getValue())) {
                if (!"paper_record".equals(r.get("source")) || !str(p, "id").equals(String.valueOf(r.get("source_id")))) continue;
                users.add(e.getKey());
                max = Math.max(max, Double.parseDouble(String.valueOf(r.get("score"))));
            }
        }
        m.put("user_num", "" + users.size());
        m.put("max_score", "" + (int) max);
        return m;
    }

    List<Map<String, Object>> records(String uid) {
        return snapshot(s.records.getOrDefault(uid, Collections.emptyList()));
    }

    static List<?> ids(Map<String, Object> record) {
        Object ids = record.get("question_ids");
        return ids instanceof Object[] ? java.util.Arrays.asList((Object[]) ids) : (List<?>) ids;
    }

    static List<Map<String, Object>> snapshot(List<Map<String, Object>> l) {
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }
}
