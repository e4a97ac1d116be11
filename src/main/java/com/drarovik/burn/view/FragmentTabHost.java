package com.drarovik.burn.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab host that shows one fragment per tab in the container given to setup(Context, FragmentManager, int).
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
