/*
 * A plain subclass of the virtual layout manager, built from a Context alone.
 */
package com.drarovik.burn.view;

import android.content.Context;

import com.alibaba.android.vlayout.VirtualLayoutManager;

public class ScrollLinearLayoutManager extends VirtualLayoutManager {

    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }
}
