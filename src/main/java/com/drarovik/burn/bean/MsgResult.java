/*
 * A message with its content and creation time, both as strings.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

public class MsgResult implements Serializable {
    public String content;
    public String create_time;
}
