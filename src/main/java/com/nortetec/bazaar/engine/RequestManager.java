/*
 * Sends the app's server requests through a single shared RPCClient and hands the replies to one
 * listener as android.os.Message objects. Each request method picks an integer code and builds its
 * inputs: string path arguments, an optional Bundle, or a JSON body for POSTs. It then returns the
 * int that the client's getData or postData gives back. The same codes key
 * RequestUrl.REQUEST_URL_MAPS and RequestType.REQUEST_TYPE_MAPS, and the code comes back as
 * messageCode in onResponse. The constructor is private, so callers go through getInstance, which
 * also runs init before any request can be made.
 */
package com.nortetec.bazaar.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager implements RPCClient.OnResponseListener {
    private static final String TAG = "RequestManager";

    public static final int TYPE_POINTS_AD_CLICK = 10;
    public static final int TYPE_POINTS_LOGIN = 2;
    public static final int TYPE_POINTS_SHARE = 4;

    /**
     * Created lazily by getInstance and never reset by any method here, so it lives as long as the
     * class is loaded.
     */
    private static RequestManager sInstance;
    private RPCClient mRPCClient;
    /**
     * The only receiver of replies. Each setOnRequestMessageListener call replaces it, and while
     * it is null, sendMessage silently drops every reply.
     */
    private OnRequestMessageListener mListener;

    /**
     * Synchronized so that two threads racing on the first call cannot build two clients. Only the
     * Context from the first call is used; once sInstance exists, later arguments are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestManager(context);
        }
        return sInstance;
    }

    private RequestManager(Context ctx) {
        init(ctx);
    }

    /**
     * Registers this object as the response listener before starting the client, so the listener
     * is in place when the client starts. Because init is public, each call replaces mRPCClient
     * with a new client, and later requests go to that one.
     */
    public void init(Context ctx) throws IllegalArgumentException {
        mRPCClient = new RPCClient(ctx);
        mRPCClient.setOnResponseListener(this);
        mRPCClient.init();
    }

    public void uninit() {
        mRPCClient.uninit();
    }

    public void cancelRequest(int requestID) {
        mRPCClient.cancel(requestID);
    }

    /**
     * Takes a message code, the first argument each request method passes (for example 7 for
     * article lists). cancelRequest instead takes an id, and each is forwarded unchanged.
     */
    public boolean isRequestInQueue(int messageCode) {
        return mRPCClient.isRequestInQueue(messageCode);
    }

    @Override
    public void onResponse(int resultCode, int messageCode, Bundle params, Object obj) {

        // msg.what carries the request code and arg1 the result code. Listeners must
        // switch on what, not arg1.
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = messageCode;
        msg.arg1 = resultCode;
        // The Bundle travels as the Message's data. If params is null, the listener's
        // msg.getData() lazily gives an empty Bundle rather than null.
        msg.setData(params);
        // Delivery is synchronous: sendMessage calls the listener directly on whatever thread
        // invoked onResponse, with no Handler involved, so any thread switch is left to the
        // listener.
        this.sendMessage(msg);
    }

    public interface OnRequestMessageListener {
        void onMessage(Message msg);
    }

    public void setOnRequestMessageListener(OnRequestMessageListener listener) {
        mListener = listener;
    }

    /**
     * Public, so other code can push its own Message to the same listener through the same null
     * check.
     */
    public void sendMessage(Message msg) {
        if (mListener != null) {
            mListener.onMessage(msg);
        }
    }

    /**
     * --------------------------------------------以下是本地业务逻辑，需要远端服务支持--------------------------------------------
     */

    //GET
    public int requestConfigs() {
        // Code 3 keys "/dynamicconfig/config" and DynamicConfigsData in the lookup maps. No Bundle
        // or path arguments are sent.
        return mRPCClient.getData(3);
    }

    //GET
    public int requestAppVersion() {
        // Uses the same code 0 as getAppVersion below, but this method also passes an empty
        // Bundle.
        return mRPCClient.getData(0, new Bundle());
    }

    //GET
    public int requestNewsRecommendations() {
        return mRPCClient.getData(1);
    }

    //GET
    public int requestSevenDaysList() {
        return mRPCClient.getData(2);
    }

    //GET
    public int requestArticleList(int channelId, int pageIndex, long maxDate) {
        // The Bundle and the path arguments carry the same values, so maxDate is sent both ways.
        // For example, channel 5, page 2 and maxDate 0 give the path arguments "5", "2", "10",
        // "0".
        Bundle params = new Bundle();
        params.putLong("max_date", maxDate);
        params.putInt("key_channel_id", channelId);
        params.putInt("key_page_index", pageIndex);
        // page size of 10 articles
        return mRPCClient.getData(7, params, String.valueOf(channelId)
                , String.valueOf(pageIndex), String.valueOf(10), String.valueOf(maxDate));
    }

    //POST
    public int requestSearchArticles(String keywords) {
        JSONObject post = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // count and maxDate go out as JSON strings, not numbers. If keywords is null,
            // JSONObject.put removes that key, leaving only count and maxDate in "query".
            data.put("count", String.valueOf(1000));
            data.put("keywords", keywords);
            data.put("maxDate", String.valueOf(0));
            post.put("query", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 10 maps to ArticleListData in RequestType, the same response class used for codes 2
        // and 7.
        return mRPCClient.postData(10, post);
    }

    //GET
    public int requestSplashPic() {
        return mRPCClient.getData(4, String.valueOf(0));
    }

    //GET
    public int getAppVersion(String oldVersion) {
        return mRPCClient.getData(0);
    }

    //GET
    public int requestChannelList() {
        return mRPCClient.getData(5, String.valueOf(0));
    }

    //GET
    public int requestArticleDetail(int articleId) {
        return mRPCClient.getData(8, new Bundle(), String.valueOf(articleId));
    }

    //GET
    public int requestArticleLike(int articleId) {
        Bundle params = new Bundle();
        params.putInt("key_article_id", articleId);
        return mRPCClient.getData(9, params, String.valueOf(articleId));
    }

    //GET
    public int requestArticleCommentList(long articleId, long parentId, long maxId, int count) {
        // Only maxId goes into the Bundle. All four values become path arguments in the order
        // articleId, parentId, maxId, count.
        Bundle params = new Bundle();
        params.putLong("key_max_id", maxId);
        return mRPCClient.getData(11, params
                , String.valueOf(articleId)
                , String.valueOf(parentId)
                , String.valueOf(maxId)
                , String.valueOf(count)
        );
    }

    //POST
    public int requestComment(long articleId, long parentId, String content, long rootCommentId, long atUserId) {
        JSONObject post = new JSONObject();
        try {
            // Fields sit at the top level, as in requestUserLogin, while the other POSTs wrap
            // theirs in a named inner object such as "query" or "action".
            post.put("articleId", articleId);
            post.put("parentId", parentId);
            post.put("content", content);
            post.put("rootCommentId", rootCommentId);
            post.put("atUserId", atUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRPCClient.postData(12, post);
    }

    //GET
    public int requestSubCommentList(long rootCommentId) {
        return mRPCClient.getData(13, String.valueOf(rootCommentId));
    }

    //POST
    public int requestLikeOrReport(int type, long commentId, String actUserId) {
        JSONObject post = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("ActType", type);
            data.put("CommentId", commentId);
            data.put("ActUserId", actUserId);
            // CommentType is a constant; only ActType, CommentId and ActUserId vary with the
            // caller.
            data.put("CommentType", 2);
            post.put("action", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRPCClient.postData(16, post);
    }

    //POST
    public int requestUserLogin(String user, String password) {
        JSONObject post = new JSONObject();
        try {
            post.put("userName", user);
            post.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRPCClient.postData(19, post);
    }

    //POST
    public int requestSocialUserLogin(String platform, String openId, String token, String avatar, String appId, String nickName) {
        JSONObject post = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("Platform", platform);
            data.put("OpenId", openId);
            data.put("Token", token);
            data.put("Avatar", avatar);
            data.put("AppId", appId);
            data.put("NickName", nickName);
            post.put("socialuser", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRPCClient.postData(18, post);
    }

    //POST
    public int requestUserInfoUpdate(String avatar, String nickName, String userName, String password
            , String oldPassword, String email, int sex, String infoExtent) {
        JSONObject post = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("Avatar", avatar);
            data.put("NickName", nickName);
            data.put("UserName", userName);
            data.put("Password", password);
            data.put("OldPassword", oldPassword);
            data.put("Email", email);
            data.put("Sex", sex);
            data.put("InfoExtent", infoExtent);

            post.put("userInfo", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRPCClient.postData(20, post);
    }

    //POST
    public int requestFeedback(int userId, String contact, String message) {
        JSONObject post = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("UserId", userId);
            data.put("Email", contact);
            data.put("Content", message);
            post.put("feedback", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRPCClient.postData(6, post);
    }

    //GET
    public int requestUserCommentList(String userId, long commentId, int count) {
        // userId is already a String and is passed as is. This method and the next differ only in
        // code: 15 reaches "/articlecomment/usercommentlist" and 14 reaches
        // "/articlecomment/useratcommentlist".
        return mRPCClient.getData(15, userId, String.valueOf(commentId), String.valueOf(count));
    }

    //GET
    public int requestUserAtCommentList(String userId, long commentId, int count) {
        return mRPCClient.getData(14, userId, String.valueOf(commentId), String.valueOf(count));
    }

    //POST
    public int requestRegister(String userName, String password, String nickName) {
        JSONObject post = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("UserName", userName);
            data.put("Password", password);
            data.put("NickName", nickName);
            post.put("regUser", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRPCClient.postData(17, post);
    }

    //GET
    public int requestUserInfo(long userId) {
        // Code 22 reuses PostUserInfoRes, the same response class as login (19), social login
        // (18), registration (17) and update (20).
        return mRPCClient.getData(22, new Bundle(), String.valueOf(userId));
    }
}
