/*
 * Wraps the attachment id returned for an upload in a nested DataBean. Both data and attachment_id
 * may be null, so check both before using the id.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;

/**
 * Reply of attachment.upload.
 */
public class UploadResultBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String attachment_id;

        public String getAttachment_id() {
            return attachment_id;
        }

        public void setAttachment_id(String attachment_id) {
            this.attachment_id = attachment_id;
        }
    }
}
