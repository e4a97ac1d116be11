package com.drarovik.burn.bean;

import com.drarovik.burn.topic.TopicBean;

import java.util.List;

/** The reply of a topic url that TopicActivity parses when mClass is this class. */
public class TopicParentBean {
    private List<TopicBean> list;

    public List<TopicBean> getList() {
        return list;
    }
}
