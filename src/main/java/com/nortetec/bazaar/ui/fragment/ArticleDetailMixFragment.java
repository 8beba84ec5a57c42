/*
 * Shows one article page, identified by its item position currentItem. onCreateView binds the
 * engine's cached article and pictures at once and always sends a detail request; onMessage
 * matches engine replies by request id, rebinding from a detail reply (what 8) or updating the
 * praise count from a like reply (what 9). The loading, failed and content layouts are switched so
 * the failure layout appears only while nothing is shown. Bar taps post EventBus events or start
 * CommentActivity, and the praise button toggles the engine's local collection. The engine
 * receiver and the EventBus registration both live from onCreateView to onDestroyView.
 */
package com.nortetec.bazaar.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.util.blur.jni.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The mixed article (types 2 and 5): title, author and date, the content text and the article's
 * pictures with their remarks in a list, under a top bar with back, comment, praise/collect and
 * share. Cached engine data is shown first and then refreshed by a detail request.
 */
public final class ArticleDetailMixFragment extends ArticleDetailListBaseFragment implements
        View.OnClickListener, DataEngineContext.OnMessageListener {

    /**
     * Registered as a receiver in onCreateView so engine replies reach onMessage; unregistered in
     * onDestroyView.
     */
    private DataEngineContext mDataEngineContext;

    /**
     * Snapshotted into a bitmap for the comment screen's background and for sharing.
     */
    private FrameLayout mRootContainer;
    /**
     * Content, loading and failed layouts are toggled together to show one state at a time.
     */
    private View mContentLayout;
    private RelativeLayout mLoadingLayout;
    private RelativeLayout mLoadingFailedLayout;

    private TextView mTitle;
    private TextView mAuthor;
    private TextView mContent;
    private LinearLayout mPicturesList;
    private ImageView mBack;
    private ImageView mComment;
    private TextView mCommentTv;
    private ImageView mPraise;
    private TextView mPraiseTv;
    private ImageView mShare;

    /**
     * Pictures come from the engine cache or from the detail reply's getArticlePictures; null
     * means none to show.
     */
    private ArrayList<ArticlePicture> mArticlePicturesDatas;
    /**
     * Page position: compared in onBackClick and sent with BackEvent and ArticleDetailFinishEvent.
     */
    private int currentItem = 0;
    /**
     * Id of the latest detail request; a reply with another id is ignored, and a success resets it
     * to 0.
     */
    private int mRequestArticleId = 0;
    /**
     * 0 means no like request is outstanding, so a tap while one is pending sends no second one.
     */
    private int mRequestArticleLikeId = 0;
    /**
     * Not saved in the bundle; it is read again from mArticleData in onCreateView and stays 0 when
     * there is no article.
     */
    private int mArticleId;
    /**
     * Local collection state from the engine; it decides between the praised and praise icons.
     */
    private boolean isCollect = false;
    private ArticleData mArticleData;
    /**
     * isNeedRunAnimator decides which finish event the back button posts.
     */
    private AnimatorAttributes mAttributes;

    /**
     * The system recreates the page with this one; onCreate takes its item, attributes and article
     * back.
     */
    public ArticleDetailMixFragment() {
    }

    /**
     * These three values live only in fields, so onSaveInstanceState must write them for the
     * no-argument constructor's recreation to get them back.
     */
    public ArticleDetailMixFragment(int item, AnimatorAttributes atts, ArticleData data) {
        super();
        mArticleData = data;
        currentItem = item;
        mAttributes = atts;
    }

    /**
     * The position becomes currentItem.
     */
    public static ArticleDetailMixFragment newInstance(int position,
            AnimatorAttributes attributes, ArticleData data) {
        return new ArticleDetailMixFragment(position, attributes, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null only when the system recreates the page; the restored values replace whatever
        // the constructor set, and the keys must match onSaveInstanceState.
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt("currentItem");
            mAttributes = (AnimatorAttributes) savedInstanceState.getSerializable("attributes");
            mArticleData = (ArticleData) savedInstanceState.getSerializable("articleData");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both objects go in as Serializable and are cast back in onCreate.
        outState.putInt("currentItem", currentItem);
        outState.putSerializable("attributes", mAttributes);
        outState.putSerializable("articleData", mArticleData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One Umeng event each time the view is created.
        MobclickAgent.onEvent(getActivity(), "ArticleMixView");
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        mDataEngineContext = DataEngineContext.getInstance();
        if (mDataEngineContext != null) {
            mDataEngineContext.registerReceiver(this, this);
        }
        View rootLayout = inflater.inflate(R.layout.fragment_mix, container, false);
        mRootContainer = (FrameLayout) rootLayout.findViewById(R.id.container);
        mContentLayout = rootLayout.findViewById(R.id.content_layout);
        mLoadingLayout = (RelativeLayout) rootLayout.findViewById(R.id.loading_layout);
        mLoadingFailedLayout = (RelativeLayout) rootLayout.findViewById(R.id.loading_failed_layout);
        // A tap on the failure layout retries the detail request (see onClick).
        mLoadingFailedLayout.setOnClickListener(this);

        mTitle = (TextView) rootLayout.findViewById(R.id.title);
        // The custom title typeface is applied only when the application has loaded it.
        if (MixPlayerApplication.getTypefaceFZLTCHK() != null) {
            mTitle.setTypeface(MixPlayerApplication.getTypefaceFZLTCHK());
        }
        mAuthor = (TextView) rootLayout.findViewById(R.id.text);
        mContent = (TextView) rootLayout.findViewById(R.id.content);
        mPicturesList = (LinearLayout) rootLayout.findViewById(R.id.list);

        mBack = (ImageView) rootLayout.findViewById(R.id.fragment_mix_back);
        mComment = (ImageView) rootLayout.findViewById(R.id.fragment_mix_comment);
        mCommentTv = (TextView) rootLayout.findViewById(R.id.fragment_mix_comment_tv);
        mPraise = (ImageView) rootLayout.findViewById(R.id.fragment_mix_praise);
        mPraiseTv = (TextView) rootLayout.findViewById(R.id.fragment_mix_praise_tv);
        mShare = (ImageView) rootLayout.findViewById(R.id.fragment_mix_share);

        mBack.setOnClickListener(this);
        mComment.setOnClickListener(this);
        mPraise.setOnClickListener(this);
        mShare.setOnClickListener(this);

        if (mArticleData != null) {
            mArticleId = mArticleData.getArticleId();
            // The engine's cached copy, if any, replaces the list item; the pictures always come
            // from the engine.
            ArticleData cachedArticleData = mDataEngineContext.getArticleDataByArticleId(mArticleId);
            if (cachedArticleData != null) {
                mArticleData = cachedArticleData;
            }
            // The collection state is read from the engine here, before bindData draws the icon.
            mArticlePicturesDatas = mDataEngineContext.getArticlePictureByArticleId(mArticleId);
            isCollect = mDataEngineContext.isCollectedArticle(mArticleId);
            // Needs every view above already found, so it must come after the findViewById calls.
            bindData();
        }

        // Cached content skips the loading state.
        if (hasContent()) {
            mLoadingLayout.setVisibility(View.GONE);
            mLoadingFailedLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        }

        // The detail is requested even when cached content is shown; onMessage applies the reply.
        mRequestArticleId = mDataEngineContext.requestArticleDetail(mArticleId);

        // Logged each time the view is created, with the article id as text.
        EventLog.getInstance().saveEvent("ArticleView", String.valueOf(mArticleId));
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops replies from reaching this page after its views are gone.
        if (mDataEngineContext != null) {
            mDataEngineContext.unregisterReceiver(this);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Non-empty content text or at least one picture counts; for example, an article with empty
     * content and three pictures has content.
     */
    private boolean hasContent() {
        return (mArticleData != null && !TextUtils.isEmpty(mArticleData.getContent()))
                || (mArticlePicturesDatas != null && !mArticlePicturesDatas.isEmpty());
    }

    /**
     * Shows the article and its pictures: one mix_item row (picture and remark) per picture.
     */
    private void bindData() {
        mTitle.setText(mArticleData.getTitle());
        // Author and date are joined by two spaces: author "Ana" and date "X" give "Ana  X", while
        // an empty author gives the date alone.
        String author = TextUtils.isEmpty(mArticleData.getAuthor()) ? "" : mArticleData.getAuthor() + "  ";
        mAuthor.setText(author + (mArticleData.getCreateDate() == null ? "" : mArticleData.getCreateDate()));
        // Content is HTML, rendered to styled text; empty content clears the view.
        mContent.setText(TextUtils.isEmpty(mArticleData.getContent()) ? "" : Html.fromHtml(mArticleData.getContent()));
        setCommentToView("" + mArticleData.getCommentCount());
        setPraiseToView(mArticleData.getLikeCount() + "", isCollect);

        // Rows are cleared first, so a rebind after the detail reply does not add the pictures
        // twice.
        mPicturesList.removeAllViews();
        if (mArticlePicturesDatas != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (ArticlePicture articlePicture : mArticlePicturesDatas) {
                View item = inflater.inflate(R.layout.mix_item, mPicturesList, false);
                SimpleDraweeView imageView = (SimpleDraweeView) item.findViewById(R.id.image);
                // A picture without a path gets no controller, but its row and remark are still
                // added.
                if (!TextUtils.isEmpty(articlePicture.getPicPath())) {
                    Uri uri = Uri.parse(articlePicture.getPicPath());
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                            .build();
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request).setAutoPlayAnimations(true).build();
                    imageView.setController(controller);
                }
                TextView remark = (TextView) item.findViewById(R.id.description);
                remark.setText(articlePicture.getRemark());
                mPicturesList.addView(item);
            }
        }
    }

    private void setCommentToView(String commentCount) {
        mCommentTv.setText(commentCount);
    }

    /**
     * The icon shows the collection state and the text the like count; the two are set
     * independently.
     */
    private void setPraiseToView(String praiseCount, boolean isPraised) {
        if (isPraised) {
            mPraise.setBackgroundResource(R.drawable.praised);
        } else {
            mPraise.setBackgroundResource(R.drawable.praise);
        }
        mPraiseTv.setText(praiseCount);
    }

    @Override
    public void onBackClick(int item) {
        // Only the page whose item matches reports back.
        if (item == currentItem) {
            // The back item is written into the shared attributes before they travel with
            // BackEvent.
            mAttributes.setBackItem(currentItem);
            EventBus.getDefault().post(new BackEvent(mAttributes));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_failed_layout:
                // The new request id replaces the old one, so a late reply to the earlier request
                // is ignored.
                mRequestArticleId = mDataEngineContext.requestArticleDetail(mArticleId);
                mLoadingFailedLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mContentLayout.setVisibility(View.GONE);
                break;
            case R.id.fragment_mix_back:
                // Without an animator the page was opened without the list transition, so the
                // search-finish event is posted instead.
                if (!mAttributes.isNeedRunAnimator()) {
                    EventBus.getDefault().post(new ArticleDetailFinishFromSearchEvent());
                } else {
                    EventBus.getDefault().post(new ArticleDetailFinishEvent(currentItem));
                }
                break;
            case R.id.fragment_mix_comment:
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                // A snapshot of the page is the comment screen's background.
                Bitmap bitmap = BitmapUtils.drawViewToBitmap(mRootContainer,
                        mRootContainer.getWidth(), mRootContainer.getHeight(), 10);
                intent.putExtra("bg_bitmap", bitmap);
                // The comment screen reads the article under the key "mArticleId".
                intent.putExtra("mArticleId", mArticleId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.base_slide_down_in,
                        R.anim.base_slide_no_anim);
                break;
            case R.id.fragment_mix_praise:
                // Collecting is local and immediate; adding one also sends a like request (one at
                // a time), whose reply shows the server's count.
                if (isCollect) {
                    // State and icon change only when the engine confirms; the count text is kept
                    // as shown.
                    boolean result = mDataEngineContext.cancelCollectedArticle(mArticleId);
                    if (result) {
                        isCollect = false;
                        setPraiseToView(mPraiseTv.getText().toString(), isCollect);
                        Toast.makeText(getActivity(), "已经移出收藏夹", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mRequestArticleLikeId == 0) {
                        mRequestArticleLikeId = mDataEngineContext.requestArticleLike(mArticleId);
                    }
                    // The collection is made whether or not a like request was sent, and its
                    // result does not wait for the like reply.
                    boolean result = mDataEngineContext.collectArticle(mArticleId);
                    if (result) {
                        isCollect = true;
                        setPraiseToView(mPraiseTv.getText().toString(), isCollect);
                        Toast.makeText(getActivity(), "已经添加到收藏夹", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.fragment_mix_share:
                Bitmap shareBitmap = BitmapUtils.drawViewToBitmap(mRootContainer,
                        mRootContainer.getWidth(), mRootContainer.getHeight(), 10);
                // The snapshot and the article travel together to whoever shows the share UI.
                EventBus.getDefault().post(new ShareUIShowEvent(shareBitmap, mArticleData));
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // article detail result
            case 8:
                if (msg.arg1 == ErrorCode.SUCCESS) {
                    // Only the reply to this page's latest detail request is applied.
                    if (msg.getData().getInt("id") == mRequestArticleId) {
                        mRequestArticleId = 0;
                        // A success without data keeps whatever is shown, and the failure layout
                        // appears only when nothing is.
                        if (msg.obj != null) {
                            // The reply replaces the cached article and its pictures, then the
                            // page is rebound.
                            mArticleData = (ArticleData) msg.obj;
                            mArticlePicturesDatas = mArticleData.getArticlePictures();
                            bindData();
                            mLoadingLayout.setVisibility(View.GONE);
                            mLoadingFailedLayout.setVisibility(View.GONE);
                            mContentLayout.setVisibility(View.VISIBLE);
                        } else if (!hasContent()) {
                            mLoadingFailedLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (msg.getData().getInt("id") == mRequestArticleId
                        && (msg.arg1 == ErrorCode.NETWORK_ERROR || msg.arg1 == ErrorCode.NETWORK_TIMEOUT
                                || msg.arg1 == ErrorCode.SERVER_EXCEPTION)) {
                    // The failure layout appears only when nothing is shown yet.
                    if (!hasContent()) {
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
                // Resetting the id lets the next praise tap send another like request.
                if (msg.getData().getInt("id") == mRequestArticleLikeId) {
                    mRequestArticleLikeId = 0;
                    if (msg.obj != null) {
                        ArticleLike like = (ArticleLike) msg.obj;
                        if (like.isSuc()) {
                            // On success the server's count replaces the shown one; on failure
                            // only the icon is refreshed.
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
}
