package com.drarovik.burn.utils.img;

import android.os.Environment;

import java.io.File;

/**
 * Output directory of the compressed images. Callers write it under three names.
 */
public class ImageSchedulers {

    public static String get() {
        return getTargetDir();
    }

    public static String getPath() {
        return getTargetDir();
    }

    public static String getTargetDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "burn/compress");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
