package com.nortetec.bazaar.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class SplashImageView extends ImageView {
	// 渐变的总时间 单位毫秒
	private final int TRANSITION_ANIMATION_TIME = 1000;
	// 执行刷新的间隔时间
	private final int REFRESH_INTEVAL_TIME = 5;
	// 原始缩放比例
	private final float ORIGINAL_SCALE_RATE = 1.5f;
	// 缩放比例 (ORIGINAL_SCALE_RATE until the first draw works it out)
	private float scaleRate = ORIGINAL_SCALE_RATE;
	// 已经执行的次数
	private int mCount = 0;
	// 定时器
	private Timer mTimer = new Timer();
	/**
	 * Each message schedules one tick 5 ms later. While scaleRate is above 1 the tick sends
	 * another message and posts a redraw, so the loop runs until onDraw clamps the scale to 1. The
	 * listener is then called once, on the Timer thread rather than the UI thread. Once the view is
	 * detached its timer is cancelled, and a tick's late message schedules nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (getWindowToken() == null) {
				return;
			}
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					++mCount;
					if (scaleRate > 1) {
						mHandler.sendEmptyMessage(0);
						mHandler.post(runnableUi);
					} else {
						mOnScaleFinishListener.onScaleFinish();
					}
				}
			}, REFRESH_INTEVAL_TIME);
		};
	};
	// 渐变结束时的监听
	private OnScaleFinishListener mOnScaleFinishListener;
	// UI线程
	Runnable runnableUi = new Runnable() {
		public void run() {
			mSplashImageView.invalidate();
		};
	};
	public SplashImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSplashImageView = this;
		mCount = 0;
	}
	private SplashImageView mSplashImageView;
	public void setOnScaleFinishListener(OnScaleFinishListener onScaleFinishListener) {
		this.mOnScaleFinishListener = onScaleFinishListener;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save(); // canvas未做任何旋转之前
		// 图片放大的比例
		scaleRate = ORIGINAL_SCALE_RATE * (TRANSITION_ANIMATION_TIME - mCount * REFRESH_INTEVAL_TIME) / TRANSITION_ANIMATION_TIME;
		if (scaleRate < 1) scaleRate = 1.0f;
		Matrix m = canvas.getMatrix(); // 获得矩阵
		m.postScale(scaleRate, scaleRate);
		// Shifting by half the extra size keeps the zoom centred. For a 1080 px width at 1.5 the
		// shift is -270.
		m.postTranslate(-(scaleRate - 1.0f) * getWidth() / 2, -(scaleRate - 1.0f) * getHeight() / 2);
		canvas.concat(m); // 设置矩阵至画布，图像将发生变化
		super.onDraw(canvas); // 绘制Image图片
		canvas.restore(); // 恢复之前的状态用于处理其它图形操作
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/**
	 * mCount is never reset, so calling this again resumes from the current count.
	 */
	public void setOnScaleStart() {
		mHandler.sendEmptyMessage(0);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTimer.cancel();
	}
	public interface OnScaleFinishListener {
		public void onScaleFinish();
	}
}
