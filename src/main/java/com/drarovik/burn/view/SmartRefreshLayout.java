package com.drarovik.burn.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's refresh layout; all behaviour comes from the library layout.
 */
public class SmartRefreshLayout extends com.scwang.smartrefresh.layout.SmartRefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
