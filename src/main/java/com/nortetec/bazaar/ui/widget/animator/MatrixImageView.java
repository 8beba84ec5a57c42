/*
 * Draws a Fresco image with a vertical parallax shift tied to where its parent sits on screen. It
 * scales the image up when the image is too short to cover the view plus an extra offset height.
 * Each draw rebuilds the matrix and stores the total vertical shift in trans, which getTrans
 * returns. setTrans overwrites that value and redraws, but the next onDraw computes it again.
 */
package com.nortetec.bazaar.ui.widget.animator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nortetec.bazaar.MixPlayerApplication;
import com.nortetec.bazaar.R;

public class MatrixImageView extends SimpleDraweeView {

	private int trans = 0;
	
	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A drawable with no intrinsic width is drawn unchanged, which also keeps bmWidth from
		// being zero in the division below.
		if (getDrawable().getMinimumWidth() == 0) {
			super.onDraw(canvas);
			return;
		}
		canvas.save(); // Canvas未做任何旋转之前

		int[] pos = new int[2];
		((ViewGroup)this.getParent()).getLocationOnScreen(pos);
		// The parent's top is measured from below the status bar, then clamped to the range from 0
		// to the screen height minus the view height.
		int top = pos[1] - MixPlayerApplication.getStatusBarHeight();
		trans = 0;
		int bmWidth = this.getDrawable().getMinimumWidth();	
		final int screenWidth;
		final int screenHeight; 
		
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		screenHeight = dm.heightPixels;	
		screenWidth = dm.widthPixels;
		if (top <= 0) {
			top = 0;
		} else if (top >= screenHeight - getHeight()) {
			top = screenHeight - getHeight();
		}
        
		Matrix m = canvas.getMatrix(); // 获得矩阵
		if (getDrawable() != null) {
			int viewHeight = getHeight();
			int bmHeight = getDrawable().getMinimumHeight();
			
			// The height the image would have when scaled to the screen width. Example: a 1000x600
			// image on a 1080-wide screen gives 600 * 1080 / 1000 = 648.
			bmHeight = bmHeight * screenWidth / bmWidth;
			
			if (bmHeight < viewHeight) {
				bmHeight = viewHeight;
			}
			
			int exHeight = (int) getResources().getDimension(R.dimen.image_offset_height) 
						- (bmHeight - viewHeight);
			// A positive value means the image falls short of the view height plus the offset
			// dimension. Scaling by totalH / bmHeight closes the gap, and the translate keeps the
			// zoom centred. Example: view 600, bmHeight 648, offset 100 gives exHeight 52 and a
			// ratio of 700/648, about 1.08.
			if (exHeight > 0) {
				int totalH = (int) getResources().getDimension(R.dimen.image_offset_height) + viewHeight;
				float scaleRatio;
				scaleRatio = (float)totalH / bmHeight;
				m.postScale(scaleRatio, scaleRatio);
				
				m.postTranslate(-screenWidth  * (scaleRatio - 1f)/ 2, -getHeight() * (scaleRatio - 1f) / 2);
				trans = (int) (-getHeight() * (scaleRatio - 1f) / 2);
				
			}
			
		}
		
		// The parallax shift uses integer division and shrinks as the parent moves down. Example:
		// screen 1920, top 300 gives (960 - 300 - 240) / 9 = 46 pixels.
		m.postTranslate(0, (screenHeight / 2 - top - 240) / 9);
		trans += (screenHeight / 2 - top - 240) / 9;
		canvas.concat(m); // 设置矩阵至画布，图像将发生变化
		super.onDraw(canvas); // 绘制Image图片
		canvas.restore(); // 恢复之前的状态用于处理其它图形操作
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);   
	}
	
	public int getTrans() {
		return trans;
	}
	public void setTrans(int trans) {
		this.trans = trans;
		invalidate();
	}
}
