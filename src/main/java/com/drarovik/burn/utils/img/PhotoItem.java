package com.drarovik.burn.utils.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One photo of the device gallery. Compared by identity in the pickers' lists.
 */
public class PhotoItem {
    private static final int MAX_SIDE = 1280;

    private final String id;
    private final String path;

    public PhotoItem(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /** Decoded on each call and scaled down, so full-size photos do not exhaust memory. */
    public Bitmap getBitmap() {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        return decode(options);
    }

    // A stream of our own rather than decodeFile, whose close under Robolectric on JDK 17 needs java.io opened.
    private Bitmap decode(BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
