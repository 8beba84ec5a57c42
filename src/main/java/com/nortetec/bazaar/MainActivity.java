/*
 * Runs the main article screen: a ViewPager of article-list fragments with a page indicator,
 * inside an overlay side menu that fades in a blurred snapshot of the content as it slides open.
 * onCreate registers with DataEngineContext and fills the pager from cached channel results, or
 * shows a loading or failed layout. It also binds an upgrade service whose connection starts a
 * version request. Replies arrive in onMessage and are matched against the request ids kept in
 * fields, so cancelled or superseded replies are ignored. A newer version is passed through
 * mHandler before a dialog is shown, while EventBus events update the menu header or open an
 * article.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nortetec.bazaar.beans.Item;
import com.nortetec.bazaar.common.Common;
import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.ErrorCode;
import com.nortetec.bazaar.engine.data.AppVersionDataBody;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.data.UserInfoDataBody;
import com.nortetec.bazaar.engine.eventbus.HeaderHeightEvent;
import com.nortetec.bazaar.engine.eventbus.LoginOutEvent;
import com.nortetec.bazaar.engine.eventbus.LoginSuccessEvent;
import com.nortetec.bazaar.engine.eventbus.PushMessageEvent;
import com.nortetec.bazaar.engine.utils.GsonUtils;
import com.nortetec.bazaar.ui.adapter.ArticleListFragmentAdapter;
import com.nortetec.bazaar.ui.adapter.SideMenuAdapter;
import com.nortetec.bazaar.ui.widget.CircleImageView;
import com.nortetec.bazaar.ui.widget.CustomHoloLightDialog;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.ui.widget.animator.MatrixImageView;
import com.nortetec.bazaar.ui.widget.swipeback.SwipeBackActivity;
import com.nortetec.bazaar.ui.widget.viewpager.TransformPageIndicator;
import com.nortetec.bazaar.util.AppUpgradeService;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.FileUtils;
import com.nortetec.bazaar.util.blur.jni.BitmapUtils;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.litepal.crud.DataSupport;

/**
 * Registered as the DataEngineContext message listener in onCreate and removed in onDestroy; also
 * the click listener for the menu button, the failed-loading layout and the guide's ok button.
 */
public class MainActivity extends SwipeBackActivity implements DataEngineContext.OnMessageListener, View.OnClickListener
{
	/**
	 * The only task type SettingAsyncTask acts on; menu item 103 passes it.
	 */
	private static final int TYPE_CLEAR_CACHE = 0;

	private DataEngineContext mDataEngineContext;
	private TransformPageIndicator mPageIndicator;
	private ViewPager mPager;
	private LinearLayout mTopLayout;
	private ArticleListFragmentAdapter mAdapter;
	/**
	 * Set by the first back press and cleared by the EXIT message 3000 ms later, so only a second
	 * press inside that window leaves the activity.
	 */
	private boolean mIsBackExit = false;
	/**
	 * Id of the pending version request, 0 when none; onMessage only handles a reply whose bundle
	 * id equals it, then resets it so each reply is handled once.
	 */
	private int mRequestAppVersionId = 0;
	private ProgressDialog mProgressDialog = null;
	private AppUpgradeService.AppUpgradeBinder mAppUpgradeBinder;
	private ServiceConnection mServiceConnection;
	private String versionName = "1.0.0.0";

	/**
	 * Codes for mHandler: CHECK_VERSION carries an AppVersionDataBody to show as a dialog, EXIT
	 * ends the back-press window, FORCE_EXIT finishes this and every tracked activity.
	 */
	private final int CHECK_VERSION = 100;
	private final int EXIT = 101;
	private final int UPDATE_PROGRESS = 102;
	private final int FORCE_EXIT = 103;

	private List<ArticleData> mDataList;

	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private FrameLayout mRootView;
	private RelativeLayout mHeaderLayout;
	private DisplayImageOptions mAvatarOptions;
	private ImageView mBlurImageView;
	/**
	 * Last values from onPageScrolled; the drawer's drag interceptor reads them to decide whether
	 * a drag belongs to the pager.
	 */
	private int mPagerPosition;
	private int mPagerOffsetPixels;

	private MenuDrawer mMenuDrawer;
	private Button mBtnMenu;
	private ListView mMenuListView;
	private SideMenuAdapter mMenuAdapter;
	
	private RelativeLayout mTipLayout;
	
	private RelativeLayout mChannelLoadingLayout;
	private RelativeLayout mChannelLoadingFailedLayout;

	/**
	 * Comes from the launching intent's "requestChannelId" extra or from a retry click; only a
	 * channel-list reply carrying this id updates the pager.
	 */
	private int mRequestChannelListId = 0;
	private int mRequestUserInfoId = 0;

	/**
	 * Returns the drawer attached in initMenuDrawer; it stays null until onCreate has run.
	 */
	public MenuDrawer getMenuDrawer()
	{
		return mMenuDrawer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(getIntent() != null)
		{
			// Read before registering with the engine, so a channel-list reply for this id can be
			// recognised once it arrives.
			mRequestChannelListId = getIntent().getIntExtra("requestChannelId", 0);
		}
		
		addQZoneQQPlatform();
		
		// Registration comes before the PushMessageEvent post below, so this activity's own
		// onEvent receives the launching intent and can open the pushed article during onCreate.
		EventBus.getDefault().register(this);
		// Added to the application-wide list that FORCE_EXIT and the forced-upgrade confirm loop
		// through to finish all activities.
		MixPlayerApplication.getInstance().listActivities.add(this);
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();
		// Unlike mOptions, the view is not reset before loading, so the old avatar stays visible
		// while a new one loads.
		mAvatarOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(false).build();
		mContext = this;
		
		mDataEngineContext = DataEngineContext.getInstance();
		if(mDataEngineContext != null)
		{
			mDataEngineContext.registerReceiver(this, this);
			mDataList = mDataEngineContext.getSevenDaysList();
		}
		
		EventBus.getDefault().post(new PushMessageEvent(getIntent()));
		
		// The drawer must be attached before its content is set, and initViews can only find views
		// after that content exists, so this order has to stay.
		initMenuDrawer();
		
		mMenuDrawer.setContentView(R.layout.layout_activity_main);
		initViews();

		// With a cached user, the header is filled at once from the cached body, then a fresh
		// user-info request is sent; its reply is handled in onMessage case 22.
		UserInfoDataBody userInfoDataBody = mDataEngineContext.getUserInfoDataBody();
		if(userInfoDataBody != null)
		{
			EventBus.getDefault().post(new LoginSuccessEvent(userInfoDataBody));
			if(mRequestUserInfoId != 0)
			{
				mDataEngineContext.cancelRequest(mRequestUserInfoId);
				mRequestUserInfoId = 0;
			}
			mRequestUserInfoId = mDataEngineContext.requestUserInfo(userInfoDataBody.getUserId());
		}
		
		// Cached channels let the pager show at once: the guide tip is offered, page 1 is selected
		// and both loading layouts are hidden. With no channels, the failed layout appears only
		// when no channel-list request (type 5) is queued, otherwise the loading layout does.
		mAdapter.setChannelDataResults(mDataEngineContext.getChannelDataResults());
		mAdapter.notifyDataSetChanged();
		if(mDataEngineContext.getChannelDataResults().size() > 0)
		{
			openTip();
			// Page 1 is where the guide tip belongs; onPageSelected closes the tip as soon as any
			// other page is chosen.
			mPager.setCurrentItem(1);
			mChannelLoadingLayout.setVisibility(View.GONE);
			mChannelLoadingFailedLayout.setVisibility(View.GONE);
		}
		else
		{
			// 5: channel list request type
			if(!mDataEngineContext.isRequestInQueue(5))
			{
				mChannelLoadingFailedLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mChannelLoadingLayout.setVisibility(View.VISIBLE);
			}
		}

		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) 
			{
				// On connect, any earlier version request is cancelled, and a new one is sent only
				// while the service reports STATE_IDLE, so no check starts while the service is
				// busy.
				mAppUpgradeBinder = (AppUpgradeService.AppUpgradeBinder) service;
				if(mRequestAppVersionId != 0)
				{
					mDataEngineContext.cancelRequest(mRequestAppVersionId);
					mRequestAppVersionId = 0;
				}
				if(mAppUpgradeBinder != null && mAppUpgradeBinder.getCurrentUpgradeState() == AppUpgradeService.STATE_IDLE)
				{
					mRequestAppVersionId = mDataEngineContext.requestAppVersion(CommonUtils.getVersionName(MainActivity.this));
				}
			}
		};

		// BIND_AUTO_CREATE creates the service if it is not running; onDestroy unbinds this same
		// connection.
		bindService(new Intent(this,
				AppUpgradeService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Registers the QQ and QZone sign-on handlers with the social SDK, both with the same app id
	 * and key; only the QQ handler is given a share target URL.
	 */
	private void addQZoneQQPlatform()
	{
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		
		//添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com");
		qqSsoHandler.addToSocialSDK();		  
				 
		//添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	@Override
	protected void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);
		// setIntent makes later getIntent calls return the new intent, and re-posting
		// PushMessageEvent runs the article-opening check again for it.
		setIntent(newIntent);
		EventBus.getDefault().post(new PushMessageEvent(getIntent()));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// MobclickAgent onResume and onPause are called as a pair so analytics can time each
		// visible session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initViews()
	{
		mTipLayout = (RelativeLayout) findViewById(R.id.tip);
		
		mBtnMenu = (Button) findViewById(R.id.menu);
		mBtnMenu.setOnClickListener(this);
		
		mRootView = (FrameLayout) findViewById(R.id.main_root_fl);
		mBlurImageView = (ImageView) findViewById(R.id.blur_overlay_img);
		mPager = (ViewPager) findViewById(R.id.main_viewpager);
		mPageIndicator = (TransformPageIndicator) findViewById(R.id.main_page_indicator);
		mTopLayout = (LinearLayout) findViewById(R.id.main_top_ll);
		mAdapter = new ArticleListFragmentAdapter(getSupportFragmentManager());
		final ViewTreeObserver vto = mTopLayout.getViewTreeObserver();     
		// Posts the top layout's measured height before each draw pass, so subscribers get the
		// current value after any layout change; returning true lets the draw continue.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
		        public boolean onPreDraw() {                                  
		            int height = mTopLayout.getMeasuredHeight();          
		            int width = mTopLayout.getMeasuredWidth();             
		            EventBus.getDefault().post(new HeaderHeightEvent(height));
		            return true;                                      
		        }  
		});  
		mPager.setAdapter(mAdapter);
		mPageIndicator.setViewPager(mPager);

		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position != 1)
				{
					closeTip();
				}
			}
			
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Saved for isViewDraggable in initMenuDrawer, which needs to know whether the
				// pager is at rest on its first page.
				mPagerPosition = position;
				mPagerOffsetPixels = positionOffsetPixels;
			}
			//滚动状态改变时调用

			@Override public void onPageScrollStateChanged(int state){};
		});
		
		mChannelLoadingLayout = (RelativeLayout) findViewById(R.id.channel_loading);
		mChannelLoadingFailedLayout = (RelativeLayout) findViewById(R.id.channel_loading_failed);
		mChannelLoadingFailedLayout.setOnClickListener(this);
		// The ok button sits inside the guide tip; clicking it calls closeTip.
		findViewById(R.id.ok).setOnClickListener(this);
	}
	
	private void initMenuDrawer()
	{
		// OVERLAY makes the menu slide over the content. Its width is 45% of the screen, so a 1080
		// px wide screen gives Math.round(486.0) = 486 px.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY);
		mMenuDrawer.setMenuSize(Math.round(0.45f * MixPlayerApplication.getInstance().getScreenWidth()));
		LinearLayout menuLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sidemenu, null);
		mMenuListView = (ListView) menuLayout.findViewById(R.id.menu_list);
		mMenuDrawer.setMenuView(menuLayout);
		// A drag anywhere on screen may open the menu; openTip sets TOUCH_MODE_NONE while the
		// guide shows and closeTip restores this mode.
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener(){
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y)
			{
				// True hands the drag to the pager rather than the drawer: the pager is past page
				// 0, mid-scroll, or the drag goes left. Only at rest on page 0 with dx >= 0 does
				// the drawer take it; for example dx = 12 opens the menu, while dx = -12 scrolls
				// the pager.
				return v == mPager && (mPagerPosition != 0 || mPagerOffsetPixels != 0 || dx < 0);
			}
		});
		mMenuDrawer.setOnDrawerStateChangeListener( new MenuDrawer.OnDrawerStateChangeListener()
		{
			@Override
			public void onDrawerStateChange(int oldState, int newState)
			{
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels)
			{
				// The open ratio, from 0 closed to 1 open, drives the blur overlay's alpha.
				changeBlurImageViewAlpha(openRatio);
			}
		});

		mHeaderLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.sidemenu_list_header, null);
		// The header is added only once and takes list position 0, which is why item clicks
		// subtract one to reach the adapter's items.
		if (mMenuListView.getHeaderViewsCount() == 0)
		{
			mMenuListView.addHeaderView(mHeaderLayout);
		}
		mMenuAdapter = new SideMenuAdapter(this);
		mMenuListView.setAdapter(mMenuAdapter);
		mMenuListView.setOnItemClickListener(mItemClickListener);
	}

	private void changeBlurImageViewAlpha(float slideOffset)
	{
		// At ratio 0 or below the drawer is closed, so the bitmap is dropped and the overlay
		// hidden. Otherwise a snapshot is taken only while the overlay is still hidden, meaning
		// once per opening, and alpha then follows the ratio, e.g. 0.5 when half open.
		if(slideOffset <= 0f)
		{
			mBlurImageView.setImageBitmap(null);
			mBlurImageView.setVisibility(View.GONE);
		}
		else
		{
			if(mBlurImageView.getVisibility() != View.VISIBLE)
			{
				setBlurImage();
			}
			mBlurImageView.setAlpha(slideOffset);
		}
	}

	private void setBlurImage()
	{
		mBlurImageView.setImageBitmap(null);
		mBlurImageView.setVisibility(View.VISIBLE);
		// Drawing caches of MatrixImageView children are turned on only for the capture and turned
		// off again straight after the blur.
		setChildrenDrawingCacheEnabled(mRootView, true);
		Bitmap blurBitmap = BitmapUtils.drawViewToBitmap(mRootView, mRootView.getWidth(), mRootView.getHeight(), 10);
		FrostedGlassUtil.getInstance().stackBlur(blurBitmap, 4);
		mBlurImageView.setImageBitmap(blurBitmap);
		setChildrenDrawingCacheEnabled(mRootView, false);
	}

	/**
	 * Walks the tree depth first. When a group contains a MatrixImageView, that view's cache is
	 * set and the loop over that group stops, so its later siblings are skipped; child groups met
	 * before it are searched recursively.
	 */
	public void setChildrenDrawingCacheEnabled(ViewGroup viewGroup, boolean enable)
	{
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i ++)
		{
			View view = viewGroup.getChildAt(i);
			if (view instanceof MatrixImageView)
			{
				view.setDrawingCacheEnabled(enable);
				break;
			}
			if (view instanceof ViewGroup)
			{
				setChildrenDrawingCacheEnabled((ViewGroup) view, enable);
			}
		}
	}

	private void goLogin()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		// The blurred snapshot goes along as "bg_bitmap". The cast needs the overlay to hold a
		// bitmap, which setBlurImage provides once the drawer has slid open.
		intent.putExtra("bg_bitmap", ((BitmapDrawable)mBlurImageView.getDrawable()).getBitmap());
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_down_in, R.anim.base_slide_no_anim);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 is the header: with no stored user id it opens login, otherwise account
			// settings.
			if(position == 0)
			{
				if(TextUtils.isEmpty(Configs.getUserId(MainActivity.this)))
				{
					goLogin();
				}
				else
				{
					Intent intent = new Intent(MainActivity.this, AccountSettingActivity.class);
					intent.putExtra("bg_bitmap", ((BitmapDrawable)mBlurImageView.getDrawable()).getBitmap());
					startActivity(intent);
					overridePendingTransition(R.anim.base_slide_down_in, R.anim.base_slide_no_anim);
				}
			}
			else
			{
				// position - 1 skips the header to reach the adapter's own index.
				Item item = (Item)mMenuAdapter.getItem(position - 1);
				onMenuItemClicked(position, item);
			}
		}
	};

	protected void onMenuItemClicked(int position, Item item)
	{
		// Menu ids 100 to 105 open comments, favourites, search, cache clearing, feedback and the
		// version check. Comments need a login. Opening them sets hascomment to 0 in every stored
		// UserInfoDataBody row and re-posts LoginSuccessEvent with the engine's user info, so
		// subscribers refresh the comment badge.
		switch (item.mId)
		{
			case 100:
				if(TextUtils.isEmpty(Configs.getUserId(this)))
				{
					goLogin();
				}
				else
				{
					ContentValues values = new ContentValues();
					values.put("hascomment", 0);
					DataSupport.updateAll(UserInfoDataBody.class,values);
					EventBus.getDefault().post(new LoginSuccessEvent(mDataEngineContext.getUserInfoDataBody()));
					Intent intent = new Intent(this, MyCommentActivity.class);
					intent.putExtra("bg_bitmap", ((BitmapDrawable)mBlurImageView.getDrawable()).getBitmap());
					startActivity(intent);
					overridePendingTransition(R.anim.base_slide_down_in, R.anim.base_slide_no_anim);
				}
				break;
			case 101:
				Intent intent = new Intent(this, MyFavActivity.class);
				intent.putExtra("bg_bitmap", ((BitmapDrawable)mBlurImageView.getDrawable()).getBitmap());
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_down_in, R.anim.base_slide_no_anim);
				break;
			case 102:
				Intent searchIntent = new Intent(this, com.nortetec.bazaar.SearchActivity.class);
				searchIntent.putExtra("bg_bitmap", ((BitmapDrawable)mBlurImageView.getDrawable()).getBitmap());
				startActivity(searchIntent);
				overridePendingTransition(R.anim.base_slide_down_in, R.anim.base_slide_no_anim);
				break;
			case 103:
				// The task shows its own progress dialog and clears the image disk caches off the
				// UI thread.
				new SettingAsyncTask(TYPE_CLEAR_CACHE).execute(null, null, null);
				break;
			case 104:
				Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
				feedbackIntent.putExtra("bg_bitmap", ((BitmapDrawable)mBlurImageView.getDrawable()).getBitmap());
				startActivity(feedbackIntent);
				overridePendingTransition(R.anim.base_slide_down_in, R.anim.base_slide_no_anim);
				break;
			case 105:
				getAppVersion();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregistering from EventBus and the engine stops callbacks reaching a destroyed
		// activity; the connection is nulled after unbinding so the same connection is not unbound
		// twice.
		EventBus.getDefault().unregister(this);
		if(mDataEngineContext != null)
		{
			mDataEngineContext.unregisterReceiver(this);
		}
		ImageLoader.getInstance().clearMemoryCache();
		if(mServiceConnection != null)
		{
			unbindService(mServiceConnection);
			mServiceConnection = null;
		}
	}

	//<editor-fold desc="EventBus订阅方法">

	public void onEvent(LoginSuccessEvent event)
	{
		// Fills the header with the avatar and nickname. A hasComment value above 0 turns on the
		// comment badge in both the menu adapter and comment_note_img; 0 or below turns both off.
		if(event != null)
		{
			UserInfoDataBody userInfoDataBody = event.getUserInfoDataBody();
			if(userInfoDataBody != null)
			{
				setUserInfo(userInfoDataBody.getAvatar(), userInfoDataBody.getNickName());
				if(userInfoDataBody.getHasComment() > 0)
				{
					if(mMenuAdapter != null)
					{
						mMenuAdapter.setHasComment(true);
						mMenuAdapter.notifyDataSetChanged();
					}
					findViewById(R.id.comment_note_img).setVisibility(View.VISIBLE);
				}
				else
				{
					if(mMenuAdapter != null)
					{
						mMenuAdapter.setHasComment(false);
						mMenuAdapter.notifyDataSetChanged();
					}
					findViewById(R.id.comment_note_img).setVisibility(View.GONE);
				}

			}
		}
	}

	public void onEvent(LoginOutEvent event)
	{
		if(event != null)
		{
			// Empty user id and token are what the TextUtils.isEmpty checks in this class treat as
			// logged out. All cached user rows are deleted and the header falls back to the login
			// prompt with no avatar URL.
			Configs.saveUserId(mContext, "");
			Configs.saveToken(mContext, "");
			DataSupport.deleteAll(UserInfoDataBody.class);//删除用户登录信息
			setUserInfo(null, getString(R.string.menu_login));
		}
	}

	public void onEvent(PushMessageEvent event)
	{
		Intent intent = event.getIntent();
		// An article opens only when the intent carries ArticleId > 0 and Type > 0. Types 1 to 5
		// are copied as the article type; any other positive type opens the article with no type
		// set. For example ArticleId=42, Type=3 opens article 42 as type 3.
		if (intent != null && intent.getIntExtra("ArticleId", 0) > 0)
		{
			int type = intent.getIntExtra("Type", 0);
			if(type > 0)
			{
				ArticleData articleData = new ArticleData();
				articleData.setArticleId(intent.getIntExtra("ArticleId", 0));
				if(type == 1)
				{
					articleData.setArticleType(1);
				}
				else if(type == 2)
				{
					articleData.setArticleType(2);
				}
				else if(type == 3)
				{
					articleData.setArticleType(3);
				}
				else if(type == 4)
				{
					articleData.setArticleType(4);
				}
				else if(type == 5)
				{
					articleData.setArticleType(5);
				}
				openArticle(articleData);
			}
		}
	}
	//</editor-fold>

	private void setUserInfo(String avatarUrl, String nickName)
	{
		// The typeface is applied only when the application provides one; the avatar loads with
		// mAvatarOptions so the previous image is not cleared first.
		CircleImageView avatar = (CircleImageView) mHeaderLayout.findViewById(R.id.avatar);
		TextView name = (TextView) mHeaderLayout.findViewById(R.id.user_name);
		if(MixPlayerApplication.getTypefaceFZLTCHK() != null)
		{
			name.setTypeface(MixPlayerApplication.getTypefaceFZLTCHK());
		}
		mImageLoader.displayImage(avatarUrl, avatar, mAvatarOptions);
		name.setText(nickName);
	}

	@Override
	public void onMessage(Message msg)
	{
		// msg.what is the request type: 0 app version, 5 channel list, 22 user info. The request
		// id comes back in the bundle as "id".
		switch (msg.what)
		{
			// app version result
			case 0:
				// A reply counts as an update only with a non-empty URL and a true result from
				// Common.compareVersion. The URL is then stored globally and the body is passed to
				// mHandler. The progress dialog exists only for a check started from the menu, so
				// the automatic check after binding never shows the "latest version" toast.
				if(msg.getData().getInt("id") == mRequestAppVersionId)
				{
					mRequestAppVersionId = 0;
					boolean isLastVersion = true;
					if(msg.obj != null)
					{
						AppVersionDataBody versionResBody = (AppVersionDataBody) msg.obj;
						if(versionResBody != null && versionResBody.getUrl() != null && versionResBody.getUrl().length() > 0)
						{
							String currentVersion = CommonUtils.getVersionName(this);
							if (Common.compareVersion(currentVersion, versionResBody.getVersion()))
							{
								GlobalSettingParameter.DOWNLOAD_APP_ADDRESS = versionResBody.getUrl();
								mHandler.sendMessage(mHandler.obtainMessage(CHECK_VERSION, versionResBody));
								isLastVersion = false;
							}
						}
					}
					if(mProgressDialog != null && mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
						mProgressDialog = null;
						if(isLastVersion)
						{
							Toast.makeText(this, R.string.setting_version_latest_tip, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			// channel list result
			case 5:
				// Success with a matching id and a non-null list fills the pager as onCreate does;
				// a null list shows the failed layout. Network, timeout and server errors are
				// handled whatever the id: cached channels keep the pager visible, and with none
				// the failed layout appears.
				if(msg.arg1 == ErrorCode.SUCCESS)
				{
					if(msg.getData().getInt("id") == mRequestChannelListId)
					{
						mRequestChannelListId = 0;
						if(msg.obj !=null)
						{
							openTip();
							mAdapter.setChannelDataResults((ArrayList) msg.obj);
							mAdapter.notifyDataSetChanged();
							mPager.setCurrentItem(1);
							mChannelLoadingLayout.setVisibility(View.GONE);
							mChannelLoadingFailedLayout.setVisibility(View.GONE);
						}
						else
						{
							mChannelLoadingFailedLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				else
				{
					if(msg.arg1 == ErrorCode.NETWORK_ERROR || msg.arg1 == ErrorCode.NETWORK_TIMEOUT || msg.arg1 == ErrorCode.SERVER_EXCEPTION)
					{
						if(mDataEngineContext.getChannelDataResults().size() > 0)
						{
							mChannelLoadingLayout.setVisibility(View.GONE);
							mChannelLoadingFailedLayout.setVisibility(View.GONE);
						}
						else
						{
							mChannelLoadingFailedLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			// user info result
			case 22:
				// For a reply to the current user-info request, LoginSuccessEvent is posted only
				// when arg2 is 1, and it carries the engine's user info rather than msg.obj.
				if(msg.arg1 == ErrorCode.SUCCESS)
				{
					if(msg.obj != null)
					{
						if(msg.getData().getInt("id") == mRequestUserInfoId)
						{
							if (msg.arg2 == 1)
							{
								EventBus.getDefault().post(new LoginSuccessEvent(mDataEngineContext.getUserInfoDataBody()));
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.channel_loading_failed:
				// The new id is stored so onMessage accepts the retry's reply, and the failed
				// layout is swapped for the loading one.
				mRequestChannelListId = mDataEngineContext.requestChannelList();
				mChannelLoadingFailedLayout.setVisibility(View.GONE);
				mChannelLoadingLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.menu:
				mMenuDrawer.toggleMenu(true);
				break;
			case R.id.ok:
				closeTip();
				break;
			default:
				break;
		}
	}

	private void openTip()
	{
		// The guide shows only while Configs says it is still needed, and drawer touch is turned
		// off so a swipe cannot open the menu over it.
		if(Configs.needArticleListGuide(this))
		{
			mTipLayout.setVisibility(View.VISIBLE);
			mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		}
	}
	
	private void closeTip()
	{
		// Acts only on a visible tip: it records the guide as done so openTip will not show it
		// again, and restores full-screen drawer touch.
		if(mTipLayout.getVisibility() == View.VISIBLE)
		{
			mTipLayout.setVisibility(View.GONE);
			Configs.doneArticleListGuide(this);
			mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open menu; otherwise it needs two presses within 3000 ms to leave.
		if(mMenuDrawer.isMenuVisible())
		{
			mMenuDrawer.closeMenu(true);
		}
		else
		{
			if(!mIsBackExit)
			{
				mIsBackExit = true;
				Toast.makeText(this, getString(R.string.exit_app_prompt), Toast.LENGTH_SHORT).show();
				this.mHandler.sendEmptyMessageDelayed(EXIT, 3000);
			}
			else
			{
				super.onBackPressed();
			}
		}
	}

	/**
	 * Built without a Looper, so it uses the looper of the thread that constructs the activity,
	 * the main thread; handleMessage can therefore touch views and show dialogs.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CHECK_VERSION:
					// No dialog is shown for an activity that is already finishing.
					if (isFinishing())
						return;
					checkAppVersion((AppVersionDataBody) msg.obj);
					break;
				case EXIT:
					mIsBackExit = false;
					break;
				case FORCE_EXIT:
					MainActivity.this.finish();
					for(Activity a:MixPlayerApplication.getInstance().listActivities)
					{
						a.finish();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Compares versions again and shows the upgrade dialog. The forced dialog (force == 1) has
	 * only a confirm button and cannot be cancelled. Confirm starts AppUpgradeService with the
	 * version and force flag, saves the body as JSON to a file named after the version, and
	 * records the version being downloaded. The forced confirm also finishes every tracked
	 * activity. Any exception is printed and the method always returns false.
	 */
	private boolean checkAppVersion(final AppVersionDataBody resBody)
	{
		try
		{
			versionName = CommonUtils.getVersionName(this);
			if (Common.compareVersion(versionName, resBody.getVersion()))
			{
				String info = getString(R.string.str_update_version_message_info, resBody.getVersion(), resBody.getMessage().equals("") ? "" : resBody.getMessage());
				if(resBody.getForce() == 1)
				{
					CustomHoloLightDialog.Builder builder = new CustomHoloLightDialog.Builder(this);
					builder.setTitle2(R.string.app_upgrade_title);
					builder.setMessage(info);
					builder.setPositiveButton(getResources().getString(R.string.app_upgrade_confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(MainActivity.this,
											AppUpgradeService.class);
									intent.putExtra("version_name",
											resBody.getVersion());
									intent.putExtra("force_update", resBody.getForce() == 1);
									startService(intent);
									String json = GsonUtils.createGson().toJson(resBody);
									CommonUtils.createNeedCommonFolder();
									FileUtils.writeStrToFile(json, resBody.getVersion());
									Configs.setDownloadAppVersion(MainActivity.this, resBody.getVersion());
									for(Activity a:MixPlayerApplication.getInstance().listActivities)
									{
										a.finish();
									}
								}
							});
					// Non-cancellable with outside touches ignored, so confirm is the only way out
					// of the forced dialog.
					builder.setCancelable(false);
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
				else
				{
					CustomHoloLightDialog.Builder builder = new CustomHoloLightDialog.Builder(this);
					builder.setTitle2(R.string.app_upgrade_title);
					builder.setMessage(info);
					builder.setPositiveButton(getResources().getString(R.string.app_upgrade_confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									Intent intent = new Intent(MainActivity.this,
											AppUpgradeService.class);
									intent.putExtra("version_name",
											resBody.getVersion());
									intent.putExtra("force_update", resBody.getForce() == 1);
									startService(intent);
									String json = GsonUtils.createGson().toJson(resBody);
									CommonUtils.createNeedCommonFolder();
									FileUtils.writeStrToFile(json, resBody.getVersion());
									Configs.setDownloadAppVersion(MainActivity.this, resBody.getVersion());
								}
							});
					builder.setNegativeButton(
							getResources().getString(R.string.app_upgrade_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									if(resBody.getForce() == 1)
									{
										for(Activity a:MixPlayerApplication.getInstance().listActivities)
										{
											a.finish();
										}
									}
								}
							});
					builder.setCancelable(false);
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					// The back key, on its first press only (repeat count 0), dismisses the
					// optional dialog even though it is not cancellable; returning false leaves
					// the key to default handling as well.
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
								dialog.dismiss();
							}
							 return false;
						}
					});
					dialog.show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.setting_version_latest_tip, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Check started from the menu. The dialog is reused if one exists. Its back handler cancels
	 * the pending request and clears the id, so a late reply no longer matches. Any earlier
	 * request is cancelled before the new one is sent.
	 */
	private void getAppVersion() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this) {
				@Override
				public void onBackPressed() {
					if (mRequestAppVersionId != 0) {
						mDataEngineContext.cancelRequest(mRequestAppVersionId);
						mRequestAppVersionId = 0;
					}
					super.onBackPressed();
				}
			};
		}
		mProgressDialog.setMessage("检查版本中...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog
				.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// ProgressDialog is an AlertDialog, so the standard message view can be
						// found and given the text size from resources.
						AlertDialog d = (AlertDialog) dialog;
						TextView messageText = (TextView) d
								.findViewById(android.R.id.message);
						if (messageText != null) {
							messageText
									.setTextSize(
											getResources()
													.getInteger(
															R.integer.custom_dialog_message_size_int));
						}
					}
				});
		mProgressDialog.show();
		if (mRequestAppVersionId != 0) {
			mDataEngineContext.cancelRequest(mRequestAppVersionId);
			mRequestAppVersionId = 0;
		}
		mRequestAppVersionId = mDataEngineContext.requestAppVersion();
	}

	private void openArticle(ArticleData articleData)
	{
		// The single article is wrapped as a one-item list, entered at index 0 with the animator
		// off, and passed as "data" to the detail activity.
		final AnimatorAttributes attributes = new AnimatorAttributes();
		attributes.setEnterItem(0);
		attributes.setNeedRunAnimator(false);
		ArrayList<ArticleData> tempDatas = new ArrayList<ArticleData>();
		tempDatas.add(articleData);
		
		attributes.setItems(tempDatas);
		Intent intent = new Intent(mContext, ArticleDetailActivity.class);
		intent.putExtra("data", attributes);
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_no_anim);
	}

	/**
	 * onPreExecute shows a non-cancellable dialog on the UI thread. doInBackground clears the
	 * image loader's disc cache and the Fresco main disk cache, then sleeps 2000 ms, so the dialog
	 * stays up for the clearing time plus two seconds. onPostExecute refreshes the menu adapter
	 * and dismisses the dialog on the UI thread.
	 */
	private class SettingAsyncTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog mDialog;
		private int mType;

		public SettingAsyncTask(int type)
		{
			mType = type;
		}

		@Override
		protected void onPreExecute()
		{
			mDialog = new ProgressDialog(mContext);
			if(mType == TYPE_CLEAR_CACHE)
			{
				mDialog.setMessage("清除缓存...");
			}
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			switch (mType)
			{
				case TYPE_CLEAR_CACHE:
					ImageLoader.getInstance().clearDiscCache();
					Fresco.getImagePipelineFactory().getMainDiskStorageCache().clearAll();
					try
					{
						// An interrupt only cuts the wait short; the caches are already cleared by
						// then.
						Thread.sleep(2000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			switch (mType)
			{
				case TYPE_CLEAR_CACHE:
					mMenuAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
			mDialog.dismiss();
		}
	}
}
