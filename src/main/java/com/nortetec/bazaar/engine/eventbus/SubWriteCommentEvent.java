package com.nortetec.bazaar.engine.eventbus;

/**
 * Starts a reply on the comment thread screen; the fields mean the same as in WriteCommentEvent.
 */
public class SubWriteCommentEvent extends BaseEvent {
    public long commentId;
    public long parentId;
    public long rootCommentId;
    public String nickName;
    public int type;
    public long atUserId;

    public SubWriteCommentEvent(long commentId, long parentId, long rootCommentId, String nickName, int type,
            long atUserId) {
        this.commentId = commentId;
        this.parentId = parentId;
        this.rootCommentId = rootCommentId;
        this.nickName = nickName;
        this.type = type;
        this.atUserId = atUserId;
    }

    public int getType() {
        return type;
    }
}
