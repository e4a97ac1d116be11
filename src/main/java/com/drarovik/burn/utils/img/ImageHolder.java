package com.drarovik.burn.utils.img;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos handed between the picker screens.
 */
public class ImageHolder {
    /** Confirmed picks of AlbumActivity. */
    public static List<PhotoItem> selectedImages = new ArrayList<>();
    /** Pages shown by GalleryActivity. */
    public static List<PhotoItem> images = new ArrayList<>();
}
