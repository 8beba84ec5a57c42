package com.nortetec.bazaar.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nortetec.bazaar.MixPlayerApplication;

/**
 * Zoomable picture page of CustomGallery. The image matrix maps bitmap pixels to the screen, so
 * getScale() is the size on screen per bitmap pixel: 1.0 shows the picture pixel for pixel, and
 * getScaleRate() is the scale at which the whole picture just fits the screen, where a new
 * bitmap starts, centred.
 */
public class MyImageView extends ImageView {
	/** Interval between two steps of an animated zoom or move */
	private static final int ANIMATION_STEP_MS = 10;

	private final Matrix mMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private final Handler mHandler = new Handler();
	private int imageWidth;
	private int imageHeight;
	private float scaleRate = 1.0f;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm == null) {
			return;
		}
		imageWidth = bm.getWidth();
		imageHeight = bm.getHeight();
		scaleRate = Math.min((float) getScreenWidth() / imageWidth, (float) getScreenHeight() / imageHeight);
		mMatrix.setScale(scaleRate, scaleRate);
		mMatrix.postTranslate((getScreenWidth() - imageWidth * scaleRate) / 2,
				(getScreenHeight() - imageHeight * scaleRate) / 2);
		setImageMatrix(mMatrix);
	}

	public float getScale() {
		mMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public float getScaleRate() {
		return scaleRate;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Zooms to the given scale around (centerX, centerY); a picture smaller than the screen on an
	 * axis is centred on that axis.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		float delta = scale / getScale();
		mMatrix.postScale(delta, delta, centerX, centerY);
		center();
		setImageMatrix(mMatrix);
	}

	/**
	 * Zooms step by step to the given scale over durationMs.
	 */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float oldScale = getScale();
		final float incrementPerMs = (scale - oldScale) / durationMs;
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
				if (currentMs < durationMs) {
					mHandler.postDelayed(this, ANIMATION_STEP_MS);
				}
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/**
	 * Moves the picture vertically by dy, step by step over durationMs.
	 */
	public void postTranslateDur(final float dy, final float durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			private float moved = 0;

			@Override
			public void run() {
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				float target = dy * currentMs / durationMs;
				postTranslate(0, target - moved);
				moved = target;
				if (currentMs < durationMs) {
					mHandler.postDelayed(this, ANIMATION_STEP_MS);
				}
			}
		});
	}

	private void center() {
		mMatrix.getValues(mMatrixValues);
		float width = imageWidth * mMatrixValues[Matrix.MSCALE_X];
		float height = imageHeight * mMatrixValues[Matrix.MSCALE_Y];
		float dx = 0;
		float dy = 0;
		if (width < getScreenWidth()) {
			dx = (getScreenWidth() - width) / 2 - mMatrixValues[Matrix.MTRANS_X];
		}
		if (height < getScreenHeight()) {
			dy = (getScreenHeight() - height) / 2 - mMatrixValues[Matrix.MTRANS_Y];
		}
		mMatrix.postTranslate(dx, dy);
	}

	private static int getScreenWidth() {
		return MixPlayerApplication.getInstance().getScreenWidth();
	}

	private static int getScreenHeight() {
		return MixPlayerApplication.getInstance().getScreenHeight();
	}
}
