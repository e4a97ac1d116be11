package burnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Base of the areas that read the question bank of the seed. */
abstract class SeedApi {
    final BurnServer s;

    SeedApi(BurnServer s) {
        this.s = s;
    }

    List<JsonObject> all(String key, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        if (s.seed.has(key)) for (JsonElement e : s.seed.getAsJsonArray(key)) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String key, String id) {
        List<JsonObject> l = all(key, o -> str(o, "id").equals(id));
        return l.isEmpty() ? null : l.get(0);
    }

    /** A question as the app's TopicBean, with the user's favourite mark; share_stem is the material some questions share. */
    Map<String, Object> topic(String uid, JsonObject q) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "chapter_id", "subject_id", "share_stem", "stem", "answer", "analysis", "knowledge"}) m.put(k, str(q, k));
        m.put("type", q.get("type").getAsInt());
        m.put("options", s.gson.fromJson(q.get("options"), List.class));
        m.put("favorites", s.favorites.getOrDefault(uid, Collections.emptySet()).contains(str(q, "id")) ? 1 : 0);
        return m;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
