/*
 * Shows the logged-in user's avatar and nickname over a blurred copy of the screen behind it,
 * which arrives as the "bg_bitmap" extra. Taps lead to the nickname screen, the password screen or
 * logging out. The first user data is read from DataEngineContext in onCreate, and later changes
 * arrive as LoginSuccessEvent through EventBus. For that reason the activity registers in onCreate
 * and unregisters in onDestroy. Every way out (close, log out, back key) plays the same slide-down
 * exit animation.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.UserInfoDataBody;
import com.nortetec.bazaar.engine.eventbus.LoginOutEvent;
import com.nortetec.bazaar.engine.eventbus.LoginSuccessEvent;
import com.nortetec.bazaar.ui.widget.CircleImageView;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 账号设置页: the logged-in user's avatar and nickname, entries to change the nickname and the
 * password, and logging out.
 */
public class AccountSettingActivity extends Activity implements View.OnClickListener {
	private Bitmap mBgBitmap;
	private ImageView mBgImageView;
	private Button mClose;
	private CircleImageView mAvatar;
	private TextView mNickName;

	private DataEngineContext mDataEngineContext;
	private DisplayImageOptions mAvatarOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mDataEngineContext = DataEngineContext.getInstance();
		// Cached in memory and on disc; a null or empty avatar URL shows menu_avatar_n instead of
		// nothing.
		mAvatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageForEmptyUri(R.drawable.menu_avatar_n).build();
		setContentView(R.layout.activity_account_setting);
		initGaussView();
		initView();
		setUserInfo(mDataEngineContext.getUserInfoDataBody());
	}

	public void initGaussView() {
		// getExtras() is used without a null check, so whoever starts this screen must supply the
		// "bg_bitmap" extra.
		mBgBitmap = (Bitmap) getIntent().getExtras().get("bg_bitmap");
		// Blurs with radius 80; the return value is not kept, and the same mBgBitmap object is
		// what gets shown and later handed to the nickname and password screens by open.
		FrostedGlassUtil.getInstance().stackBlur(mBgBitmap, 80);
		mBgImageView = (ImageView) findViewById(R.id.page_bg);
		mBgImageView.setImageBitmap(mBgBitmap);
	}

	public void initView() {
		mClose = (Button) findViewById(R.id.close);
		mAvatar = (CircleImageView) findViewById(R.id.avatar);
		mNickName = (TextView) findViewById(R.id.user_name);
		mClose.setOnClickListener(this);
		findViewById(R.id.nick_name_ll).setOnClickListener(this);
		findViewById(R.id.password_ll).setOnClickListener(this);
		findViewById(R.id.login_out_ll).setOnClickListener(this);
	}

	private void setUserInfo(UserInfoDataBody userInfoDataBody) {
		ImageLoader.getInstance().displayImage(userInfoDataBody.getAvatar(), mAvatar, mAvatarOptions);
		mNickName.setText(userInfoDataBody.getNickName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("账号设置页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("账号设置页面");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finishThis();
			break;
		case R.id.nick_name_ll:
			open(ChangeNickNameActivity.class);
			break;
		case R.id.password_ll:
			open(ChangePassworrdActivity.class);
			break;
		case R.id.login_out_ll:
			// Posts the logout for its subscribers, then closes; this class itself has no
			// LoginOutEvent handler.
			EventBus.getDefault().post(new LoginOutEvent());
			finishThis();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super so it replaces the default exit animation, matching finishThis.
		overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_down_out);
	}

	/**
	 * The nickname and password screens return the updated user in a LoginSuccessEvent.
	 */
	public void onEvent(LoginSuccessEvent event) {
		// Only a non-null user body replaces what is shown; an event without one leaves the
		// current avatar and nickname in place.
		if (event != null && event.getUserInfoDataBody() != null) {
			setUserInfo(event.getUserInfoDataBody());
		}
	}

	private void open(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("bg_bitmap", mBgBitmap);
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_no_anim);
	}

	private void finishThis() {
		finish();
		overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_down_out);
	}
}
