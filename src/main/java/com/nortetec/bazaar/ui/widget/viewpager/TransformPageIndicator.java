/*
 * The indicator makes itself the pager's page change listener and passes each callback on to
 * mListener. notifyDataSetChanged builds one TextView per page, tagged with its index, and the
 * click listener reads that tag back to turn the pager. setCurrentItem keeps mSelectedIndex and
 * the tabs' selected state matched to the pager's page. While the view is attached, a global
 * layout listener calls isInSync after each layout pass. isInSync checks the tab count, each title
 * and the selected index against the pager, and a mismatch rebuilds every tab.
 */
package com.nortetec.bazaar.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetec.bazaar.R;

/**
 * Channel tab strip above the pager: one tab per page showing the adapter's page title. The
 * current page's tab is highlighted and scrolled into view, a tap on a tab turns the pager to
 * it, and the pager's callbacks are passed on to the listener set with setOnPageChangeListener.
 * The pager's adapter gives no public change notice, so the tabs are compared with the adapter's
 * titles after every layout pass and rebuilt when they differ.
 */
public class TransformPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The scroll view's single child; tab i sits at child index i, and setCurrentItem, isInSync
     * and the click listener all rely on that order.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * -1 means no tab is highlighted; notifyDataSetChanged resets it and then selects the pager's
     * page, so it only stays -1 when there is no adapter.
     */
    private int mSelectedIndex = -1;

    /**
     * Rebuilds whenever the pager's adapter or current page has drifted from the tabs, since
     * nothing else tells this view about adapter changes.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!isInSync()) {
                notifyDataSetChanged();
            }
        }
    };

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mViewPager != null) {
                // The tag is the Integer index set in notifyDataSetChanged; when the page changes,
                // the pager calls onPageSelected, which moves the highlight.
                mViewPager.setCurrentItem((Integer) v.getTag());
            }
        }
    };

    public TransformPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT lets the row grow wider than this view, which is what makes the strip
        // scroll horizontally.
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // ViewPager keeps one such listener, so any listener set on the pager directly is
        // replaced; other code must use setOnPageChangeListener to keep getting callbacks.
        mViewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the tabs from the adapter's titles.
     */
    private void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        mSelectedIndex = -1;
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 12 dp of side padding turned into pixels, e.g. 24 px on a screen of density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setTextColor(getResources().getColorStateList(R.color.column_name_color));
            tab.setBackgroundResource(R.drawable.selector_tabtext);
            tab.setOnClickListener(mTabClickListener);
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // With zero pages there is no tab at the current index, so nothing is highlighted or
        // scrolled.
        setCurrentItem(mViewPager.getCurrentItem());
    }

    /**
     * Highlights the tab of the given page and scrolls it into view.
     */
    private void setCurrentItem(int item) {
        mSelectedIndex = item;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            mTabLayout.getChildAt(i).setSelected(i == item);
        }
        final View tab = mTabLayout.getChildAt(item);
        if (tab != null) {
            // Posted so that tab.getLeft() and widths are read after the new tabs are laid out.
            // The target centres the tab: left 300, width 100 in a 400-wide strip gives 300 - (400
            // - 100) / 2 = 150.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    private boolean isInSync() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return true;
        }
        // A different page count means pages were added or removed, so a rebuild is needed.
        if (adapter.getCount() != mTabLayout.getChildCount()) {
            return false;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            CharSequence shown = ((TextView) mTabLayout.getChildAt(i)).getText();
            // Titles are compared as Strings because CharSequence has no content equality;
            // different text counts as out of sync.
            if (!String.valueOf(title).equals(String.valueOf(shown))) {
                return false;
            }
        }
        // A current page that no longer matches the highlight also counts as out of sync, and the
        // rebuild re-selects it.
        return mSelectedIndex == mViewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout listener is registered only while attached, matching its removal on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Highlights the tab before the outside listener runs, so that listener sees the strip
        // already updated.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
