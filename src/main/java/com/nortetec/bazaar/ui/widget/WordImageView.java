package com.nortetec.bazaar.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image-only button whose art is a plain placeholder: it writes its content description over
 * the art, centred in the content area and sized to fit it, in android:textColor (white when not
 * given). The word is drawn by the view itself, so it takes no touch, and it shows, hides and
 * moves with the view wherever the code or the parent layout puts it.
 */
public class WordImageView extends ImageView {
	/** The largest word, in sp */
	private static final float MAX_TEXT_SP = 14f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColor});
		mPaint.setColor(a.getColor(0, Color.WHITE));
		a.recycle();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (TextUtils.isEmpty(word)) {
			return;
		}
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float max = MAX_TEXT_SP * getResources().getDisplayMetrics().scaledDensity;
		mPaint.setTextSize(Math.min(max, Math.min(width * 0.8f / word.length(), height * 0.6f)));
		float y = getPaddingTop() + height / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText(word.toString(), getPaddingLeft() + width / 2, y, mPaint);
	}
}
