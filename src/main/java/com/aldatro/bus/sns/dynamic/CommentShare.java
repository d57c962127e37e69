/*
 * Supplies a first-level comment to the base share controller: its mixture id as content id, its
 * own id as share URL, its text and its author id. It uses share type 2 and leaves the base share
 * model unchanged.
 */
package com.aldatro.bus.sns.dynamic;

import android.support.v4.app.FragmentActivity;

import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;
import com.aldatro.bus.sns.bean.FirstCommentBean;

/**
 * 评论分享控制器
 */
public class CommentShare extends BaseShareController {

    private FirstCommentBean comment;


    private String mixtureId;
    private String commentId;

    public CommentShare(FragmentActivity activity, FirstCommentBean comment) {
        super(activity);
        this.comment = comment;
        // Checked after the field assignment; a null comment throws before the ids are read.
        if (this.comment == null) {
            throw new IllegalArgumentException("Be shared object content can not be null!");
        }
        // Ids are captured once here, so later changes to the bean's ids do not affect the share.
        commentId = comment.getId();
        mixtureId = comment.getMixture_id();
    }

    @Override
    protected String getContentId() {
        return mixtureId;
    }

    @Override
    protected int getShareType() {
        return 2;
    }

    @Override
    protected String getShareUrl() {
        return commentId;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected String getContent() {
        return comment.getContent();
    }

    @Override
    protected String getOwnerId() {
        return comment.getUser_id();
    }

    @Override
    protected ShareContent createShareModel(ShareEnum.PlatformType type) {
        return super.createShareModel(type);
    }
}
