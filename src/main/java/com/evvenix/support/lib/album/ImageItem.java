package com.evvenix.support.lib.album;

/**
 * One image of the device's media store, as the picker grid shows it.
 */
public class ImageItem {
    /** Full path of the image file. */
    public String imagePath;
    /** Path of the media store's thumbnail, or null when the store has none. */
    public String thumbnailPath;
    /** Whether the user has picked this image. */
    public boolean isSelected;
}
