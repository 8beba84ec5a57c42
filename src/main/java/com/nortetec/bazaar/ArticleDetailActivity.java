/*
 * Shows a pager of article detail pages and plays an animated layout that grows the tapped list
 * item into the detail screen and shrinks it back on exit. onCreate reads AnimatorAttributes from
 * the intent, fills the animated layout with the entering article's image and title, and then
 * either runs the enter animation or reveals the pager at once. Back presses and an extra scroll
 * at rest on page 0 post finish events on the EventBus. A BackEvent makes this class work out
 * where the list item now sits, post an OffsetListEvent, and then pop the layout onto that spot or
 * slide out. A share overlay fades in and out through one ValueAnimator listener, whose start and
 * end callbacks flip isShowShareUI and isShowShareUIRunning; the end of a hide posts a ShareEvent
 * for the chosen target.
 */
package com.nortetec.bazaar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nortetec.bazaar.common.Common;
import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.EventLog;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.eventbus.ArticleDetailFinishEvent;
import com.nortetec.bazaar.engine.eventbus.ArticleDetailFinishFromSearchEvent;
import com.nortetec.bazaar.engine.eventbus.BackEvent;
import com.nortetec.bazaar.engine.eventbus.BackGroundEvent;
import com.nortetec.bazaar.engine.eventbus.ContentPicturesEvent;
import com.nortetec.bazaar.engine.eventbus.OffsetListEvent;
import com.nortetec.bazaar.engine.eventbus.ShareEvent;
import com.nortetec.bazaar.engine.eventbus.ShareUIDisEvent;
import com.nortetec.bazaar.engine.eventbus.ShareUIShowEvent;
import com.nortetec.bazaar.ui.adapter.ArticleDetailListFragmentAdapter;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.ui.widget.animator.AnimatorLayout;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.UmengShareUtils;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * ArticleDetail Activity
 * 
 */
public class ArticleDetailActivity extends FragmentActivity implements
		AnimatorLayout.OnUpdateListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

	/**
	 * Plays the enter and pop animations and reports their progress back through onStart, onUpdate
	 * and onEnd, because this activity is its OnUpdateListener.
	 */
	private AnimatorLayout mAnimatorLayout;
	private TextView mBottomTextView;
	private SimpleDraweeView mImageView;
	private ImageLoader imageLoader;

	private FrameLayout mFrameLayout;
	private ViewPager mViewPager;

	/**
	 * Comes from the intent extra "data" and is dereferenced with no null check, so the intent
	 * must carry it. It supplies the items, the enter index and the animation flag, and is shared
	 * with the pager adapter and with posted BackGroundEvents.
	 */
	AnimatorAttributes mAttributes;

	private FrameLayout mShareRoot;
	private ImageView mShareBg;
	private RelativeLayout mShareLl;
	private LinearLayout mShareLlWeibo;
	private LinearLayout mShareLlWx;

	private LinearLayout mShareLlWxMoments;
	private LinearLayout mShareLlMail;
	private RelativeLayout mTipLayout;
	private DisplayImageOptions options;

	/**
	 * isShowShareUI becomes true when a show animation ends and false when a hide ends.
	 * isShowShareUIRunning is true from onAnimationStart to onAnimationEnd, and while it is true
	 * onBackPressed does nothing.
	 */
	private boolean isShowShareUI = false;
	private boolean isShowShareUIRunning = false;
	/**
	 * Set when the overlay opens, cleared when it closes with no target chosen, and read when a
	 * ShareEvent builds the share text.
	 */
	private ArticleData mShareArticleData;

	/**
	 * These values are what a ShareEvent carries, and the switch in onEvent(ShareEvent) dispatches
	 * on them.
	 */
	private static final int SHARE_TYPE_INVALID = -1;
	private static final int SHARE_TYPE_WEIBO = 0;
	private static final int SHARE_TYPE_WX = 1;
	private static final int SHARE_TYPE_WX_MOMENTS = 2;
	private static final int SHARE_TYPE_MAIL = 3;
	/**
	 * Picked in onClick before the hide animation starts. onAnimationEnd posts it as a ShareEvent
	 * unless it is SHARE_TYPE_INVALID.
	 */
	private int mType = -1;//分享的类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This registration is undone in onDestroy. Without it none of the onEvent handlers below
		// would receive posts.
		EventBus.getDefault().register(this);
		mAttributes = (AnimatorAttributes) getIntent().getSerializableExtra(
				"data");
		imageLoader = ImageLoader.getInstance();
		// Both the loading and the failure placeholder are the default article picture. These
		// options are reused by the load here and by the load in the BackEvent handler.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_article_pic)
				.showImageOnFail(R.drawable.default_article_pic)
				.cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).build();

		setContentView(R.layout.fragment_article_detail);
		mTipLayout = (RelativeLayout) findViewById(R.id.tip);
		mFrameLayout = (FrameLayout) findViewById(R.id.fragment_article_detail_container);
		mViewPager = (ViewPager) findViewById(R.id.fragment_article_detail_viewpager);

		mViewPager.setAdapter(new ArticleDetailListFragmentAdapter(
				getSupportFragmentManager(), mAttributes));
		// The page listener is attached after this jump, so the jump itself never reaches the
		// gesture logic.
		mViewPager.setCurrentItem(mAttributes.getEnterItem());
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						// The pager reports position 0 with offset 0 when it rests on the first
						// page. The first such report only arms canRunGesture. A later one while
						// not settling, such as a drag past the left edge, posts the finish event
						// for the current mode.
						if(position == 0 && positionOffset == 0){
							if(!canRunGesture){
								canRunGesture = true;
							}else if(!mAttributes.isNeedRunAnimator()){
								EventBus.getDefault().post(new ArticleDetailFinishFromSearchEvent());
							}else{
								EventBus.getDefault().post(
										new ArticleDetailFinishEvent(mViewPager
												.getCurrentItem()));
							}
							
						}
					}

					@Override
					public void onPageSelected(int position) {
						// Any page change dismisses the guide tip and marks it as seen.
						closeTip();
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Clearing the flag when settling starts means the callback that ends
						// a settle onto page 0 only re-arms the gesture instead of closing the
						// screen.
						if (state == ViewPager.SCROLL_STATE_SETTLING){
							// The flag is reset here so that the resting report that ends this
							// settle re-arms the gesture rather than finishing the screen.
							canRunGesture = false;
						}
					}
				});

		mFrameLayout.setBackgroundColor(CommonUtils.getColorByRatio(
				android.graphics.Color.WHITE, 0.0f));
		mAnimatorLayout = (AnimatorLayout) findViewById(R.id.animator_move_layout);
		mBottomTextView = (TextView) mAnimatorLayout
				.findViewById(R.id.animator_layout_title);
		// The custom typeface is applied only when it has been loaded; otherwise the view keeps
		// its default.
		if (MixPlayerApplication.getTypefaceFZLTCHK() != null) {
			mBottomTextView
					.setTypeface(MixPlayerApplication.getTypefaceFZLTCHK());
		}

		mImageView = (SimpleDraweeView) mAnimatorLayout
				.findViewById(R.id.animator_layout_image);
		mAnimatorLayout.setOnUpdateListener(this);
		mAnimatorLayout.setAttributes(mAttributes);

		// The entering article, the pager's current item, fills the animated layout before the
		// pager becomes visible.
		if (mAttributes.getItems() != null) {
			ArticleData articleData = mAttributes.getItems()
					.get(mViewPager.getCurrentItem());
			if (articleData != null) {
				// Icon URLs containing ".gif" go through Fresco with autoplay so animated images
				// play. All other icons go through the universal image loader, as does the reload
				// in the BackEvent handler.
				if(!TextUtils.isEmpty(articleData.getIco())&&articleData.getIco().contains(".gif")){
					//使用Fresco加载gif
					Uri uri=Uri.parse(articleData.getIco());
					ImageRequest request = ImageRequestBuilder
							.newBuilderWithSource(uri)
							.build();
					DraweeController controller = Fresco.newDraweeControllerBuilder()
							.setImageRequest(request)
							.setAutoPlayAnimations(true)
							.build();
					mImageView.setController(controller);
				}else {
					imageLoader.displayImage(articleData.getIco(), mImageView, options);
				}
				mBottomTextView.setText(mAttributes.getItems()
						.get(mViewPager.getCurrentItem()).getTitle());
				// Without animation, and for article types 2, 3 and 5, the pager is shown at once.
				// Types 1 and 4 run the enter animation, and its onEnd(false) reveals the pager.
				// Any other type changes no visibility here.
				if(!mAttributes.isNeedRunAnimator()){ // 搜索结果没有动画
					mAnimatorLayout.setVisibility(View.GONE);
					mViewPager.setVisibility(View.VISIBLE);
					openTip();
				} else if (articleData.getArticleType() == 1) {
					mAnimatorLayout.enter();
				} else if (articleData.getArticleType() == 2) {
					mAnimatorLayout.setVisibility(View.GONE);
					mViewPager.setVisibility(View.VISIBLE);
					openTip();
				} else if (articleData.getArticleType() == 3) {
					mAnimatorLayout.setVisibility(View.GONE);
					mViewPager.setVisibility(View.VISIBLE);
					openTip();
				} else if (articleData.getArticleType() == 4) {
					mAnimatorLayout.enter();
				} else if (articleData.getArticleType() == 5) {
					mAnimatorLayout.setVisibility(View.GONE);
					mViewPager.setVisibility(View.VISIBLE);
					openTip();
				}
			}
		}

		mShareRoot = (FrameLayout) this.findViewById(R.id.share_root);
		mShareBg = (ImageView) this.findViewById(R.id.share_bg);
		mShareLl = (RelativeLayout) this.findViewById(R.id.share_ll);
		mShareLlWeibo = (LinearLayout) this.findViewById(R.id.share_ll_weibo);
		mShareLlWx = (LinearLayout) this.findViewById(R.id.share_ll_wx);
		mShareLlWxMoments = (LinearLayout) this
				.findViewById(R.id.share_ll_wx_moments);
		mShareLlMail = (LinearLayout) this.findViewById(R.id.share_ll_mail);

		// A tap on the panel container counts as a cancel, while taps on the four option rows
		// choose a target. All are routed through onClick.
		mShareLl.setOnClickListener(this);
		mShareLlWeibo.setOnClickListener(this);
		mShareLlWx.setOnClickListener(this);
		mShareLlWxMoments.setOnClickListener(this);
		mShareLlMail.setOnClickListener(this);
		this.findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onStart(boolean isPop, float ratio) {
		if (isPop) {
			mViewPager.setVisibility(View.GONE);
			EventBus.getDefault()
					.post(new BackGroundEvent(ratio, mAttributes));
			mAnimatorLayout.setVisibility(View.VISIBLE);
		} else {
			mViewPager.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUpdate(boolean isPop, float ratio) {
		if (isPop) {
			// Bottom's background alpha can used here, FrameLayout's
			// background also can be
			mAnimatorLayout.setBackgroundColor(CommonUtils.getColorByRatio(
					android.graphics.Color.WHITE, ratio));
			// In the second half of a pop, the inverted ratio is posted, so 0.8 becomes 0.2 for
			// the receiver.
			if (ratio > 0.5) {
				EventBus.getDefault().post(
						new BackGroundEvent(1f - ratio, mAttributes));
			}
		} else {
			mAnimatorLayout.setBackgroundColor(CommonUtils.getColorByRatio(
					android.graphics.Color.WHITE, ratio));
		}
	}

	@Override
	public void onEnd(boolean isPop, float ratio) {
		// A finished pop closes the screen and overrides the transition only in the no-animation
		// mode. A finished enter swaps the animated layout for the pager and may show the tip.
		if (isPop) {
			finish();
			if(!mAttributes.isNeedRunAnimator()){
				overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_right_out);
			}
		} else {
			mAnimatorLayout.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			openTip();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// A pending image load is cancelled and the bitmap released before the reference is
		// dropped. The loader's whole memory cache is then cleared, not just this view's entry.
		if (mImageView != null) {
			imageLoader.cancelDisplayTask(mImageView);
			mImageView.setImageBitmap(null);
			mImageView = null;
		}
		imageLoader.clearMemoryCache();
	}
	
	/**
	 * Reloads the current page's image and title into the animated layout, then sorts the return
	 * position into BOTTOM, TOP or NONE. Item indices shift by one when an ad row exists. Example
	 * with mLayoutHeight 300, status bar 50, screen 1920, empty view 400, enterImgY 500, enterItem
	 * 2 and backItem 5: itemOffset is 3. The BOTTOM test gives 4*300+500+50 = 1750, which is not
	 * above 1920. The TOP test gives 900+500 = 1400, which is not below 400. So the type is NONE
	 * and backImgY is 1400.
	 */
	public void onEvent(BackEvent backEvent) {
		closeTip();
		ArticleData articleData = mAttributes.getItems().get(mViewPager.getCurrentItem());
		final AnimatorAttributes animatorAttributes = backEvent.getAnimatorAttributes();
		imageLoader.displayImage(articleData.getIco(), mImageView, options);
		mBottomTextView.setText(animatorAttributes.getText());
		
		int backItem = animatorAttributes.getBackItem() + (animatorAttributes.isHasAd()?1:0);
		int enterItem = animatorAttributes.getEnterItem()+ (animatorAttributes.isHasAd()?1:0);
		
		int enterImgY = animatorAttributes.getEnterImgY();
		// topPoint is the Y used when the item would end above the list's visible top; bottomItem
		// counts the whole rows that fit below the empty view.
		int topPoint = animatorAttributes.getEmptyViewHeight() - MixPlayerApplication.getStatusBarHeight();
		int bottomItem = (MixPlayerApplication.getScreenHeight() - animatorAttributes.getEmptyViewHeight()) / MixPlayerApplication.getLayoutHeight();
		int itemOffset = backItem - enterItem;
		// Example with backItem 6 and the values above: (4+1)*300+500+50 = 2050 exceeds 1920, so
		// the type is BOTTOM and backImgY is 1920-50-300 = 1570.
		if (((itemOffset + 1) * MixPlayerApplication.mLayoutHeight + enterImgY + MixPlayerApplication.getStatusBarHeight()) > MixPlayerApplication.getScreenHeight()) {
			animatorAttributes.setViewType(AnimatorAttributes.ViewLocationType.BOTTOM);
			animatorAttributes.setBackImgY(MixPlayerApplication.getScreenHeight() - MixPlayerApplication.getStatusBarHeight() - MixPlayerApplication.mLayoutHeight);
		} else if (MixPlayerApplication.mLayoutHeight * itemOffset + enterImgY < animatorAttributes.getEmptyViewHeight()) {
			animatorAttributes.setViewType(AnimatorAttributes.ViewLocationType.TOP);
			animatorAttributes.setBackImgY(topPoint);
		} else {
			animatorAttributes.setViewType(AnimatorAttributes.ViewLocationType.NONE);
			animatorAttributes.setBackImgY(animatorAttributes.getEnterImgY() + MixPlayerApplication.mLayoutHeight * itemOffset);
		}
		boolean needMove = false;
		int moveItem=0;
		int moveOffset=0;
		if(animatorAttributes.getViewType()==AnimatorAttributes.ViewLocationType.TOP){
			needMove=true;
			moveItem=backItem;
			moveOffset=0;
		}else if(animatorAttributes.getViewType()==AnimatorAttributes.ViewLocationType.BOTTOM){
			needMove=true;
			// Example with screen 1920, empty view 400 and getLayoutHeight 300: bottomItem is 5
			// and offset is 1520%300 = 20, so moveOffset is -280. With an ad height of 200, index
			// is ceil(1320/300) = 5; if that is at least backItem, offset becomes 120 and
			// bottomItem 5.
			int offset = (MixPlayerApplication.getScreenHeight()-animatorAttributes.getEmptyViewHeight())%MixPlayerApplication.getLayoutHeight(); // the left Height
			int index = (int) Math.ceil(((double)MixPlayerApplication.getScreenHeight()-animatorAttributes.getEmptyViewHeight()-animatorAttributes.getAdHeight())/MixPlayerApplication.getLayoutHeight());
			if(index >= backItem && animatorAttributes.getAdHeight() > 0){
				offset = (MixPlayerApplication.getScreenHeight()-animatorAttributes.getEmptyViewHeight()-animatorAttributes.getAdHeight())%MixPlayerApplication.getLayoutHeight();
				bottomItem = index;
			}
			moveItem=backItem - bottomItem;
			moveOffset= - (MixPlayerApplication.getLayoutHeight() - offset);
		}else{
			needMove=false;
		}
		// Tells the list whether to scroll, and to which item and offset, so the pop lands on the
		// row's new place.
		EventBus.getDefault().post(new OffsetListEvent(needMove,animatorAttributes.getItemType(),moveItem,moveOffset));
		// Types 1 and 4 pop 50 ms later on a Handler bound to this thread. Types 2, 3 and 5 finish
		// with a slide-out, and any other type does nothing.
		if (articleData.getArticleType() == 1) {
			// 稍作延时后再执行返回动画
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mAnimatorLayout.setVisibility(View.VISIBLE);
					mViewPager.setVisibility(View.GONE);
					mAnimatorLayout.pop(animatorAttributes.getBackImgY(),
							animatorAttributes.getTextHeight());
				}
			}, 50);

		} else if (articleData.getArticleType() == 2) {
			finish();
			overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_right_out);
		} else if (articleData.getArticleType() == 3) {
			finish();
			overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_right_out);
		} else if (articleData.getArticleType() == 4) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mAnimatorLayout.setVisibility(View.VISIBLE);
					mViewPager.setVisibility(View.GONE);
					mAnimatorLayout.pop(animatorAttributes.getBackImgY(),
							animatorAttributes.getTextHeight());
				}
			}, 50);
		} else if (articleData.getArticleType() == 5) {
			finish();
			overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_right_out);
		}
	}

	/**
	 * The no-animation exit skips the pop and slides the screen out to the right.
	 */
	public void onEvent(ArticleDetailFinishFromSearchEvent event) {
		closeTip();
		finish();
		overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_right_out);		
	}
	
	/**
	 * Opens the picture viewer at the given index for the given article, sliding it down over this
	 * screen.
	 */
	public void onEvent(ContentPicturesEvent event) {
		if (event != null) {
			Intent contentPicturesIntent = new Intent(this,
					ContentPicturesActivity.class);
			contentPicturesIntent.putExtra("index",
					event.getIndex());
			contentPicturesIntent.putExtra("articleData",
					event.getArticleData());
			startActivity(contentPicturesIntent);
			overridePendingTransition(R.anim.base_slide_down_in,
					R.anim.base_slide_no_anim);
		}
	}

	@Override
	public void onBackPressed() {
		closeTip();
		if(mAnimatorLayout.isRunning() || isShowShareUIRunning){
			return;
		}else{
			if(isShowShareUI){
				mType = SHARE_TYPE_INVALID;
				EventBus.getDefault().post(new ShareUIDisEvent());
			}else{
				if(!mAttributes.isNeedRunAnimator()){ // 搜索结果没有动画
					EventBus.getDefault().post(
							new ArticleDetailFinishFromSearchEvent());
				}else{
					EventBus.getDefault().post(
							new ArticleDetailFinishEvent(mViewPager
									.getCurrentItem()));
				}
			}
		}
	}

	/**
	 * The bitmap is blurred with radius 8, a call that returns nothing and is followed by showing
	 * the same bitmap, before it becomes the overlay background. The panel slides in while the
	 * background alpha animates from 0 to 1.
	 */
	public void onEvent(ShareUIShowEvent event) {
		Bitmap bgBitmap = event.getBitmap();
		mShareArticleData = event.getArticleData();
		mShareRoot.setVisibility(View.VISIBLE);

		FrostedGlassUtil.getInstance().stackBlur(bgBitmap, 8);
		mShareBg.setImageBitmap(bgBitmap);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.base_slide_down_in);
		animation.setFillAfter(true);
		mShareLl.setAnimation(animation);
		animation.startNow();

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
		valueAnimator.setDuration(getResources().getInteger(
				R.integer.slide_animation_duration));
		valueAnimator.addUpdateListener(ArticleDetailActivity.this);
		valueAnimator.addListener(ArticleDetailActivity.this);
		valueAnimator.start();
	}

	/**
	 * Mirrors the show path: the panel slides out while the alpha goes from 1 to 0. onAnimationEnd
	 * then hides the root and acts on mType.
	 */
	public void onEvent(ShareUIDisEvent event) {
		mShareLl.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.base_slide_down_out);
		animation.setFillAfter(true);
		mShareLl.setAnimation(animation);
		animation.startNow();

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
		valueAnimator.setDuration(getResources().getInteger(
				R.integer.slide_animation_duration));
		valueAnimator.addUpdateListener(ArticleDetailActivity.this);
		valueAnimator.addListener(ArticleDetailActivity.this);
		valueAnimator.start();
	}

	/**
	 * Logs the click with the article id, then shares a text that carries the title and a link
	 * built from the host, the share path and the article id. An unknown type is ignored.
	 */
	public void onEvent(ShareEvent event) {
		if (event != null) {
			EventLog.getInstance().saveEvent("ArticleShareClick",
					String.valueOf(mShareArticleData.getArticleId()));
			switch (event.getType()) {
			case SHARE_TYPE_WEIBO:
				UmengShareUtils.Share2Weibo(ArticleDetailActivity.this,
						"#时尚芭莎BEST#" + mShareArticleData.getTitle() + " "
								+ Common.HOST + Common.ARTICLE_SHARE_ADDRESS
								+ mShareArticleData.getArticleId(),
						mShareArticleData.getIco(), false);
				break;
			case SHARE_TYPE_WX:
				UmengShareUtils.Share2WeiXin(ArticleDetailActivity.this,
						"#时尚芭莎BEST#" + mShareArticleData.getTitle(),
						"#时尚芭莎BEST#" + mShareArticleData.getTitle(),
						Common.HOST + Common.ARTICLE_SHARE_ADDRESS
								+ mShareArticleData.getArticleId(),
						mShareArticleData.getIco(), false,false);
				break;
			case SHARE_TYPE_WX_MOMENTS:
				UmengShareUtils.Share2WxCircle(ArticleDetailActivity.this,
						"#时尚芭莎BEST#" + mShareArticleData.getTitle(),
						"#时尚芭莎BEST#" + mShareArticleData.getTitle(),
						Common.HOST + Common.ARTICLE_SHARE_ADDRESS
								+ mShareArticleData.getArticleId(),
						mShareArticleData.getIco(), false,false);
				break;
			case SHARE_TYPE_MAIL:
				UmengShareUtils.Share2Mail(
						ArticleDetailActivity.this,
						"#时尚芭莎BEST#" + mShareArticleData.getTitle(),
						"#时尚芭莎BEST#" + mShareArticleData.getTitle() + " "
								+ Common.HOST + Common.ARTICLE_SHARE_ADDRESS
								+ mShareArticleData.getArticleId(), mShareArticleData.getIco(), false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each option records its target before posting the hide. The share is sent only after the
		// hide animation ends.
		switch (v.getId()) {
		case R.id.share_ll_weibo:
			mType = SHARE_TYPE_WEIBO;
			EventBus.getDefault().post(new ShareUIDisEvent());
			break;
		case R.id.share_ll_wx:
			mType = SHARE_TYPE_WX;
			EventBus.getDefault().post(new ShareUIDisEvent());
			break;
		case R.id.share_ll_wx_moments:
			mType = SHARE_TYPE_WX_MOMENTS;
			EventBus.getDefault().post(new ShareUIDisEvent());
			break;
		case R.id.share_ll_mail:
			mType = SHARE_TYPE_MAIL;
			EventBus.getDefault().post(new ShareUIDisEvent());
			break;

		case R.id.share_ll:
			mType = SHARE_TYPE_INVALID;
			EventBus.getDefault().post(new ShareUIDisEvent());
			break;

		case R.id.ok:
			closeTip();
			break;
		default:
			break;
		}
	}

	private void openTip() {
		// The tip is shown only while the stored configuration still asks for the article guide.
		if (Configs.needArticleGuide(this)) {
			mTipLayout.setVisibility(View.VISIBLE);
		}
	}

	private void closeTip() {
		// The guide is marked done only when the tip was actually visible, so backs or page
		// changes with no tip showing record nothing.
		if (mTipLayout.getVisibility() == View.VISIBLE) {
			mTipLayout.setVisibility(View.GONE);
			Configs.doneArticleGuide(this);
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animated value runs over 0..1 and is used directly as the background alpha.
		float alpha = ((Float) animation.getAnimatedValue());
		mShareBg.setAlpha(alpha);
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		isShowShareUIRunning = false;
		if (isShowShareUI) {
			isShowShareUI = false;
			mShareRoot.setVisibility(View.GONE);
			if(mType != SHARE_TYPE_INVALID){
				EventBus.getDefault().post(new ShareEvent(mType));
			}else{
				mShareArticleData = null;
			}
		}else{
			isShowShareUI = true;
		}
	}

	@Override
	public void onAnimationRepeat(Animator animator) {

	}

	@Override
	public void onAnimationStart(Animator animator) {
		isShowShareUIRunning = true;
	}
	
	/**
	 * Starts false so the first resting report on page 0 only arms the exit gesture; it is read
	 * and written by the page listener in onCreate.
	 */
	private boolean canRunGesture = false;
}
