/*
 * Shows one article's pictures as swipeable pages. Each page has the title, that picture's remark,
 * a comment count and a like count. The screen lets the user open comments, share, collect or
 * uncollect the article, retry a failed load, and long-press a picture to save it. onCreateView
 * registers with the event bus and the data engine, fills the pager from the engine's cached
 * article and pictures, then always sends a detail request. onMessage accepts only replies whose
 * bundle "id" matches a stored request id, and refreshes the pager and counts from them.
 * onDestroyView undoes the registrations and frees the adapter and list.
 */
package com.nortetec.bazaar.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nortetec.bazaar.CommentActivity;
import com.nortetec.bazaar.MixPlayerApplication;
import com.nortetec.bazaar.R;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.ErrorCode;
import com.nortetec.bazaar.engine.EventLog;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.data.ArticleLike;
import com.nortetec.bazaar.engine.data.ArticlePicture;
import com.nortetec.bazaar.engine.eventbus.ArticleDetailFinishEvent;
import com.nortetec.bazaar.engine.eventbus.ArticleDetailFinishFromSearchEvent;
import com.nortetec.bazaar.engine.eventbus.BackEvent;
import com.nortetec.bazaar.engine.eventbus.ShareUIShowEvent;
import com.nortetec.bazaar.ui.widget.CustomHoloLightDialog;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.ui.widget.pulltozoom.TranslationLayout;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.blur.jni.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public final class ArticleDetailPicturesFragment extends ArticleDetailListBaseFragment implements
        View.OnClickListener, DataEngineContext.OnMessageListener {

    private DataEngineContext mDataEngineContext;

    private ViewPager mViewPager;
    private RelativeLayout mContentLayout;
    private RelativeLayout mLoadingLayout;
    private RelativeLayout mLoadingFailedLayout;

    private TextView mTitle;
    private TextView mDescription;
    private LinearLayout mDescriptionLayout;
    private TranslationLayout mTranslationLayout;
    private ImageView mBack;
    private ImageView mComment;
    private TextView mCommentTv;
    private ImageView mPraise;
    private TextView mPraiseTv;
    private ImageView mShare;
    private TextView mItemIndicator;
    private MyListAdapter mAdapter;
    private ArrayList<ArticlePicture> mArticlePicturesDatas;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Pager position this page was created for, restored across recreation; onBackClick and the
     * finish event use it, and page swipes never change it.
     */
    private int currentItem = 0;
    /**
     * Id returned by requestArticleDetail; onMessage compares each detail reply's "id" against it
     * and zeroes it after a matching success.
     */
    private int mRequestArticleId = 0;
    /**
     * Zero means no like request is outstanding; a tap sends a new one only then, so quick
     * repeated taps do not send duplicates until the reply resets it.
     */
    private int mRequestArticleLikeId = 0;
    private int mArticleId;
    private boolean isContentVisible = true;
    /**
     * Whether the article is in the collection; it picks the praised or plain icon and whether a
     * tap collects or uncollects.
     */
    private boolean isCollect = false;
    private FrameLayout mRootContainer;
    private ArticleData mArticleData;
    private AnimatorAttributes mAttributes;

    /**
     * The system recreates the page with this one; onCreate takes its item, attributes and article
     * back.
     */
    public ArticleDetailPicturesFragment() {
    }

    /**
     * Keeps the values for onCreateView; onSaveInstanceState stores the same three, so the
     * no-argument path can restore them in onCreate.
     */
    public ArticleDetailPicturesFragment(int item, AnimatorAttributes atts, ArticleData data) {
        super();
        mArticleData = data;
        currentItem = item;
        mAttributes = atts;
    }

    public static ArticleDetailPicturesFragment newInstance(int position,
            AnimatorAttributes attributes, ArticleData data) {
        return new ArticleDetailPicturesFragment(position, attributes, data);

    }

    /**
     * Restores only when a bundle exists; otherwise the constructor's values stand. The keys must
     * match those written in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt("currentItem");
            mAttributes = (AnimatorAttributes) savedInstanceState.getSerializable("attributes");
            mArticleData = (ArticleData) savedInstanceState.getSerializable("articleData");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ArticleData and AnimatorAttributes go in through putSerializable, so both must stay
        // Serializable or saving state fails.
        outState.putInt("currentItem", currentItem);
        outState.putSerializable("attributes", mAttributes);
        outState.putSerializable("articleData", mArticleData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MobclickAgent.onEvent(getActivity(), "ArticlePicView");
        // Both registrations happen before the detail request below, so this fragment is already
        // listening when the reply or events arrive.
        EventBus.getDefault().register(this);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic)
                .showImageOnFail(R.drawable.default_pic)
                .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();

        mDataEngineContext = DataEngineContext.getInstance();
        if (mDataEngineContext != null) {
            mDataEngineContext.registerReceiver(this, this);
        }
        View rootLayout = inflater.inflate(R.layout.fragment_pictures, container, false);
        mRootContainer = (FrameLayout) rootLayout.findViewById(R.id.pic_container);
        mContentLayout = (RelativeLayout) rootLayout.findViewById(R.id.content_layout);
        mLoadingLayout = (RelativeLayout) rootLayout.findViewById(R.id.loading_layout);

        mLoadingFailedLayout = (RelativeLayout) rootLayout.findViewById(R.id.loading_failed_layout);
        mLoadingFailedLayout.setOnClickListener(this);

        mViewPager = (ViewPager) rootLayout.findViewById(R.id.fragment_pictures_viewpager);
        mTranslationLayout = (TranslationLayout) rootLayout
                .findViewById(R.id.fragment_pictures_translation_layout);
        mBack = (ImageView) rootLayout.findViewById(R.id.fragment_pictures_back);
        mComment = (ImageView) rootLayout.findViewById(R.id.fragment_pictures_comment);
        mCommentTv = (TextView) rootLayout.findViewById(R.id.fragment_pictures_comment_tv);
        mPraise = (ImageView) rootLayout.findViewById(R.id.fragment_pictures_praise);
        mPraiseTv = (TextView) rootLayout.findViewById(R.id.fragment_pictures_praise_tv);
        mShare = (ImageView) rootLayout.findViewById(R.id.fragment_pictures_share);
        mItemIndicator = (TextView) rootLayout.findViewById(R.id.pictures_item_indicator);
        mDescriptionLayout = (LinearLayout) rootLayout.findViewById(R.id.description);
        mTitle = (TextView) rootLayout.findViewById(R.id.pictures_item_title);
        if (MixPlayerApplication.getTypefaceFZLTCHK() != null) {
            mTitle.setTypeface(MixPlayerApplication.getTypefaceFZLTCHK());
        }

        mDescription = (TextView) rootLayout.findViewById(R.id.pictures_item_description);

        mBack.setOnClickListener(this);
        mComment.setOnClickListener(this);

        mPraise.setOnClickListener(this);
        mShare.setOnClickListener(this);

        mAdapter = new MyListAdapter();
        // Page selection updates the one-based indicator and the text, e.g. selecting position 2
        // of 5 pictures shows "3/5" and the third picture's remark with the title hidden.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mItemIndicator.setText((position + 1) + "/" + mArticlePicturesDatas.size());
                setTitleAndDescriptionToView(position, mArticleData.getTitle(), mArticlePicturesDatas);
            }
        });

        mViewPager.setAdapter(mAdapter);

        // An engine-cached record replaces the passed-in article, so counts and title come from
        // the engine's copy when one exists.
        if (mArticleData != null) {
            mArticleId = mArticleData.getArticleId();
            ArticleData cachedArticleData = mDataEngineContext.getArticleDataByArticleId(mArticleId);
            if (cachedArticleData != null) {
                mArticleData = cachedArticleData;
            }
            mArticlePicturesDatas = mDataEngineContext.getArticlePictureByArticleId(mArticleId);
            isCollect = mDataEngineContext.isCollectedArticle(mArticleId);
            setTitleAndDescriptionToView(0, mArticleData.getTitle(), mArticlePicturesDatas);
            setCommentToView("" + mArticleData.getCommentCount());
            setPraiseToView(mArticleData.getLikeCount() + "", isCollect);
        }

        // With cached pictures the content shows at once with "1/N"; with none the indicator reads
        // "0/0" and the loading layout stays until onMessage brings data or a failure.
        if (mArticlePicturesDatas != null && mArticlePicturesDatas.size() > 0) {
            mLoadingLayout.setVisibility(View.GONE);
            mLoadingFailedLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);

            mViewPager.setCurrentItem(0);
            mTitle.setVisibility(View.VISIBLE);
            mItemIndicator.setText("1" + "/" + mArticlePicturesDatas.size());
            mAdapter.setDataList(mArticlePicturesDatas);
        } else {
            mItemIndicator.setText("0/0");
            mLoadingLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        }

        // Sent even when cached pictures are shown, so the page is refreshed; the returned id lets
        // onMessage ignore replies to other requests.
        mRequestArticleId = mDataEngineContext.requestArticleDetail(mArticleId);

        EventLog.getInstance().saveEvent("ArticleView",
                String.valueOf(mArticleId));
        return rootLayout;
    }

    /**
     * Reverses onCreateView: leaves the engine's receivers, releases the adapter's views and list,
     * clears the picture list, and leaves the event bus.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDataEngineContext != null) {
            mDataEngineContext.unregisterReceiver(this);
        }

        if (mAdapter != null) {
            mAdapter.releaseResource();
            mAdapter = null;
        }
        if (mArticlePicturesDatas != null) {
            mArticlePicturesDatas.clear();
            mArticlePicturesDatas = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the overlay views (translation layout, description and indicator) when
     * isContentVisible is true, and hides them as INVISIBLE when false, so they keep their layout
     * space.
     */
    private void setWithOutPicVisible() {
        if (isContentVisible) {
            mTranslationLayout.setVisibility(View.VISIBLE);
            mDescriptionLayout.setVisibility(View.VISIBLE);
            mItemIndicator.setVisibility(View.VISIBLE);
        } else {
            mTranslationLayout.setVisibility(View.INVISIBLE);
            mDescriptionLayout.setVisibility(View.INVISIBLE);
            mItemIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The title is visible only on the first page (item 0). The description is the remark of the
     * picture at item, or blank when the list is null or too short, e.g. item 3 with 3 pictures
     * gives "".
     */
    private void setTitleAndDescriptionToView(int item, String title,
            ArrayList<ArticlePicture> picData) {

        if (item != 0) {
            mTitle.setVisibility(View.INVISIBLE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
        }
        mTitle.setText(title);
        if (picData != null && picData.size() > (item)) {
            mDescription.setText(picData.get(item).getRemark());
        } else {
            mDescription.setText("");
        }
    }

    private void setCommentToView(String commentCount) {
        mCommentTv.setText(commentCount);
    }

    /**
     * Icon and count are set together, so callers that only change the icon pass mPraiseTv's
     * current text back in to keep the count.
     */
    private void setPraiseToView(String praiseCount, boolean isPraised) {
        if (isPraised) {
            mPraise.setBackgroundResource(R.drawable.praised);
        } else {
            mPraise.setBackgroundResource(R.drawable.praise);
        }
        mPraiseTv.setText(praiseCount);
    }

    /**
     * Only the page whose item equals currentItem reacts; it stores that item as the back item in
     * the attributes before posting them in a BackEvent.
     */
    @Override
    public void onBackClick(int item) {
        if (item == currentItem) {
            mAttributes.setBackItem(currentItem);
            EventBus.getDefault().post(new BackEvent(mAttributes));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry replaces the stored request id, so a late reply to the earlier request no
            // longer matches, and switches back to the loading layout.
            case R.id.loading_failed_layout:
                mRequestArticleId = mDataEngineContext.requestArticleDetail(mArticleId);
                mLoadingFailedLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mContentLayout.setVisibility(View.GONE);
                break;
            case R.id.fragment_pictures_back:
                // Attributes that need no animator lead to a finish-from-search event; otherwise
                // the finish event carries currentItem.
                if (!mAttributes.isNeedRunAnimator()) {
                    EventBus.getDefault().post(new ArticleDetailFinishFromSearchEvent());
                } else {
                    EventBus.getDefault().post(new ArticleDetailFinishEvent(currentItem));
                }
                break;
            case R.id.fragment_pictures_comment:
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                // Snapshots the whole picture container into a bitmap, which CommentActivity
                // receives as "bg_bitmap" together with the article id.
                Bitmap bitmap = BitmapUtils.drawViewToBitmap(mRootContainer,
                        mRootContainer.getWidth(), mRootContainer.getHeight(), 10);
                intent.putExtra("bg_bitmap", bitmap);
                intent.putExtra("mArticleId", mArticleId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.base_slide_down_in,
                        R.anim.base_slide_no_anim);
                break;
            case R.id.fragment_pictures_praise:
                // Uncollecting changes the flag, icon and toast only when the engine reports
                // success; the count text is left as it is.
                if (isCollect) {
                    boolean result = mDataEngineContext.cancelCollectedArticle(mArticleId);
                    if (result) {
                        isCollect = false;
                        setPraiseToView(mPraiseTv.getText().toString(), isCollect);
                        Toast.makeText(getActivity(), "已经移出收藏夹", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Collecting also sends a like request unless one is pending; the count shown
                    // is updated later by the like reply in onMessage.
                    if (mRequestArticleLikeId == 0) {
                        mRequestArticleLikeId = mDataEngineContext
                                .requestArticleLike(mArticleId);
                    }
                    boolean result = mDataEngineContext.collectArticle(mArticleId);
                    if (result) {
                        isCollect = true;
                        setPraiseToView(mPraiseTv.getText().toString(), isCollect);
                        Toast.makeText(getActivity(), "已经添加到收藏夹", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.fragment_pictures_share:
                // The share event carries a fresh snapshot of the container and the current
                // article record.
                Bitmap shareBitmap = BitmapUtils.drawViewToBitmap(mRootContainer,
                        mRootContainer.getWidth(), mRootContainer.getHeight(), 10);
                EventBus.getDefault().post(new ShareUIShowEvent(shareBitmap, mArticleData));
                break;
            default:
                break;
        }
    }

    /**
     * Engine replies carry the request id as the int "id" in their data bundle and a status code
     * in arg1; each case first checks the id against its stored request id.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // article detail result
            case 8:
                if (msg.arg1 == ErrorCode.SUCCESS) {
                    if (msg.getData().getInt("id") == mRequestArticleId) {
                        // Zeroing the id means any further reply with the same id is ignored.
                        mRequestArticleId = 0;
                        if (msg.obj != null) {
                            // A successful reply replaces the article and its picture list. The
                            // adapter is given the new list, and the indicator uses the pager's
                            // current position, e.g. position 0 with 4 pictures gives "1/4".
                            mArticleData = (ArticleData) msg.obj;
                            mArticlePicturesDatas = mArticleData.getArticlePictures();
                            mAdapter.setDataList(mArticlePicturesDatas);
                            mItemIndicator.setText((mViewPager.getCurrentItem() + 1) + "/"
                                    + mArticlePicturesDatas.size());
                            setTitleAndDescriptionToView(mViewPager.getCurrentItem(),
                                    mArticleData.getTitle(), mArticlePicturesDatas);
                            mLoadingLayout.setVisibility(View.GONE);
                            mLoadingFailedLayout.setVisibility(View.GONE);
                            mContentLayout.setVisibility(View.VISIBLE);
                        } else {
                            // A success with no article shows the failure layout only if nothing
                            // is already on screen; cached pictures stay visible.
                            if (mArticlePicturesDatas == null || mArticlePicturesDatas.isEmpty()) {
                                mLoadingFailedLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (msg.getData().getInt("id") == mRequestArticleId
                        && (msg.arg1 == ErrorCode.NETWORK_ERROR || msg.arg1 == ErrorCode.NETWORK_TIMEOUT
                                || msg.arg1 == ErrorCode.SERVER_EXCEPTION)) {
                    // On network error, timeout or server exception for this request, the failure
                    // layout appears only when there are no pictures; otherwise the cached content
                    // stays shown. The id is not reset here, and a retry replaces it.
                    if (mArticlePicturesDatas == null || mArticlePicturesDatas.isEmpty()) {
                        mLoadingFailedLayout.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                        mLoadingFailedLayout.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // article like result
            case 9:
                // The id is reset even when the reply has no object, so the next tap can send a
                // new like request.
                if (msg.getData().getInt("id") == mRequestArticleLikeId) {
                    mRequestArticleLikeId = 0;
                    if (msg.obj != null) {
                        ArticleLike like = (ArticleLike) msg.obj;
                        if (like.isSuc()) {
                            // A successful like shows the count the reply returns; on failure the
                            // current text is kept and the icon is refreshed.
                            setPraiseToView(like.getResult() + "", isCollect);
                        } else {
                            setPraiseToView(mPraiseTv.getText().toString(), isCollect);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks before saving. OK saves the picture path under title_articleId_n.png with n one-based,
     * e.g. title "Cats", article 42, position 0 gives "Cats_42_1.png".
     */
    private void showSavePic(final ArticlePicture articlePicture, final int position) {
        CustomHoloLightDialog.Builder builder = new CustomHoloLightDialog.Builder(getActivity());
        builder.setTitle2(getString(R.string.save_picture));
        builder.setMessage(getString(R.string.save_picture_message));
        builder.setPositiveButton(getResources().getString(R.string.alert_dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CommonUtils.savePictureAndRename(getActivity(),
                                articlePicture.getPicPath(), mArticleData.getTitle()
                                        + "_" + articlePicture.getArticleId() + "_" + (position + 1) + ".png");

                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.alert_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        // Neither a touch outside nor the dialog's own cancel closes it; only the buttons or the
        // key listener below do.
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press (repeat count 0) dismisses the dialog; returning false
                // leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Builds one page per picture. Every created image view is kept in photoImageViews and never
     * removed by destroyItem, so releaseResource can blank all of them.
     */
    private class MyListAdapter extends PagerAdapter {

        private ArrayList<ArticlePicture> articlePictures = new ArrayList<ArticlePicture>();
        private ArrayList<SimpleDraweeView> photoImageViews = new ArrayList<SimpleDraweeView>();

        /**
         * Keeps the caller's list itself rather than a copy, so the fragment and adapter share one
         * list; null clears the current list instead of replacing it.
         */
        public void setDataList(ArrayList<ArticlePicture> items) {
            if (items == null) {
                articlePictures.clear();
            } else {
                articlePictures = items;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return articlePictures.size();
        }

        /**
         * Pages are their inflated root views, which is why removal uses the object directly and
         * isViewFromObject compares by identity.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // 查找子项视图，初始化数据
            View view = LayoutInflater.from(
                    ArticleDetailPicturesFragment.this.getActivity()).inflate(
                    R.layout.pictures_item, null);

            SimpleDraweeView imageView = (SimpleDraweeView) view
                    .findViewById(R.id.pictures_item_img);
            photoImageViews.add(imageView);

            final ArticlePicture articlePicture = articlePictures.get(position);
            if (!TextUtils.isEmpty(articlePicture.getPicPath())) {
                Uri uri = Uri.parse(articlePicture.getPicPath());
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request).setAutoPlayAnimations(true).build();
                imageView.setController(controller);
            }
            imageView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showSavePic(articlePicture, position);
                    return true;
                }
            });

            container.addView(view);
            return view;
        }

        /**
         * Clears and drops the picture list, cancels display tasks and blanks every image view
         * created, then clears the image loader's memory cache; the fragment nulls the adapter
         * right after calling this.
         */
        public void releaseResource() {
            if (articlePictures != null) {
                articlePictures.clear();
                articlePictures = null;
            }

            if (photoImageViews != null) {
                for (SimpleDraweeView photoImageView : photoImageViews) {
                    imageLoader.cancelDisplayTask(photoImageView);
                    photoImageView.setImageBitmap(null);
                }
            }
            imageLoader.clearMemoryCache();
        }

    }

}
