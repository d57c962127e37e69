/*
 * Models the GDT click reply as BaseBean's code and message plus the integer ret and a nested data
 * object. The nested class is Serializable, so the whole reply can be serialized along with its
 * data.
 */
package com.evvenix.advert.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;

/**
 * Reply of the GDT click: {ret, data:{clickid, dstlink}}.
 */
public class GDTTargetContent extends BaseBean {
    /** 0 on success */
    private int ret;
    /**
     * Null until set, so callers check it before reading clickid or dstlink.
     */
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String clickid;
        /** download address of the app */
        private String dstlink;

        public String getClickid() {
            return clickid;
        }

        public void setClickid(String clickid) {
            this.clickid = clickid;
        }

        public String getDstlink() {
            return dstlink;
        }

        public void setDstlink(String dstlink) {
            this.dstlink = dstlink;
        }
    }
}
