/*
 * Maps the remote config reply: data holds a version string and a flat string-to-string config
 * map. Both are reached through plain getters and setters and are null until set.
 */
package com.evvenix.support.lib.ucm;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote config reply (ucm.compareversion): {data:{version, config:{key:value}}}.
 */
public class UcmBean extends BaseBean {
    private UcmDataBean data;

    public UcmDataBean getData() {
        return data;
    }

    public void setData(UcmDataBean data) {
        this.data = data;
    }

    /**
     * Serializable, with config typed as HashMap, which is itself serializable.
     */
    public static class UcmDataBean implements Serializable {
        private String version;
        /**
         * Keys and values are both strings; nested values are not kept.
         */
        private HashMap<String, String> config;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public HashMap<String, String> getConfig() {
            return config;
        }

        public void setConfig(HashMap<String, String> config) {
            this.config = config;
        }
    }
}
