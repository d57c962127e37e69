/*
 * Holds one report: its kind, the kind of object reported and that object's id, each with a getter
 * and setter. The int fields default to 0 when unset.
 */
package com.aldatro.bus.sns.bean;

/**
 * One stored report record.
 */
public class ReportBean {
    private int type;
    private int obj_type;
    private String obj_id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getObj_type() {
        return obj_type;
    }

    public void setObj_type(int obj_type) {
        this.obj_type = obj_type;
    }

    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }
}
