/*
 * Wrapper extending CommonData whose result is an ArticleListDataResult;
 * DatabaseManager.getArticleListDatas queries stored rows of this type by channel ID.
 */
package com.nortetec.bazaar.engine.data;

public class ArticleListData extends CommonData{
	public ArticleListData() {
		super();
	}

	public ArticleListDataResult result;

    public ArticleListDataResult getResult() {
        return result;
    }

    public void setResult(ArticleListDataResult result) {
        this.result = result;
    }
}
