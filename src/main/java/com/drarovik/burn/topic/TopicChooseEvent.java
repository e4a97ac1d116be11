package com.drarovik.burn.topic;

/** Posted by the answer sheet: the index of the topic to jump to. */
public class TopicChooseEvent {
    private final int index;

    public TopicChooseEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
