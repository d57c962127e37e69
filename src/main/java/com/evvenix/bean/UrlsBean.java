/*
 * Bundles the URLs for one media item: main, small and MP4 links, three quality links, and three
 * lists of MultiVideoBean segments for those qualities, plus a GIF flag and advert text. It moves
 * all of them through an Android Parcel. writeToParcel and createFromParcel must handle fields in
 * the same order: seven Strings, three lists, the GIF int, the advert Boolean, then three advert
 * Strings.
 */
package com.evvenix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UrlsBean extends BaseBean implements Parcelable {
    private String id;
    private String url;
    private String urlSmall;
    private String mp4_url;
    /**
     * This is an int flag rather than a boolean, and the parcel carries it with writeInt and
     * readInt.
     */
    private int isGif = 0;//是否是gif图
    private String sd;
    private String hd;
    private String shd;
    /**
     * The three segment lists start empty rather than null because createFromParcel reads into
     * them with readList, which appends to an existing list.
     */
    private ArrayList<MultiVideoBean> multi_mp4_sd = new ArrayList<>(); //多段url
    private ArrayList<MultiVideoBean> multi_mp4_hd = new ArrayList<>(); //多段url
    private ArrayList<MultiVideoBean> multi_mp4_shd = new ArrayList<>(); //多段url
    private boolean isAdvert;
    private String advertTitle;
    private String advertContent;
    private String advertIcon;

    public UrlsBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlSmall() {
        return urlSmall;
    }

    public void setUrlSmall(String urlSmall) {
        this.urlSmall = urlSmall;
    }

    public String getMp4_url() {
        return mp4_url;
    }

    public void setMp4_url(String mp4_url) {
        this.mp4_url = mp4_url;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getShd() {
        return shd;
    }

    public void setShd(String shd) {
        this.shd = shd;
    }

    public int getIsGif() {
        return isGif;
    }

    public void setIsGif(int isGif) {
        this.isGif = isGif;
    }

    /**
     * Replaces the initial empty list with the given reference, so later changes to the caller's
     * list show here.
     */
    public void setMulti_mp4_sd(ArrayList<MultiVideoBean> multi_mp4_sd) {
        this.multi_mp4_sd = multi_mp4_sd;
    }

    public void setMulti_mp4_hd(ArrayList<MultiVideoBean> multi_mp4_hd) {
        this.multi_mp4_hd = multi_mp4_hd;
    }

    public void setMulti_mp4_shd(ArrayList<MultiVideoBean> multi_mp4_shd) {
        this.multi_mp4_shd = multi_mp4_shd;
    }

    public ArrayList<MultiVideoBean> getMulti_mp4_sd() {
        return multi_mp4_sd;
    }

    public ArrayList<MultiVideoBean> getMulti_mp4_hd() {
        return multi_mp4_hd;
    }

    public ArrayList<MultiVideoBean> getMulti_mp4_shd() {
        return multi_mp4_shd;
    }

    public boolean isAdvert() {
        return isAdvert;
    }

    public void setIsAdvert(boolean isAdvert) {
        this.isAdvert = isAdvert;
    }

    public String getAdvertTitle() {
        return advertTitle;
    }

    public void setAdvertTitle(String advertTitle) {
        this.advertTitle = advertTitle;
    }

    public String getAdvertContent() {
        return advertContent;
    }

    public void setAdvertContent(String advertContent) {
        this.advertContent = advertContent;
    }

    public String getAdvertIcon() {
        return advertIcon;
    }

    public void setAdvertIcon(String advertIcon) {
        this.advertIcon = advertIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes through getId while the other fields are read directly; either way,
        // createFromParcel relies on each value's position in the sequence.
        dest.writeString(getId());
        dest.writeString(this.url);
        dest.writeString(this.urlSmall);
        dest.writeString(this.mp4_url);
        dest.writeString(this.sd);
        dest.writeString(this.hd);
        dest.writeString(this.shd);
        // Each MultiVideoBean element is written as a Parcelable, so on reading only its url
        // survives, per MultiVideoBean's own parcelling.
        dest.writeList(this.multi_mp4_sd);
        dest.writeList(this.multi_mp4_hd);
        dest.writeList(this.multi_mp4_shd);
        dest.writeInt(this.isGif);
        // writeValue writes the boolean boxed as a Boolean with a type tag, which readValue and
        // the cast on the read side match.
        dest.writeValue(this.isAdvert);
        dest.writeString(this.advertTitle);
        dest.writeString(this.advertContent);
        dest.writeString(this.advertIcon);
    }

    public static final Creator<UrlsBean> CREATOR = new Creator<UrlsBean>() {

        @Override
        public UrlsBean createFromParcel(Parcel in) {
            // Starting from a new bean means the three segment lists already exist for readList to
            // fill.
            UrlsBean bean = new UrlsBean();
            bean.setId(in.readString());
            bean.url = in.readString();
            bean.urlSmall = in.readString();
            bean.mp4_url = in.readString();
            bean.sd = in.readString();
            bean.hd = in.readString();
            bean.shd = in.readString();
            // MultiVideoBean's class loader lets the parcel resolve the element class when it
            // recreates each segment.
            in.readList(bean.multi_mp4_sd, MultiVideoBean.class.getClassLoader());
            in.readList(bean.multi_mp4_hd, MultiVideoBean.class.getClassLoader());
            in.readList(bean.multi_mp4_shd, MultiVideoBean.class.getClassLoader());
            bean.isGif = in.readInt();
            // The value read here is cast to Boolean and unboxed, and it must come after the GIF
            // int to stay in step with writeToParcel.
            bean.isAdvert=(Boolean) in.readValue(Boolean.class.getClassLoader());
            bean.advertTitle=in.readString();
            bean.advertContent=in.readString();
            bean.advertIcon=in.readString();
            return bean;
        }

        @Override
        public UrlsBean[] newArray(int size) {
            return new UrlsBean[size];
        }
    };
}
