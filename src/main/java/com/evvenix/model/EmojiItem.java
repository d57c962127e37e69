package com.evvenix.model;

/**
 * One emoji of a category list: its code as written in text (e.g. "[微笑]"), the image file name
 * in the category's asset folder, that name without extension, and the drawable of the same name
 * (0 when there is none). A blank item pads a page; the page's last item holds only the delete
 * icon.
 */
public class EmojiItem {
    private int resourceId;
    private String code;
    private String name;
    private String fileName;

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
