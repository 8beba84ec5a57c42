/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves:
 * a small working replacement written from the app's calls. The stand-in draws no loading header,
 * so the proxy only keeps the label it is given.
 */
package com.handmark.pulltorefresh.library;

public class LoadingLayoutProxy implements ILoadingLayout {

    private CharSequence mLastUpdatedLabel;

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdatedLabel = label;
    }

    public CharSequence getLastUpdatedLabel() {
        return mLastUpdatedLabel;
    }
}
