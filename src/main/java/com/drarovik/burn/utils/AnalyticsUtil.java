/*
 * Wraps one SharedPreferences file, "burn_prefs", with string get and put and Gson-encoded lists,
 * and appends event records to the "maidian" list stored there. Each getInstance call builds a new
 * wrapper over the same file, so all instances share their data.
 */
package com.drarovik.burn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarovik.burn.app.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地存储（SharedPreferences）与埋点记录
 */
public class AnalyticsUtil {

    private final SharedPreferences mPrefs;

    private AnalyticsUtil(Context context) {
        // Every instance opens the same file name, so whatever one instance saves, another reads.
        mPrefs = context.getSharedPreferences("burn_prefs", Context.MODE_PRIVATE);
    }

    public static AnalyticsUtil getInstance(Context context) {
        // The application context is kept rather than the caller's, so the wrapper never holds on
        // to an activity.
        return new AnalyticsUtil(context.getApplicationContext());
    }

    /** 记一条埋点，启动页会上传 "maidian" 列表 */
    public static void onEvent(String eventId, String value) {
        AnalyticsUtil util = getInstance(App.getContext());
        // This is a read-modify-write: it loads the whole list, appends one record and writes the
        // whole list back; Gson reads the stored entries back as maps.
        List<Map> list = util.getList("maidian", Map.class);
        Map<String, String> record = new HashMap<>();
        record.put("event_id", eventId);
        record.put("value", value);
        // The time is stored in whole seconds since the epoch, as a string.
        record.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        list.add(record);
        util.saveList("maidian", list);
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously, but the new value is readable from memory at once.
        mPrefs.edit().putString(key, value).apply();
    }

    public <T> List<T> getList(String key, Class<T> type) {
        String json = mPrefs.getString(key, null);
        // A missing key or a stored JSON null yields null here, which the next line turns into an
        // empty mutable list.
        List<T> list = json == null ? null : new Gson().<List<T>>fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        return list == null ? new ArrayList<>() : list;
    }

    public <T> void saveList(String key, List<T> list) {
        putString(key, new Gson().toJson(list));
    }
}
