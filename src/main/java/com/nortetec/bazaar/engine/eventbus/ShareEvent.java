package com.nortetec.bazaar.engine.eventbus;

/**
 * Carries the chosen share target, one of ArticleDetailActivity's SHARE_TYPE values.
 */
public class ShareEvent extends BaseEvent {
    private int type;

    public ShareEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
