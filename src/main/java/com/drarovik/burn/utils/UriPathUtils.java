/*
 * Turns a file Uri into its path directly, and any other Uri into the DATA column of a
 * content-resolver query, or null when that finds nothing.
 */
package com.drarovik.burn.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathUtils {

    /** file/content Uri 转成文件路径，取不到时为 null */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        // Java allows a null resource in try-with-resources and simply skips closing it.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        return null;
    }
}
