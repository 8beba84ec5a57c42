/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves:
 * a small working replacement written from the app's calls. The base for an AbsListView: it is
 * ready for a pull at the start when the first row is fully shown, at the end when the last one is.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setEmptyView(View newEmptyView) {
        getRefreshableView().setEmptyView(newEmptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = view.getChildAt(0);
        return view.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= view.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastPosition = view.getLastVisiblePosition();
        View last = view.getChildAt(lastPosition - view.getFirstVisiblePosition());
        return lastPosition >= adapter.getCount() - 1
                && (last == null || last.getBottom() <= view.getHeight() - view.getPaddingBottom());
    }
}
