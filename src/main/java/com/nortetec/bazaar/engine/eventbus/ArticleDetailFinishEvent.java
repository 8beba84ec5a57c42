/*
 * Event carrying an int backItem set at construction, which can be read or replaced through its
 * accessors.
 */
package com.nortetec.bazaar.engine.eventbus;

public class ArticleDetailFinishEvent extends BaseEvent {
    private int backItem;

    public ArticleDetailFinishEvent(int item){
        backItem = item;
    }

    public int getBackItem() {
        return backItem;
    }

    public void setBackItem(int backItem) {
        this.backItem = backItem;
    }
}
