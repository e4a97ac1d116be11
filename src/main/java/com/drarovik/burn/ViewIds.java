package com.drarovik.burn;

/**
 * Resource values the first-commit files reach through this class instead of R.
 */
public final class ViewIds {

    private ViewIds() {
    }

    public static class Id {
        public static final int iv_back_left = R.id.iv_back_left;
        public static final int tv_next_step = R.id.tv_next_step;
        public static final int et_phone = R.id.et_phone;
    }

    public static class Styleable {
        public static final int[] CircleProgress = R.styleable.CircleProgress;
        public static final int[] navigation = R.styleable.navigation;
        public static final int[] MyViewProperty = R.styleable.MyViewProperty;
    }
}
