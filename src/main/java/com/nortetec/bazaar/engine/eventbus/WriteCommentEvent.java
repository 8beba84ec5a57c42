package com.nortetec.bazaar.engine.eventbus;

/**
 * Starts a reply on the comment screen. commentId is the replied comment, parentId and
 * rootCommentId its own parent and root, and atUserId its author. Type 1 replies to a top-level
 * comment, type 2 to a reply.
 */
public class WriteCommentEvent extends BaseEvent {
    public long commentId;
    public long parentId;
    public long rootCommentId;
    public String nickName;
    public int type;
    public long atUserId;

    public WriteCommentEvent(long commentId, long parentId, long rootCommentId, String nickName, int type,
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
