/*
 * Plain holder for one message record. It has string fields for the action type, two times, and
 * both sides of the exchange: content, object id and type, user id and user name. It also has an
 * int redirect type. Each field has a getter and a setter with no checks or conversions, and the
 * underscore names carry into the accessor names.
 */
package com.aldatro.bus.sns.bean;

/**
 * @Description 消息的实体信息
 */
public class MessageDetailBean {
    /**
     * Stored exactly as given; nothing here limits which values it takes.
     */
    private String action_type;

    /**
     * Both times are kept as strings; nothing in this class parses or compares them.
     */
    private String create_time;

    private String from_content;

    private String from_id;

    private String from_pre_id;

    private String from_type;

    /**
     * The avatar reference is a plain string that is never checked here.
     */
    private String from_user_avatar;

    private String from_user_id;

    private String from_username;

    private String id;

    /**
     * Declared among the to_ fields, but its accessors come after update_time near the end of the
     * class, as do those of to_username.
     */
    private String to_parent_id;

    private String to_content;

    private String to_id;

    private String to_type;

    private String to_user_id;

    private String to_username;

    private String update_time;

    /**
     * The only numeric field; it reads 0 until set.
     */
    private int redirect_type;

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getFrom_content() {
        return from_content;
    }

    public void setFrom_content(String from_content) {
        this.from_content = from_content;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getFrom_pre_id() {
        return from_pre_id;
    }

    public void setFrom_pre_id(String from_pre_id) {
        this.from_pre_id = from_pre_id;
    }

    public String getFrom_type() {
        return from_type;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public String getFrom_user_avatar() {
        return from_user_avatar;
    }

    public void setFrom_user_avatar(String from_user_avatar) {
        this.from_user_avatar = from_user_avatar;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getFrom_username() {
        return from_username;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTo_content() {
        return to_content;
    }

    public void setTo_content(String to_content) {
        this.to_content = to_content;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public String getTo_type() {
        return to_type;
    }

    public void setTo_type(String to_type) {
        this.to_type = to_type;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * These two accessor pairs come after update_time rather than next to their fields.
     */
    public String getTo_parent_id() {
        return to_parent_id;
    }

    public void setTo_parent_id(String to_parent_id) {
        this.to_parent_id = to_parent_id;
    }

    public String getTo_username() {
        return to_username;
    }

    public void setTo_username(String to_username) {
        this.to_username = to_username;
    }

    public int getRedirect_type() {
        return redirect_type;
    }

    public void setRedirect_type(int redirect_type) {
        this.redirect_type = redirect_type;
    }
}
