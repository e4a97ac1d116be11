/*
 * Keeps the offline paper list in memory behind one shared instance, loaded lazily from the
 * "offline_papers" key of AnalyticsUtil's preferences. The list it returns saves itself after add,
 * remove or removeAll, so callers can edit it directly.
 */
package com.drarovik.burn.utils;

import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.PaperBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 已下载（离线）的试卷；列表改动即存到 "offline_papers"
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();
    private static final String KEY = "offline_papers";

    /**
     * This stays null until the first getPaperList call.
     */
    private PaperList mPapers;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public List<PaperBean> getPaperList() {
        if (mPapers == null) {
            mPapers = new PaperList();
            // addAll is not overridden, so this initial load does not write the list back.
            mPapers.addAll(AnalyticsUtil.getInstance(App.getContext()).getList(KEY, PaperBean.class));
        }
        return mPapers;
    }

    // 调用方直接增删这个列表，所以由列表自己保存
    private static class PaperList extends ArrayList<PaperBean> {
        @Override
        public boolean add(PaperBean paper) {
            boolean changed = super.add(paper);
            save();
            return changed;
        }

        @Override
        public boolean remove(Object paper) {
            // The list is saved even when nothing was removed.
            boolean changed = super.remove(paper);
            save();
            return changed;
        }

        @Override
        public boolean removeAll(Collection<?> papers) {
            boolean changed = super.removeAll(papers);
            save();
            return changed;
        }

        private void save() {
            // Only the three overrides above call this; any other change to the list stays in
            // memory until one of them runs. A plain ArrayList copy is what gets written as JSON.
            AnalyticsUtil.getInstance(App.getContext()).saveList(KEY, new ArrayList<>(this));
        }
    }
}
