package com.nortetec.bazaar.engine.data;

import org.litepal.crud.DataSupport;

/**
 * LitePal row for one ad. Type 2 opens Url, type 4 opens the article RefId of type ArticleType
 * (see AdData.TYPE). OrderNum orders the stored ads.
 */
public class AdDataBody extends DataSupport {
    private int Type;
    private String Img;
    private String Url;
    private int RefId;
    private int ArticleType;
    private int OrderNum;

    public int getType() {
        return Type;
    }

    public String getImg() {
        return Img;
    }

    public String getUrl() {
        return Url;
    }

    public int getRefId() {
        return RefId;
    }

    public int getArticleType() {
        return ArticleType;
    }
}
