/*
 * Inherits MyCommentAdapter unchanged, so these rows bind exactly like the user's own comments.
 */
package com.drarovik.burn.adapter;

import android.content.Context;

/**
 * 网友评论：与我的评论同样的行
 */
public class NetCommentAdapter extends MyCommentAdapter {

    public NetCommentAdapter(Context context) {
        super(context);
    }
}
