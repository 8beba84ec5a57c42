/*
 * Shows a pull-to-refresh list of comments for the signed-in user, in one of two kinds picked by
 * an int type: 0 requests the at-comment list, and any other value requests the user's own comment
 * list. The fragment registers with the event bus and the data engine when its view is built, and
 * unregisters when the view is destroyed. Pulling down or up calls getDataFromServer, which keeps
 * one outstanding request id. onMessage accepts only the reply carrying that id, replaces or
 * appends the list, and hands it to the inner adapter, which binds rows and opens an article or a
 * comment thread on tap.
 */
package com.nortetec.bazaar.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortetec.bazaar.ArticleDetailActivity;
import com.nortetec.bazaar.MyCommentActivity;
import com.nortetec.bazaar.R;
import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.ArticleComment;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.data.UserInfoDataBody;
import com.nortetec.bazaar.engine.eventbus.BaseEvent;
import com.nortetec.bazaar.engine.eventbus.StartSingleCommentEvent;
import com.nortetec.bazaar.ui.widget.CircleImageView;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MyCommentFragment extends Fragment implements DataEngineContext.OnMessageListener {

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ArticleAdapter mListAdapter;
	/**
	 * Id of the request still pending, or 0 when none; onMessage matches replies against it and
	 * resets it to 0 once the matching reply arrives.
	 */
	private int mRequestCommentId = 0;
	/**
	 * Loaded comments in list order, whose last entry's comment id is the cursor for pull-up
	 * paging. After setData the adapter holds this same list, so an addAll here is seen by both.
	 */
	private ArrayList<ArticleComment> mArticleCommentDatas;
	protected DataEngineContext mDataEngineContext;
	private UserInfoDataBody mUserInfoDataBody = null;
	private boolean isLoadMore = false;  //是否为上拉加载（追加数据）.
	/**
	 * 0 selects the at-comment request and the "reply to my comment" wording; any other value
	 * selects the own-comment request and names the parent's author.
	 */
	private int mType;
	
	/**
	 * The system recreates the page with this one; onCreate takes its type back.
	 */
	public MyCommentFragment() {
	}

	public MyCommentFragment(int item) {
		mType = item;
	}

	public static MyCommentFragment newInstance(int type) {
		return new MyCommentFragment(type);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on recreation: the no-argument constructor leaves mType at 0, so without this saved
		// value a recreated page would fall back to type 0.
		if (savedInstanceState != null) {
			mType = savedInstanceState.getInt("type");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", mType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with the unregister calls in onDestroyView, so both registrations follow the
		// view's lifetime rather than the fragment's.
		EventBus.getDefault().register(this);
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_article_pic)
				.showImageOnFail(R.drawable.default_article_pic).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true)
				.build();
		
		mDataEngineContext = DataEngineContext.getInstance();
		if (mDataEngineContext != null) {
			mDataEngineContext.registerReceiver(this, this);
		}
		
		mUserInfoDataBody = mDataEngineContext.getUserInfoDataBody();
		View rootLayout = inflater.inflate(R.layout.fragment_my_comment, container, false);
		mPullToRefreshListView = (PullToRefreshListView) rootLayout.findViewById(R.id.my_comment_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Starts with no data, so getCount gives 0 rows until onMessage calls setData.
		mListAdapter = new ArticleAdapter(getActivity(), null);
		mListView.setAdapter(mListAdapter);
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadMore = false;
				// Comment id 0 asks for the first page.
				getDataFromServer(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadMore = true;
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pages from the last loaded comment: with comments loaded ending at id 532, the
				// request passes 532 and a size of 10; with nothing loaded it falls back to the
				// first page.
				if (mArticleCommentDatas != null && mArticleCommentDatas.size() > 0) {
					getDataFromServer(mArticleCommentDatas.get(mArticleCommentDatas.size() - 1).getCommentId());
				} else {
					getDataFromServer(0);
				}
			}
		});
		
		return rootLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only an empty list triggers the refresh on resume; a filled list is kept as it is.
		if (mArticleCommentDatas == null || mArticleCommentDatas.size() == 0) {
			// Posted so it runs once the list view is attached; any refresh still showing is
			// completed first, so setRefreshing starts from a finished state.
			mPullToRefreshListView.post(new Runnable() {
				
				@Override
				public void run() {
					if (mPullToRefreshListView.isRefreshing()) {
						mPullToRefreshListView.onRefreshComplete();
					}
					mPullToRefreshListView.setRefreshing();
				}
			});
		}
	}
	 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		if (mDataEngineContext != null) {
			mDataEngineContext.unregisterReceiver(this);
		}
		// Drops the adapter and list with the view, so a newly built view gets a fresh adapter and
		// onResume sees a null list and refreshes again.
		if (mListAdapter != null) {
			mListAdapter.releaseResource();
			mListAdapter = null;
		}
		if (mArticleCommentDatas != null) {
			mArticleCommentDatas.clear();
			mArticleCommentDatas = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void onEvent(BaseEvent baseEvent) {

	}
	
	public void getDataFromServer (long commentId) {
		// Keeps at most one request pending: a new pull cancels the earlier one, whose late reply
		// then no longer matches mRequestCommentId and is ignored in onMessage.
		if (mRequestCommentId != 0) {
			mDataEngineContext.cancelRequest(mRequestCommentId);
		}
		// Both requests ask for 10 comments from commentId onward, for the user id that
		// Configs.getUserId returns.
		if (mType == 0) {
			mRequestCommentId = mDataEngineContext.requestUserAtCommentList(Configs.getUserId(getActivity()), commentId, 10);
		} else {
			mRequestCommentId = mDataEngineContext.requestUserCommentList(Configs.getUserId(getActivity()), commentId, 10);
		}
	}
	
	@Override
	public void onMessage(Message msg) {
		// Codes 14 and 15 share one handler; the "id" int in the message bundle ties a reply to
		// this fragment's request, so replies to other requests with the same code are skipped.
		switch (msg.what) {
		case 14:
		case 15:
			if (msg.getData().getInt("id") == mRequestCommentId) {
				mRequestCommentId = 0;
				if (msg.obj != null) {
					ArrayList<ArticleComment> data = (ArrayList<ArticleComment>) msg.obj;
					// Pull-down replaces the list and pull-up appends to it. isLoadMore is only
					// reset when the reply has data, so a null reply leaves the append flag as it
					// was.
					if (!isLoadMore) {
						mArticleCommentDatas = data;
					} else {
						if (mArticleCommentDatas == null) {
							mArticleCommentDatas = data;
						} else {
							mArticleCommentDatas.addAll(data);
						}
					}
					isLoadMore = false;
					mListAdapter.setData(mArticleCommentDatas);
					mListAdapter.notifyDataSetChanged();
				}
				// An empty result leaves only pull-down, to refresh; a list takes both directions.
				if (mArticleCommentDatas == null || mArticleCommentDatas.isEmpty()) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// Runs for every matched reply, including one with null obj, so the loading header
				// is closed either way.
				mPullToRefreshListView.onRefreshComplete();
			}
			break;
		}
	}
	
	/**
	 * Binds comment rows using the fragment's image loader, display options and mType.
	 */
	private class ArticleAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<ArticleComment> mDatas = new ArrayList<ArticleComment>();
		/**
		 * Holds the holder of the most recently bound row only, not one per row; releaseResource
		 * reaches just that row's avatar.
		 */
		private ViewHolder holder = null;
		
		public ArticleAdapter(Context context, ArrayList<ArticleComment> datas) {
			mContext = context;
			mDatas = datas;
		}
		
		public void setData(ArrayList<ArticleComment> comments) {
			this.mDatas = comments;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null list, as before the first reply or after releaseResource, shows no rows.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates for a first-time row and for a recycled view without a holder tag. The
			// quoted-text colour is set here once per view, as white scaled by 0.6 through
			// CommonUtils.getColorByRatio.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_comment, null);
				holder = new ViewHolder();
				holder.userAvator = (CircleImageView) convertView.findViewById(R.id.my_comment_user_avator); 
				holder.userNickName = (TextView) convertView.findViewById(R.id.my_comment_user_nick_name);
				holder.userContent = (TextView) convertView.findViewById(R.id.my_comment_user_content);
				holder.myContentLinearLayout = (LinearLayout)  convertView.findViewById(R.id.my_comment_my_content_ll);
				holder.myContent= (TextView) convertView.findViewById(R.id.my_comment_my_content);
				holder.articleTitleLinearLayout = (LinearLayout) convertView.findViewById(R.id.my_comment_article_title_ll);
				holder.articleTitle = (TextView) convertView.findViewById(R.id.my_comment_article_title);
				holder.myContent.setTextColor(CommonUtils.getColorByRatio(Color.WHITE, 0.6F));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ArticleComment thisArticleComment = mDatas.get(position);
			mImageLoader.displayImage(thisArticleComment.getAvatar(), holder.userAvator, mOptions);
			holder.userNickName.setText(thisArticleComment.getNickName());
			holder.userContent.setText(thisArticleComment.getContent());
			// The quoted block is hidden when the comment has no parent text, and recycled rows
			// reset it each time.
			if (TextUtils.isEmpty(thisArticleComment.getParentContent())) {
				holder.myContentLinearLayout.setVisibility(View.GONE);
			} else {
				holder.myContentLinearLayout.setVisibility(View.VISIBLE);
				// Type 0 shows "Replied to my comment: <text>", and other types show "Replied to
				// <nickname>'s comment: <text>".
				if (mType == 0) {
					holder.myContent.setText("回复我的评论："+thisArticleComment.getParentContent());
				} else {
					holder.myContent.setText("回复"+thisArticleComment.getParentNickName()+"的评论："+thisArticleComment.getParentContent());
				}
			}
			holder.articleTitle.setText("原文："+thisArticleComment.getArticleTitle());
			// Listeners are set again on every bind, so a recycled row acts on the comment it now
			// shows.
			holder.articleTitleLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openArticle(thisArticleComment);					
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the thread at its root: a root id of 0 means the comment is the root,
					// so id 77 with root 0 posts 77, while id 77 with root 40 posts 40.
					EventBus.getDefault().post(
							new StartSingleCommentEvent(thisArticleComment.getRootCommentId() == 0 ? thisArticleComment.getCommentId() : thisArticleComment.getRootCommentId(), thisArticleComment.getArticleId(),thisArticleComment.getUserId()));
				}
			});
			return convertView;
		}
		
		//打开文章.
		private void openArticle (ArticleComment articleComment) {
			// Builds a one-item list holding only id, type and title, with entry index 0 and the
			// animator off, and passes it as the "data" extra to the detail screen.
			AnimatorAttributes attributes = new AnimatorAttributes();
			attributes.setEnterItem(0);
			attributes.setNeedRunAnimator(false);
			ArrayList<ArticleData> items = new ArrayList<ArticleData>();
			ArticleData articleData = new ArticleData();
			articleData.setArticleId(articleComment.getArticleId());
			articleData.setArticleType(articleComment.getArticleType());
			articleData.setTitle(articleComment.getArticleTitle());
			items.add(articleData);
			attributes.setItems(items);
			Intent intent = new Intent(mContext, ArticleDetailActivity.class);
			intent.putExtra("data", attributes);
			mContext.startActivity(intent);
			((MyCommentActivity)mContext).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_no_anim);
		}
		
		/**
		 * Clears the list, which after setData is the fragment's own list, and cancels the last
		 * bound avatar's pending load. It then empties the image loader's whole memory cache.
		 */
		public void releaseResource() {
			if (mDatas != null) {
				mDatas.clear();
				mDatas = null;
			}
			if (holder != null) {
				mImageLoader.cancelDisplayTask(holder.userAvator);
				holder.userAvator.setImageBitmap(null);
				holder.userAvator = null;
			}
			mImageLoader.clearMemoryCache();
		}
		
		private class ViewHolder {
			private CircleImageView userAvator;
			private TextView userNickName;
			private TextView userContent;
			private LinearLayout myContentLinearLayout;
			private TextView myContent;
			private LinearLayout articleTitleLinearLayout;
			private TextView articleTitle;
		}
	}
}
