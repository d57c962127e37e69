/*
 * Holds one album in JSON-shaped fields named as their keys, read and written through plain
 * getters and setters. It is Serializable, so it can go wherever a Serializable is accepted, such
 * as an Intent extra. Counts, ids and times are kept as strings, which callers parse themselves;
 * attention_time is the only numeric field and is set locally.
 */
package com.aldatro.bus.sns.bean;

import java.io.Serializable;

/**
 * An album.
 */
public class AlbumBean implements Serializable {
    private String id;
    private String title;
    private String description;
    private String cover_img;
    private String user_id;
    private String nick_name;
    /**
     * tag_id and tag are separate fields; this class keeps no link between them, so setting one
     * leaves the other unchanged.
     */
    private String tag_id;
    private DynamicTagListBean.DataBean tag;
    /** "1" followed */
    private String is_subscribed;
    /**
     * Like every String field here, this is null until set, so parse it only after a null check.
     */
    private String subscribe_num;
    private String share_count;
    /** seconds */
    private String update_time;
    private String update_count;
    private String last_trends_content;
    /** local: when the user followed it */
    private long attention_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public DynamicTagListBean.DataBean getTag() {
        return tag;
    }

    public void setTag(DynamicTagListBean.DataBean tag) {
        this.tag = tag;
    }

    public String getIs_subscribed() {
        return is_subscribed;
    }

    /**
     * Any value other than "1", including null, reads as not followed under the rule of this
     * field.
     */
    public void setIs_subscribed(String is_subscribed) {
        this.is_subscribed = is_subscribed;
    }

    public String getSubscribe_num() {
        return subscribe_num;
    }

    public void setSubscribe_num(String subscribe_num) {
        this.subscribe_num = subscribe_num;
    }

    public String getShare_count() {
        return share_count;
    }

    public void setShare_count(String share_count) {
        this.share_count = share_count;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getUpdate_count() {
        return update_count;
    }

    public void setUpdate_count(String update_count) {
        this.update_count = update_count;
    }

    public String getLast_trends_content() {
        return last_trends_content;
    }

    public void setLast_trends_content(String last_trends_content) {
        this.last_trends_content = last_trends_content;
    }

    public long getAttention_time() {
        return attention_time;
    }

    public void setAttention_time(long attention_time) {
        this.attention_time = attention_time;
    }
}
