package com.nortetec.bazaar.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.nortetec.bazaar.VideoActivity;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.ErrorCode;
import com.nortetec.bazaar.engine.EventLog;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.data.ArticleLike;
import com.nortetec.bazaar.engine.eventbus.ArticleDetailFinishEvent;
import com.nortetec.bazaar.engine.eventbus.ArticleDetailFinishFromSearchEvent;
import com.nortetec.bazaar.engine.eventbus.BackEvent;
import com.nortetec.bazaar.engine.eventbus.BackGroundEvent;
import com.nortetec.bazaar.engine.eventbus.ContentPicturesEvent;
import com.nortetec.bazaar.engine.eventbus.ShareUIShowEvent;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.ui.widget.pulltozoom.PullToZoomScrollViewEx;
import com.nortetec.bazaar.ui.widget.pulltozoom.TranslationLayout;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.blur.jni.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleDetailListFragment extends ArticleDetailListBaseFragment implements View.OnClickListener, DataEngineContext.OnMessageListener {

    private static final String LOCAL_URL = "file:///android_asset/player/article_2.html";

    /**
     * Index into mAttributes.getItems() of the article on this page. It also becomes the scroll
     * view id and is matched against the item in onBackClick, and it is sent with
     * ArticleDetailFinishEvent.
     */
    private int currentItem = 0;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Singleton data engine. This fragment registers with it so that detail and like results
     * arrive in onMessage.
     */
    private DataEngineContext mDataEngineContext;

    private RelativeLayout mLoadingLayout;
    private RelativeLayout mLoadingFailedLayout;

    private FrameLayout mRootContainer;

    /**
     * Action bar that is found on the root layout rather than in the scroll content. Its comment,
     * praise and share views mirror those in mMoveViews, and setCommentToView and setPraiseToView
     * always update both sets together.
     */
    private TranslationLayout mTargetView;

    private TranslationLayout mMoveViews;

    private PullToZoomScrollViewEx mScrollView;
    private TextView mTitle;
    private ImageView mVideoImg;
    private SimpleDraweeView mZoomImageView;

    private ImageView mBack;

    private ImageView mCommentTop;
    private ImageView mCommentMove;
    private TextView mCommentTopText;
    private TextView mCommentMoveText;

    private ImageView mPraiseTop;
    private ImageView mPraiseMove;

    private TextView mPraiseTopText;
    private TextView mPraiseMoveText;

    private ImageView mShareTop;
    private ImageView mShareMove;


    private WebView mWebView;
    private ArticleData mArticleData;
    private int mArticleId;
    /**
     * Id returned by the latest requestArticleDetail call. onMessage ignores detail replies whose
     * "id" differs, and resets this to 0 once a successful reply is matched.
     */
    private int mRequestArticleId = 0;
    /**
     * Id of the pending like request, or 0 when none is pending. A praise tap only starts a like
     * request while this is 0, so repeated taps before the reply send no duplicates.
     */
    private int mRequestArticleLikeId = 0;
    /**
     * Whether the article is in the collection. It picks the praised or plain icon and decides
     * whether a praise tap collects or uncollects.
     */
    private boolean isCollect = false;

    /**
     * Shared page attributes, holding the item list, the header image URL and the animator flag.
     * onCreateView reads it without a null check, so it must be set by then. onBackClick writes
     * into it before posting BackEvent.
     */
    private AnimatorAttributes mAttributes;

    /**
     * The system recreates the page with this one; onCreate takes its item and attributes back.
     */
    public ArticleDetailListFragment() {
    }

    /**
     * Values set here survive recreation only because onSaveInstanceState writes them and onCreate
     * reads them back.
     */
    public ArticleDetailListFragment(int item, AnimatorAttributes attributes) {
        currentItem = item;
        mAttributes = attributes;
    }

    public static ArticleDetailListFragment newInstance(int position, AnimatorAttributes attributes) {
        return new ArticleDetailListFragment(position, attributes);
    }

    public void setAttributes(AnimatorAttributes attributes) {
        this.mAttributes = attributes;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * On first creation the bundle is null and the values from the constructor or setters are
     * kept. Otherwise both values are read back under the same keys that onSaveInstanceState
     * writes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt("currentItem");
            mAttributes = (AnimatorAttributes) savedInstanceState.getSerializable("attributes");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentItem", currentItem);
        outState.putSerializable("attributes", mAttributes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Analytics event, counted each time the view is built rather than once per fragment.
        MobclickAgent.onEvent(getActivity(), "ArticleView");
        // Lets onEvent(BackGroundEvent) receive posts. It is paired with the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);

        imageLoader = ImageLoader.getInstance();
        // Shows the same placeholder while loading and on failure, and caches in memory and on
        // disk. Resetting the view before loading keeps the previous image from showing while the
        // new one loads.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_article_pic)
                .showImageOnFail(R.drawable.default_article_pic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        mDataEngineContext = DataEngineContext.getInstance();
        if (mDataEngineContext != null) {
            mDataEngineContext.registerReceiver(ArticleDetailListFragment.this, this);
        }

        // 加载布局
        View rootLayout = inflater.inflate(R.layout.activity_pull_to_zoom_scroll_view,
                container, false);

        // 初始化控件
        mRootContainer = (FrameLayout) rootLayout.findViewById(R.id.container);
        mScrollView = (PullToZoomScrollViewEx) rootLayout.findViewById(R.id.scroll_view);
        mTargetView = (TranslationLayout) rootLayout.findViewById(R.id.article_detail_target);
        mLoadingLayout = (RelativeLayout) rootLayout.findViewById(R.id.loading_layout);
        mLoadingFailedLayout = (RelativeLayout) rootLayout.findViewById(R.id.loading_failed_layout);
        mLoadingFailedLayout.setOnClickListener(this);
        mBack = (ImageView) rootLayout.findViewById(R.id.article_detail_back);
        mCommentTop = (ImageView) rootLayout.findViewById(R.id.article_detail_target_comment);
        mCommentTopText = (TextView) rootLayout.findViewById(R.id.article_detail_target_comment_tv);
        mPraiseTop = (ImageView) rootLayout.findViewById(R.id.article_detail_target_praise);
        mPraiseTopText = (TextView) rootLayout.findViewById(R.id.article_detail_target_praise_tv);
        mShareTop = (ImageView) rootLayout.findViewById(R.id.article_detail_target_share);

        // The moving controls are looked up inside the scroll view, while the top ones were found
        // on the root layout.
        mMoveViews = (TranslationLayout) mScrollView.findViewById(R.id.article_detail_move);
        mTitle = (TextView) mScrollView.findViewById(R.id.article_detail_title);
        if (MixPlayerApplication.getTypefaceFZLTXHJW() != null) {
            mTitle.setTypeface(MixPlayerApplication.getTypefaceFZLTXHJW());
        }
        mZoomImageView = (SimpleDraweeView) mScrollView.findViewById(R.id.iv_zoom);
        mVideoImg = (ImageView) mScrollView.findViewById(R.id.vedioplay);
        mWebView = (WebView) mScrollView.findViewById(R.id.article_detail_content_webview);
        // The WebView shows no scroll bar and takes no focus. The enclosing PullToZoomScrollViewEx
        // is the container that scrolls.
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setFocusable(false);

        WebSettings webSetting = mWebView.getSettings();
        // JavaScript must stay on, because the body is drawn by the javascript:article.render(...)
        // call issued on docready.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // Storage folders are created under the app's own directories. Mode 0 is
        // Context.MODE_PRIVATE.
        webSetting.setAppCachePath(getActivity().getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(getActivity().getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(getActivity().getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        mCommentMove = (ImageView) mMoveViews.findViewById(R.id.article_detail_move_comment);
        mCommentMoveText = (TextView) mMoveViews.findViewById(R.id.article_detail_move_comment_tx);
        mPraiseMove = (ImageView) mMoveViews.findViewById(R.id.article_detail_move_praise);
        mPraiseMoveText = (TextView) mMoveViews.findViewById(R.id.article_detail_move_praise_tx);
        mShareMove = (ImageView) mMoveViews.findViewById(R.id.article_detail_move_share);

        // 事件监听
        mVideoImg.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mCommentTop.setOnClickListener(this);
        mPraiseTop.setOnClickListener(this);
        mShareTop.setOnClickListener(this);
        mCommentMove.setOnClickListener(this);
        mPraiseMove.setOnClickListener(this);
        mShareMove.setOnClickListener(this);

        // Hands both action bars to the scroll view as its move views and top views.
        mScrollView.setMoveViews(mMoveViews);
        mScrollView.setTopViews(mTargetView);

        // The header is sized to the full UI width and height reported by the application.
        // mAttributes is passed along with it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                MixPlayerApplication.getUiWidth(), MixPlayerApplication.getUiHeight());

        mScrollView.setHeaderLayoutParams(layoutParams, mAttributes);

        // currentItem must be a valid index into the list. When the list is null, mArticleData
        // stays null and mArticleId stays 0.
        if (mAttributes.getItems() != null) {
            mArticleData = (ArticleData) mAttributes.getItems().get(currentItem);
        }

        if (mArticleData != null) {
            mArticleId = mArticleData.getArticleId();

            // When the engine holds a cached record for this id, it replaces the list entry for
            // display. mArticleId stays the one taken from the list entry.
            ArticleData cachedArticleData = mDataEngineContext.getArticleDataByArticleId(mArticleId);
            if (cachedArticleData != null) {
                mArticleData = cachedArticleData;
            }

            isCollect = mDataEngineContext.isCollectedArticle(mArticleId);
            mTitle.setText(mArticleData.getTitle());
            imageLoader.displayImage(mArticleData.getIco(), mZoomImageView, options);
            // Counts become strings by concatenation, so a comment count of 12 shows as "12" on
            // both bars.
            setCommentToView("" + mArticleData.getCommentCount());
            setPraiseToView("" + mArticleData.getLikeCount(), isCollect);

            // Only article type 4 shows the play button. INVISIBLE keeps its space in the layout.
            if (mArticleData.getArticleType() != 4) {
                mVideoImg.setVisibility(View.INVISIBLE);
            } else {
                mVideoImg.setVisibility(View.VISIBLE);
            }
        }

        // Each page's scroll view gets a distinct id equal to its index, so page 3 gets id 3.
        mScrollView.setId(currentItem);

        initData();

        // 保存打开此文章的行为
        EventLog.getInstance().saveEvent("ArticleView", String.valueOf(mArticleId));

        return rootLayout;
    }

    /**
     * Installs the WebView client, then starts loading. If content is already present, the local
     * page loads at once and a fresh detail request still goes out. Otherwise only the request is
     * sent, and the loading overlay stays up until a reply arrives. In that case bindData loads
     * the page later.
     */
    private void initData() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page has finished loading. LOCAL_URL is only loaded from initData or
                // bindData, and both require non-null article data, so mArticleData can be read
                // here.
                if (url.startsWith("mci://docready")) {
                    // 网页加载成功，需要load对应schema事件进行网页结果处理
                    JSONObject json = new JSONObject();
                    try {
                        json.put("Content", "".equals(mArticleData.getContent())? "" : mArticleData.getContent());
                        json.put("Author", mArticleData.getAuthor());
                        json.put("CreateDate", mArticleData.getCreateDate());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // JSONObject.toString escapes quotes and newlines, so the content becomes a
                    // valid object literal. For example, content <p>"hi"</p> becomes
                    // "Content":"<p>\"hi\"<\/p>" inside the render call.
                    String renderUrl = "javascript:article.render(" + json.toString() + ");";
                    if (mWebView != null) {
                        mWebView.loadUrl(CommonUtils.spliceResourceUrl(getActivity(), renderUrl));
                        // Both overlays are hidden as soon as the content is handed to the page.
                        mLoadingLayout.setVisibility(View.GONE);
                        mLoadingFailedLayout.setVisibility(View.GONE);
                    }
                } else if (url.startsWith("mci://image")) {
                    openImage(url);
                } else {
                    // Other links open in an outside browser only for http or https; any other
                    // scheme is dropped. Returning true in every case keeps the WebView on the
                    // article page.
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component leaves the intent implicit, so the system picks
                        // the handling app.
                        intent.setComponent(null);
                        getActivity().startActivity(intent);
                    }
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());

        if (mArticleData != null && !TextUtils.isEmpty(mArticleData.getContent())) {
            mWebView.loadUrl(LOCAL_URL);
            mRequestArticleId = mDataEngineContext.requestArticleDetail(mArticleId);
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mRequestArticleId = mDataEngineContext.requestArticleDetail(mArticleId);
        }
    }

    private void openImage(String url) {
        String index = Uri.parse(url).getQueryParameter("index");
        EventBus.getDefault().post(new ContentPicturesEvent(index, mArticleData));
    }

    private void setCommentToView(String commentCount) {
        mCommentTopText.setText(commentCount);
        mCommentMoveText.setText(commentCount);
    }

    /**
     * The icon follows isPraised, and the count text goes to both bars. Callers that only change
     * the icon pass back the current top text, so the count shown stays the same.
     */
    private void setPraiseToView(String praiseCount, boolean isPraised) {

        if(isPraised){
            mPraiseTop.setBackgroundResource(R.drawable.praised);
            mPraiseMove.setBackgroundResource(R.drawable.praised);
        } else {
            mPraiseTop.setBackgroundResource(R.drawable.praise);
            mPraiseMove.setBackgroundResource(R.drawable.praise);
        }

        mPraiseTopText.setText(praiseCount);
        mPraiseMoveText.setText(praiseCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment's pause and resume to the WebView so the page pauses and resumes
        // with it.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    /**
     * Both receivers are unregistered first so that no late message or event touches views that
     * are being torn down. The WebView is then stopped, detached and destroyed, and the header
     * image load is cancelled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDataEngineContext != null) {
            mDataEngineContext.unregisterReceiver(ArticleDetailListFragment.this);
        }
        EventBus.getDefault().unregister(this);
        mWebView.stopLoading();
        mRootContainer.removeView(mWebView);
        mWebView.destroy();

        if (mZoomImageView != null) {
            imageLoader.cancelDisplayTask(mZoomImageView);
            mZoomImageView.setImageBitmap(null);
            mZoomImageView = null;
        }
        // This empties the image loader's whole memory cache, not only this page's entry.
        imageLoader.clearMemoryCache();
    }

    /**
     * Only the page whose header URL equals the event's URL changes its background. The event
     * ratio is doubled before being mixed with white, so a ratio of 0.25 is passed as 0.5.
     */
    public void onEvent(BackGroundEvent event) {
        if (event != null) {
            AnimatorAttributes animatorAttributes = event.getAnimatorAttributes();
            if (animatorAttributes != null) {
                String img = animatorAttributes.getImgUrl();
                if (!TextUtils.isEmpty(img) && img.equals(mAttributes.getImgUrl())) {
                    mRootContainer.setBackgroundColor(CommonUtils.getColorByRatio(Color.WHITE, event.getRatio() * 2.0F));
                }
            }

        }
    }

    @Override
    public void onBackClick(int item) {
        // Only the page at the given item responds. It records its index, title text and title
        // height, and the icon of the list entry rather than of the cached copy. It then posts
        // BackEvent with the shared attributes.
        if (item == currentItem) {
            mAttributes.setBackItem(currentItem);
            mAttributes.setText(mTitle.getText().toString());
            mAttributes.setTextHeight(mTitle.getHeight());
            mAttributes.setImgUrl(((ArticleData) mAttributes.getItems().get(currentItem)).getIco());
            EventBus.getDefault().post(new BackEvent(mAttributes));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.article_detail_back:
                // Without an animator, a search finish event is posted with no item. Otherwise the
                // finish event carries this page's index.
                if (!mAttributes.isNeedRunAnimator()) {
                    EventBus.getDefault().post(new ArticleDetailFinishFromSearchEvent());
                } else {
                    EventBus.getDefault().post(new ArticleDetailFinishEvent(currentItem));
                }
                break;
            case R.id.article_detail_target_comment:
            case R.id.article_detail_move_comment:
                // A snapshot of the whole page is taken as a bitmap and sent as the background of
                // the comment screen, together with the article id.
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                Bitmap bitmap = BitmapUtils.drawViewToBitmap(mRootContainer, mRootContainer.getWidth(),
                        mRootContainer.getHeight(), 10);
                intent.putExtra("bg_bitmap", bitmap);
                intent.putExtra("mArticleId", mArticleId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.base_slide_down_in, R.anim.base_slide_no_anim);
                break;
            case R.id.article_detail_target_praise:
            case R.id.article_detail_move_praise:
                // A tap while collected only uncollects locally. A tap while not collected also
                // sends a like request if none is pending. Each way, the icon and toast change
                // only when the engine call returns true, and the count text is kept until a like
                // reply arrives.
                if (isCollect) {
                    boolean result = mDataEngineContext.cancelCollectedArticle(mArticleId);
                    if (result) {
                        isCollect = false;
                        setPraiseToView(mPraiseTopText.getText().toString(), isCollect);
                        Toast.makeText(getActivity(), "已经移出收藏夹", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mRequestArticleLikeId == 0) {
                        mRequestArticleLikeId = mDataEngineContext.requestArticleLike(mArticleId);
                    }
                    boolean result = mDataEngineContext.collectArticle(mArticleId);
                    if (result) {
                        isCollect = true;
                        setPraiseToView(mPraiseTopText.getText().toString(), isCollect);
                        Toast.makeText(getActivity(), "已经添加到收藏夹", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.article_detail_target_share:
            case R.id.article_detail_move_share:
                // The share event carries a page snapshot and the current article data, which may
                // be null.
                Bitmap shareBitmap = BitmapUtils.drawViewToBitmap(mRootContainer, mRootContainer.getWidth(),
                        mRootContainer.getHeight(), 10);
                EventBus.getDefault().post(new ShareUIShowEvent(shareBitmap, mArticleData));
                break;
            case R.id.loading_failed_layout:
                // 重新加载文章
                mRequestArticleId = mDataEngineContext.requestArticleDetail(mArticleId);
                mLoadingFailedLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.vedioplay:
                // The video URL is passed as is, even when it is null or empty.
                if (mArticleData != null) {
                    String url = mArticleData.getVideoUrl();
                    Intent it = new Intent(getActivity(), VideoActivity.class);
                    it.putExtra("video_url", url);
                    startActivity(it);
                }
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {

        // Detail replies are handled under what 8 and like replies under what 9. Each is matched
        // by the "id" stored in the message data.
        switch (msg.what) {
            // 文章详情请求结果
            case 8:
                // A matched success with an object replaces the article and reloads the page. A
                // matched success with no object shows the failure overlay only when there is no
                // content to show.
                if (msg.arg1 == ErrorCode.SUCCESS) {
                    if (msg.getData().getInt("id") == mRequestArticleId) {
                        mRequestArticleId = 0;
                        if (msg.obj != null) {
                            mArticleData = (ArticleData) msg.obj;
                            bindData(true);
                        } else {
                            if (mArticleData == null || TextUtils.isEmpty(mArticleData.getContent())) {
                                // 列表没有数据，那么就显示文章详情网络加载失败。
                                mLoadingFailedLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (msg.getData().getInt("id") == mRequestArticleId
                        && (msg.arg1 == ErrorCode.NETWORK_ERROR || msg.arg1 == ErrorCode.NETWORK_TIMEOUT
                                || msg.arg1 == ErrorCode.SERVER_EXCEPTION)) {
                    // Only the three network or server error codes are handled, and other failures
                    // leave the overlays as they are. When content is already rendered, the
                    // overlays are simply hidden.
                    if (mArticleData == null || TextUtils.isEmpty(mArticleData.getContent())) {
                        // 列表没有数据，那么就显示文章详情网络加载失败。
                        mLoadingFailedLayout.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                        mLoadingFailedLayout.setVisibility(View.GONE);
                    }
                }
                break;
            // 点赞请求结果
            case 9:
                // A matched like reply clears the pending id. On success the count shown becomes
                // the server's result, and otherwise the current count is reapplied. isCollect is
                // not changed either way.
                if (msg.getData().getInt("id") == mRequestArticleLikeId) {
                    mRequestArticleLikeId = 0;
                    if (msg.obj != null) {
                        ArticleLike like = (ArticleLike) msg.obj;
                        if (like.isSuc()) {
                            setPraiseToView(like.getResult() + "", isCollect);
                        } else {
                            setPraiseToView(mPraiseTopText.getText().toString(), isCollect);
                        }
                    }
                }
                break;
        }
    }

    /**
     * @param updateWebContent 是否更新文章内容
     */
    private void bindData(boolean updateWebContent) {
        // Header URLs that contain ".gif" anywhere load through a Fresco controller with autoplay,
        // and all others through the image loader.
        if (mArticleData != null) {
            mTitle.setText(mArticleData.getTitle());
            if (!TextUtils.isEmpty(mArticleData.getIco()) && mArticleData.getIco().contains(".gif")) {
                Uri uri = Uri.parse(mArticleData.getIco());
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).build();
                mZoomImageView.setController(controller);
            } else {
                imageLoader.displayImage(mArticleData.getIco(), mZoomImageView, options);
            }
            setCommentToView(mArticleData.getCommentCount() + "");
            setPraiseToView(mArticleData.getLikeCount() + "", isCollect);

            if (mArticleData.getArticleType() != 4) {
                mVideoImg.setVisibility(View.INVISIBLE);
            } else {
                mVideoImg.setVisibility(View.VISIBLE);
            }

            // Reloading LOCAL_URL fires docready again, so the page renders the newly bound
            // mArticleData. runOnUiThread runs at once when already on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (updateWebContent) {
                        mWebView.loadUrl(LOCAL_URL);
                    }
                }
            });
        }
    }
}
