/*
 * Holds one web address entry with a display name, the real address, and flags for being selected,
 * being last in the list and being deletable. The constructor sets all five, and each can be
 * changed through its setter.
 */
package com.aldatro.bus.sns.bean;

public class BigBangWebBean {

    private String showWebText; // 显示的地址名称
    private String trueWebTest; // 真实地址
    private boolean isSelect;   // 是否选中
    private boolean isLast;     // 是否为最后一个地址

    private boolean canDelete;  // 是否能删除

    /**
     * Arguments are stored in order without checks; null strings stay null.
     */
    public BigBangWebBean(String showWebText, String trueWebTest, boolean isSelect, boolean isLast, boolean canDelete) {
        this.showWebText = showWebText;
        this.trueWebTest = trueWebTest;
        this.isSelect = isSelect;
        this.isLast = isLast;
        this.canDelete = canDelete;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public String getShowWebText() {
        return showWebText;
    }

    public void setShowWebText(String showWebText) {
        this.showWebText = showWebText;
    }

    public String getTrueWebTest() {
        return trueWebTest;
    }

    public void setTrueWebTest(String trueWebTest) {
        this.trueWebTest = trueWebTest;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }
}
