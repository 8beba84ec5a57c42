package com.nortetec.bazaar.engine.data;

import java.util.ArrayList;

/**
 * Response wrapper for a comment list; result is null when the server sends none.
 */
public class ArticleCommentRes extends CommonData {
    private ArrayList<ArticleComment> result;

    public ArrayList<ArticleComment> getResult() {
        return result;
    }
}
