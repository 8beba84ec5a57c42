/*
 * Runs a two-way transition over four children known by id: a mark view, a back button, a title
 * row and an image container, each placed by onLayout from one progress value. Two 400 ms
 * accelerate-decelerate animators drive that value, enter from 0 to 1 and pop from 1 to 0. This
 * layout listens to both, stores each update in offsetValue and passes start, update and end, with
 * the direction, to an OnUpdateListener. setAttributes must come before any layout pass, because
 * onLayout reads the attributes for the title and the image container. onAnimationUpdate does not
 * request a layout itself, so positions follow offsetValue only on the next layout pass.
 */
package com.nortetec.bazaar.ui.widget.animator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetec.bazaar.MixPlayerApplication;
import com.nortetec.bazaar.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimatorLayout extends ViewGroup implements ValueAnimator.AnimatorUpdateListener, 
							Animator.AnimatorListener {
	/**
	 * Progress: 0 is the resting state before entering and 1 is fully entered. Both animators
	 * write it, and onLayout interpolates each known child from it.
	 */
	private float offsetValue = 0.0f;
	/**
	 * Vertical offset of the image container at progress 0. setAttributes starts it at the entry
	 * image Y, and pop replaces it with the caller's offset.
	 */
	private int  offsetheight = 0;
	private int mBackbtnMarginLeft = 30;
	private OnUpdateListener mListener;
	private AnimatorAttributes mAttributes;
	
	private boolean isPop = false;
	private boolean isRunning = false;
	
	private ValueAnimator mPopAnimator;
	/**
	 * Title text height kept from an earlier layout pass, -1 until the title row has been laid out
	 * once. The mark view uses it as its height, and setOffsetHeight uses it to correct the title
	 * Y.
	 */
	private int mTextHeight = -1;
	private int mTextAndImageDistance;
	final ValueAnimator mEnterAnimator;
	
	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public OnUpdateListener getOnUpdateListener() {
		return mListener;
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		this.mListener = listener;
	}

	public AnimatorLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public AnimatorLayout(Context context) {
		this(context, null);
	}
	
	public AnimatorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mBackbtnMarginLeft = (int)context.getResources().getDimension(R.dimen.back_btn_margin_left);
		mTextAndImageDistance = (int)context.getResources().getDimension(R.dimen.text_and_image_distance);
		
		// Both animators share this instance as update and lifecycle listener, so the callbacks
		// tell them apart only through isPop.
		mPopAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
		mPopAnimator.setDuration(400);  
		mPopAnimator.setInterpolator(new AccelerateDecelerateInterpolator());  
		mPopAnimator.addUpdateListener(this);  
		mPopAnimator.addListener(this);  
		
        mEnterAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    	mEnterAnimator.setDuration(400);  
    	mEnterAnimator.setInterpolator(new AccelerateDecelerateInterpolator());  
    	mEnterAnimator.addUpdateListener(this);  
    	mEnterAnimator.addListener(this);  

	}

	/**
	 * Resets the container offset to the entry image Y, so a later pop computes its shift from
	 * there. Neither duration is set back to 400 afterwards, so turning animation off holds for
	 * every later enter or pop on this view.
	 */
	public void setAttributes(AnimatorAttributes attribute){
		mAttributes = attribute;
		offsetheight = mAttributes.getEnterImgY();
		requestLayout();
		if(!mAttributes.isNeedRunAnimator()){
			mEnterAnimator.setDuration(0);
			mPopAnimator.setDuration(0);
		}
	}
	/**
	 * isPop must be set before start, because the start, update and end callbacks report it.
	 */
	public void enter(){
		isPop = false;
		mEnterAnimator.start();
	}
	
	public void pop(int offset, int textHeight){
		isPop = true;
		setOffsetHeight(offset, textHeight);
		mPopAnimator.start();
	}
	
	/**
	 * Moves the title's resting Y by the same amount the container offset changes, then by the
	 * change in text height once one has been measured. Example: stored offset 300, new offset
	 * 200, text Y 500, measured height 40, new height 60 gives y = 100 and text Y = 500 - 100 - 20
	 * = 380.
	 */
	public void setOffsetHeight(int offset, int textHeight){
		int y = offsetheight - offset;
		offsetheight = offset;
		if(mTextHeight == -1) {
			mAttributes.setTextY(mAttributes.getTextY() - y);
		} else {
			mAttributes.setTextY(mAttributes.getTextY() - y - (textHeight - mTextHeight));	
		}
		
		requestLayout();
	}

	/**
	 * Takes the spec sizes as its own size whatever the mode, and measures every child against the
	 * same specs.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		// 计算出所有的childView的宽和高
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		//独立设置
		setMeasuredDimension(sizeWidth, sizeHeight);
	}
	
	@SuppressLint("DrawAllocation") @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed by id; a child with any other id is not laid out here.
		int cCount = getChildCount();

		for (int i = 0; i < cCount; i++) {
			View childView = getChildAt(i);
			int cWidth = childView.getMeasuredWidth();
			int cHeight = childView.getMeasuredHeight();
			int cl = 0, ct = 0, cr = 0, cb = 0;
			switch (childView.getId()) {
			case R.id.animator_layout_mark:
				// The mark slides in from the left: at progress 0 its left edge is -width, fully
				// off screen, and at 1 it is the back margin. Example: width 60, margin 30,
				// progress 0.5 gives (int)(90 * 0.5) - 60 = -15. Its height is the title text
				// height from an earlier pass.
				cl = (int)((cWidth + mBackbtnMarginLeft) * offsetValue) + (- cWidth);
				cr = cl + cWidth;
				ct = MixPlayerApplication.getUiHeight() + mTextAndImageDistance;
				cb = ct + mTextHeight;
				childView.layout(cl, ct, cr, cb);
				break;
			case R.id.animator_layout_back:
				// The back button follows the same slide with twice the margin, so it ends at left
				// = 2 * margin, and it sits 2 * margin from the top.
				cl = (int)((cWidth + mBackbtnMarginLeft * 2) * offsetValue) + (- cWidth);
				cr = cl + cWidth;
				ct = mBackbtnMarginLeft * 2;
				cb = ct + cHeight;
				childView.layout(cl, ct, cr, cb);
				break;
			case R.id.animator_layout_title_rl:
				cl = mAttributes.getTextX();
				// The title row moves from the stored text Y at progress 0 to just below the
				// image, at image height plus the gap, at progress 1.
				ct = (int)((MixPlayerApplication.getUiHeight() + mTextAndImageDistance 
						- mAttributes.getTextY()) * offsetValue) + mAttributes.getTextY() ;
								
				cr = MixPlayerApplication.getLayoutWidth();
				cb = ct + cHeight;
				childView.layout(cl, ct, cr, cb);

			    RelativeLayout titleLayout = ((RelativeLayout)childView);
				TextView textView = (TextView)(titleLayout).getChildAt(0);
				textView.setText(mAttributes.getText());
				// The text width is fixed to the span from the title's left edge to the layout
				// width. getMeasuredHeight still returns the last measurement, not one for the
				// text just set, and it is kept in mTextHeight for later passes.
				RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(MixPlayerApplication.getLayoutWidth() 
						- mAttributes.getTextX(), LayoutParams.WRAP_CONTENT);

				textView.setLayoutParams(textViewParams);
				mTextHeight = textView.getMeasuredHeight();
				break;
				
			case R.id.animator_layout_root_rl:
				cl = 0;
				int enterImgY = mAttributes.getEnterImgY();
				
				// Popping positions the container from the Y of the image being returned to,
				// instead of the entry Y.
				if(isPop) {
					enterImgY = mAttributes.getBackImgY();
				}
				// Clamps the Y to the range from 0 to the screen height minus the layout height.
				if (enterImgY <= 0) {
					enterImgY = 0;
				} else if (enterImgY >= MixPlayerApplication.getScreenHeight() - MixPlayerApplication.getLayoutHeight()) {
					enterImgY = MixPlayerApplication.getScreenHeight() - MixPlayerApplication.getLayoutHeight();
				}
				// The same shift formula MatrixImageView uses, here rounded up. Example: screen
				// 1920, Y 300 gives ceil((960 - 300 - 240) / 9.0) = ceil(46.67) = 47.
				int trans = (int) Math.ceil((MixPlayerApplication.getScreenHeight() / 2 - enterImgY - 240) / 9.0);
				int topH = trans - (int) getResources().getDimension(R.dimen.image_offset_height) / 2;
				int topBottom = (int) getResources().getDimension(R.dimen.image_offset_height) - topH;
			    // At progress 0 the container sits at offsetheight and the image at topH. At 1
			    // both reach 0 while the container grows by topBottom.
			    int rootTop = (int)(offsetheight * (1 - offsetValue));
				int imageTopMargin = (int)(topH * (1 - offsetValue));
				int extraHeight = (int)(topBottom * offsetValue);
				
				ct = rootTop;
				int rootHeight = MixPlayerApplication.getLayoutHeight()  + extraHeight;
			
				childView.layout(cl, ct , MixPlayerApplication.getLayoutWidth(), ct + rootHeight);

				RelativeLayout relativeLayout = (RelativeLayout)childView;
				ImageView imageView = (ImageView)(relativeLayout).getChildAt(0);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MixPlayerApplication.getUiWidth(),
						MixPlayerApplication.getUiHeight());
				params.topMargin = imageTopMargin;
				imageView.setLayoutParams(params);				
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Any params passed in are replaced by match-parent on both axes. XML children get
	 * MarginLayoutParams, but onLayout never reads their margins.
	 */
	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		
		return new MarginLayoutParams(getContext(), attrs);
	}


	
	public AnimatorAttributes getAttributes() {
		return mAttributes;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	/**
	 * Reports the animator's final value, which is 1 after enter and 0 after pop.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		isRunning = false;
		if (mListener != null) {
			mListener.onEnd(isPop, (Float) ((ValueAnimator) animation).getAnimatedValue());
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
		isRunning = true;
		if (mListener != null) {
			mListener.onStart(isPop, (Float) ((ValueAnimator) animation).getAnimatedValue());
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		// The cast to Float holds because both animators are built with ofFloat.
		offsetValue = (Float) animator.getAnimatedValue();
		
		if (mListener != null) {
			mListener.onUpdate(isPop, offsetValue);
		}
	}
	
	

	public interface OnUpdateListener {
		public void onUpdate(boolean isPop, float value);
		public void onStart(boolean isPop, float value);
		public void onEnd(boolean isPop, float value);	
	}

}
