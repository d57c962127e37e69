/*
 * Holds one of the user's comments along with its context. There are three groups of fields: the
 * comment itself, a parent item (parent_ fields) and the post it belongs to (trends_id and the
 * trend_ fields), each with text, status and author name. All thirteen fields are strings with
 * plain getters and setters and no logic.
 */
package com.aldatro.bus.sns.bean;

import java.io.Serializable;

/**
 * One of my comments (user.mypost item).
 */
public class MyCommentBean implements Serializable {
    private String id;
    /**
     * parent_id goes with the parent_ fields below, and trends_id with the trend_ fields. Each
     * group can be null independently, so a view should check a group before showing it.
     */
    private String parent_id;
    private String trends_id;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * Kept as text; no format is enforced here, so the caller decides how to show or parse it.
     */
    private String publish_time;
    private String parent_content;
    /**
     * Stored as an opaque string; this class defines no status values, so any comparison against
     * it lives in the calling code.
     */
    private String parent_status;
    private String parent_user_name;
    private String trend_content;
    private String trend_status;
    private String trend_user_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getTrends_id() {
        return trends_id;
    }

    public void setTrends_id(String trends_id) {
        this.trends_id = trends_id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getParent_content() {
        return parent_content;
    }

    public void setParent_content(String parent_content) {
        this.parent_content = parent_content;
    }

    public String getParent_status() {
        return parent_status;
    }

    public void setParent_status(String parent_status) {
        this.parent_status = parent_status;
    }

    public String getParent_user_name() {
        return parent_user_name;
    }

    public void setParent_user_name(String parent_user_name) {
        this.parent_user_name = parent_user_name;
    }

    public String getTrend_content() {
        return trend_content;
    }

    public void setTrend_content(String trend_content) {
        this.trend_content = trend_content;
    }

    public String getTrend_status() {
        return trend_status;
    }

    public void setTrend_status(String trend_status) {
        this.trend_status = trend_status;
    }

    public String getTrend_user_name() {
        return trend_user_name;
    }

    public void setTrend_user_name(String trend_user_name) {
        this.trend_user_name = trend_user_name;
    }
}
