/*
 * Turns an HTML string into the text, giving each img tag an empty level-list drawable at once.
 * When Glide delivers the bitmap, the callback fits it to the padded width, sets its bounds and
 * level, and sets the text again so that layout uses the new size.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * TextView showing HTML; its images are loaded with Glide and fitted to the view's width.
 */
public class RichText extends TextView {

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(String html) {
        setText(Html.fromHtml(html == null ? "" : html, source -> {
            // This instance is returned empty and zero-sized, and the same one is filled later by
            // the callback that captures it.
            final LevelListDrawable drawable = new LevelListDrawable();
            Glide.with(getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Before layout, maxWidth is 0 or less, and the image then keeps its own size.
                    int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    if (maxWidth > 0 && width > maxWidth) {
                        // Height is scaled first, using the old width, which keeps the aspect
                        // ratio: an 800x600 bitmap in a 400 px content width becomes 400x300.
                        height = height * maxWidth / width;
                        width = maxWidth;
                    }
                    drawable.addLevel(1, 1, new BitmapDrawable(getResources(), bitmap));
                    drawable.setBounds(0, 0, width, height);
                    drawable.setLevel(1);
                    // Re-setting the text makes the layout take the new image size.
                    setText(getText());
                }
            });
            return drawable;
        }, null));
    }
}
