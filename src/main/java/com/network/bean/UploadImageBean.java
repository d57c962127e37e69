/*
 * Holds the parsed reply of an image upload: the inherited BaseBean fields plus a nested data
 * object whose only field is the uploaded image's url.
 */
package com.network.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;

/**
 * Reply of upload.uploadImage: {data:{url}}.
 */
public class UploadImageBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
