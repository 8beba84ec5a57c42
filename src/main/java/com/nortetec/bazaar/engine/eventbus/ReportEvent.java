package com.nortetec.bazaar.engine.eventbus;

/**
 * Asks the comment screen to report the given comment.
 */
public class ReportEvent extends BaseEvent {
    private long commentId;

    public ReportEvent(long commentId) {
        this.commentId = commentId;
    }

    public long getCommentId() {
        return commentId;
    }
}
