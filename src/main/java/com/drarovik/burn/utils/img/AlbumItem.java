package com.drarovik.burn.utils.img;

import java.util.ArrayList;
import java.util.List;

/**
 * One album (MediaStore bucket) of the device gallery.
 */
public class AlbumItem {
    public String name;
    public List<PhotoItem> photos = new ArrayList<>();

    public AlbumItem(String name) {
        this.name = name;
    }
}
