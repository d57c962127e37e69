/*
 * Holds one user row as six string fields, each with a getter and setter. Nothing is parsed or
 * validated, so the id and the times stay text.
 */
package com.aldatro.bus.sns.bean;

import java.io.Serializable;

/**
 * A fan or a followed user (user.followsfans item).
 */
public class FansDetailBean implements Serializable {
    private String user_id;
    private String nickname;
    private String avatar;
    private String signature;
    /**
     * Stored as given; this class applies no truncation and no default for null.
     */
    private String last_trends_content;
    /**
     * A string here, but FirstCommentBean keeps create_time as a long, so any formatting or
     * comparison of this value has to parse it first.
     */
    private String create_time;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getLast_trends_content() {
        return last_trends_content;
    }

    public void setLast_trends_content(String last_trends_content) {
        this.last_trends_content = last_trends_content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
