/*
 * Lists the device's photos from MediaStore as albums, one per bucket, and caches the result in a
 * lazily created singleton. init stores the application context and clears the cache; it must run
 * before loadAlbums, which queries the external images table and groups the rows by bucket id.
 * Later calls reuse the cached list unless refresh is true.
 */
package com.drarovik.burn.utils.img;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photo albums from MediaStore.
 */
public class ImageManager {
    /**
     * Created on the first getInstance call; the method is synchronized so that two threads cannot
     * create two instances.
     */
    private static ImageManager instance;

    private Context context;
    private List<AlbumItem> albums;

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /** Each opening of a picker reads MediaStore afresh, so photos taken since then show up. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Clearing the cache makes the next loadAlbums call query again.
        albums = null;
    }

    /**
     * @param refresh false reuses the albums read by an earlier call
     */
    public List<AlbumItem> loadAlbums(boolean refresh) {
        if (albums != null && !refresh) return albums;
        // LinkedHashMap keeps buckets in the order first seen, so because rows arrive newest
        // first, the album holding the newest photo comes first.
        Map<String, AlbumItem> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column indexes follow the columns array: 0 is the id, 1 the path, 2 the
                    // bucket id and 3 the bucket name.
                    String bucketId = cursor.getString(2);
                    AlbumItem album = buckets.get(bucketId);
                    if (album == null) {
                        album = new AlbumItem(cursor.getString(3));
                        buckets.put(bucketId, album);
                    }
                    // Within each album, photos keep the query's newest-first order.
                    album.photos.add(new PhotoItem(cursor.getString(0), cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
        }
        // A null cursor produces an empty list, which is cached like any other result.
        albums = new ArrayList<>(buckets.values());
        return albums;
    }
}
