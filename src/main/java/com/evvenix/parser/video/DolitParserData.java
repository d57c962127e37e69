/*
 * Holds a parse answer as three nested beans filled only through setters: the top level has a code
 * and a DataBean, the DataBean a list of streams, and each stream its own list of segments.
 * Nothing is computed or checked here, and every field is null or zero until set, so anyone
 * reading getData(), getStreams(), getSegs() or a backup list must allow for null.
 */
package com.evvenix.parser.video;

import java.util.List;

/** A parse answer (from the Lua scripts or the Dolit module): {code, data: {streams: [...]}}. */
public class DolitParserData {
    /**
     * Kept as text, and no value or range is checked here.
     */
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null until set; setStreams stores the given list itself rather than a copy, so later
         * changes to that list show through this bean.
         */
        private List<StreamsBean> streams;

        public List<StreamsBean> getStreams() {
            return streams;
        }

        public void setStreams(List<StreamsBean> streams) {
            this.streams = streams;
        }

        /** One stream of a quality: its url (live), backup urls, headers (JSON list text) and segments. */
        public static class StreamsBean {
            private String quality;
            private String url;
            /**
             * Other urls for the same stream, null until set; nothing here picks between them and
             * url.
             */
            private List<String> backupUrl;
            /**
             * One string as received; turning it into separate headers is left to whoever reads
             * it.
             */
            private String headers;
            /**
             * The stream's pieces in list order, each with its own url and backups.
             */
            private List<SegsBean> segs;

            public String getQuality() {
                return quality;
            }

            public void setQuality(String quality) {
                this.quality = quality;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public List<String> getBackupUrl() {
                return backupUrl;
            }

            public void setBackupUrl(List<String> backupUrl) {
                this.backupUrl = backupUrl;
            }

            public String getHeaders() {
                return headers;
            }

            public void setHeaders(String headers) {
                this.headers = headers;
            }

            public List<SegsBean> getSegs() {
                return segs;
            }

            public void setSegs(List<SegsBean> segs) {
                this.segs = segs;
            }

            /** One segment: url, backup urls, duration in seconds and size in bytes. */
            public static class SegsBean {
                private String url;
                private List<String> backupUrl;
                /**
                 * A double, so fractional lengths such as 4.5 seconds survive; 0.0 until set.
                 */
                private double duration;
                /**
                 * A long, so sizes past int's 2147483647 bytes still fit; 0 until set.
                 */
                private long size;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public List<String> getBackupUrl() {
                    return backupUrl;
                }

                public void setBackupUrl(List<String> backupUrl) {
                    this.backupUrl = backupUrl;
                }

                public double getDuration() {
                    return duration;
                }

                public void setDuration(double duration) {
                    this.duration = duration;
                }

                public long getSize() {
                    return size;
                }

                public void setSize(long size) {
                    this.size = size;
                }
            }
        }
    }
}
