package com.drarovik.burn.bean;

import java.io.Serializable;

/**
 * The user record after login, as public fields only; Serializable, so it can go into a Bundle.
 */
public class LoginResult implements Serializable {
    public String app_random_id;
    public String uid;
    public String username;
    public String mobile;
    public String userpic, realname, gender, age, nickname, qqm;
}
