/*
 * Wrapper extending CommonData for posting an article comment; its result is a public list of
 * ArticleComment entries, null until set.
 */
package com.nortetec.bazaar.engine.data;

import java.util.ArrayList;

public class PostArticleCommentRes extends CommonData{
    public PostArticleCommentRes() {
        super();
    }

    public ArrayList<ArticleComment> getResult() {
        return result;
    }

    public void setResult(ArrayList<ArticleComment> result) {
        this.result = result;
    }

    public ArrayList<ArticleComment> result;


}
