/*
 * Shows an article's pictures in a swipeable full-screen pager and saves the one on screen.
 * onCreate builds the pager and adapter, then reads the "index" and "articleData" extras. It
 * passes the article's picture URL list to the adapter and jumps to the requested picture. A
 * page-change listener keeps mIndex equal to the visible page, so the save button always targets
 * that picture and names the file from the article title, article id and a 1-based position. Pages
 * load through Fresco drawee views, and Umeng page timing is started in onResume and ended in
 * onPause.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.ui.widget.PicViewPager;
import com.nortetec.bazaar.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 图片预览界面
 */
public final class ContentPicturesActivity extends Activity implements
        View.OnClickListener {
    /**
     * 加载网络图片
     */
    private ImageLoader imageLoader;
    /**
     * 图片显示配置
     */
    private DisplayImageOptions options;
    /**
     * Pager that holds one inflated item view per picture.
     */
    private PicViewPager mViewPager;
    // 返回按钮
    private ImageView mBack;
    // 保存按钮
    private ImageView mSave;
    // 当前图片索引
    private int mIndex;
    /**
     * Same adapter instance is passed to the pager and later filled by setDataList.
     */
    private MyListAdapter mAdapter;
    /**
     * Picture URLs. When non-null, the adapter holds this very list object, not a copy.
     */
    private ArrayList<String> mPicturesDatas;
    /**
     * Supplies the title and article id used in saved file names.
     */
    private ArticleData mArticleData;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        // Universal Image Loader options: show default_pic while loading and on failure, cache in
        // memory and on disc, and clear the view before each load.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic)
                .showImageOnFail(R.drawable.default_pic).cacheInMemory(true)
                .cacheOnDisc(true).resetViewBeforeLoading(true).build();
        setContentView(R.layout.activity_pictures_save);
        mViewPager = (PicViewPager) findViewById(R.id.pictures_viewpager);
        mBack = (ImageView) findViewById(R.id.pictures_back);
        mSave = (ImageView) findViewById(R.id.pictures_save);
        mBack.setOnClickListener(this);
        mSave.setOnClickListener(this);
        // Created empty, so the pager has zero pages until setDataList runs below.
        mAdapter = new MyListAdapter();
        // Only onPageSelected matters: it records the visible page so the save button acts on it.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setAdapter(mAdapter);
        Intent intent = getIntent();
        if (intent != null) {
            // The index arrives as a string and goes through parseInt, so a non-numeric value
            // throws. For example, "3" opens the fourth picture.
            String tempIndex = intent.getStringExtra("index");
            if (!TextUtils.isEmpty(tempIndex)) {
                mIndex = Integer.parseInt(tempIndex);
            }

            // The intent must carry an ArticleData under "articleData", since the next line calls
            // a method on it.
            mArticleData = (ArticleData) intent
                    .getSerializableExtra("articleData");
            mPicturesDatas = mArticleData.getContentPics();
            mAdapter.setDataList(mPicturesDatas);
            // Called after the list is set so the pager has pages to move to; mIndex already holds
            // the same value.
            mViewPager.setCurrentItem(mIndex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one given to onPageStart in onResume for Umeng to pair
        // them.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("图组页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("图组页面");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pictures_back:
                finish();
                // Applied right after finish so the closing uses the slide-down animation.
                overridePendingTransition(R.anim.base_slide_no_anim,
                        R.anim.base_slide_down_out);
                break;
            case R.id.pictures_save:
                // File name is title_articleId_position.png with a 1-based position. For example,
                // title "Spring", id 42 and mIndex 0 give "Spring_42_1.png".
                CommonUtils.savePictureAndRename(this, mPicturesDatas.get(mIndex),
                        mArticleData.getTitle() + "_" + mArticleData.getArticleId() + "_" + (mIndex + 1) + ".png");
                break;
            default:
                break;
        }
    }

    /**
     * 适配器
     */
    private class MyListAdapter extends PagerAdapter {
        /** 数据 */
        private ArrayList<String> pictureUrls;

        /**
         * Starts with an empty list so getCount returns 0 before any data arrives.
         */
        public MyListAdapter() {
            pictureUrls = new ArrayList<String>();
        }

        /**
         * A null list clears the current one in place; any other list replaces the reference
         * outright. Both paths call notifyDataSetChanged so the pager redraws.
         */
        public void setDataList(ArrayList<String> items) {
            if (items == null) {
                pictureUrls.clear();
            } else {
                pictureUrls = items;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pictureUrls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object here is the view returned by instantiateItem, so removing it undoes the
            // addView done there.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem uses the page view itself as its
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and added to the container by hand at the end of this
            // method.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(
                    ContentPicturesActivity.this)
                    .inflate(R.layout.pictures_item, null);
            SimpleDraweeView imageView = (SimpleDraweeView) view
                    .findViewById(R.id.pictures_item_img);
            // A null or empty URL skips loading, and the page shows without an image controller.
            if (!TextUtils.isEmpty(pictureUrls.get(position))) {
                Uri uri = Uri.parse(pictureUrls.get(position));
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri).build();

                // Auto-play starts animated images as soon as they load.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                        .setAutoPlayAnimations(true).build();
                imageView.setController(controller);
            }
            container.addView(view);
            // Returned as the page key; isViewFromObject and destroyItem rely on this.
            return view;
        }
    }

}
