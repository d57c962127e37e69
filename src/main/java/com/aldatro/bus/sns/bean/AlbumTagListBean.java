/*
 * Pairs a tag with a flag for its selection state in a flow list; the constructor sets both
 * without checks.
 */
package com.aldatro.bus.sns.bean;

public class AlbumTagListBean {
    /**
     * A boxed Boolean, so it can hold null, and unboxing a null value would throw.
     */
    private Boolean isFlowSelectStatus;

    private TagListBean.DataBean.TagsBean tag;

    public AlbumTagListBean(Boolean isFlowSelectStatus, TagListBean.DataBean.TagsBean tag) {
        this.isFlowSelectStatus = isFlowSelectStatus;
        this.tag = tag;
    }

    public Boolean getFlowSelectStatus() {
        return isFlowSelectStatus;
    }

    public void setFlowSelectStatus(Boolean flowSelectStatus) {
        isFlowSelectStatus = flowSelectStatus;
    }

    public TagListBean.DataBean.TagsBean getTag() {
        return tag;
    }

    public void setTag(TagListBean.DataBean.TagsBean tag) {
        this.tag = tag;
    }
}
