/*
 * Event bundling a needMove flag with three ints: pageItem, item and offset. All four fields are
 * package-private and can be changed after construction.
 */
package com.nortetec.bazaar.engine.eventbus;

public class OffsetListEvent extends BaseEvent{
    boolean needMove;
    int offset;
    int item;
    int pageItem;

    /**
     * The parameter order is needMove, pageItem, item, offset, which differs from the order the
     * fields are declared in. Swapping pageItem and item at a call site still compiles, since both
     * are int.
     */
    public OffsetListEvent(boolean needMove, int pageItem, int item, int offset){
        this.needMove = needMove;
        this.pageItem = pageItem;
        this.item = item;
        this.offset = offset;
    }

    public int getPageItem() {
        return pageItem;
    }

    public void setPageItem(int pageItem) {
        this.pageItem = pageItem;
    }



    public boolean isNeedMove() {
        return needMove;
    }

    public void setNeedMove(boolean needMove) {
        this.needMove = needMove;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }
}
