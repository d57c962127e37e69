/*
 * Wraps three tag lists delivered together under data: device, trends and album tags. Each list
 * holds TagsBean items, each with an int id plus name, alias, type, url and a publish flag as
 * strings. Because the three lists share one item shape, code can handle any of them the same way.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;
import java.util.List;

/**
 * Tag lists: {data:{device_tags, trends_tags, album_tags}}.
 */
public class TagListBean extends BaseBean {
    /**
     * Null until set; when it is null none of the three lists can be reached, so check it before
     * calling the nested getters.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * Each of the three lists may be null or empty on its own.
         */
        private List<TagsBean> device_tags;
        private List<TagsBean> trends_tags;
        private List<TagsBean> album_tags;

        public List<TagsBean> getDevice_tags() {
            return device_tags;
        }

        public void setDevice_tags(List<TagsBean> device_tags) {
            this.device_tags = device_tags;
        }

        public List<TagsBean> getTrends_tags() {
            return trends_tags;
        }

        public void setTrends_tags(List<TagsBean> trends_tags) {
            this.trends_tags = trends_tags;
        }

        public List<TagsBean> getAlbum_tags() {
            return album_tags;
        }

        public void setAlbum_tags(List<TagsBean> album_tags) {
            this.album_tags = album_tags;
        }

        public static class TagsBean implements Serializable {
            private int id;
            private String name;
            /**
             * A second label beside name; this class does not choose which of the two to show.
             */
            private String alias;
            private String type;
            private String url;
            /** "true" when posts may be published to it */
            private String publish;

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

            public String getAlias() {
                return alias;
            }

            public void setAlias(String alias) {
                this.alias = alias;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getPublish() {
                return publish;
            }

            public void setPublish(String publish) {
                this.publish = publish;
            }
        }
    }
}
