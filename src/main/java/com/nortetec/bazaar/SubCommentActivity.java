/*
 * Shows the replies under one comment in a pull-to-refresh list, on a background built from a
 * bitmap passed in the intent, and lets the user post a reply or report a comment. All network
 * work goes through the shared DataEngineContext. Each request's id is kept in a field, and
 * onMessage acts on a reply only when its "id" matches that field, so a cancelled or replaced
 * request is ignored. The reply target comes from EventBus events, which fill the parent, root and
 * @-user ids and a prefix in the input box; each send clears them through resetData. The EventBus
 * and engine registrations made in onCreate are undone in onDestroy.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.ArticleComment;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.eventbus.SubReportEvent;
import com.nortetec.bazaar.engine.eventbus.SubWriteCommentEvent;
import com.nortetec.bazaar.ui.adapter.CommentAdapter;
import com.nortetec.bazaar.ui.widget.CommentPopLayout;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SubCommentActivity extends Activity implements View.OnClickListener,
		DataEngineContext.OnMessageListener, CommentPopLayout.OnSoftKeyboardListener {
	private FrameLayout mRoot;
	private Button mClose;
	private Button mShowArticle;
	private LinearLayout mBottom;
	private EditText mContent;
	private TextView mSend;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private CommentAdapter mCommentAdapter;
	private List<ArticleComment> mData;
	private DataEngineContext mDataEngineContext;
	/**
	 * Ids of the pending list, send and report requests, with 0 meaning none is outstanding; each
	 * starter cancels a non-zero predecessor, and onMessage sets the field back to 0 when the
	 * matching reply arrives.
	 */
	private int mRequestSubCommentsId = 0;
	private int mRequestSendCommentId = 0;
	private int mRequestSubReportId = 0;
	private Handler mHandler = new Handler();
	private ProgressDialog mDialog;
	private boolean isShowKeyboard = false;
	private int mArticleId = 0;
	/**
	 * The comment whose replies are listed; getSubComments passes it to requestSubCommentList.
	 */
	private long mCommentId = 0;
	private long mUserId = 0;
	/**
	 * The reply target used by postComments, set by SubWriteCommentEvent and cleared by resetData
	 * after every send.
	 */
	private long mParentId = 0;
	private long mRootCommentId = 0;
	private long mAtUserId = 0;
	/**
	 * The "回复 name:" prefix last put into the input box; onClick refuses to send text equal to it,
	 * and it is "" when no reply target is set.
	 */
	private String defaultString = "";
	private ArticleData mArticleData;
	private Bitmap mBgBitmap;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// Missing extras default to 0.
		mArticleId = getIntent().getIntExtra("articleId", 0);
		mCommentId = getIntent().getLongExtra("commentId", 0);
		mUserId = getIntent().getLongExtra("userId", 0);
		// ImageLoader options
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();
		mDataEngineContext = DataEngineContext.getInstance();
		if (mDataEngineContext != null) {
			mDataEngineContext.registerReceiver(this, this);
		}
		mArticleData = mDataEngineContext.getArticleDataByArticleId(mArticleId);
		setContentView(R.layout.activity_sub_comment);
		// The bitmap from the intent is passed to stackBlur and then used as the root background.
		mBgBitmap = (Bitmap) getIntent().getExtras().get("bg_bitmap");
		FrostedGlassUtil.getInstance().stackBlur(mBgBitmap, 80);
		mRoot = (FrameLayout) findViewById(R.id.root);
		mRoot.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
		((CommentPopLayout) findViewById(R.id.base))
				.setOnSoftKeyboardListener(this);
		mClose = (Button) findViewById(R.id.sub_comment_close);
		mShowArticle = (Button) findViewById(R.id.sub_comment_show_article);
		mBottom = (LinearLayout) findViewById(R.id.sub_comment_rl_bottom);
		mContent = (EditText) findViewById(R.id.sub_comment_content);
		mSend = (TextView) findViewById(R.id.sub_comment_send);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.sub_comment_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Any scroll state change closes the adapter's popup so it is not left floating over rows
		// that have moved.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mCommentAdapter != null) {
					mCommentAdapter.dismissPopupWindow();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mCommentAdapter != null) {
					mCommentAdapter.dismissPopupWindow();
				}
				// Returning false lets the list still scroll and click after the popup is
				// dismissed.
				return false;
			}
		});

		// Starts with no data; the list is filled only from onMessage.
		mCommentAdapter = new CommentAdapter(this, null);
		mCommentAdapter.setShowAllSubComments(true);
		mListView.setAdapter(mCommentAdapter);
		mClose.setOnClickListener(this);
		mShowArticle.setOnClickListener(this);
		mShowArticle.setVisibility(View.GONE);
		mSend.setOnClickListener(this);
		// Pull-down reloads the sub-comment list and stamps the header with the current date and
		// time; pull-up does nothing.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉
						mPullToRefreshListView.setEmptyView(null);
						String label = DateUtils
								.formatDateTime(getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						getSubComments();
						if (mCommentAdapter != null) {
							mCommentAdapter.dismissPopupWindow();
						}
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("子评论页面");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("子评论页面");
		// Loads only while nothing has arrived yet, so returning to a filled list does not
		// refetch. Posting to the list's queue defers the call until after layout; setRefreshing
		// then runs the pull-down listener and so getSubComments.
		if (mData == null || mData.size() == 0) {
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
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mDataEngineContext != null) {
			mDataEngineContext.unregisterReceiver(this);
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 13:
			int id = msg.getData().getInt("id");
			// A reply for any other id is dropped. A null obj still ends the refresh animation but
			// keeps the current list.
			if (id == mRequestSubCommentsId) {
				mPullToRefreshListView.onRefreshComplete();
				mRequestSubCommentsId = 0;
				if (msg.obj != null) {
					mData = (List<ArticleComment>) msg.obj;
					mCommentAdapter.setData(mData);
				}
			}
			break;
		case 12:
			int requestId = msg.getData().getInt("id");
			if (requestId == mRequestSendCommentId) {
				mRequestSendCommentId = 0;
				hideProgressDialog();
				// On success the engine returns the refreshed list, which replaces the adapter
				// data and clears the input; a null obj means the post failed.
				if (msg.obj != null) {
					Toast.makeText(this, "评论发布成功", Toast.LENGTH_SHORT).show();
					// 清空
					mContent.setText("");
					mData = (List<ArticleComment>) msg.obj;
					mCommentAdapter.setData(mData);
				} else {
					Toast.makeText(this, "评论发布失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 16:
			requestId = msg.getData().getInt("id");
			if (requestId == mRequestSubReportId) {
				mRequestSubReportId = 0;
				hideProgressDialog();
				// Counts as success only when obj is Boolean true; null or false shows the failure
				// toast.
				if (msg.obj != null && (Boolean) msg.obj) {
					Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "举报失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub_comment_close:
			hideKeyboard();
			finishThis();
			break;
		case R.id.sub_comment_show_article:
			if (mArticleData != null) {
				AnimatorAttributes attributes = new AnimatorAttributes();
				attributes.setEnterItem(0);
				attributes.setNeedRunAnimator(false);
				ArrayList<ArticleData> tempDatas = new ArrayList<ArticleData>();
				tempDatas.add(mArticleData);
				attributes.setItems(tempDatas);
				Intent intent = new Intent(SubCommentActivity.this,
						ArticleDetailActivity.class);
				intent.putExtra("data", attributes);
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_no_anim);
			}
			break;
		case R.id.sub_comment_send:
			hideKeyboard();
			// With no stored user id, the login screen opens with the same background bitmap and
			// nothing is sent; the typed text stays in the box.
			if (TextUtils.isEmpty(Configs.getUserId(this))) {
				Intent intent = new Intent(SubCommentActivity.this,
						LoginActivity.class);
				intent.putExtra("bg_bitmap", mBgBitmap);
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_down_in,
						R.anim.base_slide_no_anim);
				return;
			}
			String content = mContent.getText().toString().trim();
			// Whitespace-only input is never sent, nor a reply prefix such as "回复 name:" on its
			// own.
			if (!TextUtils.isEmpty(content) && !content.equals(defaultString.trim())) {
				postComments(mArticleId, mParentId, content, mRootCommentId,
						mAtUserId);
			}
			break;
		}
	}

	private void hideKeyboard() {
		// Posted so it runs after the current click is handled. It uses the focused view's window
		// token and falls back to the input box when nothing has focus.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (getCurrentFocus() == null) {
					imm.hideSoftInputFromWindow(mContent.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	/**
	 * Type 1 makes the tapped comment both parent and root; type 2 keeps the event's own
	 * rootCommentId, so a reply to a reply stays under the same root. Other types are ignored. In
	 * both cases the input bar is shown, the prefix is inserted with the cursor after it, and the
	 * keyboard opens.
	 */
	public void onEvent(SubWriteCommentEvent event) {
		if (event != null) {
			switch (event.getType()) {
			case 1:
				mBottom.setVisibility(View.VISIBLE);
				mParentId = event.commentId;
				// parentId是被回复者的评论id
				mRootCommentId = event.commentId;
				mAtUserId = event.atUserId;
				String replyPrefix = "回复 " + event.nickName + ":";
				defaultString = replyPrefix;
				mContent.setText(replyPrefix);
				Editable replyText = mContent.getText();
				Selection.setSelection(replyText, replyText.length());
				mContent.requestFocus();
				showKeyboard();
				break;
			case 2:
				mBottom.setVisibility(View.VISIBLE);
				mParentId = event.commentId;
				// parentId是被回复者的评论id
				mRootCommentId = event.rootCommentId;
				mAtUserId = event.atUserId;
				String subReplyPrefix = "回复 " + event.nickName + ":";
				defaultString = subReplyPrefix;
				mContent.setText(subReplyPrefix);
				Editable subReplyText = mContent.getText();
				Selection.setSelection(subReplyText,
						subReplyText.length());
				mContent.requestFocus();
				showKeyboard();
				break;
			}
		}
	}

	/**
	 * Reports with the current user id and blocks the screen with the progress dialog until
	 * onMessage handles the reply.
	 */
	public void onEvent(SubReportEvent event) {
		if (event != null) {
			sendReport(event.getCommentId(), Configs.getUserId(this));
			showProgressDialog("举报中");
		}
	}

	private void getSubComments() {
		// Cancels an outstanding list request so two refreshes cannot both fill the adapter.
		if (mRequestSubCommentsId != 0) {
			mDataEngineContext.cancelRequest(mRequestSubCommentsId);
		}
		mRequestSubCommentsId = mDataEngineContext
				.requestSubCommentList(mCommentId);
	}

	private void postComments(long articleId, long parentId, String content,
			long rootCommentId, long atUserId) {
		if (mRequestSendCommentId != 0) {
			mDataEngineContext.cancelRequest(mRequestSendCommentId);
		}
		mRequestSendCommentId = mDataEngineContext.requestComment(articleId, parentId,
				content, rootCommentId, atUserId);
		// The input bar is hidden until the next reply event shows it again.
		mBottom.setVisibility(View.GONE);
		showProgressDialog("提交评论中");
		// 恢复初始值
		resetData();
	}

	/**
	 * After this, a send without a new reply event would use parent 0, root 0 and the user id from
	 * the intent as the @-user.
	 */
	private void resetData() {
		mParentId = 0;
		mRootCommentId = 0;
		mAtUserId = mUserId;
		defaultString = "";
	}

	public void sendReport(long commentId, String actUserId) {
		// Only one report is tracked at a time; a newer one cancels the previous request.
		if (mRequestSubReportId != 0) {
			mDataEngineContext.cancelRequest(mRequestSubReportId);
		}
		mRequestSubReportId = mDataEngineContext.requestLikeOrReport(
				2, commentId, actUserId);
	}

	public void showKeyboard() {
		CommonUtils.toggleKeyboard(this, mContent, true);
		// Closes any popup so it does not cover the input box.
		if (mCommentAdapter != null) {
			mCommentAdapter.dismissPopupWindow();
		}
	}

	@Override
	public void onBackPressed() {
		// finishThis runs first so its exit animation replaces the default one.
		finishThis();
		super.onBackPressed();
	}

	private void finishThis() {
		finish();
		overridePendingTransition(R.anim.base_slide_no_anim,
				R.anim.base_slide_right_out);
	}

	/**
	 * One non-cancelable dialog is created lazily and reused. If it is already showing, the
	 * message is not changed: a report started while a post is pending keeps "提交评论中".
	 */
	private void showProgressDialog(String message) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setCancelable(false);
		}
		if (!mDialog.isShowing()) {
			mDialog.setMessage(message);
			mDialog.show();
		}

	}

	/**
	 * Send and report share this dialog, so whichever matching reply arrives first dismisses it.
	 */
	private void hideProgressDialog() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Also closes the popup when the keyboard appears, since the layout changes under it.
	 */
	@Override
	public void onShown() {
		if (mCommentAdapter != null) {
			mCommentAdapter.dismissPopupWindow();
		}
	}

	@Override
	public void onHidden() {
		if (mCommentAdapter != null) {
			mCommentAdapter.dismissPopupWindow();
		}
	}

}
