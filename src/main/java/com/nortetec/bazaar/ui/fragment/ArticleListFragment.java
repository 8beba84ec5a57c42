/*
 * Shows one channel's articles in a pull-to-refresh list, and for channel 0 it adds an ad header
 * and uses the seven-days list instead of paging. onCreateView registers with EventBus and the
 * data engine, builds the views and starts DataLoader. DataLoader's background step shows cached
 * lists and sends the network requests, then attaches the adapter and listeners on the main
 * thread. Replies arrive in onMessage, which matches each one to a stored request id, fills or
 * appends the shared article list and switches the loading and failed layouts. Tapping a row packs
 * its on-screen geometry and the whole list into AnimatorAttributes for ArticleDetailActivity.
 * onDestroyView cancels the requests, unregisters and empties the lists, and sets mIsOnDestroyed
 * so a DataLoader that finishes late does nothing.
 */
package com.nortetec.bazaar.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortetec.bazaar.ArticleDetailActivity;
import com.nortetec.bazaar.MixPlayerApplication;
import com.nortetec.bazaar.R;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.ErrorCode;
import com.nortetec.bazaar.engine.data.AdData;
import com.nortetec.bazaar.engine.data.AdDataBody;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.data.ArticleListDataResult;
import com.nortetec.bazaar.engine.eventbus.HeaderHeightEvent;
import com.nortetec.bazaar.engine.eventbus.OffsetListEvent;
import com.nortetec.bazaar.ui.widget.AdView;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.ui.widget.animator.MatrixImageView;
import com.nortetec.bazaar.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表
 */
public final class ArticleListFragment extends Fragment implements DataEngineContext.OnMessageListener,
        View.OnClickListener {
    /**
     * Both keys are written together in onSaveInstanceState, so onCreate takes the presence of
     * KEY_CONTENT to mean KEY_CHANNEL_ID is there too.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_CHANNEL_ID = "TestFragment:ChannelId";
    /**
     * Channel 0 selects headline mode everywhere: seven-days list, recommendation request, ad
     * header and pull-to-refresh disabled. Any other id uses paged requestArticleList calls.
     */
    private int mChannelId = 0;
    /**
     * Next page to ask for on pull-up. initData and pull-down reset it to 1, and every successful
     * reply with non-null items increments it, even an empty one. A reply that arrives while it is
     * 1 replaces the list, and later replies append.
     */
    private int mPageIndex = 1;
    /**
     * Publish date of the last item in the latest non-empty reply, converted by CommonUtils; it is
     * sent with pull-up requests, while first-page requests send 0.
     */
    private long mMaxDate = 0L;

    private RelativeLayout mLoadingLayout;
    private RelativeLayout mLoadingFailedLayout;
    private FrameLayout fl;
    /**
     * Set in onDestroyView and cleared in initData; onPostExecute checks it so it does not touch
     * views that are already gone.
     */
    private boolean mIsOnDestroyed = false;

    /**
     * The adapter holds this same list object after setDataList, so clearing or adding here
     * changes what the list shows once notifyDataSetChanged runs.
     */
    private ArrayList<ArticleData> mArticleDatas = new ArrayList<ArticleData>();
    private List<AdDataBody> mADList = new ArrayList<AdDataBody>();

    private DataEngineContext mDataEngineContext;
    /**
     * Ids returned by the data engine for the requests in flight. onMessage accepts a reply only
     * when its "id" extra equals the stored id, then sets the id back to 0, so 0 means nothing is
     * pending.
     */
    private int mRequestArticleListId = 0;
    private int mRequestArticleADListId = 0;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private MyListAdapter mListAdapter;
    private AdView mAdView;
    private View rootView;
    /**
     * With this constructor the channel and item stay 0 unless onCreate restores saved state.
     */
    public ArticleListFragment() { }

    /**
     * item is the page position that OffsetListEvent is matched against and that goes to the
     * detail screen as the item type.
     */
    public ArticleListFragment(int item, int channelId) {
        mCurrentItem = item;
        mChannelId = channelId;
    }

    public static ArticleListFragment newInstance(int item, int channelId) {
        return new ArticleListFragment(item, channelId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCurrentItem and the channel are restored from saved state, under KEY_CONTENT and
        // KEY_CHANNEL_ID.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mCurrentItem = savedInstanceState.getInt(KEY_CONTENT);
            mChannelId = savedInstanceState.getInt(KEY_CHANNEL_ID);
        }
    }

    /**
     * 加载数据
     */
    private void initData() {
        // Resetting the page to 1 makes the first reply replace the cached list instead of
        // appending to it.
        mPageIndex = 1;
        mMaxDate = 0L;
        mIsOnDestroyed = false;

        // Cached lists are shown straight away while the network requests are still running. They
        // are read before the requests go out, so a reply is never overwritten by the cache.
        if (mChannelId == 0) {
            mArticleDatas = this.mDataEngineContext.getSevenDaysList();
        } else {
            mArticleDatas = this.mDataEngineContext.getArticleListByChannelId(this.mChannelId, 1);
        }
        // No notifyDataSetChanged is needed here because the adapter is only attached to the
        // ListView later, in onPostExecute.
        mListAdapter.setDataList(mArticleDatas);

        if (mChannelId == 0) {
            // 头条频道
            this.mRequestArticleADListId = this.mDataEngineContext.requestNewsRecommendations();
            // Both ids are kept so each reply can be matched on its own and both requests can be
            // cancelled in onDestroyView.
            this.mRequestArticleListId = this.mDataEngineContext.requestSevenDaysList();
        } else {
            // Page 1 with a max date of 0 is the same first-page request that pull-down and the
            // retry click send.
            this.mRequestArticleListId = this.mDataEngineContext.requestArticleList(this.mChannelId, 1, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister at the end of onDestroyView; the two onEvent methods below
        // receive the posted events.
        EventBus.getDefault().register(this);
        /* 初始化数据 */
        mDataEngineContext = DataEngineContext.getInstance();
        // Replies to this fragment's requests come back through onMessage until unregisterReceiver
        // in onDestroyView.
        mDataEngineContext.registerReceiver(this, this);

        imageLoader = ImageLoader.getInstance();
        // Rows show the default article picture while loading. resetViewBeforeLoading clears a
        // recycled row's old image before the new one arrives, and images are cached in memory and
        // on disc.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_article_pic)
                .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();

        rootView = inflater.inflate(R.layout.fragment_main_channel, container, false);

        /* 加载视图 */
        initViews(rootView);
        
        /* 加载数据 */
        new DataLoader().execute();
        
        return rootView;
    }

    /**
     * Finds the overlay layouts, makes the failed layout a retry button, creates the adapter, sets
     * up pull-to-refresh, and for channel 0 inflates the AdView used as the list header.
     */
    private void initViews(View rootLayout) {
        mLoadingLayout = (RelativeLayout) rootLayout.findViewById(R.id.loading);
        mLoadingFailedLayout = (RelativeLayout) rootLayout.findViewById(R.id.loading_failed);
        mLoadingFailedLayout.setOnClickListener(this);
        fl = (FrameLayout) rootLayout.findViewById(R.id.fl);

        mListAdapter = new MyListAdapter();

        mPullToRefreshListView = (PullToRefreshListView) rootLayout.findViewById(R.id.list);
        // The wrapped ListView is the one that gets the adapter, the header and the scroll and
        // click listeners.
        mListView = mPullToRefreshListView.getRefreshableView();

        if (this.mChannelId == 0) {
            this.mAdView = (AdView) RelativeLayout.inflate(this.getActivity(), R.layout.layout_fragment_main_ad, null);
            // Channel 0 has no paging, so both pull gestures are turned off; the refresh callbacks
            // also skip channel 0 on their own.
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        this.mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Abbreviated current date and time, shown as the pull header's last-updated
                // label.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                if (mChannelId != 0) {
                    // Setting the page back to 1 makes the reply replace the list rather than
                    // append to it.
                    mPageIndex = 1;
                    mRequestArticleListId = mDataEngineContext.requestArticleList(mChannelId, 1, 0);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mChannelId != 0) {
                    // Sends the current page counter and the last loaded item's publish date, both
                    // left by the previous successful reply.
                    mRequestArticleListId = mDataEngineContext.requestArticleList(mChannelId, mPageIndex, mMaxDate);
                }
            }
        });

        /* 加载广告 */
        if (this.mChannelId == 0) {
            // Cached ads are shown at once. The header is added even when the cache is null or
            // empty and stays blank until a recommendation reply fills it.
            this.mADList = this.mDataEngineContext.getAllAdinfoList();
            if ((this.mADList != null) && (this.mADList.isEmpty() == false)) {
                this.mAdView.setADDataList(this.mADList);
                this.mAdView.updateADUI();
            }
            // The header moves every adapter position down by one, which onItemClick undoes when
            // the ad view is visible.
            mListView.addHeaderView(mAdView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, mCurrentItem);
        outState.putInt(KEY_CHANNEL_ID, mChannelId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set first, so a DataLoader whose onPostExecute runs after this returns without touching
        // the views.
        this.mIsOnDestroyed = true;

        /* 取消请求 */
        if (this.mDataEngineContext != null) {
            this.mDataEngineContext.unregisterReceiver(this);
            this.mDataEngineContext.cancelRequest(this.mRequestArticleADListId);
            this.mDataEngineContext.cancelRequest(this.mRequestArticleListId);

            // 置空
            this.mRequestArticleListId = 0;
            // With both ids at 0, no reply delivered later can match them in onMessage.
            this.mRequestArticleADListId = 0;
        }

        // 释放资源
        if (this.mListAdapter != null) {
            // releaseResource clears the adapter's list, which is usually the same object as
            // mArticleDatas, then drops the adapter.
            this.mListAdapter.releaseResource();
            this.mListAdapter = null;
        }

        // 清除广告集
        if (this.mADList != null) {
            this.mADList.clear();
            this.mADList = null;
        }

        // 清除文章集
        if (this.mArticleDatas != null) {
            // After this, onMessage rebuilds mArticleDatas if a list reply still gets through.
            this.mArticleDatas.clear();
            this.mArticleDatas = null;
        }
        
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onMessage(Message msg) {
        // Case 1 carries an AdData for the recommendation request, and cases 2 and 7 carry an
        // ArticleListDataResult for list requests. Each case ignores replies whose id does not
        // match the stored one.
        switch (msg.what) {
        case 1: {
            if (msg.getData().getInt("id") == this.mRequestArticleADListId) {
                // Clearing the id marks the ad request as done, so a duplicate reply with the same
                // id is ignored.
                this.mRequestArticleADListId = 0;
                if (msg.arg1 == ErrorCode.SUCCESS) {
                    AdData res = (AdData) msg.obj;
                    if (res != null) {
                        // The result is cast to an ArrayList of AdDataBody and given to AdView
                        // even when it is empty. Only a non-empty list is copied into mADList and
                        // redrawn.
                        ArrayList<AdDataBody> list = (ArrayList<AdDataBody>) res.getResult();
                        if (this.mAdView != null) {
                            this.mAdView.setADDataList(list);
                            if (list != null && list.size() > 0) {
                                // 更新数据集合
                                updateAdData(list);
                                // 更新UI
                                this.mAdView.updateADUI();
                            }
                        }
                    }
                }
            }
            break;
        }
        case 2:
        case 7: {

            /**
             * 1、error —> show loading failed layout
             * 2、result —> data is empty -> show loading failed layout
             * 3、result —> data is not empty -> hide loading failed layout
             * 
             * 
             * 4、 下拉刷新，获取最新的数据 —> 上拉加载更多
             * 
             */
            if (msg.getData().getInt("id") == this.mRequestArticleListId) {
                // Cleared before any branch. onRefreshComplete stops the pull spinner on success
                // and on error alike.
                this.mRequestArticleListId = 0;
                if (this.mPullToRefreshListView != null) {
                    this.mPullToRefreshListView.onRefreshComplete();
                }
                
                if (msg.arg1 == ErrorCode.SUCCESS) {
                    // result
                    if (msg.obj != null) {
                        ArticleListDataResult res = (ArticleListDataResult) msg.obj;
                        if (res != null && res.getItems() != null) {
                            // show listview
                            if (res.getItems().size() > 0) {
                                // For example, a reply of 20 items stores item 20's date for the
                                // next pull-up, while an empty reply keeps the previous date.
                                this.mMaxDate = CommonUtils.changeServerStringToLong(res.getItems()
                                        .get(res.getItems().size() - 1).getPublishDate());

                                this.mLoadingLayout.setVisibility(View.GONE);
                                this.mLoadingFailedLayout.setVisibility(View.GONE);
                            } 
                            // Example: 10 cached items plus a page-1 reply of 20 leaves 20 rows,
                            // not 30, and a later page-2 reply of 20 makes 40.
                            if (this.mPageIndex == 1 && this.mArticleDatas != null) {
                                this.mArticleDatas.clear();
                            }
                            // Rebuilt here in case onDestroyView already set the list to null.
                            if (this.mArticleDatas == null) {
                                this.mArticleDatas = new ArrayList<ArticleData>();
                            }
                            this.mArticleDatas.addAll(res.getItems());
                            // setDataList is called again because mArticleDatas may be a new
                            // object; the notify then redraws the rows.
                            this.mListAdapter.setDataList(this.mArticleDatas);
                            this.mListAdapter.notifyDataSetChanged();
                            // Also advances on an empty reply, so the next pull-up asks for the
                            // following page.
                            this.mPageIndex++;
                            // data is empty: show loading failed layout
                            if (this.mArticleDatas.isEmpty()) {
                                this.mLoadingLayout.setVisibility(View.GONE);
                                // Even a successful reply leaves nothing to show here, so the
                                // clickable failed layout offers a retry.
                                this.mLoadingFailedLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }  else {
                        // data is empty
                        if (this.mArticleDatas == null || this.mArticleDatas.isEmpty()) {
                            // show loading failed layout
                            this.mLoadingLayout.setVisibility(View.GONE);
                            // A successful reply with no object only shows the failed layout when
                            // nothing is already on screen.
                            this.mLoadingFailedLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // error
                    if (this.mArticleDatas == null || this.mArticleDatas.isEmpty()) {
                        // show loading failed layout
                        this.mLoadingLayout.setVisibility(View.GONE);
                        this.mLoadingFailedLayout.setVisibility(View.VISIBLE);
                    } else {
                        // On error the rows already shown are kept, and both overlays are hidden
                        // so the list stays usable.
                        this.mLoadingLayout.setVisibility(View.GONE);
                        this.mLoadingFailedLayout.setVisibility(View.GONE);
                    }
                }
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * 更新广告数据
     * 
     * @param list 广告数据结果
     */
    private void updateAdData(List<AdDataBody> list) {
        // onDestroyView can set mADList to null, so it is recreated before use.
        if(this.mADList == null){
            this.mADList = new ArrayList<AdDataBody>();
        }
        // Clearing first makes the reply replace the old ads rather than merge with them; a null
        // or empty list leaves mADList empty.
        this.mADList.clear();
        if (list != null && list.size() >= 1) {
            this.mADList.addAll(list);
            // From here on AdView holds the fragment's own mADList instead of the reply's list.
            this.mAdView.setADDataList(this.mADList);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the loading-failed layout registers this fragment as its click listener.
        switch (v.getId()) {
        case R.id.loading_failed: {
            if (mChannelId == 0) {
                // Repeats the same requests as initData without reading the cache again.
                mRequestArticleADListId = mDataEngineContext.requestNewsRecommendations();
                mRequestArticleListId = mDataEngineContext.requestSevenDaysList();
            } else {
               mRequestArticleListId = mDataEngineContext.requestArticleList(mChannelId, 1, 0L);
            }
            mLoadingFailedLayout.setVisibility(View.GONE);
            // The failed overlay gives way to the loading overlay until onMessage handles the
            // reply.
            mLoadingLayout.setVisibility(View.VISIBLE);

            break;
        }
        default:
            break;
        }
    }

    /**
     * Holds the four views of a row. It is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        public MatrixImageView imageView;
        public ImageView mType;
        public RelativeLayout rootRl;
        public TextView textView;
        
    }

    /**
     * 列表适配器
     */
    private class MyListAdapter extends BaseAdapter {
        /**
         * setDataList replaces this reference with the caller's list; the list is only cleared
         * when setDataList gets null.
         */
        private ArrayList<ArticleData> mArticleDatas = new ArrayList<ArticleData>();
        /**
         * Points at the holder of the most recently bound row; releaseResource clears only that
         * one.
         */
        private ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            return mArticleDatas.size();
        }

        @Override
        public ArticleData getItem(int position) {
            return mArticleDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                viewHolder = new ViewHolder();
                // A new row is only inflated when the ListView has no recycled view to hand over.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_list_item, null);

                viewHolder.rootRl = (RelativeLayout) convertView.findViewById(R.id.root_rl);
                viewHolder.mType = (ImageView) convertView.findViewById(R.id.type);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.imageView = (MatrixImageView) convertView.findViewById(R.id.image);
                
                // The row's size comes from the application-wide layout width and height, and the
                // image size from the UI width and height below.
                viewHolder.rootRl.setLayoutParams(new AbsListView.LayoutParams(MixPlayerApplication.getLayoutWidth(),MixPlayerApplication.getLayoutHeight()));
                convertView.setTag(viewHolder);
            }

            final ArticleData articleData = mArticleDatas.get(position);
            
            // Read from the tag on every call, so new rows and recycled rows go through the same
            // binding code.
            viewHolder = (ViewHolder) convertView.getTag();
            
            // The custom typeface is applied only when the application has loaded one.
            if(null != MixPlayerApplication.getTypefaceFZLTCHK())
            {
            	viewHolder.textView.setTypeface(MixPlayerApplication.getTypefaceFZLTCHK());
            }
    		
            viewHolder.textView.setText(articleData.getTitle());
            
            // Types 2 and 3 show a badge, and types 1, 4 and 5 hide it. Any other value keeps the
            // visibility left from the row's earlier use.
            if (articleData.getArticleType() == 1) {
                viewHolder.mType.setVisibility(View.GONE);
            } else if (articleData.getArticleType() == 2) {
                viewHolder.mType.setVisibility(View.VISIBLE);
                viewHolder.mType.setImageResource(R.drawable.type_mix);
            } else if (articleData.getArticleType() == 3) {
                viewHolder.mType.setVisibility(View.VISIBLE);
                viewHolder.mType.setImageResource(R.drawable.type_pic);
            } else if (articleData.getArticleType() == 4) {
                viewHolder.mType.setVisibility(View.GONE);
            } else if (articleData.getArticleType() == 5) {
                viewHolder.mType.setVisibility(View.GONE);
            }
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MixPlayerApplication.getUiWidth(), MixPlayerApplication.getUiHeight());
            viewHolder.imageView.setLayoutParams(params);
            // The image view is tagged with its position as a string, such as "3".
            viewHolder.imageView.setTag("" + position);
            /*
             * 动态图
             */
            if(!TextUtils.isEmpty(articleData.getIco()) && articleData.getIco().contains(".gif"))
            {
            	Uri uri = Uri.parse(articleData.getIco());
            			
            	ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                										.setImageRequest(request)
                										.setAutoPlayAnimations(true)
                										.build();
                // A load still pending for the row's previous item would overwrite this one.
                imageLoader.cancelDisplayTask(viewHolder.imageView);
                viewHolder.imageView.setController(controller);
            }else{
            	// The loading listener is empty, so success and failure need no extra handling
            	// beyond the options' placeholder.
            	imageLoader.displayImage(articleData.getIco(), viewHolder.imageView, options,
            			new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					@Override
					public void onLoadingFailed( String imageUri, View view, FailReason failReason) {}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
            	});
            }
            
            return convertView;
        }

        /**
         * Keeps the caller's list itself, not a copy; null only empties the list already held.
         */
        public void setDataList(ArrayList<ArticleData> items) {
            if (items == null) {
                this.mArticleDatas.clear();
            } else {
                this.mArticleDatas = items;
            }
        }

        /**
         * Returns the live list the adapter draws from, which onItemClick also reads and passes
         * on.
         */
        public ArrayList<ArticleData> getDataList() {
            return mArticleDatas;
        }
        
        /**
         * Clears the list, the last bound holder's images and the shared ImageLoader's memory
         * cache, which also affects images shown on other screens.
         */
        public void releaseResource() {
            if (this.mArticleDatas != null) {
                this.mArticleDatas.clear();
                this.mArticleDatas = null;
            }
            if(viewHolder !=null)
            {
            	imageLoader.cancelDisplayTask(viewHolder.imageView);
            	viewHolder.imageView.setImageBitmap(null);
            	viewHolder.imageView = null;
            	viewHolder.mType.setImageBitmap(null);
            	viewHolder.mType = null;
            	
            }
            
            imageLoader.clearMemoryCache();
        }
    } // MyListAdapter


    /**
     * 加载数据线程
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // initData runs off the main thread. Any exception is printed and the task still
                // finishes, so onPostExecute still attaches the adapter.
                initData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示加载的等待视图
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                /* 已经关闭 */
                if (mIsOnDestroyed) {
                    return;
                }

                // With no cached data the loading view stays visible until a list response arrives
                // in onMessage. A response that came first has already cleared the request id and
                // hidden it.
                if ((mArticleDatas == null) || mArticleDatas.isEmpty()) {

                    /* 加载数据为空 */
                    if (mRequestArticleListId != 0) {
                        mLoadingLayout.setVisibility(View.VISIBLE);
                    }

                } else {

                    /* 加载数据不为空 */
                    mLoadingLayout.setVisibility(View.GONE);
                    mLoadingFailedLayout.setVisibility(View.GONE);
                }

                /* 加载数据 */
                mListView.setAdapter(mListAdapter);
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        
                    }
                    
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // For each visible row, follows first children down until it reaches an
                        // ImageView. A MatrixImageView found that way is invalidated so it redraws
                        // as rows scroll.
                        for (int i = 0; i < mListView.getChildCount(); i++) {
                            Object childObject = mListView.getChildAt(i);
                            while (!(childObject instanceof MatrixImageView || childObject instanceof ImageView)) {
                                childObject = getNextChild(childObject);
                            }
                            
                            if (childObject instanceof MatrixImageView) {
                                ((MatrixImageView)childObject).invalidate();
                            }
                        }
                    }
                    
                    private Object getNextChild(Object childObject) {
                        // Assumes each object checked on the way down is a ViewGroup.
                        return ((ViewGroup) childObject).getChildAt(0);
                    }
                });

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<ArticleData> dataList = mListAdapter.getDataList();
                        if (dataList != null) {
                            
                            int enterPos = position;
                            AnimatorAttributes attributes = new AnimatorAttributes();
                            
                            /* 是否存在广告 */
                            if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
                                attributes.setAdHeight(mAdView.getHeight());
                                attributes.setHasAd(true);
                                // The ad header takes position 0, so when it is visible, tapping
                                // the first article gives position 1 and enterPos 0. With no
                                // visible ad, position 0 is already the first article.
                                enterPos = position - 1;
                            } else {
                                attributes.setAdHeight(0);
                            }
                            
                            final ArticleData articleData = dataList.get(enterPos);
                            TextView textView = (TextView) view.findViewById(R.id.title);
                            attributes.setEnterItem(enterPos);
                            // The image URL is read from the adapter item, which comes from the
                            // same list as dataList.
                            attributes.setImgUrl(mListAdapter.getItem(enterPos).getIco());
                            attributes.setEnterImgX(view.getLeft());
                            int[] pos = new int[2];
                            view.getLocationOnScreen(pos);
                            // The row's screen y minus the status bar height gives its top inside
                            // the area below the status bar.
                            attributes.setEnterImgY(pos[1] - MixPlayerApplication.getStatusBarHeight());
                            attributes.setText(textView.getText().toString());
                            attributes.setTextX(textView.getLeft());
                            attributes.setTextY(textView.getTop() + attributes.getEnterImgY());
                            attributes.setStatusBarHeight(MixPlayerApplication.getStatusBarHeight());
                            // Example: a row whose top is 120 inside the list and 300 on screen
                            // gives 180, the list's own offset from the top of the screen.
                            attributes.setEmptyViewHeight((pos[1] - view.getTop()));
                            attributes.setItemType(mCurrentItem);
                            // The whole live list goes to the detail screen along with the tapped
                            // index.
                            attributes.setItems(mListAdapter.getDataList());
                            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                            intent.putExtra("data", attributes);
                            startActivity(intent);
                            // Types 2, 3 and 5 slide the detail screen in from the right, and
                            // types 1 and 4 use no animation. Any other type keeps the default
                            // transition.
                            if (articleData.getArticleType() == 1) {
                                getActivity().overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_no_anim);
                            } else if (articleData.getArticleType() == 2) {
                                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_no_anim);
                            } else if (articleData.getArticleType() == 3) {
                                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_no_anim);
                            } else if (articleData.getArticleType() == 4) {
                                getActivity().overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_no_anim);
                            } else if (articleData.getArticleType() == 5) {
                                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_no_anim);
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    boolean isNeedMove = false;
    /**
     * Page position set by the constructor and saved and restored under KEY_CONTENT.
     */
    private int mCurrentItem;

    /**
     * EventBus delivers this event to every registered list fragment; only the one whose page item
     * matches scrolls, putting the given item at the given pixel offset from the top.
     */
    public void onEvent(OffsetListEvent event) {
        if (event.getPageItem() == mCurrentItem) {
            if (event.isNeedMove()) {
                mListView.setSelectionFromTop(event.getItem(), event.getOffset());
            }
        }
    }

    
    /**
     * Stores the reported height in the application-wide mEmptyHeight for code that reads it
     * elsewhere.
     */
    public void onEvent(HeaderHeightEvent event) {
        LinearLayout.LayoutParams fl_Params = new LinearLayout.LayoutParams(MixPlayerApplication.getUiWidth(), event.getHeight());
        MixPlayerApplication.mEmptyHeight = event.getHeight();
    }
}
