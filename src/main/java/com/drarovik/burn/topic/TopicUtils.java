/*
 * Holds the current session's topic list in one static field and derives views of it for reports:
 * topics grouped by type, the wrong answers, percentages and today's date. setTopicList must run
 * before the getters see a session's topics; until then, or after a null, they work on an empty
 * list.
 */
package com.drarovik.burn.topic;

import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TopicUtils {
    /** Titles of the question types; type t is typenames[t - 1]. */
    public static String[] typenames = {"单项选择题", "多项选择题", "不定项选择题", "判断题", "问答题"};

    /**
     * Shared by every caller; getTopicList hands out this same list, not a copy.
     */
    private static List<TopicBean> topicList = new ArrayList<>();

    public static void setTopicList(List<TopicBean> list) {
        // A null list becomes a fresh empty one, so the loops below never meet null.
        topicList = list == null ? new ArrayList<TopicBean>() : list;
    }

    public static List<TopicBean> getTopicList() {
        return topicList;
    }

    /** The topics grouped by type, keys ascending. */
    public static SparseArray<List<TopicBean>> getSortedTopics() {
        // SparseArray keeps its keys sorted, so walking keyAt from 0 to size-1 visits types in
        // ascending order; for example, topics of types 4, 1, 4 give key 1 and then key 4, whose
        // group keeps both type-4 topics in list order.
        SparseArray<List<TopicBean>> sorted = new SparseArray<>();
        for (TopicBean topic : topicList) {
            List<TopicBean> group = sorted.get(topic.getType());
            if (group == null) {
                group = new ArrayList<>();
                sorted.put(topic.getType(), group);
            }
            group.add(topic);
        }
        return sorted;
    }

    public static List<TopicBean> getErrorTopics() {
        List<TopicBean> errors = new ArrayList<>();
        for (TopicBean topic : topicList) {
            // Only topics whose u_status is true and that are not correct are collected; all
            // others are left out.
            if (topic.isU_status() && !topic.isCorrect()) errors.add(topic);
        }
        return errors;
    }

    /** value as a percentage of total (0 when total is not positive). */
    public static double getPercent(double value, int total) {
        // For example, 3 of 4 gives 75.0; a total of 0 or less gives 0 instead of dividing by
        // zero.
        return total <= 0 ? 0 : value * 100 / total;
    }

    public static double getPercent(double value, float total) {
        return total <= 0 ? 0 : value * 100 / total;
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static String formatPercent(float value, float max) {
        // Math.round of a float gives an int, so 2 of 3 gives 66.67, which prints as "67%"; a max
        // of 0 or less gives "0%".
        return (max <= 0 ? 0 : Math.round(value * 100 / max)) + "%";
    }
}
