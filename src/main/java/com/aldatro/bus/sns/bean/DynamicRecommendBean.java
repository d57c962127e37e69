/*
 * Holds one recommended post as three strings (id, title, type), each with a getter and setter. It
 * has no checks or logic, and every field stays null until it is set.
 */
package com.aldatro.bus.sns.bean;

import java.io.Serializable;

/**
 * A recommended post under a post (recommend_list item).
 */
public class DynamicRecommendBean implements Serializable {
    private String id;
    private String title;
    private String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
