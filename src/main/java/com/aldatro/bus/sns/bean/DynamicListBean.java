/*
 * Models one page of the post feed and each post in it as plain JSON-shaped beans. The page holds
 * the posts, the unread count and last_time. DataBean holds every post field plus two local fields
 * the list uses to mark divider and advert rows. Besides getters and setters, DataBean classifies
 * a post by its content rather than by media_type: isImageBean checks for a non-empty image list,
 * isVideoBean for any video_info, and isTextBean for neither, so one post can pass both the image
 * and the video test. ImgUrlsBean and VideoInfoBean describe the images and the video of a post.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;
import java.util.List;

/**
 * A page of posts: {data:[post], un_read_num, list_size}.
 */
public class DynamicListBean extends BaseBean {
    /**
     * null until set; callers must check it before iterating.
     */
    private List<DataBean> data;
    /**
     * An int, so it is 0 when never set.
     */
    private int un_read_num;
    /**
     * Kept as a string, unlike the long create and publish times of each post.
     */
    private String last_time;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public int getUn_read_num() {
        return un_read_num;
    }

    public void setUn_read_num(int un_read_num) {
        this.un_read_num = un_read_num;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    /**
     * One post of the feed.
     */
    public static class DataBean extends BaseBean {
        private String id;
        private String user_id;
        private String author;
        private String avatar;
        private String title;
        private String content;
        private String description;
        private String source;
        /**
         * create_time and publish_time are numbers, unlike the string times of AlbumBean; the news
         * row passes publish_time to TimeUtils.formatPublishTime.
         */
        private long create_time;
        private long publish_time;
        /** 0 news, 1 image and text, 2 video, 3 link */
        private int media_type;
        /** "1" (or absent) published; other values: still being processed, "3" rejected in review */
        private String status;
        private int list_display_type;
        private int app_list_style_type;
        /**
         * The news row shows its top marker only when this is exactly 1.
         */
        private int is_top;
        private int like_count;
        /**
         * Comment count; 0 hides both the count and its dot in the news row, and any other value
         * is formatted with TextUtil.formatCount.
         */
        private int post_count;
        /** 1 liked, 0 none, -1 disliked */
        private int user_action;
        private String cover_image;
        private String redirect_url;
        /**
         * Only the value 1 counts, as isOriginUrlShow shows; 0, 2 and any other value read as
         * false.
         */
        private int origin_url_show;
        /**
         * null and an empty list both mean no image grid for isImageBean.
         */
        private List<ImgUrlsBean> img_urls;
        /**
         * Any non-null object makes isVideoBean true, even one whose fields are all null.
         */
        private VideoInfoBean video_info;
        private List<DynamicTagListBean.DataBean> tag_list;
        private List<DynamicRecommendBean> recommend_list;
        /** local: the list row type (2 divider, 3 advert) */
        private int itemType;
        /** local: label of an advert row */
        private String advertTag;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public long getPublish_time() {
            return publish_time;
        }

        public void setPublish_time(long publish_time) {
            this.publish_time = publish_time;
        }

        public int getMedia_type() {
            return media_type;
        }

        public void setMedia_type(int media_type) {
            this.media_type = media_type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getList_display_type() {
            return list_display_type;
        }

        public void setList_display_type(int list_display_type) {
            this.list_display_type = list_display_type;
        }

        public int getApp_list_style_type() {
            return app_list_style_type;
        }

        public void setApp_list_style_type(int app_list_style_type) {
            this.app_list_style_type = app_list_style_type;
        }

        public int getIs_top() {
            return is_top;
        }

        public void setIs_top(int is_top) {
            this.is_top = is_top;
        }

        public int getLike_count() {
            return like_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public int getPost_count() {
            return post_count;
        }

        public void setPost_count(int post_count) {
            this.post_count = post_count;
        }

        public int getUser_action() {
            return user_action;
        }

        public void setUser_action(int user_action) {
            this.user_action = user_action;
        }

        public String getCover_image() {
            return cover_image;
        }

        public void setCover_image(String cover_image) {
            this.cover_image = cover_image;
        }

        public String getRedirect_url() {
            return redirect_url;
        }

        public void setRedirect_url(String redirect_url) {
            this.redirect_url = redirect_url;
        }

        public int getOrigin_url_show() {
            return origin_url_show;
        }

        public void setOrigin_url_show(int origin_url_show) {
            this.origin_url_show = origin_url_show;
        }

        public List<ImgUrlsBean> getImg_urls() {
            return img_urls;
        }

        public void setImg_urls(List<ImgUrlsBean> img_urls) {
            this.img_urls = img_urls;
        }

        public VideoInfoBean getVideo_info() {
            return video_info;
        }

        public void setVideo_info(VideoInfoBean video_info) {
            this.video_info = video_info;
        }

        public List<DynamicTagListBean.DataBean> getTag_list() {
            return tag_list;
        }

        public void setTag_list(List<DynamicTagListBean.DataBean> tag_list) {
            this.tag_list = tag_list;
        }

        public List<DynamicRecommendBean> getRecommend_list() {
            return recommend_list;
        }

        public void setRecommend_list(List<DynamicRecommendBean> recommend_list) {
            this.recommend_list = recommend_list;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            // Sets only the local row type; nothing in this class changes because of it.
            this.itemType = itemType;
        }

        public String getAdvertTag() {
            return advertTag;
        }

        public void setAdvertTag(String advertTag) {
            this.advertTag = advertTag;
        }

        /** A text-only post: no images and no video. */
        public boolean isTextBean() {
            // Example: a post with an empty img_urls list and null video_info is text; the same
            // post with an empty VideoInfoBean is video, not text.
            return !isImageBean() && !isVideoBean();
        }

        /** A post that shows an image grid. */
        public boolean isImageBean() {
            // Independent of media_type: a post with media_type 1 and no images fails this test,
            // and the news row then shows no cover for it.
            return img_urls != null && !img_urls.isEmpty();
        }

        /** A post that carries a video. */
        public boolean isVideoBean() {
            return video_info != null;
        }

        /** The original article is to be shown first (origin_url_show 1). */
        public boolean isOriginUrlShow() {
            // Example: origin_url_show 1 gives true; 0 or 2 gives false.
            return origin_url_show == 1;
        }

        /**
         * One image of a post (img_urls).
         */
        public static class ImgUrlsBean implements Serializable {
            /** preview image */
            private String url;
            /** full-size image */
            private String source_url;
            /** mp4 rendition of a gif */
            private String mp4_url;
            /** file extension, "gif" for animations */
            private String ext;
            /**
             * width and height default to 0 until set, so any aspect ratio worked out from them
             * must check for zero first.
             */
            private int width;
            private int height;
            /**
             * Set separately from ext; this class derives neither from the other, so ext "gif"
             * with isGif false can occur. Where Gson maps fields by name, the JSON key is isGif.
             */
            private boolean isGif;
            /** local: index of the image in its post */
            private int item_position;
            /** local: the gif video is to start playing */
            private boolean start_play;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getSource_url() {
                return source_url;
            }

            public void setSource_url(String source_url) {
                this.source_url = source_url;
            }

            public String getMp4_url() {
                return mp4_url;
            }

            public void setMp4_url(String mp4_url) {
                this.mp4_url = mp4_url;
            }

            public String getExt() {
                return ext;
            }

            public void setExt(String ext) {
                this.ext = ext;
            }

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public boolean isGif() {
                return isGif;
            }

            public void setIsGif(boolean isGif) {
                this.isGif = isGif;
            }

            /**
             * Set locally, so it stays 0 until the code that builds the image list fills it in.
             */
            public int getItem_position() {
                return item_position;
            }

            public void setItem_position(int item_position) {
                this.item_position = item_position;
            }

            /**
             * Local flag; false until set, so a gif does not count as started unless code sets it.
             */
            public boolean isStart_play() {
                return start_play;
            }

            public void setStart_play(boolean start_play) {
                this.start_play = start_play;
            }
        }

        /**
         * The video of a post (video_info).
         */
        public static class VideoInfoBean implements Serializable {
            private String id;
            private String play_url;
            /** page URL the stream is parsed from */
            private String source_url;
            private String image_url;
            /**
             * image_width and image_height are the size given for image_url and are 0 when not
             * set, so check them before dividing.
             */
            private int image_width;
            private int image_height;
            /** seconds */
            private float video_length;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getPlay_url() {
                return play_url;
            }

            public void setPlay_url(String play_url) {
                this.play_url = play_url;
            }

            public String getSource_url() {
                return source_url;
            }

            public void setSource_url(String source_url) {
                this.source_url = source_url;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public int getImage_width() {
                return image_width;
            }

            public void setImage_width(int image_width) {
                this.image_width = image_width;
            }

            public int getImage_height() {
                return image_height;
            }

            public void setImage_height(int image_height) {
                this.image_height = image_height;
            }

            public float getVideo_length() {
                return video_length;
            }

            public void setVideo_length(float video_length) {
                this.video_length = video_length;
            }
        }
    }
}
