/*
 * Holds one user's public profile: identity strings, sex, signature, counts of followings, fans
 * and posts, and whether the viewer follows this user. Counts and flags are ints, so any that are
 * absent read as 0.
 */
package com.aldatro.bus.sns.bean;

import java.io.Serializable;

/**
 * A user's public profile (user.getotheruserinfo data).
 */
public class UserCenterBean implements Serializable {
    private String user_id;
    private String nickname;
    private String avatar;
    /**
     * An int code; this class defines no values for it.
     */
    private int sex;
    private String signature;
    private int attentions;
    /**
     * Nothing links attended to this count, so toggling a follow must update both fields to keep
     * the page consistent.
     */
    private int fans;
    /** 1 followed by me */
    private int attended;
    private int trends_count;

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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getAttentions() {
        return attentions;
    }

    public void setAttentions(int attentions) {
        this.attentions = attentions;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getAttended() {
        return attended;
    }

    public void setAttended(int attended) {
        this.attended = attended;
    }

    public int getTrends_count() {
        return trends_count;
    }

    public void setTrends_count(int trends_count) {
        this.trends_count = trends_count;
    }
}
