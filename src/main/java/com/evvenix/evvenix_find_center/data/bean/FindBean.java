package com.evvenix.evvenix_find_center.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One section of the find centre.
 */
public class FindBean implements Serializable {
    private int id;
    private String name;
    /** section layout: 12, 14, 22, 34 */
    private int type;
    private List<FindImageBean> tools;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<FindImageBean> getTools() {
        return tools;
    }

    public void setTools(List<FindImageBean> tools) {
        this.tools = tools;
    }
}
