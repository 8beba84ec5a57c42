package com.nortetec.bazaar.engine.data;

import java.util.ArrayList;

/**
 * One page of articles; Items is null when the server sends none.
 */
public class ArticleListDataResult {
    private ArrayList<ArticleData> Items;

    public ArrayList<ArticleData> getItems() {
        return Items;
    }
}
