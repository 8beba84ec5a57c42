/*
 * Maps each request code to the class of its response, using the same integer codes that
 * RequestManager passes to RPCClient and that RequestUrl maps to paths. The key set matches
 * RequestUrl's exactly: 0 through 20, and 22. Several codes share one class, such as
 * ArticleListData for 2, 7 and 10, and ArticleCommentRes for 11, 13, 14 and 15.
 */
package com.nortetec.bazaar.engine;

import android.util.SparseArray;

import com.nortetec.bazaar.engine.data.AdData;
import com.nortetec.bazaar.engine.data.AppVersionData;
import com.nortetec.bazaar.engine.data.ArticleCommentRes;
import com.nortetec.bazaar.engine.data.ArticleDetailData;
import com.nortetec.bazaar.engine.data.ArticleLike;
import com.nortetec.bazaar.engine.data.ArticleListData;
import com.nortetec.bazaar.engine.data.ChannelListData;
import com.nortetec.bazaar.engine.data.CommonData;
import com.nortetec.bazaar.engine.data.DynamicConfigsData;
import com.nortetec.bazaar.engine.data.FeedbackData;
import com.nortetec.bazaar.engine.data.PostArticleCommentRes;
import com.nortetec.bazaar.engine.data.PostUserInfoRes;
import com.nortetec.bazaar.engine.data.SplashPicData;

import java.lang.reflect.Type;

public class RequestType {
    /**
     * Public and mutable, and filled once when the class loads. SparseArray.get returns null for a
     * code with no entry, for example 21.
     */
    public static final SparseArray<Type> REQUEST_TYPE_MAPS = new SparseArray<>();
    static {
        // The order of these puts does not matter, because SparseArray keeps its keys sorted.
        // Putting the same code twice would overwrite the earlier class.
        REQUEST_TYPE_MAPS.put(3, DynamicConfigsData.class);
        REQUEST_TYPE_MAPS.put(0, AppVersionData.class);
        REQUEST_TYPE_MAPS.put(1, AdData.class);
        REQUEST_TYPE_MAPS.put(2, ArticleListData.class);
        REQUEST_TYPE_MAPS.put(4, SplashPicData.class);
        REQUEST_TYPE_MAPS.put(5, ChannelListData.class);
        REQUEST_TYPE_MAPS.put(6, FeedbackData.class);
        REQUEST_TYPE_MAPS.put(7, ArticleListData.class);
        REQUEST_TYPE_MAPS.put(8, ArticleDetailData.class);
        REQUEST_TYPE_MAPS.put(9, ArticleLike.class);
        REQUEST_TYPE_MAPS.put(10, ArticleListData.class);
        REQUEST_TYPE_MAPS.put(11, ArticleCommentRes.class);
        REQUEST_TYPE_MAPS.put(12, PostArticleCommentRes.class);
        REQUEST_TYPE_MAPS.put(13, ArticleCommentRes.class);
        REQUEST_TYPE_MAPS.put(14, ArticleCommentRes.class);
        REQUEST_TYPE_MAPS.put(15, ArticleCommentRes.class);
        REQUEST_TYPE_MAPS.put(16, CommonData.class);
        REQUEST_TYPE_MAPS.put(19, PostUserInfoRes.class);
        REQUEST_TYPE_MAPS.put(17, PostUserInfoRes.class);
        REQUEST_TYPE_MAPS.put(20, PostUserInfoRes.class);
        REQUEST_TYPE_MAPS.put(22, PostUserInfoRes.class);
        REQUEST_TYPE_MAPS.put(18, PostUserInfoRes.class);
    }
}
