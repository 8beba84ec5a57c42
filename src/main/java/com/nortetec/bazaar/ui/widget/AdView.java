/*
 * Shows a banner carousel of ad entries that spans the screen width, with page-indicator dots and
 * a progress bar, and opens a web page or an article when the current ad is clicked. Each
 * constructor runs init to size the banner from the screen width, then builds the views in
 * getAdView. Callers pass the list to setADDataList and then call updateADUI to rebuild the dots.
 * Page changes flow back through updateAdInfo and updatePoints, which both map the pager position
 * onto the list with a modulo. releaseResource drops the list and view references and clears the
 * shared image memory cache.
 */
package com.nortetec.bazaar.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nortetec.bazaar.ArticleDetailActivity;
import com.nortetec.bazaar.MixPlayerApplication;
import com.nortetec.bazaar.R;
import com.nortetec.bazaar.WebViewActivity;
import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.EventLog;
import com.nortetec.bazaar.engine.data.AdData;
import com.nortetec.bazaar.engine.data.AdDataBody;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.ui.adapter.ADImageAdapter;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AdView extends RelativeLayout {

    private Context mContext;
    private RelativeLayout mAdViewRelativeLayout = null;
    private AutoScrollViewPager mAdViewGallery = null;
    private ADImageAdapter mAdImageAdapter;
    private LinearLayout mPointLayout;
    /**
     * Holds the caller's own list object rather than a copy, so releaseResource empties the list
     * the caller passed in; it stays null until setADDataList runs.
     */
    private List<AdDataBody> mADList;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Dot padding in density-independent units: createPointView multiplies it by the screen
     * density, e.g. 5 at density 3.0 gives 15 px on each side.
     */
    private final int POINT_PADDING = 5;

    private int adImageWidth;
    private int adImageHeight;
    public ProgressBar mAdProgressBar;
    private boolean mIsReleased = false;


    /**
     * image loader related
     */
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mOptions;


    public AdView(Context context) {
        super(context);
        // init must run before getAdView, because getAdView reads mContext and the banner size
        // that init sets.
        init(context);
        addView(getAdView());
    }

    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
        addView(getAdView());
    }

    public AdView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
        addView(getAdView());
    }

    public void init(Context context) {
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        adImageWidth = mDisplayMetrics.widthPixels;
        // Keeps a fixed 9:5 aspect ratio in integer pixels, e.g. a 1080 px wide screen gives 1080
        // * 5 / 9 = 600 px; multiplying before dividing avoids losing precision.
        adImageHeight = adImageWidth * 5 / 9;
    }

    /**
     * Sets the progress maximum to the item count, so the 1-based progress from updateAdInfo fills
     * the bar on the last item. A null list is stored but nothing else changes. The dots are not
     * rebuilt here, so updateADUI should follow.
     */
    public void setADDataList(List<AdDataBody> items) {
        mADList = items;
        if(mADList != null) {
            if(mAdProgressBar != null) {
                mAdProgressBar.setMax(mADList.size());
            }
            // The adapter was created in getAdView while the list was still null, so it only sees
            // items once they are handed over here.
            if (mAdImageAdapter != null) {
                mAdImageAdapter.setDataList(mADList);
                mAdImageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * create a point image view
     */
    private View createPointView() {
        ImageView pointItem = new ImageView(mContext);
        pointItem.setImageResource(R.drawable.point_white);
        pointItem.setPadding((int)(POINT_PADDING *  MixPlayerApplication.getInstance().getScreenDensity()),
                0, (int)(POINT_PADDING *  MixPlayerApplication.getInstance().getScreenDensity()), 0);

        return pointItem;
    }

    /**
     * Highlights the dot at currentPos modulo the dot count, so a position past the list end still
     * maps onto a dot, e.g. position 7 with 3 dots selects dot 1; the early return avoids a modulo
     * by zero when there are no dots.
     */
    private void updatePoints(int currentPos) {

        if(mPointLayout == null || mPointLayout.getChildCount() <= 0) {
            return;
        }

        final int pointSize = mPointLayout.getChildCount();

        for(int i = 0; i < pointSize; i++) {
            if(i == currentPos % pointSize) {
                ((ImageView)mPointLayout.getChildAt(i)).setImageResource(R.drawable.point_selected);
            } else {
                ((ImageView)mPointLayout.getChildAt(i)).setImageResource(R.drawable.point_white);
            }
        }
    }

    /**
     * Resets the indicator to the first item and rebuilds one dot per list entry. Removing the old
     * dots first keeps the dot count equal to the list size when the list is replaced. Call it
     * after setADDataList, since it reads the stored list.
     */
    public void updateADUI() {
        if(mADList != null) {
            updateAdInfo(0);

            if(mPointLayout != null) {
                mPointLayout.removeAllViews();
                if(mADList != null) {
                    for(AdDataBody item : mADList) {
                        mPointLayout.addView(createPointView());
                    }

                    updatePoints(0);
                }
            }

            if(mAdImageAdapter != null) {
                mAdImageAdapter.notifyDataSetChanged();
            }
        }

    }

    private View getAdView() {
        // Inflated without a parent; each constructor attaches the returned root with addView.
        mAdViewRelativeLayout = (RelativeLayout)RelativeLayout.inflate(mContext, R.layout.layout_ad, null);
        mAdViewGallery = (AutoScrollViewPager)mAdViewRelativeLayout.findViewById(R.id.id_adview);
        mPointLayout = (LinearLayout)mAdViewRelativeLayout.findViewById(R.id.point_layout);
        mAdProgressBar = (ProgressBar)mAdViewRelativeLayout.findViewById(R.id.progressbar);


        mAdViewGallery.setLayoutParams(new LinearLayout.LayoutParams(adImageWidth, adImageHeight));
        mAdViewGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Each selected page moves both the progress bar and the highlighted dot,
                    // keeping them in step with the pager.
                    updateAdInfo(position);
                    updatePoints(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
        });

        // During construction the list is still null, so this call changes nothing until data
        // arrives.
        updateAdInfo(mAdViewGallery.getCurrentItem());

        mAdImageAdapter = new ADImageAdapter(mADList, mContext, adImageWidth, adImageHeight);
        // The handler ignores the index it receives; adClick resolves the ad from the pager's
        // current item instead.
        mAdViewGallery.setOnADClickListner(new AutoScrollViewPager.OnADClickListner() {
            @Override
            public void onADClick(int index) {
                adClick();
            }
        });
        mAdViewGallery.setAdapter(mAdImageAdapter);

        return mAdViewRelativeLayout;

    }



    /**
     * Makes the banner root visible and sets the progress to the 1-based list position, e.g. pos 4
     * with 3 ads gives 4 % 3 + 1 = 2; a null or empty list leaves both untouched.
     */
    private void updateAdInfo(int pos) {
        if(mADList != null && mADList.size() > 0) {
            mAdViewRelativeLayout.setVisibility(View.VISIBLE);
            AdDataBody adItem = mADList.get(pos % mADList.size());
            if(mAdProgressBar != null) {
                mAdProgressBar.setProgress(pos % mADList.size() + 1);
            }
        }
    }

    /**
     * handle click event
     */
    private void adClick() {

        // There is nothing to open when the list is missing or empty, which is also the state
        // after releaseResource; the check also keeps the modulo below from dividing by zero.
        if(mADList == null || mADList.size() == 0) {
            return;
        }
        AdDataBody adDataBody = mADList.get(mAdViewGallery.getCurrentItem()%mADList.size());
        if(adDataBody != null) {

            String token = Configs.getToken(mContext);
            if(!TextUtils.isEmpty(token)) {
            }


            // The click is recorded in both the analytics service and the local event log, keyed
            // by the ad's reference id, before any navigation.
            MobclickAgent.onEvent(mContext, "AdClient");
            EventLog.getInstance().saveEvent("AdClient", String.valueOf(adDataBody.getRefId()));

            switch (adDataBody.getType()) {
                case AdData.TYPE.TYPE_URL:
                    if(!TextUtils.isEmpty(adDataBody.getUrl())) {
                        // The Activity cast below requires the view to have been created with an
                        // Activity context; a URL ad with an empty url opens nothing but is still
                        // logged.
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("url", adDataBody.getUrl());
                        mContext.startActivity(intent);
                        ((Activity)mContext).overridePendingTransition(R.anim.base_slide_down_in,
                                R.anim.base_slide_no_anim);
                    }
                    break;

                case AdData.TYPE.TYPE_ARTICLE:
                    // For article ads the reference id serves as the article id.
                    ArticleData articleData = new ArticleData();
                    articleData.setArticleId(adDataBody.getRefId());
                    articleData.setArticleType(adDataBody.getArticleType());

                    openArticle(articleData);

                    break;

                default:

                    break;
            }
        }
    }


    /**
     * Wraps the single article in a one-item list with entry index 0 and the enter animation
     * turned off, then passes it to the detail screen under the "data" extra.
     */
    private void openArticle(ArticleData item) {
        AnimatorAttributes attributes = new AnimatorAttributes();
        attributes.setEnterItem(0);
        attributes.setNeedRunAnimator(false);

        ArrayList<ArticleData> tempDatas = new ArrayList<ArticleData>();
        tempDatas.add(item);
        attributes.setItems(tempDatas);

        Intent intent = new Intent(mContext, ArticleDetailActivity.class);
        intent.putExtra("data", attributes);
        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_no_anim);
    }

    /**
     * After this the view has no list, so clicks and page changes do nothing. clearMemoryCache
     * acts on the shared ImageLoader instance, so it drops in-memory images for every other user
     * of the loader too, not just this banner.
     */
    public void releaseResource() {
        mIsReleased = true;
        if(mADList != null) {
            mADList.clear();

            mADList = null;
        }

        if(mAdViewRelativeLayout != null) {
            mAdViewRelativeLayout = null;
        }


        if(mAdViewGallery != null) {
            mAdViewGallery.setOnTouchListener(null);
            mAdViewGallery = null;
        }
        mImageLoader.clearMemoryCache();
    }
}
