/*
 * Holds one comment as public fields; ChildList holds nested ArticleComment objects of the same
 * shape, so replies can carry replies of their own.
 */
package com.nortetec.bazaar.engine.data;

import java.util.List;

/**
 * One comment with its replies in ChildList. RootCommentId 0 means the comment is a root.
 * ArticleTitle, ArticleType, ParentContent and ParentNickName come only with a user's comment
 * lists.
 */
public class ArticleComment {
    /**
     * The ids are long, except ArticleId, which is an int.
     */
    public long CommentId;
    public long ParentId;
    public long RootCommentId;
    public long UserId;
    public int ArticleId;
    public String NickName;
    public String Avatar;
    public String Content;
    /**
     * CreateDate is kept as a string; nothing here parses it.
     */
    public String CreateDate;
    /**
     * ParentId, CreateDate and ChildList have no getter, so callers read them as fields.
     */
    public List<ArticleComment> ChildList;
    public String ArticleTitle;
    public int ArticleType;
    public String ParentContent;
    public String ParentNickName;

    public long getCommentId() {
        return CommentId;
    }

    public long getRootCommentId() {
        return RootCommentId;
    }

    public long getUserId() {
        return UserId;
    }

    public int getArticleId() {
        return ArticleId;
    }

    public String getNickName() {
        return NickName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public String getContent() {
        return Content;
    }

    public String getArticleTitle() {
        return ArticleTitle;
    }

    public int getArticleType() {
        return ArticleType;
    }

    public String getParentContent() {
        return ParentContent;
    }

    public String getParentNickName() {
        return ParentNickName;
    }
}
