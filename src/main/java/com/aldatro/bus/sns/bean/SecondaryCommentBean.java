/*
 * Holds one reply inside a comment thread: its writer, text and time, plus its target through the
 * to_ fields. The to_ fields give the target comment id, user id, nickname and that user's is_lz
 * value. Time is a string here, and both is_lz fields are ints that default to 0.
 */
package com.aldatro.bus.sns.bean;

import java.io.Serializable;

/**
 * A reply in a comment thread (child_post_list item).
 */
public class SecondaryCommentBean implements Serializable {
    private String id;
    private String user_id;
    private String nickname;
    private String content;
    /**
     * A string, while FirstCommentBean keeps create_time as a long, so ordering replies by time
     * needs parsing.
     */
    private String create_time;
    private int is_lz;
    /**
     * to_post_id, to_user_id and to_user_nickname are independent strings; nothing here keeps them
     * consistent, so set them together.
     */
    private String to_post_id;
    private String to_user_id;
    private String to_user_nickname;
    private int to_user_is_lz;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIs_lz() {
        return is_lz;
    }

    public void setIs_lz(int is_lz) {
        this.is_lz = is_lz;
    }

    public String getTo_post_id() {
        return to_post_id;
    }

    public void setTo_post_id(String to_post_id) {
        this.to_post_id = to_post_id;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getTo_user_nickname() {
        return to_user_nickname;
    }

    public void setTo_user_nickname(String to_user_nickname) {
        this.to_user_nickname = to_user_nickname;
    }

    public int getTo_user_is_lz() {
        return to_user_is_lz;
    }

    public void setTo_user_is_lz(int to_user_is_lz) {
        this.to_user_is_lz = to_user_is_lz;
    }
}
