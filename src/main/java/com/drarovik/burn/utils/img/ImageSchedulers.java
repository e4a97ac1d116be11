/*
 * Returns the absolute path of burn/compress under external storage, creating any missing
 * directories first.
 */
package com.drarovik.burn.utils.img;

import android.os.Environment;

import java.io.File;

/**
 * Output directory of the compressed images.
 */
public class ImageSchedulers {

    public static String getTargetDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "burn/compress");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
