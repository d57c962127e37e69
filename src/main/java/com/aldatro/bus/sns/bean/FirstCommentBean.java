/*
 * Carries one top-level comment as received, plus two local flags that the list code sets to
 * choose which section header a row shows. The server fields cover the poster, the text, a long
 * time, a like count, a like state, a type that separates latest from hot, and the nested replies
 * with their total count. The two flags start false until a caller sets them.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;
import java.util.List;

/**
 * A first-level comment.
 */
public class FirstCommentBean extends BaseBean {
    private String id;
    private String mixture_id;
    private String user_id;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * A long, unlike the string create_time of SecondaryCommentBean; this class does not fix its
     * unit.
     */
    private long create_time;
    /** 1 when the commenter is the post's author */
    private int is_lz;
    /**
     * Only a stored number: changing user_action does not adjust it, so a like toggle must update
     * both fields together.
     */
    private int like_count;
    /** 1 liked */
    private int user_action;
    /** 0 latest, other values hot; 2 also shows the excellent icon */
    private int type;
    /**
     * Kept apart from child_post_list, so the two may differ; compare this count with the list's
     * size to tell whether more replies exist.
     */
    private int child_post_count;
    /**
     * Null until set; the getter returns this same list, so changes made through it change this
     * comment.
     */
    private List<SecondaryCommentBean> child_post_list;
    /** local: row shows "more hot comments" */
    private boolean show_more_hot;
    /** local: row starts the latest comments */
    private boolean show_latest;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMixture_id() {
        return mixture_id;
    }

    public void setMixture_id(String mixture_id) {
        this.mixture_id = mixture_id;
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

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getIs_lz() {
        return is_lz;
    }

    public void setIs_lz(int is_lz) {
        this.is_lz = is_lz;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getUser_action() {
        return user_action;
    }

    public void setUser_action(int user_action) {
        this.user_action = user_action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChild_post_count() {
        return child_post_count;
    }

    public void setChild_post_count(int child_post_count) {
        this.child_post_count = child_post_count;
    }

    public List<SecondaryCommentBean> getChild_post_list() {
        return child_post_list;
    }

    public void setChild_post_list(List<SecondaryCommentBean> child_post_list) {
        this.child_post_list = child_post_list;
    }

    public boolean isShow_more_hot() {
        return show_more_hot;
    }

    public void setShow_more_hot(boolean show_more_hot) {
        this.show_more_hot = show_more_hot;
    }

    public boolean isShow_latest() {
        return show_latest;
    }

    public void setShow_latest(boolean show_latest) {
        this.show_latest = show_latest;
    }
}
