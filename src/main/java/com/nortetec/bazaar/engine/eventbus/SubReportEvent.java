package com.nortetec.bazaar.engine.eventbus;

/**
 * Asks the comment thread screen to report the given comment.
 */
public class SubReportEvent extends BaseEvent {
    private long commentId;

    public SubReportEvent(long commentId) {
        this.commentId = commentId;
    }

    public long getCommentId() {
        return commentId;
    }
}
