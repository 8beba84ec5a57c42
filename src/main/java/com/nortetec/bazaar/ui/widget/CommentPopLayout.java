package com.nortetec.bazaar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 评论页的根布局，窗口为adjustResize时根据高度变化判断软键盘的弹出和收起
 */
public class CommentPopLayout extends RelativeLayout {

	private OnSoftKeyboardListener mOnSoftKeyboardListener;

	public CommentPopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		mOnSoftKeyboardListener = listener;
	}

	/**
	 * The first layout (oldh 0) and any width change report nothing. Shrinking by more than a
	 * quarter of the old height means the keyboard came up; growing by more than a quarter of the
	 * new height means it went away.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOnSoftKeyboardListener == null || oldh == 0 || w != oldw) {
			return;
		}
		if (oldh - h > oldh / 4) {
			mOnSoftKeyboardListener.onShown();
		} else if (h - oldh > h / 4) {
			mOnSoftKeyboardListener.onHidden();
		}
	}

	public interface OnSoftKeyboardListener {
		void onShown();

		void onHidden();
	}
}
