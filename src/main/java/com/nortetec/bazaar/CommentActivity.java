/*
 * Full-screen comment list for one article, shown over the previous screen's bitmap, with a box
 * for writing new comments or replies. Requests go out through the shared DataEngineContext. Each
 * call returns an id that is stored in a field, and onMessage applies only the reply whose id
 * matches that field. EventBus events raised from list rows set a reply target, open one comment's
 * thread or start a report. The activity registers with both EventBus and the engine in onCreate
 * and unregisters from both in onDestroy.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.ArticleComment;
import com.nortetec.bazaar.engine.eventbus.ReportEvent;
import com.nortetec.bazaar.engine.eventbus.StartSingleCommentEvent;
import com.nortetec.bazaar.engine.eventbus.WriteCommentEvent;
import com.nortetec.bazaar.ui.adapter.CommentAdapter;
import com.nortetec.bazaar.ui.widget.CommentPopLayout;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends Activity implements View.OnClickListener, DataEngineContext.OnMessageListener,
        CommentPopLayout.OnSoftKeyboardListener {

    /**
     * Id of the pending comment-list request, with 0 meaning none. A new request cancels the
     * stored one first, and onMessage ignores replies carrying any other id, so an older page is
     * dropped. The next two fields follow the same scheme for a comment being sent and for a
     * report.
     */
    private int mRequestCommentsId = 0;
    private int mRequestSendCommentId = 0;
    private int mRequestReportId = 0;

    private Button mClose;
    private EditText mContent;
    private TextView mSend;

    private FrameLayout mRoot;

    private Bitmap mBgBitmap;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private CommentAdapter mCommentAdapter;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private DataEngineContext mDataEngineContext;
    private Handler mHandler = new Handler();
    private ProgressDialog mDialog;

    private boolean isShowKeyboard = false;

    private int mArticleId = 0;
    /**
     * Reply target of the next post. These three stay 0 for a comment on the article itself. A
     * WriteCommentEvent sets them, and resetData puts them back to 0 right after each post.
     */
    private long mParentId = 0;
    private long mRootCommentId = 0;
    private long mAtUserId = 0;
    /**
     * Prefix put into the box for a reply, kept so that a send with nothing typed after it is
     * ignored.
     */
    private String defaultString = "";

    /**
     * Comments shown, with each later page appended at the end. The last entry's CommentId is the
     * cursor for the next page.
     */
    private List<ArticleComment> mData;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The onEvent methods below are the handlers EventBus calls on this object.
        EventBus.getDefault().register(this);

        mArticleId = getIntent().getIntExtra("mArticleId", 0);

        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .resetViewBeforeLoading(true).build();
        mDataEngineContext = DataEngineContext.getInstance();
        if (mDataEngineContext != null) {
            // Engine replies reach onMessage only while this registration holds; it is paired with
            // unregisterReceiver in onDestroy.
            mDataEngineContext.registerReceiver(this, this);
        }

        setContentView(R.layout.activity_comment);

        // The bitmap arrives as an extra. It is passed to the blur call, set as the root
        // background, and handed on to the login and sub-comment screens so they show the same
        // backdrop.
        mBgBitmap = (Bitmap) getIntent().getExtras().get("bg_bitmap");

        //blur the bitmap
        FrostedGlassUtil.getInstance().stackBlur(mBgBitmap, 80);

        mRoot = (FrameLayout) findViewById(R.id.root);
        mRoot.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));

        ((CommentPopLayout) findViewById(R.id.base)).setOnSoftKeyboardListener(this);

        mClose = (Button) findViewById(R.id.close);
        mContent = (EditText) findViewById(R.id.comment_content);
        mSend = (TextView) findViewById(R.id.comment_send);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.commnet_list);
        mListView = mPullToRefreshListView.getRefreshableView();

        // Any scroll state change or touch on the list closes an open row popup from the adapter,
        // so it does not stay over rows that have moved.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState){
                if (CommentActivity.this.mCommentAdapter != null) {
                    CommentActivity.this.mCommentAdapter.dismissPopupWindow();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (CommentActivity.this.mCommentAdapter != null) {
                    CommentActivity.this.mCommentAdapter.dismissPopupWindow();
                }
                // Returning false leaves the touch to the list, so scrolling still works.
                return false;
            }
        });

        // Starts with no data and is filled through setData after the first reply.
        mCommentAdapter = new CommentAdapter(this, null);
        mListView.setAdapter(mCommentAdapter);

        mClose.setOnClickListener(this);
        mSend.setOnClickListener(this);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPullToRefreshListView.setEmptyView(null);
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pull-down always reloads with cursor 0. A reply whose key_max_id is 0 replaces
                // mData instead of adding to it.
                getComments(0);
                if (mCommentAdapter != null){
                    mCommentAdapter.dismissPopupWindow();
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-up pages on from the last loaded comment. Example: if mData ends with
                // CommentId 907, the request passes 907 and its reply is appended. With nothing
                // loaded, this falls back to a first-page load.
                if (mData == null || mData.size() == 0) {
                    getComments(0);
                }
                else{
                    getComments(mData.get(mData.size()-1).CommentId);
                }

            }

        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("评论页面");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("评论页面");
        // Only an empty list triggers an automatic load on resume, so returning from the login or
        // sub-comment screen keeps the pages already loaded.
        if (mData == null || mData.size() == 0) {
            // Posted so it runs after the list is attached. Any refresh still running is completed
            // first, so setRefreshing starts a new one.
            mPullToRefreshListView.post(new Runnable(){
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
        // Each case checks the id in the reply's data against the matching request field and then
        // clears that field, so only the latest request of each kind is acted on.
        switch (msg.what) {
            case 11:
                if (msg.getData().getInt("id") == mRequestCommentsId) {
                    // The refresh indicator stops even when obj is null; in that case the list
                    // keeps its old data.
                    mPullToRefreshListView.onRefreshComplete();
                    mRequestCommentsId = 0;
                    if (msg.obj != null) {
                        long maxId = msg.getData().getLong("key_max_id", 0);
                        // key_max_id 0 marks a first page, which replaces the list; any other
                        // value appends. When there is no list yet, the page is copied into a new
                        // ArrayList, so later appends go into a list held here.
                        if (maxId == 0){
                            mData = (List<ArticleComment>) msg.obj;
                        }
                        else{
                            if (mData == null) {
                                List<ArticleComment> temData = new ArrayList<ArticleComment>();
                                temData.addAll((List<ArticleComment>) msg.obj);
                                mData = temData;
                            } else {
                                mData.addAll((List<ArticleComment>) msg.obj);
                            }
                        }
                        mCommentAdapter.setData(mData);
                    }
                }
                break;
            case 12:
                if (msg.getData().getInt("id") == mRequestSendCommentId) {
                    mRequestSendCommentId = 0;
                    hideProgressDialog();
                    if (msg.obj != null) {
                        Toast.makeText(this, "评论发布成功", Toast.LENGTH_SHORT).show();
                        // The box is cleared only on success. On failure the text stays so it can
                        // be sent again.
                        mContent.setText("");
                        // The reply's first element is the posted comment. When nothing is shown,
                        // the whole reply list becomes mData. Otherwise an entry with the same
                        // CommentId is replaced in place, and a new one goes to the top. Example:
                        // with mData ids [12, 9], a reply with id 9 replaces index 1, while one
                        // with id 15 gives [15, 12, 9].
                        List<ArticleComment> list = (List<ArticleComment>) msg.obj;
                        if (mData == null || mData.size() == 0) {
                            ArrayList<ArticleComment> temData = new ArrayList<ArticleComment>();
                            temData.addAll(list);
                            mData = temData;
                        } else if (list != null) {
                            ArticleComment tempArticleComment = list.get(0);
                            boolean isContain = false;
                            if (tempArticleComment != null) {
                                for (int i = 0; i < mData.size(); i++) {
                                    ArticleComment comment = mData.get(i);
                                    if (tempArticleComment.CommentId == comment.CommentId) {
                                        mData.set(i, tempArticleComment);
                                        isContain = true;
                                        break;
                                    }
                                }
                            }

                            if (!isContain) {
                                mData.add(0, tempArticleComment);
                            }
                        }

                        mCommentAdapter.setData(mData);
                    } else {
                        Toast.makeText(this, "评论发布失败", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case 16:
                if (msg.getData().getInt("id") == mRequestReportId) {
                    mRequestReportId = 0;
                    hideProgressDialog();
                    // A null obj counts as a failed report, the same as false.
                    if (msg.obj != null) {
                        boolean isSuccess = (boolean) msg.obj;
                        if (isSuccess) {
                            Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "举报失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "举报失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                hideKeyboard();
                finishThis();
                break;
            case R.id.comment_send:
                hideKeyboard();
                // With no stored user id, send opens the login screen instead and the typed text
                // stays in the box.
                if (TextUtils.isEmpty(Configs.getUserId(this))){
                    Intent loginIntent = new Intent(this,LoginActivity.class);
                    loginIntent.putExtra("bg_bitmap", mBgBitmap);
                    startActivity(loginIntent);
                    overridePendingTransition(R.anim.base_slide_down_in,
                            R.anim.base_slide_no_anim);
                }else{
                    String content = mContent.getText().toString().trim();
                    // Text that is blank after trimming, or only the reply prefix, is not sent.
                    if (!TextUtils.isEmpty(content) && !content.equals(defaultString.trim())) {
                        postComments(mArticleId, mParentId, content, mRootCommentId, mAtUserId);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * EventBus handler for a row's reply request. The keyboard opens even for a null event or an
     * unknown type. Type 1 uses the event's commentId as both parent and root, while type 2 takes
     * the root from rootCommentId. Both fill the box with a prefix built from the nickname and
     * move the cursor to its end, so typing continues after it.
     */
    public void onEvent(final WriteCommentEvent event) {
        showKeyboard();
        if (event != null) {
            event.toString();
            switch (event.getType()) {
                case 1:
                    mParentId = event.commentId;
                    mRootCommentId = event.commentId;
                    mAtUserId = event.atUserId;
                    String replyPrefix = "回复 " + event.nickName + ":";
                    defaultString = replyPrefix;
                    mContent.setText(replyPrefix);
                    Editable replyText = mContent.getText();
                    Selection.setSelection(replyText, replyText.length());
                    break;

                case 2:
                    mParentId = event.commentId;
                    mRootCommentId = event.rootCommentId;
                    mAtUserId = event.atUserId;
                    String subReplyPrefix = "回复 " + event.nickName + ":";
                    defaultString = subReplyPrefix;
                    mContent.setText(subReplyPrefix);
                    Editable subReplyText = mContent.getText();
                    Selection.setSelection(subReplyText, subReplyText.length());
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Opens the thread of one comment, passing its ids and the backdrop bitmap under the keys the
     * next screen reads.
     */
    public void onEvent(final StartSingleCommentEvent event) {
        if (event != null) {
            Intent intent = new Intent(this, SubCommentActivity.class);
            intent.putExtra("commentId", event.getCommentId());
            intent.putExtra("articleId", event.getArticleId());
            intent.putExtra("userId", event.getUserId());
            intent.putExtra("bg_bitmap", mBgBitmap);
            startActivity(intent);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_no_anim);
        }
    }

    /**
     * The dialog is shown after the request is sent. The case 16 branch of onMessage hides it
     * whatever the outcome.
     */
    public void onEvent(final ReportEvent event) {
        if (event != null) {
            sendReport(event.getCommentId(), Configs.getUserId(this));
            showProgressDialog("举报中");
        }
    }

    @Override
    public void onBackPressed() {
        // Used by both back and the close button, so both leave with the same slide-down exit.
        finishThis();
        super.onBackPressed();
    }

    private void hideKeyboard(){
        // Posted to the handler, so it runs after the current click handling. It falls back to the
        // text box's window token when nothing has focus.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) CommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(getCurrentFocus() == null){
                    imm.hideSoftInputFromWindow(mContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }else{
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }
    /**
     * commentId is the paging cursor from the pull listeners, and 0 means the first page.
     * Cancelling first keeps at most one list request pending.
     */
    private void getComments(long commentId) {
        if (mRequestCommentsId != 0) {
            mDataEngineContext.cancelRequest(mRequestCommentsId);
        }
        mRequestCommentsId = mDataEngineContext.requestArticleCommentList(mArticleId, 0,
                commentId, 50);
    }

    /**
     * resetData runs as soon as the request is queued, not when it succeeds. After any send, the
     * next one is therefore a top-level comment unless a new reply event arrives.
     */
    private void postComments(long articleId, long parentId, String content,
                              long rootCommentId, long atUserId) {
        if (mRequestSendCommentId != 0) {
            mDataEngineContext.cancelRequest(mRequestSendCommentId);
        }
        mRequestSendCommentId = mDataEngineContext.requestComment(articleId,
                parentId, content, rootCommentId, atUserId);
        showProgressDialog("提交评论中");

        resetData();
    }

    private void resetData() {
        mParentId = 0;
        mRootCommentId = 0;
        mAtUserId = 0;
        defaultString = "";
    }

    /**
     * Same cancel-then-store pattern as the other requests; the reply lands in the case 16 branch.
     */
    public void sendReport(long commentId, String actUserId) {
        if (mRequestReportId != 0){
            mDataEngineContext.cancelRequest(mRequestReportId);
        }
        mRequestReportId = mDataEngineContext.requestLikeOrReport(2, commentId, actUserId);
    }


    /**
     * Opening the keyboard also closes any row popup, so the popup does not cover the box.
     */
    public void showKeyboard(){
        CommonUtils.toggleKeyboard(this, mContent, true);
        if (mCommentAdapter != null){
           mCommentAdapter.dismissPopupWindow();
        }
    }

    private void finishThis() {
        finish();
        overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_down_out);
    }

    /**
     * Created once and not cancelable, so it stays until the matching reply hides it. If the
     * dialog is already showing, the new message is not applied.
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

    private void hideProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * CommentPopLayout reports the soft keyboard showing or hiding, and both close any row popup,
     * since the list shifts when the keyboard changes.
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
