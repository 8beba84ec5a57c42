/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves:
 * a small working replacement written from the app's calls.
 *
 * A vertical LinearLayout holding the refreshable view (match_parent). It adds no header or footer.
 * A downward drag past the touch slop while the view is at its start calls onPullDownToRefresh on
 * release (in the modes PULL_FROM_START and BOTH); an upward drag at its end calls onPullUpToRefresh
 * (in the mode BOTH). The mode comes from the ptrMode XML attribute or setMode.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.nortetec.bazaar.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED(0x0),
        PULL_FROM_START(0x1),
        BOTH(0x3);

        private final int mIntValue;

        Mode(int intValue) {
            mIntValue = intValue;
        }

        static Mode mapIntToValue(int modeInt) {
            for (Mode mode : values()) {
                if (mode.mIntValue == modeInt) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private Mode mMode = Mode.PULL_FROM_START;
    private final T mRefreshableView;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mIsRefreshing;
    private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();
    private final int mTouchSlop;
    private float mInitialMotionY;
    // 1 while pulling down from the start, -1 while pulling up from the end, 0 otherwise
    private int mPull;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
            mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
        }
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final boolean isRefreshing() {
        return mIsRefreshing;
    }

    public final void onRefreshComplete() {
        mIsRefreshing = false;
    }

    /**
     * Starts a refresh as a pull down would; the listener is not called when the mode is DISABLED.
     */
    public final void setRefreshing() {
        if (!mIsRefreshing) {
            mIsRefreshing = true;
            if (mMode != Mode.DISABLED && mOnRefreshListener2 != null) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackPull(event);
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (mPull != 0 && !mIsRefreshing) {
                    mIsRefreshing = true;
                    if (mOnRefreshListener2 != null) {
                        if (mPull > 0) {
                            mOnRefreshListener2.onPullDownToRefresh(this);
                        } else {
                            mOnRefreshListener2.onPullUpToRefresh(this);
                        }
                    }
                }
                mPull = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPull = 0;
                break;
        }
        return true;
    }

    private void trackPull(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0) {
                    mPull = pullFor(event.getY() - mInitialMotionY);
                }
                break;
        }
    }

    private int pullFor(float distance) {
        if (mIsRefreshing) {
            return 0;
        }
        if (distance > mTouchSlop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
            return 1;
        }
        if (distance < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
            return -1;
        }
        return 0;
    }
}
