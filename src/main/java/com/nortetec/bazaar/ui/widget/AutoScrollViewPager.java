/*
 * Ad pager that turns one page forward every AUTO_SCROLL_INTERVAL milliseconds while attached to a
 * window. A finger down removes the pending turn, and lifting or cancelling posts a fresh full
 * interval, so pages never move under the finger. Taps are told apart from swipes by the system
 * touch slop and reported with the current index.
 */
package com.nortetec.bazaar.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Ad pager: while it is attached to a window it turns to the next page every few seconds, and it
 * pauses while a finger is down. A tap (a touch that ends close to where it began) is reported to
 * the OnADClickListner with the current page index.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Milliseconds between automatic page turns, and the delay after a finger lifts.
     */
    private static final int AUTO_SCROLL_INTERVAL = 4000;

    private final Handler mHandler = new Handler();
    private final int mTouchSlop;
    private OnADClickListner mOnADClickListner;
    private boolean mIsAutoScroll = false;
    private float mDownX;
    private float mDownY;

    /**
     * The runnable reposts itself on every run, so it keeps going until stopAutoScroll removes it.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With no adapter or a single page it only waits for the next interval.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            mHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnADClickListner(OnADClickListner listener) {
        mOnADClickListner = listener;
    }

    private void startAutoScroll() {
        mIsAutoScroll = true;
        // Removing first keeps a second attach from queueing two runnables.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, AUTO_SCROLL_INTERVAL);
    }

    private void stopAutoScroll() {
        mIsAutoScroll = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Pauses turning only; mIsAutoScroll stays true so the finger's lift resumes it.
                mHandler.removeCallbacks(mScrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs both axes within the touch slop; for a slop of 16, a lift 20 pixels
                // sideways is a swipe and is not reported.
                if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop
                        && mOnADClickListner != null) {
                    mOnADClickListner.onADClick(getCurrentItem());
                }
                // fall through: the finger is up, so turning resumes
            case MotionEvent.ACTION_CANCEL:
                // Turning resumes only while attached; after detaching the flag is false and
                // nothing is posted.
                if (mIsAutoScroll) {
                    mHandler.removeCallbacks(mScrollRunnable);
                    mHandler.postDelayed(mScrollRunnable, AUTO_SCROLL_INTERVAL);
                }
                break;
            default:
                break;
        }
        // Events always reach ViewPager, so swiping works alongside the tap check.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnADClickListner {
        void onADClick(int index);
    }
}
