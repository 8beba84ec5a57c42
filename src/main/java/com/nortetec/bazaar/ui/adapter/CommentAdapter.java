/*
 * Lists article comments, each row showing avatar, nickname, text, formatted time and a nested
 * list of its replies, plus a button that opens a popup with reply and report actions. Unless
 * isShowAllSubComments is set, a row shows at most two replies and a "more" link that posts an
 * event to open that comment on its own. The same flag picks whether the popup actions post the
 * Sub- variants of the write-comment and report events. Only one popup is tracked at a time,
 * through popupWindow and popPosition, and hidePopupWindow resets that tracking together with the
 * current parent id.
 */
package com.nortetec.bazaar.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetec.bazaar.MixPlayerApplication;
import com.nortetec.bazaar.R;
import com.nortetec.bazaar.engine.data.ArticleComment;
import com.nortetec.bazaar.engine.eventbus.ReportEvent;
import com.nortetec.bazaar.engine.eventbus.StartSingleCommentEvent;
import com.nortetec.bazaar.engine.eventbus.SubReportEvent;
import com.nortetec.bazaar.engine.eventbus.SubWriteCommentEvent;
import com.nortetec.bazaar.engine.eventbus.WriteCommentEvent;
import com.nortetec.bazaar.engine.utils.FileUtils;
import com.nortetec.bazaar.ui.widget.ChildListView;
import com.nortetec.bazaar.ui.widget.CircleImageView;
import com.nortetec.bazaar.util.CommonUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CommentAdapter extends BaseAdapter {

    private List<ArticleComment> mArticleComments;
    // 上下文
    private Context mContext;
    private final Handler mHandler = new Handler();
    // 子回复是否显示更多
    private ConcurrentHashMap<Long, Boolean> mIsSubMoreShow = new ConcurrentHashMap<Long, Boolean>();
    /**
     * Keyed by comment id; seeded false in the constructor and set back to false for every comment
     * on each setData call.
     */
    private ConcurrentHashMap<Long, Boolean> mIsLiked = new ConcurrentHashMap<Long, Boolean>();
    // 当前是一级评论还是二级评论(0:一级评论 >0:二级评论)
    private long mCurrentParentId = 0;

    private ImageLoader mImageLoader;

    private DisplayImageOptions mOptions;

    /**
     * The one popup currently built, kept so a second click on the same row's button hides it;
     * popPosition holds that row's position, or -1 when none.
     */
    private PopupWindow popupWindow;
    /**
     * When true, rows list all replies, the split line is hidden, and popup actions post the Sub-
     * events; when false, at most two replies show per row.
     */
    private boolean isShowAllSubComments = false;
    private int popPosition = -1;

    public CommentAdapter(Context context, List<ArticleComment> articleComments) {
        mContext = context;
        mImageLoader = ImageLoader.getInstance();

        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .resetViewBeforeLoading(true).build();

        mArticleComments = articleComments;
        // Both maps start with each incoming comment id mapped to false; a duplicate id just
        // overwrites the same entry.
        mIsSubMoreShow.clear();
        if (articleComments != null) {
            for (ArticleComment comment : articleComments) {
                mIsSubMoreShow.put(comment.CommentId, false);

            }
        }

        mIsLiked.clear();
        if (articleComments != null) {
            for (ArticleComment comment : articleComments) {
                mIsLiked.put(comment.CommentId, false);
            }
        }
    }

    public void dismissPopupWindow() {
        hidePopupWindow();
    }

    /**
     * Unlike mIsLiked, an existing mIsSubMoreShow entry is kept across refreshes; entries for
     * comments no longer in the list stay in both maps.
     */
    public void setData(List<ArticleComment> articleComments) {
        mArticleComments = articleComments;
        if (articleComments != null) {
            for (ArticleComment comment : articleComments) {
                if (!mIsSubMoreShow.containsKey(comment.CommentId)) {
                    mIsSubMoreShow.put(comment.CommentId, false);
                }
                mIsLiked.put(comment.CommentId, false);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isShowAllSubComments() {
        return isShowAllSubComments;
    }

    public void setShowAllSubComments(boolean isShowAllSubComments) {
        this.isShowAllSubComments = isShowAllSubComments;
    }

    @Override
    public int getCount() {
        return mArticleComments == null ? 0 : mArticleComments.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read comments directly from mArticleComments in getView rather than through
        // getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public long getCurrentParentId() {
        return mCurrentParentId;
    }

    public void setCurrentParentId(long currentParentId) {
        mCurrentParentId = currentParentId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A recycled view without a tag is inflated afresh, because the holder is taken from the
        // tag.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment, null);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_avator);
            holder.nickname = (TextView) convertView.findViewById(R.id.user_name);
            holder.comment = (TextView) convertView.findViewById(R.id.comment_content);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.btnMore = (ImageButton) convertView.findViewById(R.id.btn_more);

            holder.subCommentArea = (RelativeLayout) convertView.findViewById(R.id.sub_comments);
            holder.subCommentListView = (ChildListView) convertView
                    .findViewById(R.id.sub_comment_listview);
            holder.subCommentMoreArea = (RelativeLayout) convertView
                    .findViewById(R.id.sub_comments_more);
            holder.subCommentMoreDefault = (TextView) convertView
                    .findViewById(R.id.subcomment_more_default);
            holder.splitLine = (ImageView) convertView.findViewById(R.id.comment_split_line_h);

            // Applied once per inflated row: the time text uses white at ratio 0.5 through
            // getColorByRatio.
            holder.time.setTextColor(CommonUtils.getColorByRatio(Color.WHITE, 0.5f));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ArticleComment articleComment = mArticleComments.get(position);

        // Reset to a no-op on every bind, so a recycled row does not keep the previous comment's
        // "more" handler; the real handler is attached below only when there are more than two
        // replies.
        holder.subCommentMoreDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // position is captured so the popup acts on this row's comment.
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(position, (ImageButton) v);
            }
        });

        // 子评论
        holder.subCommentArea.setVisibility(View.GONE);
        // Both reply areas are hidden first, so a recycled row shows nothing for a comment without
        // replies.
        holder.subCommentMoreArea.setVisibility(View.GONE);
        if ((articleComment.ChildList != null) && (articleComment.ChildList.size() > 0)) {
            List<ArticleComment> subArticleComments = articleComment.ChildList;

            List<ArticleComment> subArticleAdapterComments = new ArrayList<ArticleComment>();

            if (isShowAllSubComments) {
                subArticleAdapterComments = subArticleComments;
            }
            else {
                // Example: five replies give the first two here and show the more area; exactly
                // two give both and no more area; one reply gives just that one.
                if (subArticleComments.size() >= 2) {

                    for (int i = 0; i < 2; i++) {
                        subArticleAdapterComments.add(subArticleComments.get(i));
                    }
                }
                else {
                    subArticleAdapterComments = subArticleComments;
                }
                // 更多评论控件
                if (subArticleComments.size() > 2) {
                    holder.subCommentMoreArea.setVisibility(View.VISIBLE);
                    holder.subCommentMoreDefault.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Posts this comment's id, article id and author id through EventBus
                            // to open the single-comment view.
                            EventBus.getDefault()
                                    .post(new StartSingleCommentEvent(articleComment.CommentId,
                                            articleComment.ArticleId, articleComment
                                                    .getUserId()));
                        }
                    });
                }
            }

            // A new sub-adapter is built on every bind, carrying the parent comment id and the
            // show-all flag.
            SubCommentAdapter subCommentAdapter = new SubCommentAdapter(mContext,
                    subArticleAdapterComments, articleComment.getCommentId(), isShowAllSubComments);
            holder.subCommentListView.setAdapter(subCommentAdapter);
            holder.subCommentArea.setVisibility(View.VISIBLE);
        }

        if (isShowAllSubComments) {
            holder.splitLine.setVisibility(View.INVISIBLE);
        }
        else {
            holder.splitLine.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(articleComment.Avatar)) {

            // 处理头像
            String imageUrl = CommonUtils.getValidImageUrl(mContext, articleComment.Avatar);

            mImageLoader.displayImage(imageUrl, holder.avatar, mOptions,
                    new ImageLoadingListener() {
                        public void onLoadingStarted(String data, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String data, View view, FailReason failReason) {
                            // The URL's MD5 file name is computed and passed to
                            // FileUtils.deleteFiles; an empty URL or an empty name skips the call.
                            if (!TextUtils.isEmpty(data)) {
                                String fileName = new Md5FileNameGenerator().generate(data);
                                if (!TextUtils.isEmpty(fileName)) {
                                    FileUtils.deleteFiles(fileName);
                                }
                            }
                        }

                        @Override
                        public void onLoadingComplete(String data, View view, Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingCancelled(String data, View view) {
                        }
                    });

        }
        else {
            // Without an avatar URL the default drawable is set, which also replaces any image
            // left from a recycled row.
            holder.avatar.setImageResource(R.drawable.menu_avatar_n);
        }

        // An empty nickname shows 匿名, and empty content or date shows nothing; the date is
        // converted by changeServerStringToGMTDate into the yyyy-MM-dd HH:mm pattern.
        holder.nickname.setText(TextUtils.isEmpty(articleComment.NickName) ? "匿名"
                : articleComment.NickName);
        holder.comment.setText(TextUtils.isEmpty(articleComment.Content) ? "" : articleComment.Content);

        holder.time.setText(TextUtils.isEmpty(articleComment.CreateDate) ? "" : CommonUtils
                .changeServerStringToGMTDate(articleComment.CreateDate, "yyyy-MM-dd HH:mm"));

        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    private class ViewHolder {
        CircleImageView avatar;
        TextView nickname;
        TextView comment;
        TextView time;
        ImageButton btnMore;

        RelativeLayout subCommentArea;
        TextView subCommentMoreDefault;
        RelativeLayout subCommentMoreArea;
        ChildListView subCommentListView;
        ImageView splitLine;
    }

    /**
     * Toggles the popup for row pos. A popup left from another row is dismissed and dropped first;
     * a showing popup for the same row is hidden; otherwise a new popup is built and shown under
     * the button. Returns the new popup, or null when it only hid one.
     */
    private PopupWindow showPopupWindow(final int pos, ImageButton v) {
        PopupWindow pop = null;

        // 如果已经打开了pop，选择了其他item的pop,就先关闭
        if (popPosition != pos) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }

        // After the switch above, popupWindow is null for a different row, so only a same-row
        // click can reach the hide branch.
        if (popupWindow != null && popupWindow.isShowing()) {
            hidePopupWindow();
        }
        else {
            LinearLayout rootAddlayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.popupwindow_comment, null);

            rootAddlayout.findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupWindow();
                    // Fields are read from mArticleComments when the action is clicked, not when
                    // the popup is built.
                    long commentId = mArticleComments.get(pos).CommentId;
                    long parentId = mArticleComments.get(pos).ParentId;
                    long rootCommentId = mArticleComments.get(pos).RootCommentId;
                    String nickName = mArticleComments.get(pos).NickName;
                    long atUserId = mArticleComments.get(pos).UserId;
                    // 判断当前评论的等级，进行相应等级的回复
                    if (isShowAllSubComments) {
                        // With all replies shown the Sub- variant is posted, otherwise the
                        // top-level one; both carry the comment, parent and root ids, the
                        // nickname, the value 1 and the author id as the @ target.
                        EventBus.getDefault().post(
                                new SubWriteCommentEvent(commentId, parentId, rootCommentId,
                                        nickName, 1, atUserId));
                    }
                    else {
                        EventBus.getDefault().post(
                                new WriteCommentEvent(commentId, parentId, rootCommentId,
                                        nickName, 1, atUserId));
                    }
                }
            });

            rootAddlayout.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupWindow();
                    long commentId = mArticleComments.get(pos).CommentId;
                    if (isShowAllSubComments) {
                        // Report follows the same split: SubReportEvent when all replies are
                        // shown, ReportEvent otherwise.
                        EventBus.getDefault().post(new SubReportEvent(commentId));
                    }
                    else {
                        EventBus.getDefault().post(new ReportEvent(commentId));
                    }
                }
            });

            int[] location = new int[2];
            popupWindow = new PopupWindow(rootAddlayout, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            if (v != null) {
                int[] buttonLocation = new int[2];
                v.getLocationInWindow(buttonLocation);
                // location[0] is the gap from the button's right edge to the screen's right edge,
                // matching the RIGHT gravity below, and location[1] is the button's bottom.
                // Example: screen 1080, button at x 900 with width 100 gives 80.
                location[0] = MixPlayerApplication.getScreenWidth()
                        - (buttonLocation[0] + v.getWidth());
                location[1] = buttonLocation[1] + v.getHeight();
            }

            // The gap from the right edge is reduced by two fifths of the button width, using
            // integer division, and the popup is placed 10 px below the button. Width 100 gives 80
            // - 40 = 40.
            popupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, location[0] - v.getWidth() * 2
                    / 5, location[1] + 10);
            popupWindow.setAnimationStyle(R.style.AnimationForbid);

            popupWindow.setOutsideTouchable(true);
            // Outside touch and the background drawable are set after showing, so update is called
            // to apply them to the popup already on screen.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.update();

            pop = popupWindow;
            // Recorded so the next call for the same row hides the popup instead of rebuilding it.
            popPosition = pos;
        }
        return pop;
    }

    /**
     * Resets the parent id to 0 and popPosition to -1 even when nothing is showing; because
     * popPosition no longer matches any row, the next showPopupWindow drops the old popup and
     * builds a fresh one.
     */
    public void hidePopupWindow() {
        setCurrentParentId(0);
        popPosition = -1;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Joins replies into lines of "nickname： content", with 匿名 for an empty nickname. Replies from
     * A and B give "A： x\nB： y"; null or empty input gives an empty string.
     */
    private String formatSubComment(List<ArticleComment> subArticleComments) {
        String subComments = "";
        if (subArticleComments == null || subArticleComments.isEmpty()) {
            subComments = "";
        }
        else {
            for (ArticleComment articleComment : subArticleComments) {
                subComments = new StringBuffer()
                        .append(subComments)
                        .append(
                                TextUtils.isEmpty(articleComment.NickName) ? "匿名： "
                                        : articleComment.NickName + "： ")
                        .append(
                                TextUtils.isEmpty(articleComment.Content) ? "" : articleComment.Content)
                        .append("\n").toString();
            }
            // Every loop pass appends a newline, so with at least one reply lastIndexOf finds the
            // final one and the substring drops it.
            subComments = subComments.substring(0, subComments.lastIndexOf("\n"));
        }

        return subComments;
    }
}
