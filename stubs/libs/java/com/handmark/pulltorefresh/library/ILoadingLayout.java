/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves:
 * a small working replacement written from the app's calls. ILoadingLayout is the text of the
 * loading indicator; only the setter the app calls is here.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
