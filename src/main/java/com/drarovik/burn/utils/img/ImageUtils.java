/*
 * Accepts a non-null path whose file is at most 10 MiB; a missing file has length 0 and passes.
 */
package com.drarovik.burn.utils.img;

import java.io.File;

public class ImageUtils {
    private static final long MAX_SIZE = 10 * 1024 * 1024;

    public static boolean isSizeValid(String path) {
        return path != null && new File(path).length() <= MAX_SIZE;
    }
}
