/*
 * Carries a login flag, an updated flag and the user's profile fields as public values for whoever
 * receives it.
 */
package com.drarovik.burn.event;

/**
 * 登录或个人资料变化
 */
public class LoginEvent {
    public boolean isLogin;
    public boolean updated;
    public String userPic;
    public String realName;
    public String gender;
    public String age;
    public String nickname;
    public String qq;
}
