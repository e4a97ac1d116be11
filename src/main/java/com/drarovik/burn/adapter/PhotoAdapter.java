/*
 * Draws photo thumbnails for a GridView: each PhotoItem's file is loaded with Glide, and its
 * toggle and mask show whether it is in the selected list. The adapter only reads selected.
 * Choosing and unchoosing is left to PhotoCheckListener, which receives the toggle, position, new
 * state and mask.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.drarovik.burn.R;
import com.drarovik.burn.utils.img.PhotoItem;

import java.io.File;
import java.util.List;

/**
 * 相册缩略图网格
 */
public class PhotoAdapter extends RowAdapter {

    public interface PhotoCheckListener {
        void onCheck(ToggleButton toggleButton, int position, boolean isChecked, ImageView maskImageView);
    }

    private List<PhotoItem> images;
    /**
     * The caller's list, changed by the caller; contains decides the checked state at each bind.
     */
    private List<PhotoItem> selected;
    private PhotoCheckListener checkListener;

    public PhotoAdapter(Context context, List<PhotoItem> images, List<PhotoItem> selected) {
        super(context, R.layout.item_photo);
        this.images = images;
        this.selected = selected;
    }

    public void setCheckListener(PhotoCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    protected List<?> rows() {
        return images;
    }

    @Override
    protected void bind(View row, int position) {
        PhotoItem item = images.get(position);
        ImageView photo = row.findViewById(R.id.iv_photo);
        ImageView mask = row.findViewById(R.id.iv_mask);
        ToggleButton toggle = row.findViewById(R.id.tb_check);
        // centerCrop fills the cell; views are reused, and Glide replaces whatever photo the view
        // showed before.
        Glide.with(mContext).load(new File(item.getPath())).centerCrop().into(photo);
        boolean checked = selected.contains(item);
        toggle.setChecked(checked);
        mask.setVisibility(checked ? View.VISIBLE : View.GONE);
        // A click (not a checked-change listener): the listener may force the toggle back off,
        // which must not report a second change.
        toggle.setOnClickListener(v -> {
            // isChecked is read after the click has flipped the toggle, so it is the new state.
            if (checkListener != null) checkListener.onCheck(toggle, position, toggle.isChecked(), mask);
        });
    }
}
