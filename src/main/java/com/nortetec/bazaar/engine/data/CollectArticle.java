package com.nortetec.bazaar.engine.data;

import org.litepal.crud.DataSupport;

/**
 * LitePal row marking an article as a local favourite; the article itself stays in ArticleData.
 */
public class CollectArticle extends DataSupport {
    private int ArticleId;

    public int getArticleId() {
        return ArticleId;
    }

    public void setArticleId(int articleId) {
        ArticleId = articleId;
    }
}
