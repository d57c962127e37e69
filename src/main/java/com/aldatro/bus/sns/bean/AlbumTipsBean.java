/*
 * Carries the update information of one followed album: its album id, to match against
 * AlbumBean.getId, a creation time and the update count. All three are kept as strings under their
 * JSON key names.
 */
package com.aldatro.bus.sns.bean;

import java.io.Serializable;

/**
 * Update count of a followed album (album.checkupdate item).
 */
public class AlbumTipsBean implements Serializable {
    private String album_id;
    private String create_time;
    private String update_count;

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_count() {
        return update_count;
    }

    public void setUpdate_count(String update_count) {
        this.update_count = update_count;
    }
}
