package com.nortetec.bazaar.engine.data;

/**
 * Response to a like: result is the article's new like count.
 */
public class ArticleLike extends CommonData {
    private int result;

    public int getResult() {
        return result;
    }
}
