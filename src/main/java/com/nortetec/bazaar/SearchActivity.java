/*
 * Search screen over a blurred background: doSearch sends the typed keywords through the shared
 * data engine, and onMessage fills the list when the reply with the matching id arrives. Only one
 * search is in flight at a time. A new search from the button or keyboard cancels the pending one
 * and empties the list, while a pull-up to load more is skipped if a request is pending. The
 * isLoadMore flag, set by the pull-up handler and cleared by each reply, decides whether results
 * replace or extend the list. Tapping a row opens that one article in the detail screen.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.data.ArticleListDataResult;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchActivity extends Activity implements View.OnClickListener, DataEngineContext.OnMessageListener {
	private Button btnSearch;
	private EditText mEditText;

	private ArticleAdapter mListAdapter;
	private ArrayList<ArticleData> mArticleDatas;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;

	private String mKeywords;
	/**
	 * True while the pending request came from a pull-up, so its reply is appended rather than
	 * replacing the list.
	 */
	private boolean isLoadMore = false;

	protected DataEngineContext mDataEngineContext;
	/**
	 * Id of the pending search request, or 0 when none; onMessage resets it to 0 once the matching
	 * reply arrives.
	 */
	private int mRequestSearchArticlesId;
	private ImageView mBgImageView;
	private Bitmap mBgBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initGaussView();
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("搜索页面");
	}

	public void initGaussView() {
		mBgBitmap = (Bitmap) getIntent().getExtras().get("bg_bitmap");
		FrostedGlassUtil.getInstance().stackBlur(mBgBitmap, 80);
		mBgImageView = (ImageView) findViewById(R.id.page_bg);
		mBgImageView.setImageBitmap(mBgBitmap);
	}

	public void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_news_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		btnSearch = (Button) findViewById(R.id.search);
		mEditText = (EditText) findViewById(R.id.search_input);
		mListAdapter = new ArticleAdapter(this, null);
		mListView.setAdapter(mListAdapter);
		// Pulling stays disabled here, and each search and each empty result set it to disabled
		// again.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// More results are asked for only when a list is already shown. doSearch returns
				// false while a request is pending, so isLoadMore is then set to false.
				if (mArticleDatas != null && mArticleDatas.size() > 0) {
					isLoadMore = doSearch(mKeywords, false);
				}
			}
		});

		findViewById(R.id.close).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("搜索页面");
		if (mDataEngineContext != null) {
			mDataEngineContext.registerReceiver(this, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDataEngineContext != null) {
			mDataEngineContext.unregisterReceiver(this);
		}
	}

	public void initData() {
		btnSearch.setOnClickListener(this);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; other actions return false and
				// keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String key = mEditText.getText().toString();
					doSearch(key, true);
					handled = true;
				}
				return handled;
			}
		});
		// The engine is fetched here, before onResume, which registers this activity as its
		// listener only when the engine is set.
		mDataEngineContext = DataEngineContext.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_down_out);
			break;
		case R.id.search:
			String searchStr = mEditText.getText().toString();
			doSearch(searchStr, true);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonUtils.toggleKeyboard(this, null, false);
		finish();
		overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_down_out);
	}

	/**
	 * @param keywords
	 * @param isCancelLastRequest true 是否取消掉上一次请求
	 */
	private boolean doSearch(String keywords, boolean isCancelLastRequest) {
		// Returns true only when a request was sent. Keywords are trimmed first: "  shoes " is
		// sent as "shoes" and stored in mKeywords, which a later pull-up reuses. Empty text shows
		// a toast and returns false. With a request pending, only a new search may cancel it; a
		// pull-up returns false without sending.
		boolean started = false;
		String trimmedKeywords = keywords.trim();
		if (TextUtils.isEmpty(trimmedKeywords)) {
			CommonUtils.showToast(this, "请输入关键字");
		} else {
			if (mRequestSearchArticlesId != 0) {
				if (isCancelLastRequest) {
					mDataEngineContext.cancelRequest(mRequestSearchArticlesId);
					// The adapter holds this same list, so the list view is told it is now empty.
					if (mArticleDatas != null) {
						mArticleDatas.clear();
						mListAdapter.notifyDataSetChanged();
					}
				} else {
					return started;
				}
			}
			mRequestSearchArticlesId = mDataEngineContext.requestSearchArticles(trimmedKeywords);
			mKeywords = trimmedKeywords;
			CommonUtils.toggleKeyboard(this, mEditText, false);
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			// Posted to the view's queue: any refresh still showing is ended first, then the list
			// is put into its refreshing state for this request, which onMessage later ends.
			mPullToRefreshListView.post(new Runnable() {

				@Override
				public void run() {
					if (mPullToRefreshListView.isRefreshing()) {
						mPullToRefreshListView.onRefreshComplete();
					}
					mPullToRefreshListView.setRefreshing();
				}
			});

			started = true;
		}
		return started;
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 10: // search articles result
			// Replies for cancelled or older requests carry another id and are ignored, leaving
			// the pending id untouched.
			if (msg.getData().getInt("id") == mRequestSearchArticlesId) {
				mRequestSearchArticlesId = 0;
				if (msg.obj != null) {
					ArrayList<ArticleData> data = ((ArticleListDataResult) msg.obj).getItems();
					// For example, with 10 articles shown, a pull-up reply of 10 more is appended
					// to give 20, while a fresh search reply replaces the list outright.
					if (!isLoadMore) {
						mArticleDatas = data;
					} else {
						if (mArticleDatas == null) {
							mArticleDatas = data;
						} else {
							mArticleDatas.addAll(data);
						}
					}
					isLoadMore = false;
					// The adapter now holds the same list object as mArticleDatas, which is what
					// lets doSearch clear it in place.
					mListAdapter.setData(mArticleDatas);
					mListAdapter.notifyDataSetChanged();
				}
				// With nothing to show, pulling is disabled so a load-more cannot start on an
				// empty list.
				if (mArticleDatas == null || mArticleDatas.isEmpty()) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				mPullToRefreshListView.onRefreshComplete();
			}
			break;
		}
	}

	private class ArticleAdapter extends BaseAdapter {
		private ArrayList<ArticleData> mDatas = new ArrayList<ArticleData>();
		private Context mContext;

		public ArticleAdapter(Context context, ArrayList<ArticleData> datas) {
			mContext = context;
			mDatas = datas;
		}

		public void setData(ArrayList<ArticleData> datas) {
			this.mDatas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are reused: a recycled view with its holder in the tag is only rebound, and a
			// new one is inflated otherwise.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_search, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.adapter_search_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(mDatas.get(position).getTitle());
			// The listener is replaced on every bind so a reused row opens the article at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openArticle(mDatas.get(position));
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView title;
		}

		/**
		 * Wraps the one article in a single-item list with entry index 0 and no entry animation,
		 * then starts the detail screen with it under the "data" extra. The
		 * overridePendingTransition call here belongs to the enclosing activity.
		 */
		private void openArticle(ArticleData articleData) {
			AnimatorAttributes attributes = new AnimatorAttributes();
			attributes.setEnterItem(0);
			attributes.setNeedRunAnimator(false);

			ArrayList<ArticleData> tempDatas = new ArrayList<ArticleData>();
			tempDatas.add(articleData);
			attributes.setItems(tempDatas);

			Intent intent = new Intent(mContext, ArticleDetailActivity.class);
			intent.putExtra("data", attributes);
			mContext.startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_no_anim);
		}

	}

}
