/*
 * Wraps a post's tags. The outer class adds only the data list to what BaseBean carries. Each
 * nested DataBean holds one tag's id, name, type and tag_jump_type as plain strings, with no
 * parsing or checks.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;
import java.util.List;

/**
 * Tags of a post.
 */
public class DynamicTagListBean extends BaseBean {
    /**
     * Null until set, and no getter here creates an empty list, so callers must check for null
     * before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One tag (tag_list item).
     */
    public static class DataBean implements Serializable {
        private String id;
        private String name;
        /** "1" user, "2" album, "3" tag page */
        private String type;
        /**
         * Stored as a raw string and passed through unchanged; this class gives it no meaning of
         * its own.
         */
        private String tag_jump_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTag_jump_type() {
            return tag_jump_type;
        }

        public void setTag_jump_type(String tag_jump_type) {
            this.tag_jump_type = tag_jump_type;
        }
    }
}
