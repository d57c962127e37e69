package com.evvenix.support.lib.album;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one media store bucket (one folder on the device), newest first.
 */
public class AlbumFolder {
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
