package com.aldatro.bus.sns.bean;

/**
 * One word of the split-text dialog and whether it is picked.
 */
public class Bigbang {
    private String name;
    private boolean select;

    public Bigbang(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
