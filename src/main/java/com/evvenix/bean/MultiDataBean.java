/*
 * Describes segmented video data: a multi flag, two size counts, and a nested list whose inner
 * lists each group DolitVideoBean SegBean items.
 */
package com.evvenix.bean;

import java.util.List;

public class MultiDataBean {
    private boolean isMulti;//是否是多段视频
    private int multiSize;
    private int backupSize;
    /**
     * The nested list stays null until set, and the setter stores the caller's reference as is, so
     * changes the caller makes later show here.
     */
    private List<List<DolitVideoBean.FilesBean.SegBean>> multiStrList;//多段视频数据集合

    public boolean isMulti() {
        return isMulti;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    public int getMultiSize() {
        return multiSize;
    }

    public void setMultiSize(int multiSize) {
        this.multiSize = multiSize;
    }

    public int getBackupSize() {
        return backupSize;
    }

    public void setBackupSize(int backupSize) {
        this.backupSize = backupSize;
    }

    public List<List<DolitVideoBean.FilesBean.SegBean>> getMultiStrList() {
        return multiStrList;
    }

    public void setMultiStrList(List<List<DolitVideoBean.FilesBean.SegBean>> multiStrList) {
        this.multiStrList = multiStrList;
    }
}
