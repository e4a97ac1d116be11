package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.List;

public class PaperBean implements Serializable {
    private String id;
    private String subject_id;
    private String name;
    private List<TopicIntroduceBean> children;
    private String time;
    private String score;
    private String typename;
    private String year;
    private String item_num;
    private String user_num;
    private String max_score;

    public String getId() {
        return id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getName() {
        return name;
    }

    public List<TopicIntroduceBean> getChildren() {
        return children;
    }

    public String getTime() {
        return time;
    }

    public String getScore() {
        return score;
    }

    public String getTypename() {
        return typename;
    }

    public String getYear() {
        return year;
    }

    public String getItem_num() {
        return item_num;
    }

    public String getUser_num() {
        return user_num;
    }

    public String getMax_score() {
        return max_score;
    }
}
