package com.nortetec.bazaar.engine.eventbus;

/**
 * Asks to open the thread of the given root comment of an article.
 */
public class StartSingleCommentEvent extends BaseEvent {
    private long commentId;
    private int articleId;
    private long userId;

    public StartSingleCommentEvent(long commentId, int articleId, long userId) {
        this.commentId = commentId;
        this.articleId = articleId;
        this.userId = userId;
    }

    public long getCommentId() {
        return commentId;
    }

    public int getArticleId() {
        return articleId;
    }

    public long getUserId() {
        return userId;
    }
}
