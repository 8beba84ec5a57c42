package com.nortetec.bazaar.engine.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.litepal.crud.DataSupport;

/**
 * LitePal row for an article, also passed in Intents inside AnimatorAttributes. ArticleType is 1
 * text, 2 and 5 mix, 3 pictures, 4 video. PublishDate is the paging cursor. ContentPics and
 * ArticlePictures come only with the detail. LitePal stores ContentPics with the row; the
 * ArticlePictures are saved as ArticlePicture rows.
 */
public class ArticleData extends DataSupport implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ArticleId;
    private int ArticleType;
    private String Title;
    private String Ico;
    private String Content;
    private String Author;
    private String CreateDate;
    private String PublishDate;
    private int CommentCount;
    private int LikeCount;
    private String VideoUrl;
    private ArrayList<String> ContentPics;
    private ArrayList<ArticlePicture> ArticlePictures;

    public int getArticleId() {
        return ArticleId;
    }

    public void setArticleId(int articleId) {
        ArticleId = articleId;
    }

    public int getArticleType() {
        return ArticleType;
    }

    public void setArticleType(int articleType) {
        ArticleType = articleType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getIco() {
        return Ico;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAuthor() {
        return Author;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public String getPublishDate() {
        return PublishDate;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public int getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(int likeCount) {
        LikeCount = likeCount;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public ArrayList<String> getContentPics() {
        return ContentPics;
    }

    public ArrayList<ArticlePicture> getArticlePictures() {
        return ArticlePictures;
    }
}
