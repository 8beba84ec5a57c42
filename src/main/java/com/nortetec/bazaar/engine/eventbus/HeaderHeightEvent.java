/*
 * Event carrying one int height; mHeight is package-private, so code in this package can also read
 * it directly.
 */
package com.nortetec.bazaar.engine.eventbus;

public class HeaderHeightEvent extends BaseEvent{
    int mHeight;

    public HeaderHeightEvent(int height){
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
