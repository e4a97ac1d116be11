/*
 * Carries an id, a name, a score and a creation time, together with the list of questions that
 * were answered. Every field can only be read.
 */
package com.drarovik.burn.bean;

import com.drarovik.burn.topic.TopicBean;

import java.util.List;

/** A handed-in practice (AfterDone/getRecord) with its questions. */
public class RecordBean {
    private String id;
    private String name;
    private String score;
    private String create_time;
    private List<TopicBean> list;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<TopicBean> getList() {
        return list;
    }
}
