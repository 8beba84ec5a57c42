/*
 * Login screen that accepts email and password, or a SINA or QQ sign-in through UmengShareUtils.
 * It sends the request through the shared DataEngineContext and waits for the reply in onMessage.
 * Each request stores its returned id, so onMessage can ignore replies to other requests, and a
 * new request cancels the pending one of the same kind. On success it posts a LoginSuccessEvent
 * carrying the engine's user info, returns RESULT_OK and closes. Registration is started for a
 * result, and a successful registration closes this screen the same way.
 */
package com.nortetec.bazaar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.ErrorCode;
import com.nortetec.bazaar.engine.eventbus.LoginSuccessEvent;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.UmengShareUtils;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class LoginActivity extends FragmentActivity implements
		View.OnClickListener, DataEngineContext.OnMessageListener {
	/**
	 * Request code for the registration screen; onActivityResult matches on it.
	 */
	private final int REQUEST_REGISTER = 0;

	private Button mBtnBack;
	private Button mBtnRegister;
	private Button mBtnLogin;
	private TextView mBtnQQ, mBtnWeibo;

	private String mRefer;
	private EditText mEdtEmail;
	private EditText mEdtPassword;
	private Bitmap mBgBitmap;
	private ImageView mBgImageView;
	
	private ProgressDialog mProgressDialog;

	/**
	 * Ids of the pending password and social login requests. 0 means no request has been issued
	 * yet, and both request methods use that to skip cancelling.
	 */
	private int mRequestLoginId;
	private int mRequestSocialLoginId;
	private DataEngineContext mDataEngineContext;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataEngineContext = DataEngineContext.getInstance();
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();

		initView();
	}
	
	public void initGaussView() {
		// The launching intent must carry a Bitmap under "bg_bitmap"; if the intent has no extras,
		// getExtras() returns null and this line throws.
		mBgBitmap = (Bitmap) getIntent().getExtras().get("bg_bitmap");
		FrostedGlassUtil.getInstance().stackBlur(mBgBitmap, 80);
		mBgImageView = (ImageView) this.findViewById(R.id.page_bg);
		mBgImageView.setImageBitmap(mBgBitmap);
	}

	public void initView() {
		setContentView(R.layout.activity_login);
		initGaussView();
		mBtnBack = (Button) this.findViewById(R.id.close);
		mEdtEmail = (EditText) this.findViewById(R.id.email);
		mEdtPassword = (EditText) this.findViewById(R.id.psw);
		mBtnLogin = (Button) this.findViewById(R.id.login);
		mBtnRegister = (Button) this.findViewById(R.id.reg);
		mBtnQQ = (TextView) this.findViewById(R.id.qq);
		mBtnWeibo = (TextView) this.findViewById(R.id.weibo);
		mBtnBack.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mBtnQQ.setOnClickListener(this);
		mBtnWeibo.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mDataEngineContext != null) {
			// Lets the engine deliver replies to onMessage. It is unregistered only in onDestroy,
			// so replies still arrive while the screen is paused.
			mDataEngineContext.registerReceiver(this, this);
		}
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDataEngineContext != null) {
			mDataEngineContext.unregisterReceiver(this);
		}
	}

	private void doLogin() {
		String email = mEdtEmail.getText().toString();
		String password = mEdtPassword.getText().toString();
		// The empty-field check runs before the format check, so a blank email gets the
		// empty-field message and not the format one.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			showToast("邮箱和密码不能为空");
			return;
		}

		if (!CommonUtils.validateEmail(email.trim())) {
			showToast("请输入正确的邮箱");
			return;
		}

		requestLogin();
	}

	private void showToast(final String msg) {
		// A Handler created here binds to the calling thread's Looper, so the toast runs later on
		// that thread; the caller must be on a thread that has a Looper.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			overridePendingTransition(R.anim.base_slide_no_anim,
					R.anim.base_slide_down_out);
			break;
		case R.id.login:
			doLogin();
			break;
		case R.id.reg:
			Intent intent = new Intent(this, RegisterActivity.class);
			// Forwards the background bitmap under the same "bg_bitmap" key that this screen
			// reads.
			intent.putExtra("bg_bitmap", mBgBitmap);
			startActivityForResult(intent, REQUEST_REGISTER);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.weibo:
			// When the third-party sign-in succeeds, the listener passes the platform name and the
			// returned fields to requestSocialLogin, which sends a second request to the engine;
			// QQ below uses the same path.
			UmengShareUtils.login(this, SHARE_MEDIA.SINA, new UmengShareUtils.OnLoginSuccessListener() {
				@Override
				public void OnLoginSuccess(String platformName,
						Map<String, Object> info) {
					requestSocialLogin(platformName, info);
				}
			});
			break;
		case R.id.qq:
			UmengShareUtils.login(this, SHARE_MEDIA.QQ, new UmengShareUtils.OnLoginSuccessListener() {
				@Override
				public void OnLoginSuccess(String platformName,
						Map<String, Object> info) {
					requestSocialLogin(platformName, info);
				}
			});
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonUtils.toggleKeyboard(this, null, false);
		this.finish();
		overridePendingTransition(R.anim.base_slide_no_anim,
				R.anim.base_slide_down_out);
	}
	
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Both message types share one handler. Password and social replies are told apart only by
		// the "id" in the data bundle.
		case 18:
		case 19:
			// A non-success code or a null obj counts as failure whatever the request id, so a
			// failed reply to another request also shows the failure toast.
			if (msg.arg1 == ErrorCode.SUCCESS && msg.obj != null) {
				if (msg.getData().getInt("id") == mRequestLoginId || msg.getData().getInt("id") == mRequestSocialLoginId) {
					// arg2 equal to 1 is handled as success. Any other value shows obj as the
					// message; the outer check already made obj non-null.
					if (msg.arg2 == 1) {
						// Posted before setResult and finish; the event carries the user info the
						// engine holds at this moment.
						EventBus.getDefault().post(new LoginSuccessEvent(mDataEngineContext.getUserInfoDataBody()));
						setResult(RESULT_OK);
						showToast("登录成功");
						
						CommonUtils.toggleKeyboard(this, null, false);
						this.finish();
						overridePendingTransition(R.anim.base_slide_no_anim,
								R.anim.base_slide_down_out);
					} else {
						if (msg.obj != null)
							showToast((String) msg.obj);
						else
							showToast("登录失败");
					}
				}
			} else {
				showToast("登录失败");
			}
			// Runs for every message of these two types, whether or not its id matched.
			hideProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_REGISTER:
			// A successful registration also finishes login and passes RESULT_OK back to this
			// screen's caller. A cancelled registration leaves the login screen open.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
  /*
   * 登录请求
   */
	private void requestLogin() {
		// Cancels an earlier password login so that only the newest request's reply matches
		// mRequestLoginId.
		if (mRequestLoginId != 0) {
			mDataEngineContext.cancelRequest(mRequestLoginId);
		}

		mRequestLoginId = mDataEngineContext.requestUserLogin(mEdtEmail.getText().toString(), mEdtPassword.getText().toString());
	}
	
	private void requestSocialLogin(String platformName, Map<String, Object> info) {
		if (mRequestSocialLoginId != 0) {
			mDataEngineContext.cancelRequest(mRequestSocialLoginId);
		}
		String platform = "";
		// Maps the platform name to a code: SINA gives "1", QQ gives "6", and any other name
		// leaves platform as the empty string.
		if (platformName.equals(SHARE_MEDIA.SINA.name())) {
			platform = "1";
		} else if (platformName.equals(SHARE_MEDIA.QQ.name())) {
			platform = "6";
		}
		// String.valueOf turns a missing uid into the text "null". A missing String key passes
		// null, and a value that is not a String throws ClassCastException at its cast.
		mRequestSocialLoginId = mDataEngineContext.requestSocialUserLogin(platform, String.valueOf(info.get("uid")), 
				(String)info.get("access_token"), 
				(String)info.get("profile_image_url"), 
				(String)info.get(""), 
				(String)info.get("screen_name"));
	}
	
	private void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(LoginActivity.this);
			mProgressDialog.setCancelable(false);
		}

		// The dialog is created once and reused; if it is already showing, it keeps its old
		// message.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
