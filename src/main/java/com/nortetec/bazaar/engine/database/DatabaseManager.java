/*
 * Reads and writes the app's LitePal tables for ads, article lists, pictures, the splash image,
 * channels, favourites and user info. Article lists live in two layers: ArticleData rows keyed by
 * articleid, and ArticleListRelationData rows that place an article ID at a channel, page and
 * order number. Readers fetch relation rows in ascending ordernum and resolve each one to its
 * article, while saveArticleDataList writes both layers. Favourites are CollectArticle rows
 * holding only an article ID and are joined to ArticleData on read.
 */
package com.nortetec.bazaar.engine.database;

import android.content.ContentValues;
import android.content.Context;

import com.nortetec.bazaar.engine.data.AdDataBody;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.data.ArticleListData;
import com.nortetec.bazaar.engine.data.ArticleListDataResult;
import com.nortetec.bazaar.engine.data.ArticleListRelationData;
import com.nortetec.bazaar.engine.data.ArticlePicture;
import com.nortetec.bazaar.engine.data.ChannelDataResult;
import com.nortetec.bazaar.engine.data.CollectArticle;
import com.nortetec.bazaar.engine.data.SplashPicDataBody;
import com.nortetec.bazaar.engine.data.UserInfoDataBody;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DatabaseManager {

    private static final String TAG = DatabaseManager.class.getSimpleName();

    private Context mContext;

    public DatabaseManager(Context context) {
        mContext = context;
    }

    public List<AdDataBody> getAllAdinfoList() {
        return DataSupport.order("OrderNum DESC ").find(AdDataBody.class);
    }

    public void deleteAllAdinfoList() {
        // deleteAll is called with no condition, so it removes every stored ad row.
        DataSupport.deleteAll(AdDataBody.class);
    }

    /**
     * Lists channel 0 across all of its pages, because pageindex is not filtered, in ascending
     * ordernum. A relation whose article has no stored row is skipped rather than failing.
     */
    public ArrayList<ArticleData> getSevenDaysList() {
        ArrayList<ArticleData> datas = new ArrayList<ArticleData>();

        List<ArticleListRelationData> relationDatas = DataSupport.where("channelid = ? ",
                                                                        String.valueOf(0)).order("ordernum asc")
                .find(ArticleListRelationData.class);

        for (ArticleListRelationData data : relationDatas) {

            // only the first stored article with this id is taken
            for (ArticleData articleData : DataSupport.where("articleid = ? ",
                                                             String.valueOf(data.getArticleId()))
                    .find(ArticleData.class)) {
                datas.add(articleData);
                break;
            }

        }

        return datas;
    }

    /**
     * Rebuilds one cached page of a channel in ascending ordernum. Every relation row must have a
     * stored article, because get(0) is taken without a size check.
     */
    public ArrayList<ArticleData> getArticleListByChannelId(int channelId, int pageIndex) {
        ArrayList<ArticleData> datas = new ArrayList<ArticleData>();

        List<ArticleListRelationData> relationDatas = DataSupport.where("channelid = ? and pageindex = ?",
                                                                        String.valueOf(channelId),
                                                                        String.valueOf(pageIndex)).order("ordernum asc")
                .find(ArticleListRelationData.class);

        for (ArticleListRelationData data : relationDatas) {
            datas.add(DataSupport.where("articleid = ? ",
                                        String.valueOf(data.getArticleId())).find(ArticleData.class).get(0));
        }

        return datas;
    }

    /**
     * Returns the first ArticleData with this ID, or null when none is stored; saveArticleDataList
     * uses the null case to choose between insert and update.
     */
    public ArticleData getArticleDataByArticleId(int articleId) {
        ArticleData result = null;

        ArrayList<ArticleData> datas = (ArrayList<ArticleData>)DataSupport.where("articleid = ?",
                                                                                 String.valueOf(articleId)).find(ArticleData.class);
        if (datas != null && datas.size() > 0) {
            result = datas.get(0);
        }

        return result;
    }

    public ArrayList<ArticlePicture> getArticlePictureByArticleId(int articleId) {
        ArrayList<ArticlePicture> datas = (ArrayList<ArticlePicture>)DataSupport.where("articleid = ?",
                                                                                       String.valueOf(articleId)).find(ArticlePicture.class);

        return datas;
    }

    /**
     * Only the first stored splash row is read.
     */
    public SplashPicDataBody getSplashPic() {
        return DataSupport.findFirst(SplashPicDataBody.class);
    }

    public List<ChannelDataResult> getChannelDataResults() {
        return DataSupport.findAll(ChannelDataResult.class);
    }

    public List<ArticleListData> getArticleListDatas(int channelId) {
        return DataSupport.where("channelID = ? ",
                                 String.valueOf(channelId)).find(ArticleListData.class);
    }

    /**
     * Stores one fetched page; data supplies only the channel ID and page index and is not saved
     * itself. Each item is inserted or updated as an ArticleData, has its pictures replaced when
     * it brings any, and gets a relation row numbered from 0 in item order. Saving page 1 first
     * clears the channel's relation rows. Example: page 2 of channel 5 with items A, B, C yields
     * relations (A,5,2,0), (B,5,2,1) and (C,5,2,2).
     */
    public void saveArticleDataList(ArticleListDataResult result, ArticleListRelationData data) {
        // the first page replaces all stored relations of the channel
        if (data.getPageIndex() == 1) {
            DataSupport.deleteAll(ArticleListRelationData.class,"channelid = ? ", String.valueOf(data.getChannelId()));
        }

        int orderNum = 0;
        for (ArticleData articleData : result.getItems()) {
            ArticleListRelationData newData = new ArticleListRelationData();
            newData.setChannelId(data.getChannelId());
            newData.setPageIndex(data.getPageIndex());
            newData.setArticleId(articleData.getArticleId());
            newData.setOrderNum(orderNum++);

            ContentValues values = new ContentValues();
            values.put("articleid", articleData.getArticleId());

            // keep the already stored content when updating an existing article
            ArticleData storedArticle = getArticleDataByArticleId(articleData.getArticleId());
            if (storedArticle == null) {
                articleData.save();
            } else {
                articleData.setContent(storedArticle.getContent());
                // updateAll rewrites every row that carries this article ID, using the stored
                // content copied in just above.
                articleData.updateAll("articleid = ?", String.valueOf(articleData.getArticleId()));
            }


            ArrayList<ArticlePicture> articlePictures = articleData.getArticlePictures();
            // An item with a null or empty picture list leaves its stored pictures untouched.
            if (articlePictures != null && articlePictures.size() > 0) {
                ArticlePicture.deleteAll(ArticlePicture.class, "articleid = ?", String.valueOf(articleData.getArticleId()));
                DataSupport.saveAll(articlePictures);
            }

            saveArticleRelationData(newData);
        }
    }

    /**
     * Upserts by article and channel: a new row is saved only when updateAll changes none.
     * pageindex is not part of the key, so an article that reappears on another page of the same
     * channel is moved there rather than duplicated.
     */
    private void saveArticleRelationData(ArticleListRelationData data) {
        if (data.updateAll("articleid = ? and channelid = ? ",
                       String.valueOf(data.getArticleId()),
                       String.valueOf(data.getChannelId())) == 0) {
            data.save();
        }
    }

    /**
     * True when at least one favourite row has this article ID.
     */
    public boolean isCollectedArticle(int articleId) {
        boolean result = false;

        ArrayList<CollectArticle> datas = (ArrayList<CollectArticle>)DataSupport.where("articleid = ?",
                                                                                 String.valueOf(articleId)).find(CollectArticle.class);
        if (datas != null && datas.size() > 0) {
            result = true;
        }

        return result;
    }

    /**
     * There is no existence check, so calling this twice for one ID stores two favourite rows.
     */
    public boolean collectArticle(int articleId) {
        CollectArticle collectArticle = new CollectArticle();
        collectArticle.setArticleId(articleId);

        return collectArticle.save();
    }

    /**
     * Returns true only when exactly one row was deleted; deleting zero rows, or several
     * duplicates at once, both give false.
     */
    public boolean cancelCollectedArticle(int articleId) {
        if (DataSupport.deleteAll(CollectArticle.class, "articleid = ?", String.valueOf(articleId)) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Maps each favourite to its first stored ArticleData and skips favourites that have none.
     * Returns null, not an empty list, when there are no favourites.
     */
    public ArrayList<ArticleData> getCollectedArticleList(){
        ArrayList<ArticleData> list = null;
        List<CollectArticle> collected = DataSupport.findAll(CollectArticle.class);
        if(collected!=null && collected.size()>0) {
            list = new ArrayList<>();
            for (CollectArticle collectArticle : collected) {
                List<ArticleData> articles = DataSupport.where("articleId = ?",String.valueOf(collectArticle.getArticleId())).find(ArticleData.class);
                if(articles!=null && articles.size()>0) {
                    list.add(articles.get(0));
                }
            }
        }
        return list;
    }

    /**
     * findLast takes the most recently saved row, so older user info rows stay stored but are not
     * read here.
     */
    public UserInfoDataBody getUserInfoDataBody() {
        return DataSupport.findLast(UserInfoDataBody.class);
    }
}
