/*
 * Holds three string ids, id, mixture_id and mixture_user_id, each with a plain getter and setter
 * and no checks.
 */
package com.aldatro.bus.sns.bean;

public class SendCommentDetailBean {
    /**
     * Declared first, but its accessors come last in the class.
     */
    private String id;
    private String mixture_id;
    private String mixture_user_id;

    public String getMixture_id() {
        return mixture_id;
    }

    public void setMixture_id(String mixture_id) {
        this.mixture_id = mixture_id;
    }

    public String getMixture_user_id() {
        return mixture_user_id;
    }

    public void setMixture_user_id(String mixture_user_id) {
        this.mixture_user_id = mixture_user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
