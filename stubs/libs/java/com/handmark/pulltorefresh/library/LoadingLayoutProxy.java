/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves:
 * a small working replacement written from the app's calls. The stand-in draws no loading header,
 * so the label it is given is not shown.
 */
package com.handmark.pulltorefresh.library;

public class LoadingLayoutProxy {

    public void setLastUpdatedLabel(CharSequence label) {
    }
}
