/*
 * Carries the logged-in user of a reply on top of BaseBean's code and message, with the user
 * itself in the nested UserMasterBean. UserMasterBean is a plain field holder for profile and
 * token values. Every field is a String except sex (int) and third_part_user (boolean), and
 * nothing checks or converts a value when it is set. Its clone gives an independent copy that
 * shares no mutable state, because every field type is an immutable string or a primitive.
 */
package com.evvenix.bean;

import java.io.Serializable;

/**
 * Reply carrying the logged-in user (user.getuserinfo, the login calls): {data:user}.
 */
public class BusUserBean extends BaseBean {
    /**
     * Null until set; callers check it before reading the user.
     */
    private UserMasterBean data;

    public UserMasterBean getData() {
        return data;
    }

    public void setData(UserMasterBean data) {
        this.data = data;
    }

    /**
     * The logged-in user: profile and tokens.
     */
    public static class UserMasterBean implements UserAccount, Serializable, Cloneable {
        /**
         * Like every reference field here, null until set; there are no defaults.
         */
        private String userId;
        private String accessToken;
        private String nickname;
        private String avatar;
        private String avatar_small;
        /** 1 male, 2 female */
        private int sex;
        private String signature;
        /**
         * phone and phoneNumber are separate fields with their own accessors; setting one leaves
         * the other unchanged.
         */
        private String phone;
        private String phoneNumber;
        private String qq;
        private String created;
        private String privilege;
        private String notify_type;
        private String emoji;
        /**
         * attentions, fans, publishes and photos are held as strings, so a caller that does
         * arithmetic on them must parse them first and handle null or non-numeric text.
         */
        private String attentions;
        private String fans;
        private String birth;
        private String city;
        private String gps;
        private String publishes;
        private String photos;
        private String from_type;
        private String smax;
        private String reject_stranger_msg;
        /**
         * Defaults to false when never set; its getter is named isThird_part_user, following the
         * boolean getter form.
         */
        private boolean third_part_user;
        private String email;
        private String user_fav;
        private String user_ver;
        private String userLogoFrameId;
        /**
         * Stored separately from userId and accessToken; setting these changes neither of those.
         */
        private String appOpenID;
        private String appOpenToken;

        /**
         * The getter and setter pairs below read and write the fields directly, with no copying or
         * validation.
         */
        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar_small() {
            return avatar_small;
        }

        public void setAvatar_small(String avatar_small) {
            this.avatar_small = avatar_small;
        }

        /**
         * Returns 0 when sex was never set, the int default, which is neither of the documented
         * values 1 and 2.
         */
        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getPrivilege() {
            return privilege;
        }

        public void setPrivilege(String privilege) {
            this.privilege = privilege;
        }

        public String getNotify_type() {
            return notify_type;
        }

        public void setNotify_type(String notify_type) {
            this.notify_type = notify_type;
        }

        public String getEmoji() {
            return emoji;
        }

        public void setEmoji(String emoji) {
            this.emoji = emoji;
        }

        public String getAttentions() {
            return attentions;
        }

        public void setAttentions(String attentions) {
            this.attentions = attentions;
        }

        public String getFans() {
            return fans;
        }

        public void setFans(String fans) {
            this.fans = fans;
        }

        public String getBirth() {
            return birth;
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getGps() {
            return gps;
        }

        public void setGps(String gps) {
            this.gps = gps;
        }

        public String getPublishes() {
            return publishes;
        }

        public void setPublishes(String publishes) {
            this.publishes = publishes;
        }

        public String getPhotos() {
            return photos;
        }

        public void setPhotos(String photos) {
            this.photos = photos;
        }

        public String getFrom_type() {
            return from_type;
        }

        public void setFrom_type(String from_type) {
            this.from_type = from_type;
        }

        public String getSmax() {
            return smax;
        }

        public void setSmax(String smax) {
            this.smax = smax;
        }

        public String getReject_stranger_msg() {
            return reject_stranger_msg;
        }

        public void setReject_stranger_msg(String reject_stranger_msg) {
            this.reject_stranger_msg = reject_stranger_msg;
        }

        public boolean isThird_part_user() {
            return third_part_user;
        }

        public void setThird_part_user(boolean third_part_user) {
            this.third_part_user = third_part_user;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getUser_fav() {
            return user_fav;
        }

        public void setUser_fav(String user_fav) {
            this.user_fav = user_fav;
        }

        public String getUser_ver() {
            return user_ver;
        }

        public void setUser_ver(String user_ver) {
            this.user_ver = user_ver;
        }

        public String getUserLogoFrameId() {
            return userLogoFrameId;
        }

        public void setUserLogoFrameId(String userLogoFrameId) {
            this.userLogoFrameId = userLogoFrameId;
        }

        public String getAppOpenID() {
            return appOpenID;
        }

        public void setAppOpenID(String appOpenID) {
            this.appOpenID = appOpenID;
        }

        public String getAppOpenToken() {
            return appOpenToken;
        }

        public void setAppOpenToken(String appOpenToken) {
            this.appOpenToken = appOpenToken;
        }

        /**
         * Makes a shallow copy through Object.clone. Every field is a String, int or boolean, so
         * the copy shares nothing mutable, and setters called on it leave the original unchanged.
         * The result is typed Object, so callers cast it back to UserMasterBean.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                // The class implements Cloneable, so super.clone cannot throw here; the
                // AssertionError marks that unreachable branch instead of returning null.
                throw new AssertionError(e);
            }
        }
    }
}
