/*
 * Wrapper extending CommonData whose result is one ArticleData, kept in a public field and also
 * exposed through accessors.
 */
package com.nortetec.bazaar.engine.data;

public class ArticleDetailData extends CommonData {

    public ArticleDetailData(){};

    public ArticleData result;

    public ArticleData getResult() {
        return result;
    }

    public void setResult(ArticleData result) {
        this.result = result;
    }
}
