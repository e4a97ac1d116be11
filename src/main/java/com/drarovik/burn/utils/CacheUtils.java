/*
 * Stores Serializable objects in the app's internal files directory, one file named "cache_" plus
 * the key, and reads them back with Java serialization. Write failures are logged; read failures
 * and missing files both yield null.
 */
package com.drarovik.burn.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把对象序列化到文件，重启后仍在
 */
public class CacheUtils {

    private final File mDir;

    private CacheUtils(Context context) {
        mDir = context.getFilesDir();
    }

    public static CacheUtils getInstance(Context context) {
        return new CacheUtils(context.getApplicationContext());
    }

    public void put(String key, Serializable value) {
        // Writing overwrites any earlier value stored under the same key; try-with-resources
        // closes the stream even when writeObject fails.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mDir, "cache_" + key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            LogUtil.error("缓存写入失败", e);
        }
    }

    public Object getObject(String key) {
        File file = new File(mDir, "cache_" + key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // An unreadable or incompatible file is treated the same as a missing one.
            return null;
        }
    }
}
