package com.evvenix.bean;

import java.io.Serializable;

/**
 * A video found by the Dolit module.
 */
public class DolitVideoBean extends BaseBean {

    /**
     * One file of the video.
     */
    public static class FilesBean implements Serializable {

        /**
         * One segment of a file.
         */
        public static class SegBean implements Serializable {
        }
    }
}
