/*
 * Holds one piece of shared text content, which can only be read.
 */
package com.drarovik.burn.bean;

public class NetFriendShareBean {
    private String content;

    public String getContent() {
        return content;
    }
}
