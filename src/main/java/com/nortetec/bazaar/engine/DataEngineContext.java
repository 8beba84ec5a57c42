/*
 * Acts as the app's single data gateway: callers send requests through it to RequestManager, and
 * each finished request comes back into onMessage. There the response is unwrapped, partly cached
 * through DatabaseManager, LitePal or Configs, and then posted to the Handler. The Handler hands
 * that same Message to every listener registered under a key, so screens get results without
 * touching storage. Local reads skip the network and go straight to DatabaseManager. The one
 * instance is built lazily from the application context, and init wires it in as RequestManager's
 * listener.
 */
package com.nortetec.bazaar.engine;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nortetec.bazaar.MixPlayerApplication;
import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.data.AdData;
import com.nortetec.bazaar.engine.data.AdDataBody;
import com.nortetec.bazaar.engine.data.AppVersionData;
import com.nortetec.bazaar.engine.data.AppVersionDataBody;
import com.nortetec.bazaar.engine.data.ArticleCommentRes;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.data.ArticleDetailData;
import com.nortetec.bazaar.engine.data.ArticleLike;
import com.nortetec.bazaar.engine.data.ArticleListData;
import com.nortetec.bazaar.engine.data.ArticleListDataResult;
import com.nortetec.bazaar.engine.data.ArticleListRelationData;
import com.nortetec.bazaar.engine.data.ArticlePicture;
import com.nortetec.bazaar.engine.data.ChannelDataResult;
import com.nortetec.bazaar.engine.data.ChannelListData;
import com.nortetec.bazaar.engine.data.CommonData;
import com.nortetec.bazaar.engine.data.DynamicConfigsData;
import com.nortetec.bazaar.engine.data.DynamicConfigsDataBody;
import com.nortetec.bazaar.engine.data.DynamicConfigsDataBodyConfigInfo;
import com.nortetec.bazaar.engine.data.PostArticleCommentRes;
import com.nortetec.bazaar.engine.data.PostUserInfoRes;
import com.nortetec.bazaar.engine.data.SplashPicData;
import com.nortetec.bazaar.engine.data.SplashPicDataBody;
import com.nortetec.bazaar.engine.data.UserInfoDataBody;
import com.nortetec.bazaar.engine.database.DatabaseManager;
import com.nortetec.bazaar.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.crud.DataSupport;

public class DataEngineContext implements RequestManager.OnRequestMessageListener {
    private static final String TAG = "DataEngineContext";

    private static DataEngineContext sInstance;
    private Context mContext;
    private RequestManager mRequestManager;
    private CacheManager mDataCache;
    private DatabaseManager mDatabaseManager;
    /**
     * Listeners keyed by a caller-chosen object. ConcurrentHashMap rejects null keys and values,
     * so both must be non-null. Its weakly consistent iteration lets receivers register or
     * unregister during dispatch without a ConcurrentModificationException.
     */
    private Map<Object, OnMessageListener> mMessageReceiver = new ConcurrentHashMap<Object, OnMessageListener>();
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that first calls
     * getInstance, and construction throws if that thread has none. handleMessage, and so every
     * listener, runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every listener gets the very same Message object, in the map's iteration order,
            // which is not registration order. A listener that changes msg.obj or arg2 changes
            // what later listeners see.
            Collection<OnMessageListener> values = mMessageReceiver.values();
            if ((values != null) && !values.isEmpty()) {
                Iterator<OnMessageListener> iterator = values.iterator();
                while (iterator.hasNext()) {
                    OnMessageListener l = iterator.next();
                    if (l != null) {
                        l.onMessage(msg);
                    }
                }
            }
        }

    };

    private DataEngineContext(Context context) {
        init(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; it always uses the
     * application context, never an Activity's.
     */
    public synchronized static DataEngineContext getInstance() {
        if (sInstance == null) {
            sInstance = new DataEngineContext(MixPlayerApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * Can run again on the same instance, which replaces the database and cache managers and
     * registers this object once more as the request listener.
     */
    public void init(Context context) throws IllegalArgumentException {
        mContext = context;
        mDatabaseManager = new DatabaseManager(mContext);
        mDataCache = new CacheManager();
        // init mDataCache
        initDataCache();
        mRequestManager = RequestManager.getInstance(context);
        mRequestManager.setOnRequestMessageListener(this);
    }

    /**
     * Releases only the RequestManager; sInstance and the registered listeners stay, and
     * getInstance keeps returning this same object.
     */
    public void uninit() {
        mRequestManager.uninit();
    }

    private void initDataCache() {
    }

    /**
     * cancel request by request id
     * 
     * @param requestID
     */
    public void cancelRequest(int requestID) {
        mRequestManager.cancelRequest(requestID);
    }

    public boolean isRequestInQueue(int messageCode) {
        return mRequestManager.isRequestInQueue(messageCode);
    }

    /**
     * A second registration under a key already present is ignored and the first listener stays,
     * so unregister first to replace it. The map holds listeners strongly until unregisterReceiver
     * removes them.
     */
    public void registerReceiver(Object key, OnMessageListener l) {
        if (!mMessageReceiver.containsKey(key)) {
            mMessageReceiver.put(key, l);
        }
    }

    public void unregisterReceiver(Object key) {
        mMessageReceiver.remove(key);
    }

    /**
     * Only queues the message, so listeners run later on the Handler's thread rather than inside
     * this call; the result of the post is ignored and true is always returned.
     */
    public boolean sendMessage(Message msg) {
        mHandler.sendMessage(msg);
        return true;
    }

    /**
     * Post-processes a finished request (caching results locally where needed)
     * and forwards the message to all registered receivers.
     */
    @Override
    public void onMessage(Message msg) {
        // what selects the request kind, arg1 carries its ErrorCode result, and obj carries the
        // parsed response. Each case below may replace obj, and sometimes set arg2, before
        // forwarding. Several cases leave obj as the raw response when arg1 is not SUCCESS, so
        // receivers should check arg1 before casting obj.
        int type = msg.what;
        Object obj = msg.obj;
        int result = msg.arg1;
        Bundle bundle = msg.getData();

        AppVersionData appVersionData;
        AppVersionDataBody appVersionBody;
        ArticleListData articleRes;
        switch (type) {

            case 0: // app version
                appVersionData = null;
                appVersionBody = null;
                // On success obj becomes the inner body, with its url passed through
                // CommonUtils.getValidItemUrl; a null body makes obj null.
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    appVersionData = (AppVersionData) obj;
                    appVersionBody = appVersionData.getResult();
                    if (appVersionBody != null) {
                        appVersionBody.setUrl(CommonUtils.getValidItemUrl(mContext, appVersionBody.getUrl()));
                    }
                    msg.obj = appVersionBody;
                }
                break;
            case 1: // ad list
                AdData adData;
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    adData = (AdData) obj;
                    if (adData.isSuc()) {
                        List<AdDataBody> adList = adData.getResult();
                        // Stored ads are replaced only when the new list is non-empty, so an empty
                        // or missing list keeps the previous ads. obj stays the whole AdData, even
                        // when isSuc is false.
                        if ((adList != null) && (adList.size() > 0)) {
                            deleteAllAdinfoList();
                            for (AdDataBody ad : adList) {
                                ad.save();
                            }
                        }
                    }
                    msg.obj = adData;
                }
                break;
            case 3: // dynamic configs
                // The config list is stored through Configs, and obj is left as the raw
                // DynamicConfigsData.
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    DynamicConfigsData configsData = (DynamicConfigsData) obj;
                    DynamicConfigsDataBody configsBody = configsData.getResult();
                    if (configsBody != null) {
                        List<DynamicConfigsDataBodyConfigInfo> configList = configsBody.getConfigList();
                        if (configList != null) {
                            Configs.setDynamicConfigs(mContext, configList);
                        }
                    }
                }
                break;
            case 2: // seven days list
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    articleRes = (ArticleListData) obj;
                    // isSuc false turns obj into null, while a failed arg1 leaves the raw
                    // ArticleListData in obj.
                    if (articleRes.isSuc()) {
                        msg.obj = articleRes.getResult();
                        if (articleRes.getResult() != null) {
                            // Stored under a fixed channel 0 and page 1 rather than values read
                            // from the Bundle.
                            ArticleListRelationData data = new ArticleListRelationData();
                            data.setChannelId(0);
                            data.setPageIndex(1);
                            saveArticleDataList(articleRes.getResult(), data);
                        }
                    } else {
                        msg.obj = null;
                    }
                }
                break;
            case 7: // article list of a channel
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    articleRes = (ArticleListData) obj;
                    if (articleRes.isSuc()) {
                        msg.obj = articleRes.getResult();
                        if (articleRes.getResult() != null) {
                            ArticleListRelationData data = new ArticleListRelationData();
                            // msg.getData() never returns null, but a missing key falls back to 0.
                            // A request sent without these keys is therefore cached as channel 0,
                            // page 0.
                            data.setChannelId(bundle.getInt("key_channel_id", 0));
                            data.setPageIndex(bundle.getInt("key_page_index", 0));
                            saveArticleDataList(articleRes.getResult(), data);
                        }
                    } else {
                        msg.obj = null;
                    }
                }
                break;
            case 10: // article search
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    articleRes = (ArticleListData) obj;
                    if (articleRes.isSuc()) {
                        // Search results are logged as an analytics event and forwarded, but never
                        // cached.
                        MobclickAgent.onEvent(mContext, "ArticleSearch");
                        msg.obj = articleRes.getResult();
                    } else {
                        msg.obj = null;
                    }
                }
                break;
            case 8: // article detail
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {

                    ArticleDetailData detailData = (ArticleDetailData) obj;
                    if (detailData.isSuc()) {
                        ArticleData article = detailData.getResult();
                        msg.obj = article;
                        if (article != null) {
                            // Updates any stored row with this articleid; zero affected rows means
                            // no row exists, so the article is inserted instead.
                            int affectedRows = article.updateAll("articleid = ?", String.valueOf(article.getArticleId()));
                            if (affectedRows == 0) {
                                // 如果文章以前未收藏 则更新操作返回影响条数为零
                                article.save();
                            }
                            // 看收藏夹是否有上次缓存的详情 如果有且这次重新缓存的详情(保存到文章表时articlepictuure为空)不为空则不需要处理
                            ArrayList<ArticlePicture> localPictureList = getArticlePictureByArticleId(article.getArticleId());
                            // The local pictures have to be read before this delete. Afterwards
                            // the new pictures are saved, or, when the response has none, the old
                            // ones are written back. Example: 3 stored pictures and an empty list
                            // from the server leaves the same 3 rows.
                            ArticlePicture.deleteAll(ArticlePicture.class, "articleid = ?", String.valueOf(article.getArticleId()));
                            ArrayList<ArticlePicture> articlePictures = article.getArticlePictures();
                            if ((articlePictures != null) && (articlePictures.size() > 0)) {
                                ArticlePicture.saveAll(articlePictures);
                            } else {
                                if ((localPictureList != null) && (localPictureList.size() > 0)) {
                                    ArticlePicture.saveAll(localPictureList);
                                }
                            }
                        }
                    } else {
                        msg.obj = null;
                    }
                }
                break;

            case 4: // splash picture
                // Cleared first, so a failed arg1 or isSuc false reaches receivers as null.
                msg.obj = null;
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    SplashPicData resData = (SplashPicData) obj;
                    if (resData.isSuc()) {
                        SplashPicDataBody splashPic = resData.getResult();
                        // A success with no picture clears the stored splash and sends a new,
                        // empty SplashPicDataBody, so receivers still get a non-null object.
                        if (splashPic == null) {
                            splashPic = new SplashPicDataBody();
                            DataSupport.deleteAll(SplashPicDataBody.class);
                            msg.obj = splashPic;
                        } else {
                            // At most one splash row is kept: the table is emptied before the new
                            // one is saved.
                            DataSupport.deleteAll(SplashPicDataBody.class);
                            splashPic.save();
                            msg.obj = splashPic;
                        }
                    }
                }
                break;
            case 5: // channel list
                msg.obj = null;
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    ChannelListData resData = (ChannelListData) obj;
                    if (resData.isSuc()) {
                        ArrayList<ChannelDataResult> channels = resData.getResult();
                        if ((channels != null) && !channels.isEmpty()) {
                            // 有数据 删除旧表单
                            DataSupport.deleteAll(ChannelDataResult.class);
                        }
                        // With an empty list nothing is deleted or saved, so the old channels stay
                        // while receivers get the empty list; a null list makes obj null.
                        if (channels != null) {
                            for (ChannelDataResult channelDataResult : channels) {
                                channelDataResult.save();
                            }
                        }
                        msg.obj = channels;
                    }
                }
                break;
            case 6:
                // The response passes through unchanged, whatever arg1 says.
                msg.obj = obj;

                break;
                
            case 9: // article like
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    ArticleLike data = (ArticleLike) obj;
                    if (data.isSuc()) {
                        msg.obj = obj;
                        // The article id comes from the Bundle; without key_article_id it is 0.
                        int articleId = bundle.getInt("key_article_id", 0);
                        MobclickAgent.onEvent(mContext, "ArticleFavorite");
                        EventLog.getInstance().saveEvent("ArticleFavorite", String.valueOf(articleId));
                        // Only an article already stored locally gets its likecount column set to
                        // the returned count; the article is not inserted when missing.
                        ArticleData storedArticle = getArticleDataByArticleId(articleId);
                        if(storedArticle != null){
                            storedArticle.setLikeCount(data.getResult());
                            ContentValues values = new ContentValues();
                            values.put("likecount", data.getResult());
                            DataSupport.updateAll(ArticleData.class, values, "articleid = ?", String.valueOf(articleId));
                        }
                    } else {
                        msg.obj = null;
                    }
                }
                break;
            case 11: // article comment list
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    ArticleCommentRes data = (ArticleCommentRes) obj;
                    if (data.isSuc()) {
                        msg.obj = data.getResult();
                    } else {
                        msg.obj = null;
                    }
                }
                break;
            case 12: // post comment
                // Unlike the comment-list cases, obj is cleared first, so every failure reaches
                // receivers as null.
                msg.obj = null;
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    PostArticleCommentRes data = (PostArticleCommentRes) obj;
                    if (data.isSuc()) {
                        msg.obj = data.getResult();
                    }
                }
                break;
            // Same unwrapping as case 11, as are 14 and 15: on success obj becomes the inner
            // result, on isSuc false it is null, and on a failed arg1 it stays the raw
            // ArticleCommentRes.
            case 13:
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    ArticleCommentRes data = (ArticleCommentRes) obj;
                    if (data.isSuc()) {
                        msg.obj = data.getResult();
                    } else {
                        msg.obj = null;
                    }
                }
                break;
            case 14:
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    ArticleCommentRes data = (ArticleCommentRes) obj;
                    if (data.isSuc()) {
                        msg.obj = data.getResult();
                    } else {
                        msg.obj = null;
                    }
                }
                break;
            case 15:
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    ArticleCommentRes data = (ArticleCommentRes) obj;
                    if (data.isSuc()) {
                        msg.obj = data.getResult();
                    } else {
                        msg.obj = null;
                    }
                }
                break;
            case 16:
                msg.obj = null;
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    CommonData commonData = (CommonData) obj;
                    if (commonData.isSuc()) {
                        // Receivers get Boolean true on success and null otherwise, never false.
                        msg.obj = true;
                    }
                }
                break;
            case 17: // register
            case 18: // social login
            case 19: // user login
                // When arg1 is SUCCESS, arg2 is 1 for a saved user and 0 otherwise, and obj ends
                // as the server's message text in both branches, so the user object is not
                // forwarded. A failed arg1 leaves arg2 untouched.
                msg.obj = null;
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    PostUserInfoRes data = (PostUserInfoRes) obj;
                    // A success without a user is refused like a failure, as there is no one to
                    // save.
                    if (data.isSuc() && data.getResult() != null) {
                        msg.arg2 = 1;
                        if (type == 18 && data.getResult() != null) {
                            // Only social login marks the user as third-party before the row is
                            // saved.
                            data.getResult().setThirdParty(true);
                        }
                        data.getResult().save();
                        // User id and token go to Configs only after the user row is saved.
                        Configs.saveUserId(mContext, String.valueOf(data.getResult().getUserId()));
                        Configs.saveToken(mContext, data.getResult().getToken());
                    } else {
                        msg.arg2 = 0;
                    }
                    msg.obj = data.getMessage();
                }
                break;
            case 20: // update user info
                msg.obj = null;
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    PostUserInfoRes data = (PostUserInfoRes) obj;
                    if (data.isSuc()) {
                        msg.arg2 = 1;
                        // updateAll() with no conditions writes these fields into every stored
                        // user row; here obj becomes the whole response, not just its message.
                        data.getResult().updateAll();
                        Configs.saveUserId(mContext, String.valueOf(data.getResult().getUserId()));
                        Configs.saveToken(mContext, data.getResult().getToken());
                    } else {
                        msg.arg2 = 0;
                    }
                    msg.obj = data;
                }
                break;
            case 22: // comment prompt flag
                msg.obj = null;
                if ((result == ErrorCode.SUCCESS) && (obj != null)) {
                    PostUserInfoRes data = (PostUserInfoRes) obj;
                    if (data.isSuc()) {
                        msg.arg2 = 1;
                        ContentValues values = new ContentValues();
                        // Only hascomment is copied, into every row of the user table.
                        values.put("hascomment", data.getResult().getHasComment());
                        DataSupport.updateAll(UserInfoDataBody.class, values);
                    } else {
                        msg.arg2 = 0;
                    }
                    msg.obj = data.getMessage();
                }
                break;
            default:
                break;
        }
        // Runs for every code, including failures and unknown ones, so each finished request
        // reaches the listeners.
        sendMessage(msg);
    }

    /**
     * reqeust System configuration
     * 
     * @return
     */
    public int requestConfigs() {
        // Each request method passes straight to RequestManager and returns its int unchanged; the
        // response later arrives through onMessage.
        return mRequestManager.requestConfigs();
    }

    /**
     * request app version
     * 
     * @return
     */
    public int requestAppVersion() {
        return mRequestManager.requestAppVersion();
    }

    /**
     * reqeust news list of 7days.
     * 
     * @return
     */
    public int requestSevenDaysList() {
        return mRequestManager.requestSevenDaysList();
    }

    /**
     * reqeust news list
     * 
     * @return
     */
    public int requestArticleList(int channelId, int pageIndex, long maxDate) {
        // Case 7 caches this response under a channel and page read back from the message's
        // Bundle.
        return mRequestManager.requestArticleList(channelId, pageIndex, maxDate);
    }

    public int requestSearchArticles(String keywords) {
        return mRequestManager.requestSearchArticles(keywords);
    }

    public int requestNewsRecommendations() {
        return mRequestManager.requestNewsRecommendations();
    }

    /**
     * request splash pictures
     * 
     * @return
     */
    public int requestSplashPic() {
        return mRequestManager.requestSplashPic();
    }

    /**
     * @param oldVersion
     * @return
     */
    public int requestAppVersion(String oldVersion) {
        // Same request as requestAppVersion(); RequestManager.getAppVersion ignores oldVersion.
        return mRequestManager.getAppVersion(oldVersion);
    }

    /**
     * request channel list
     * 
     * @return
     */
    public int requestChannelList() {
        return mRequestManager.requestChannelList();
    }

    public int requestArticleDetail(int articleId) {
        return mRequestManager.requestArticleDetail(articleId);
    }

    public int requestArticleLike(final int articleId) {
        // On success, case 9 reads key_article_id from the message Bundle to update the stored
        // like count.
        return mRequestManager.requestArticleLike(articleId);
    }

    public int requestArticleCommentList(long articleId, long parentId, long maxId, int count) {
        return mRequestManager.requestArticleCommentList(articleId, parentId, maxId, count);
    }

    public int requestComment(long articleId, long parentId, String content, long rootCommentId, long atUserId) {
        return mRequestManager.requestComment(articleId, parentId, content, rootCommentId, atUserId);
    }

    public int requestSubCommentList(long commentId) {
        return mRequestManager.requestSubCommentList(commentId);
    }

    public int requestLikeOrReport(int type, long commentId, String actUserId) {
        return mRequestManager.requestLikeOrReport(type, commentId, actUserId);
    }

    public int requestUserLogin(String userName, String password) {
        // Case 19 answers with arg2 set to 1 or 0 and the server message in obj.
        return mRequestManager.requestUserLogin(userName, password);
    }

    public int requestSocialUserLogin(String platform, String openId, String token, String avatar, String appId, String nickName) {
        return mRequestManager.requestSocialUserLogin(platform, openId, token, avatar, appId, nickName);
    }

    public int requestUserInfoUpdate(String avatar, String nickName, String userName, String password, String oldPassword, String email,
                                     int sex, String infoExtent) {
        return mRequestManager.requestUserInfoUpdate(avatar, nickName, userName, password, oldPassword, email, sex, infoExtent);
    }

    public int requestFeedback(int userId, String email, String content) {
        return mRequestManager.requestFeedback(userId, email, content);
    }

    public int requestUserCommentList(String userId, long commentId, int count) {
        return mRequestManager.requestUserCommentList(userId, commentId, count);
    }

    public int requestUserAtCommentList(String userId, long commentId, int count) {
        return mRequestManager.requestUserAtCommentList(userId, commentId, count);
    }

    public int requestRegister(String userName, String password, String nickName) {
        return mRequestManager.requestRegister(userName, password, nickName);
    }

    public int requestUserInfo(long userId) {
        return mRequestManager.requestUserInfo(userId);
    }

    // Local Datas
    public List<AdDataBody> getAllAdinfoList() {
        // The local-data methods below read and write only through DatabaseManager and never touch
        // the network.
        return mDatabaseManager.getAllAdinfoList();
    }

    public void deleteAllAdinfoList() {
        // Case 1 calls this before saving a fresh, non-empty ad list.
        mDatabaseManager.deleteAllAdinfoList();
    }

    /***
     * get 7 days news list
     * 
     * @return
     */
    public ArrayList<ArticleData> getSevenDaysList() {
        return mDatabaseManager.getSevenDaysList();
    }

    /***
     * 
     * 
     * @param channelId
     *            If the news list is 7 day news, the channel ID as 0
     * @param pageIndex
     * @return
     */
    public ArrayList<ArticleData> getArticleListByChannelId(int channelId, int pageIndex) {
        return mDatabaseManager.getArticleListByChannelId(channelId, pageIndex);
    }

    public ArticleData getArticleDataByArticleId(int articleId) {
        return mDatabaseManager.getArticleDataByArticleId(articleId);
    }

    /**
     * get article pictures by article Id
     * 
     * @param articleId
     * @return
     */
    public ArrayList<ArticlePicture> getArticlePictureByArticleId(int articleId) {
        return mDatabaseManager.getArticlePictureByArticleId(articleId);
    }

    /***
     * get splash pic
     * 
     * @return
     */
    public SplashPicDataBody getSplashPic() {
        return mDatabaseManager.getSplashPic();
    }

    /***
     * get channel list
     * 
     * @return
     */
    public List<ChannelDataResult> getChannelDataResults() {
        return mDatabaseManager.getChannelDataResults();
    }

    /***
     * save article data list
     * 
     * @param result
     */
    public void saveArticleDataList(ArticleListDataResult result, final ArticleListRelationData data) {
        // Cases 2 and 7 call this with the list and its channel and page key.
        mDatabaseManager.saveArticleDataList(result, data);
    }

    public boolean isCollectedArticle(int articleId) {
        return mDatabaseManager.isCollectedArticle(articleId);
    }

    public boolean collectArticle(int articleId) {
        return mDatabaseManager.collectArticle(articleId);
    }

    public boolean cancelCollectedArticle(int articleId) {
        return mDatabaseManager.cancelCollectedArticle(articleId);
    }

    public ArrayList<ArticleData> getCollectedArticleList() {
        return mDatabaseManager.getCollectedArticleList();
    }

    public UserInfoDataBody getUserInfoDataBody() {
        return mDatabaseManager.getUserInfoDataBody();
    }

    public boolean updateUserInfoDataBody(UserInfoDataBody userInfoDataBody) {
        boolean result = false;
        // LitePal updateAll() with no conditions applies the object's set fields to every user
        // row. true means at least one row changed, so an empty table gives false.
        if (userInfoDataBody.updateAll() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Callbacks run on the Handler's thread and receive the message after onMessage has rewritten
     * obj and arg2.
     */
    public interface OnMessageListener {
        void onMessage(Message msg);
    }

}
