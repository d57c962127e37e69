/*
 * One channel entry with a numeric id and a display name; Serializable, so it can be put into a
 * Bundle or an Intent extra.
 */
package com.aldatro.bus.sns.bean;

import java.io.Serializable;

/**
 * A channel in the channel manager.
 */
public class ChannelItem implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
