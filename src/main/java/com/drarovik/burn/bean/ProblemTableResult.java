/*
 * A reply holding one list of questions.
 */
package com.drarovik.burn.bean;

import com.drarovik.burn.topic.TopicBean;

import java.util.List;

public class ProblemTableResult {
    private List<TopicBean> list;

    public List<TopicBean> getList() {
        return list;
    }
}
