/*
 * Event pairing a Bitmap with an ArticleData, both held in public fields set by the constructor.
 * The bitmap reference itself is stored, so the event shares the same pixel data as its creator
 * rather than holding a copy.
 */
package com.nortetec.bazaar.engine.eventbus;

import android.graphics.Bitmap;

import com.nortetec.bazaar.engine.data.ArticleData;

public class ShareUIShowEvent extends BaseEvent{
    public Bitmap bitmap;
    public ArticleData articleData;

    public ShareUIShowEvent(Bitmap bitmap, ArticleData articleData) {
        this.bitmap = bitmap;
        this.articleData = articleData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ArticleData getArticleData() {
        return articleData;
    }

    public void setArticleData(ArticleData articleData) {
        this.articleData = articleData;
    }
}
