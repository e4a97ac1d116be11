/*
 * A notice tied to a user id. Two beans are equal when both the user id and the text match, with
 * nulls counted as equal to each other. hashCode uses the same pair, so sets and maps treat a
 * repeated notice for the same user as one entry.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.Objects;

public class SystemNoticeBean implements Serializable {
    private String userId;
    public String notice;

    public SystemNoticeBean(String userId, String notice) {
        this.userId = userId;
        this.notice = notice;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SystemNoticeBean)) return false;
        SystemNoticeBean other = (SystemNoticeBean) o;
        return Objects.equals(userId, other.userId) && Objects.equals(notice, other.notice);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, notice);
    }
}
