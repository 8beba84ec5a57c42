package com.nortetec.bazaar.engine.data;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * LitePal row for one picture of an article, kept by ArticleId. Serializable because it travels
 * inside ArticleData's picture list.
 */
public class ArticlePicture extends DataSupport implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ArticleId;
    private String PicPath;
    private String Remark;

    public int getArticleId() {
        return ArticleId;
    }

    public String getPicPath() {
        return PicPath;
    }

    public String getRemark() {
        return Remark;
    }
}
