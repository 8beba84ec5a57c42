/*
 * Shows the launch screen while config, channel-list and splash-picture requests go out through
 * the shared DataEngineContext, then hands off to MainActivity. A launching intent with a positive
 * ArticleId is redirected straight to MainActivity and the splash is skipped. Otherwise a splash
 * picture already in the disc cache is displayed; if it is not cached, a bitmap rendered from a
 * default layout is shown instead. A background thread posts a delayed message that reveals the
 * image and starts its scaling. When SplashImageView reports that the scaling finished, the
 * handler opens MainActivity and then finishes this activity.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.EventLog;
import com.nortetec.bazaar.engine.data.SplashPicDataBody;
import com.nortetec.bazaar.engine.downloadservice.ListenNetStateService;
import com.nortetec.bazaar.ui.widget.SplashImageView;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.PushUtils;
import com.nortetec.bazaar.util.blur.jni.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 拉取和展示闪屏图
 */
public class SplashActivity extends Activity implements SplashImageView.OnScaleFinishListener{
    /**
     * Message codes for handler: OPEN_NEXT_ACTIVITY starts MainActivity, DISPLAY_AD_IMAGEVIEW
     * reveals and scales the image, FINISH_ACTIVITY closes this screen.
     */
    private final int OPEN_NEXT_ACTIVITY = 0;
    private final int DISPLAY_AD_IMAGEVIEW = 1;
    private final int FINISH_ACTIVITY = 2;
    /**
     * Delay in milliseconds before the image is revealed.
     */
    private final int DEFAULT_IMAGE_SHOW_TIME = 1000;

    private DataEngineContext mDataEngineContext;
    private SplashImageView mAdImageview;
    private Bitmap mBg;
    private RelativeLayout mRootLayout;
    private RelativeLayout mAdLayout;
    protected DisplayImageOptions mOptions;
    protected ImageLoader mImageLoader;
    private WebView mTestWebView;

    /**
     * Zero means no splash request is outstanding; requestSplashPic cancels any nonzero id before
     * issuing a new one.
     */
    private int mRequestSplashPicId = 0;
    /**
     * Handed to MainActivity under the extra "requestChannelId" when the splash ends.
     */
    private int mRequestChannelListId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_splash);
        mAdImageview = (SplashImageView)findViewById(R.id.ad_img);
        mAdImageview.setOnScaleFinishListener(this);
        // This WebView loads the splash body's URL, with script, DOM storage, database and app
        // cache enabled and backed by private app directories.
        mTestWebView = (WebView)findViewById(R.id.webview);
        WebSettings webSetting = mTestWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE places no practical cap on the app cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation",
                MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        PushUtils.initPush(this);
        startService(new Intent(this, ListenNetStateService.class));

        // May already start MainActivity and finish this activity when an ArticleId is present;
        // the click listener below is still attached.
        initData();

        mAdImageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored unless a splash body with a non-empty click URL exists at tap
                // time.
                if (mDataEngineContext.getSplashPic() != null
                        && !TextUtils.isEmpty(mDataEngineContext.getSplashPic().getClickUrl())) {
                    EventLog.getInstance().saveEvent("SplashAdClick", mDataEngineContext.getSplashPic().getClickUrl());
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("url", mDataEngineContext.getSplashPic().getClickUrl());
                    startActivity(intent);
                    overridePendingTransition(R.anim.base_slide_down_in, R.anim.base_slide_no_anim);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("启动页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("启动页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The display and next-screen messages still queued would reach the released views.
        handler.removeCallbacksAndMessages(null);
        mTestWebView.destroy();
        if (mAdLayout != null) {
            mAdLayout.destroyDrawingCache();
        }
        if (mRootLayout != null) {
            mRootLayout.removeAllViews();
        }
        if(mAdImageview != null){
            // Stops any display task the image loader still has queued for this view before the
            // view is dropped.
            mImageLoader.cancelDisplayTask(mAdImageview);
            mAdImageview.destroyDrawingCache();
            mAdImageview.setImageBitmap(null);
            mAdImageview = null;
        }
        // mBg is set only by createBgBitmap, so it is non-null only when the default layout was
        // rendered.
        if(mBg != null){
            mBg.recycle();
            mBg = null;
        }
        mImageLoader.clearMemoryCache();
    }

    public void initData(){
        Intent intent = getIntent();
        mDataEngineContext = DataEngineContext.getInstance();
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        // Reuses the incoming intent with all its extras, retargeted to MainActivity; no requests
        // are sent and the timer thread is not started, so no handler messages are posted.
        if(intent != null && intent.getIntExtra("ArticleId", 0) > 0){
            intent.setClass(this,MainActivity.class);
            startActivity(intent);
            finish();
        }else{
            // The time is saved before requesting, so the next launch sees this attempt even if
            // the request itself fails.
            if(mDataEngineContext != null && Configs.needRequestDynamicConfig(getApplicationContext())){
                Configs.saveLastRequestConfigTime(getApplicationContext());
                mDataEngineContext.requestConfigs();
            }
            if(mDataEngineContext != null){
                mRequestChannelListId = mDataEngineContext.requestChannelList();
            }
            requestSplashPic();
            // Reads whatever splash body the engine holds at this moment.
            SplashPicDataBody splashPicDataBody = mDataEngineContext.getSplashPic();
            if(splashPicDataBody != null){
                // Passes height over width as the screen ratio, e.g. 1920/1080 gives about 1.78,
                // to choose the picture URL for this shape.
                String pic = CommonUtils.getSpalshPic(MixPlayerApplication.getScreenHeight()*1.0f/
                        MixPlayerApplication.getScreenWidth(),splashPicDataBody);

                if (!TextUtils.isEmpty(pic)) {
                    // Only a file already on disc is shown now, so the splash never waits on the
                    // network.
                    File file = mImageLoader.getDiscCache().get(pic);
                    if (file != null && file.isFile() && file.exists()) {
                        mImageLoader.displayImage(pic, mAdImageview, mOptions);
                    } else {
                        // Shows the rendered default; loadImage with a null listener only fetches
                        // the picture into the caches without displaying it.
                        createBgBitmap();
                        mImageLoader.loadImage(pic, mOptions, null);
                    }
                } else {
                    createBgBitmap();
                }
                if (!TextUtils.isEmpty(splashPicDataBody.getUrl())) {
                    mTestWebView.loadUrl(splashPicDataBody.getUrl());
                    // The client is set after loadUrl; returning true after loading the URL keeps
                    // every navigation inside this WebView.
                    mTestWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                }
            }else{
                createBgBitmap();
            }
            // The thread only posts DISPLAY_AD_IMAGEVIEW with a 1000 ms delay; the wait happens in
            // the handler queue, not on this thread.
            new Thread(runnable).start();
        }
    }
    /**
     * Inflates the default layout off-screen, measures it exactly at screen size (e.g. 1080 by
     * 1920), lays it out at the origin and draws it into mBg, which becomes the image view's
     * content.
     */
    private void createBgBitmap() {
        mRootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_splash_default_ad, null);
        mAdLayout = (RelativeLayout) mRootLayout.findViewById(R.id.ad_layout);
        mAdLayout.measure(
                View.MeasureSpec.makeMeasureSpec(MixPlayerApplication.getScreenWidth(),
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(MixPlayerApplication.getScreenHeight(),
                        View.MeasureSpec.EXACTLY));
        mAdLayout.layout(0, 0, mAdLayout.getMeasuredWidth(),
                mAdLayout.getMeasuredHeight());
        mAdLayout.buildDrawingCache();
        mBg = BitmapUtils.drawViewToBitmap(mAdLayout, mAdLayout.getWidth(),
                mAdLayout.getHeight(), 1);
        mAdImageview.setImageBitmap(mBg);
    }
    /**
     * Cancelling first leaves at most one splash request tracked in mRequestSplashPicId.
     */
    public void requestSplashPic(){
        if(mRequestSplashPicId != 0){
            mDataEngineContext.cancelRequest(mRequestSplashPicId);
        }
        mRequestSplashPicId = mDataEngineContext.requestSplashPic();
    }
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity, and its messages run on that thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case OPEN_NEXT_ACTIVITY:
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("requestChannelId", mRequestChannelListId);
                startActivity(intent);
                // Finishing through a second message with zero delay lets startActivity return
                // first; finish runs on a later pass of the message loop.
                android.os.Message finishMsg = new android.os.Message();
                finishMsg.what = FINISH_ACTIVITY;
                handler.sendMessageDelayed(finishMsg,0);
                break;
            case DISPLAY_AD_IMAGEVIEW:
                // Scaling starts here, and its completion drives onScaleFinish, which leads to
                // MainActivity.
                mAdImageview.setVisibility(View.VISIBLE);
                mAdImageview.setOnScaleStart();
                break;
            case FINISH_ACTIVITY:
                finish();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Runs once per non-redirected launch, from initData.
     */
    private Runnable runnable = new Runnable(){
        public void run() {
            android.os.Message msg = new android.os.Message();
            msg.what = DISPLAY_AD_IMAGEVIEW;
            handler.sendMessageDelayed(msg, DEFAULT_IMAGE_SHOW_TIME);
        }
    };
    @Override
    public void onScaleFinish() {
        Message msg = new Message();
        msg.what = OPEN_NEXT_ACTIVITY;
        handler.sendMessage(msg);
    }
}
