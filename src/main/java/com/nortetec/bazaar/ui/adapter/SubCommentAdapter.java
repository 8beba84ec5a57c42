/*
 * Shows the replies under one comment, each row a single styled line of nickname, content and
 * relative time. Rows are rebuilt from the list on every getView call. Tapping a row posts an
 * EventBus event carrying that reply's ids, nickname and user id to whichever subscriber handles
 * replying. The isShowAllSubComments flag is fixed at construction and decides whether the event
 * is a SubWriteCommentEvent or a WriteCommentEvent.
 */
package com.nortetec.bazaar.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetec.bazaar.R;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.ArticleComment;
import com.nortetec.bazaar.engine.data.UserInfoDataBody;
import com.nortetec.bazaar.engine.eventbus.SubWriteCommentEvent;
import com.nortetec.bazaar.engine.eventbus.WriteCommentEvent;
import com.nortetec.bazaar.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SubCommentAdapter extends BaseAdapter {
    private Context mContext;
    private List<ArticleComment> mArticleComments;
    private long mParentId;
    private boolean isShowAllSubComments = false;
    UserInfoDataBody mUserInfoDataBody = null;

    public SubCommentAdapter(Context context, List<ArticleComment> articleComments, long parentId,  
    		boolean isShowAllSubComment) {
        mContext = context;
        mArticleComments = articleComments;
        mParentId = parentId;
        mUserInfoDataBody = DataEngineContext.getInstance().getUserInfoDataBody();
        this.isShowAllSubComments = isShowAllSubComment;
    }
    
    /**
     * The list and parent id are replaced together; a null list yields zero rows through getCount.
     */
    public void setData(List<ArticleComment> articleComments, long parentId){
        mArticleComments = articleComments;
        mParentId = parentId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArticleComments == null ? 0 : mArticleComments.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads mArticleComments directly rather than going through getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view without a holder tag gets a freshly inflated layout and a new holder.
        if(convertView != null && convertView.getTag() != null){
        	holder = (ViewHolder)convertView.getTag();
        }else{
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_subcomment, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }
        final ArticleComment articleComment = mArticleComments.get(position);
        String nickName = TextUtils.isEmpty(articleComment.NickName) ? "匿名：" : articleComment.NickName + "：";
        String content = TextUtils.isEmpty(articleComment.Content) ? "" : articleComment.Content;
        // Four spaces are always prefixed, so the date part is at least four characters long and
        // stays apart from the content even when CreateDate is empty.
        String date = "    " + (TextUtils.isEmpty(articleComment.CreateDate) ? "" : CommonUtils.getRelativeDate(mContext, CommonUtils.changeServerStringToGMTLong(articleComment.CreateDate)));
        SpannableStringBuilder styledText = new SpannableStringBuilder(nickName + content + date);
		
        // The three color spans cover consecutive ranges. For example, with nickName "Ann：" (4
        // chars), content "hi" (2 chars) and a 10-char date, the ranges are 0–4 at full white, 4–6
        // at ratio 0.6 and 6–16 at ratio 0.3.
        styledText.setSpan(new ForegroundColorSpan(CommonUtils.getColorByRatio(
				Color.WHITE, 1.0f)), 0, nickName.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		styledText.setSpan(new ForegroundColorSpan(CommonUtils.getColorByRatio(
				Color.WHITE, 0.6f)), nickName.length(), nickName.length() + content.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(CommonUtils.getColorByRatio(
				Color.WHITE, 0.3f)), nickName.length() + content.length(), nickName.length() + content.length() + date.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		// The nickname and content share one text size, and the date range gets the separate time
		// size.
		styledText.setSpan(new AbsoluteSizeSpan((int)mContext.getResources().getDimension(R.dimen.comment_adapter_textsize_sub_content)),
				0, nickName.length() + content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //内容
		styledText.setSpan(new AbsoluteSizeSpan((int)mContext.getResources().getDimension(R.dimen.comment_adapter_textsize_sub_time)),
				nickName.length() + content.length(), nickName.length() + content.length() + date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//时间
        
        holder.text.setText(styledText);
        
        // A new listener is set on every bind so the captured articleComment matches this row's
        // current position even after the view is recycled.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long commentId = articleComment.CommentId;
                long parentId = articleComment.ParentId;
                long rootCommentId = articleComment.RootCommentId;
                String nickName = articleComment.NickName;
                long atUserId = articleComment.UserId;
                // Both branches pass the same fields and the constant 2; only the event class
                // differs.
                if(isShowAllSubComments)
                    EventBus.getDefault().post(new SubWriteCommentEvent(commentId,parentId,rootCommentId,nickName,2,atUserId));
                else
                    EventBus.getDefault().post(new WriteCommentEvent(commentId,parentId,rootCommentId,nickName,2,atUserId));
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView text;
    }
}
