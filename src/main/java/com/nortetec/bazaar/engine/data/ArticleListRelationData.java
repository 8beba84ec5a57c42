/*
 * LitePal row that links an article ID to a channel and a page with an order number;
 * DatabaseManager writes one per listed article and reads them back sorted by order.
 */
package com.nortetec.bazaar.engine.data;

import org.litepal.crud.DataSupport;

public class ArticleListRelationData extends DataSupport{
    private int ArticleId;
    private int ChannelId;
    /**
     * Zero-based position within its page, assigned in item order when DatabaseManager saves the
     * page.
     */
    private int OrderNum;
    private int pageIndex;

    public int getArticleId() {
        return ArticleId;
    }

    public void setArticleId(int articleId) {
        ArticleId = articleId;
    }

    public int getChannelId() {
        return ChannelId;
    }

    public void setChannelId(int channelId) {
        ChannelId = channelId;
    }

    public int getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(int orderNum) {
        OrderNum = orderNum;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
