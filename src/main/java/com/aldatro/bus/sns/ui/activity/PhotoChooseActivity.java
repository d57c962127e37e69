package com.aldatro.bus.sns.ui.activity;

/**
 * The sns photo chooser (route 19, request 19999): the album chooser with its extras "urls"
 * (already chosen paths) and "max_pic", answering "image_path_array".
 */
public class PhotoChooseActivity extends com.evvenix.support.lib.album.PhotoChooseActivity {

    /**
     * Drops what the chooser kept for the compose screen that is closing: the photos taken with
     * the camera for it.
     */
    public static void clearSelectedPhotos() {
        deleteTempImages();
    }
}
