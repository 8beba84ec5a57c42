/*
 * A Gallery whose selected item may be a MyImageView, either directly or as the first child of a
 * RelativeLayout, and which lets that image be pinch-zoomed, double-tap-zoomed and dragged once
 * enlarged. Touches first reach the pinch listener, which never consumes them, and then
 * onTouchEvent. onTouchEvent feeds the gesture detector for double taps and, on release, snaps an
 * enlarged image back vertically. onScroll decides on each move whether to pan the enlarged image
 * or let the gallery change pages, and onFling replaces the gallery's fling with a single step to
 * the neighbouring item. Each handler looks up the selected image again and stores it in
 * imageView.
 */
package com.nortetec.bazaar.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.nortetec.bazaar.MixPlayerApplication;

/**
 * 支持双指缩放、双击缩放和拖动图片的Gallery
 *
 */
public class CustomGallery extends Gallery {

	/**
	 * The last selected image found by a handler; each handler reassigns it before use, so its
	 * value is not relied on between events.
	 */
	private MyImageView imageView;
	private GestureDetector gestureScanner = new GestureDetector(new MySimpleGesture());

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor, the one used when inflating from XML, sets up the pinch listener;
	 * gestureScanner, which onTouchEvent relies on, is set up for every constructor.
	 */
	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setCallbackDuringFling(false);
		setAnimationDuration(200);
		setAnimationCacheEnabled(false);
		setOnTouchListener(new OnTouchListener() {
			// Finger distance at the start of a pinch; 0 means the next two-finger move records it
			// instead of zooming.
			float baseValue;
			float originalScale;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = CustomGallery.this.getSelectedView();
				if(view instanceof RelativeLayout) {
					view = ((RelativeLayout)view).getChildAt(0);
				}
				if (view instanceof MyImageView) {
					imageView = (MyImageView) view;

					// A new gesture resets the baseline and remembers the scale that the pinch
					// ratio multiplies.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						baseValue = 0;
						originalScale = imageView.getScale();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {

						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
						if (baseValue == 0) {
							baseValue = value;
						} else {
							float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。

							// The pivot getX(1) + x equals getX(0), so the image zooms around the
							// first finger; e.g. fingers starting 200 px apart at scale 1.0 and
							// spreading to 300 px zoom to 1.5.
							imageView.zoomTo(originalScale * scale, event.getX(1) + x, event.getY(1) + y);// 缩放原图
						
						}
					}
				}
				// Returning false leaves the event to onTouchEvent and the gallery's own handling.
				return false;
			}
		});
	}
	
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener { // 继承GestureDetector.SimpleOnGestureListener
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = CustomGallery.this.getSelectedView();
			if(view instanceof RelativeLayout) {
				view = ((RelativeLayout)view).getChildAt(0);
			}
			if (view instanceof MyImageView) {
				imageView = (MyImageView) view;
				// A scale above the scale rate drops back to that rate; anything else goes to 1.0.
				// Both zoom about the screen centre with 200 as the duration argument.
				if (imageView.getScale() > imageView.getScaleRate()) {
					imageView.zoomTo(imageView.getScaleRate(), MixPlayerApplication.getInstance().getScreenWidth() / 2, MixPlayerApplication.getInstance().getScreenHeight() / 2, 200f);
				} else {
					imageView.zoomTo(1.0f, MixPlayerApplication.getInstance().getScreenWidth() / 2, MixPlayerApplication.getInstance().getScreenHeight() / 2, 200f);
				}
			}
			return true;
		}
	}
	/**
	 * distanceX is the previous finger x minus the current one, so a positive value means the
	 * finger moved left. With the image larger than the screen, the gallery scrolls only when the
	 * image view is already off the screen edge or the image's far edge is inside the screen;
	 * otherwise the image is translated. When the image is enlarged and distanceX is 0, neither
	 * happens. The method always returns false.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View view = CustomGallery.this.getSelectedView();
		if(view instanceof RelativeLayout) {
			view = ((RelativeLayout)view).getChildAt(0);
		}
		if (view instanceof MyImageView) { // 若图片已经放大，则拖动选中的图片
			imageView = (MyImageView) view;
			
			float[] v = new float[9];
			Matrix m = imageView.getImageMatrix();
			m.getValues(v);
			// 放大后的图片宽高
			float width = imageView.getScale() * imageView.getImageWidth();
			float height = imageView.getScale() * imageView.getImageHeight();
			
			// 判断图片是否需要拖动
			if ((int) width <= MixPlayerApplication.getInstance().getScreenWidth() && (int) height <= MixPlayerApplication.getInstance().getScreenHeight()) { // 图片小于屏幕视图不需要拖动
				super.onScroll(e1, e2, distanceX, distanceY);
				
			} else { // 大于屏幕需要拖动才查看全部
				
				// The matrix x translation is the image's left edge.
				float left = v[Matrix.MTRANS_X];
				// Example: on a 1080 px screen, a scaled width of 2160 with left at -500 gives
				// right 1660, still past the screen, so a leftward drag pans the image instead of
				// paging.
				float right = left + width;
				Rect r = new Rect();
				imageView.getGlobalVisibleRect(r);
				 if (distanceX > 0) {// 左拉(显示右边)
					// r.left above 0 means the image view no longer starts at the screen's left
					// edge, as during a page change, so the gallery keeps scrolling.
					if (r.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						if (right < MixPlayerApplication.getInstance().getScreenWidth()) { // 右边超出屏幕界限
							super.onScroll(e1, e2, distanceX, distanceY);
						} else {
							imageView.postTranslate(-distanceX, -distanceY);// 移动
						}
					}
				} else if (distanceX < 0) { // 右拉(显示左边)
					if (r.right < MixPlayerApplication.getInstance().getScreenWidth()) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						if (left > 0) { // 左边超出屏幕界限
							super.onScroll(e1, e2, distanceX, distanceY);
						} else {
							imageView.postTranslate(-distanceX, -distanceY);
						}
					}
				}
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		return false;
	}

	

	/**
	 * True when the second event lies to the right of the first, i.e. the finger moved right.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() - e1.getX() > 0;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A finger moving right sends DPAD_LEFT to step to the previous item, and moving left
		// sends DPAD_RIGHT for the next; equal x does nothing. Returning true means no fling
		// momentum is applied.
		int kEvent;
		if (isScrollingLeft(e1, e2)) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			onKeyDown(kEvent, null);
		} else if (isScrollingLeft(e2, e1)) {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			onKeyDown(kEvent, null);
		}

		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Feeding the detector before anything else lets it see every event, including those that
		// form a double tap.
		gestureScanner.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			View view = CustomGallery.this.getSelectedView();
			if(view instanceof RelativeLayout) {
				view = ((RelativeLayout)view).getChildAt(0);
			}
			if (view instanceof MyImageView) {
			
				imageView = (MyImageView) view;
				// 放大后的图片高,宽
				float width = imageView.getScale() * imageView.getImageWidth();
				float height = imageView.getScale() * imageView.getImageHeight();
				// 判断图片是否需要拖动
				if ((int) width <= MixPlayerApplication.getInstance().getScreenWidth() && (int) height <= MixPlayerApplication.getInstance().getScreenHeight()) { // 图片小于屏幕视图不需要拖动

				} else {
					float[] v = new float[9];
					Matrix m = imageView.getImageMatrix();
					m.getValues(v);

					// For example, with a 1920 px screen and a 2400 px image at top -600, bottom
					// is 1800, so the image shifts down 120 px to bottom 1920.
					float top = v[Matrix.MTRANS_Y];
					float bottom = top + height;
					if (top < 0 && bottom < MixPlayerApplication.getInstance().getScreenHeight()) { // 上拉后底部离开屏幕底，弹回到图片底部对齐屏幕底
						imageView.postTranslateDur(MixPlayerApplication.getInstance().getScreenHeight() - bottom, 200);
					}
					if (top > 0 && bottom > MixPlayerApplication.getInstance().getScreenHeight()) { // 下拉后顶部离开屏幕顶，弹回到图片顶部对齐屏幕顶
						imageView.postTranslateDur(-top, 200);
					}
				}
			}

			break;
		default:
			break;
		}
		// super runs for every event so the gallery still handles selection and scrolling itself.
		return super.onTouchEvent(event);
	}

}
