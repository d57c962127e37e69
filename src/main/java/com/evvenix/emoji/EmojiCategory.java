/*
 * Plain holder for one emoji category. EmojiManager sets its name and dirname from config, then
 * fills count and pages while paging the category's lines.
 */
package com.evvenix.emoji;

public class EmojiCategory {
    private String dirname;
    private String name;
    private int count;
    /**
     * Page count as computed by EmojiManager's paging formula.
     */
    private int pages;

    public String getDirname() {
        return dirname;
    }

    public void setDirname(String dirname) {
        this.dirname = dirname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
