package burnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The start jobs: visit records, exam types, the announcement, the version check and the apk download. */
public class StartApi {
    /** The visit records ("maidian") the app uploaded, in arrival order. */
    public final List<JsonObject> visits = new ArrayList<>();

    StartApi(BurnServer s) {
        s.route("VisitRecord/localDataUpload", req -> {
            JsonArray list;
            try {
                list = JsonParser.parseString(req.get("data")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new BurnServer.Fail("数据格式不对");
            }
            for (JsonElement e : list) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("event_id")) throw new BurnServer.Fail("缺少事件名");
            }
            synchronized (visits) {
                list.forEach(e -> visits.add(e.getAsJsonObject()));
            }
            return list.size();
        });
        s.route("Basic/the_test_type", req -> s.seed.getAsJsonArray("examTypes"));
        s.route("Basic/systemAnnouncement", req -> start(s).get("announcement").getAsString());
        s.route("Basic/versionCheck", req -> {
            JsonObject v = start(s).getAsJsonObject("version");
            int have;
            try {
                have = Integer.parseInt(req.get("version"));
            } catch (NumberFormatException e) {
                throw new BurnServer.Fail("版本号不对");
            }
            int current = v.get("apk_version").getAsInt();
            boolean newer = current > have;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("apk_version", current);
            info.put("version_name", v.get("version_name").getAsString());
            info.put("updateContent", newer ? v.get("updateContent").getAsString() : "当前已是最新版本");
            // Versions below the lowest still served must update.
            info.put("forbidden", have < v.get("min_version").getAsInt() ? "1" : "0");
            info.put("apk_m_url", newer ? "http://api.quiz.example/app/Download/apk" : "");
            return info;
        });
        // The "apk": a zip holding the version it stands for.
        s.route("Download/apk", req -> {
            JsonObject v = start(s).getAsJsonObject("version");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((v.get("version_name").getAsString() + " " + v.get("apk_version")).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        });
    }

    private static JsonObject start(BurnServer s) {
        return s.seed.getAsJsonObject("start");
    }
}
