/*
 * Registration reply with the same identity fields as a login: random id, uid, username and
 * mobile.
 */
package com.drarovik.burn.bean;

public class RegistResult {
    public String app_random_id;
    public String uid;
    public String username;
    public String mobile;
}
