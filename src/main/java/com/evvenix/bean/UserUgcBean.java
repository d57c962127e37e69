/*
 * Wraps a response whose data payload holds a user's topic, reply and favourite values, the
 * gameinfo and gamecard strings, and a nested group of favourite counts. Unlike the payload in
 * BusUserUgcBean, this one keeps the string passed through GameInfoSetter, so getGameinfo returns
 * it.
 */
package com.evvenix.bean;

public class UserUgcBean extends BaseBean {

    /**
     * Stays null until setData runs.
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
         * These values are kept as Strings as received; nothing here parses them.
         */
        private String user_topic;
        private String user_reply;
        private String user_fav;
        private String gameinfo;
        private String gamecard;
        /**
         * Null until set, so reading its counts needs a null check first.
         */
        private UserFavGroup user_fav_group;

        public String getUser_topic() {
            return user_topic;
        }

        public String getUser_reply() {
            return user_reply;
        }

        public String getGameinfo() {
            return gameinfo;
        }

        public String getGamecard() {
            return gamecard;
        }

        public void setUser_topic(String user_topic) {
            this.user_topic = user_topic;
        }

        public void setUser_reply(String user_reply) {
            this.user_reply = user_reply;
        }

        public String getUser_fav() {
            return user_fav;
        }

        public void setUser_fav(String user_fav) {
            this.user_fav = user_fav;
        }

        @Override
        public void setGameinfo(String gameinfo) {
            // Stores the value unchanged, which makes it readable through getGameinfo.
            this.gameinfo = gameinfo;
        }

        public void setGamecard(String gamecard) {
            this.gamecard = gamecard;
        }

        public UserFavGroup getUser_fav_group() {
            return user_fav_group;
        }

        public void setUser_fav_group(UserFavGroup user_fav_group) {
            this.user_fav_group = user_fav_group;
        }
    }



    public static class UserFavGroup {

        /**
         * These counts are public ints, so callers may bypass the accessors, and unset counts read
         * as 0.
         */
        public int user_fav_dynamic;
        public int user_fav_item;
        public int user_fav_match;

        public int getUser_fav_dynamic() {
            return user_fav_dynamic;
        }

        public void setUser_fav_dynamic(int user_fav_dynamic) {
            this.user_fav_dynamic = user_fav_dynamic;
        }

        public int getUser_fav_item() {
            return user_fav_item;
        }

        public void setUser_fav_item(int user_fav_item) {
            this.user_fav_item = user_fav_item;
        }

        public int getUser_fav_match() {
            return user_fav_match;
        }

        public void setUser_fav_match(int user_fav_match) {
            this.user_fav_match = user_fav_match;
        }
    }

}
