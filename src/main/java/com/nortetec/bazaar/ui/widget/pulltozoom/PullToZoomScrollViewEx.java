package com.nortetec.bazaar.ui.widget.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;

/**
 * Scroll view of the text article. Its only child is a vertical LinearLayout whose first child is
 * the header (the zoom view): pulled down at the top, the header grows by half the pull, so its
 * centre-cropped image zooms, and it springs back on release. The move views (the action bar in
 * the header) scroll with the page; once their top reaches the top of the view, the top views (the
 * fixed action bar) are shown in their place, and hidden again when they come back.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    private static final int RESET_DURATION = 200;

    private View mHeaderView;
    private int mHeaderHeight;

    private View mMoveViews;
    private View mTopViews;

    /** Y of the pull's start, or -1 while no pull is tracked. */
    private float mStartY = -1;
    private boolean isZooming = false;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoveViews(View moveViews) {
        mMoveViews = moveViews;
    }

    public void setTopViews(View topViews) {
        mTopViews = topViews;
        updateBars(getScrollY());
    }

    /**
     * Sizes the header, the first child of the content, with these params; their height is the
     * header's resting height.
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams, AnimatorAttributes attributes) {
        mHeaderView = ((ViewGroup) getChildAt(0)).getChildAt(0);
        mHeaderHeight = layoutParams.height;
        mHeaderView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderView != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mStartY == -1) {
                        mStartY = ev.getY();
                    }
                    if (getScrollY() == 0) {
                        int pull = (int) (ev.getY() - mStartY);
                        if (pull > 0) {
                            isZooming = true;
                            setHeaderHeight(mHeaderHeight + pull / 2);
                            return true;
                        } else if (isZooming) {
                            isZooming = false;
                            setHeaderHeight(mHeaderHeight);
                        }
                    } else {
                        mStartY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mStartY = -1;
                    if (isZooming) {
                        isZooming = false;
                        resetHeader();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        params.height = height;
        mHeaderView.setLayoutParams(params);
    }

    private void resetHeader() {
        ValueAnimator animator = ValueAnimator.ofInt(mHeaderView.getLayoutParams().height, mHeaderHeight);
        animator.setDuration(RESET_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateBars(t);
    }

    /**
     * The fixed bar shows once the scroll has passed the top of the moving bar.
     */
    private void updateBars(int scrollY) {
        if (mMoveViews == null || mTopViews == null) {
            return;
        }
        int moveTop = 0;
        for (View v = mMoveViews; v != null && v != this; v = (View) v.getParent()) {
            moveTop += v.getTop();
        }
        if (mMoveViews.getHeight() > 0 && scrollY >= moveTop) {
            mTopViews.setVisibility(View.VISIBLE);
            mMoveViews.setVisibility(View.INVISIBLE);
        } else {
            mTopViews.setVisibility(View.INVISIBLE);
            mMoveViews.setVisibility(View.VISIBLE);
        }
    }
}
