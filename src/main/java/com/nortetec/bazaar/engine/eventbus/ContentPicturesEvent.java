/*
 * Event pairing an index with an ArticleData. The index is held as a String rather than an int, so
 * any numeric use needs parsing first. Unlike the other events in this package, it does not extend
 * BaseEvent.
 */
package com.nortetec.bazaar.engine.eventbus;

import com.nortetec.bazaar.engine.data.ArticleData;

public class ContentPicturesEvent {
    public String index;
    public ArticleData articleData;

    public ContentPicturesEvent(String index, ArticleData articleData) {
        this.index = index;
        this.articleData = articleData;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public ArticleData getArticleData() {
        return articleData;
    }

    public void setArticleData(ArticleData articleData) {
        this.articleData = articleData;
    }

}
