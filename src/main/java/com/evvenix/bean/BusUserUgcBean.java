/*
 * Holds a response whose data payload carries a user's activity counters; the wrapper extends
 * BaseBean and the payload is the nested UserUgcDataBean. Each counter is kept as a String as
 * received, except the follow update time, which is a long. The payload implements GameInfoSetter
 * but ignores the value handed to it.
 */
package com.evvenix.bean;

public class BusUserUgcBean extends BaseBean {

    /**
     * The payload object stays null until setData is called, so callers of getData must handle
     * null.
     */
    private UserUgcDataBean data;

    public UserUgcDataBean getData() {
        return data;
    }

    public void setData(UserUgcDataBean data) {
        this.data = data;
    }

    public static class UserUgcDataBean implements GameInfoSetter{

        /**
         * The counters are Strings, not numbers, so any arithmetic needs parsing by the caller,
         * and a missing value reads as null rather than zero.
         */
        private String fav_count;
        private String god_comment_count;
        private String good_count;
        private String replay_count;
        private String trends_count;
        private String post_count;
        private String share_count;
        private String special_count;
        /**
         * This is a primitive long, so an absent value reads as 0 rather than null.
         */
        private long follow_update_time;

        public String getFav_count() {
            return fav_count;
        }

        public void setFav_count(String fav_count) {
            this.fav_count = fav_count;
        }

        public String getGod_comment_count() {
            return god_comment_count;
        }

        public void setGod_comment_count(String god_comment_count) {
            this.god_comment_count = god_comment_count;
        }

        public String getGood_count() {
            return good_count;
        }

        public void setGood_count(String good_count) {
            this.good_count = good_count;
        }

        public String getReplay_count() {
            return replay_count;
        }

        public void setReplay_count(String replay_count) {
            this.replay_count = replay_count;
        }

        public String getTrends_count() {
            return trends_count;
        }

        public void setTrends_count(String trends_count) {
            this.trends_count = trends_count;
        }

        public String getPost_count() {
            return post_count;
        }

        public void setPost_count(String post_count) {
            this.post_count = post_count;
        }

        public String getShare_count() {
            return share_count;
        }

        public void setShare_count(String share_count) {
            this.share_count = share_count;
        }

        public String getSpecial_count() {
            return special_count;
        }

        public void setSpecial_count(String special_count) {
            this.special_count = special_count;
        }

        public long getFollow_update_time() {
            return follow_update_time;
        }

        public void setFollow_update_time(long follow_update_time) {
            this.follow_update_time = follow_update_time;
        }

        /**
         * The body is empty, so a gameinfo string passed through the GameInfoSetter interface is
         * dropped and no field of this payload changes.
         */
        @Override
        public void setGameinfo(String gameinfo) {

        }
    }
}
