package com.drarovik.burn.bean;

import java.io.Serializable;

/** One part of a paper (a question type and its count), shown by TopicAdapter. */
public class TopicIntroduceBean implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
