package burnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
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

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
