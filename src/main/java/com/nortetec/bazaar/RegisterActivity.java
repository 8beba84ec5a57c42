/*
 * Registration screen: it collects email, nickname and password, checks them locally, then sends a
 * register request through the shared data engine and waits for the reply in onMessage. The engine
 * listener is registered on resume and removed on destroy. Only the reply whose id matches the
 * latest request is acted on. A success posts a login event on the event bus, returns RESULT_OK to
 * the caller and closes the screen with a slide animation. Toasts go through a handler so they
 * reach the UI thread.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.ErrorCode;
import com.nortetec.bazaar.engine.eventbus.LoginSuccessEvent;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 注册页
 */
public class RegisterActivity extends Activity implements View.OnClickListener, DataEngineContext.OnMessageListener {
	private Button leftButton;
	
	private EditText mUserName;
	private EditText mNickName;
	private EditText mPsw;
	private EditText mPswConfirm;
	private Button mBtnConfirm;
	
	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread.
	 */
	private Handler mUIHandler = new Handler();

	private DataEngineContext mDataEngineContext;
	/**
	 * Id of the latest register request; it is 0 until the first request and is compared with each
	 * reply's id.
	 */
	private int mRequestRegId;
	private ImageView mBgImageView;
	private Bitmap mBgBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataEngineContext = DataEngineContext.getInstance();
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mDataEngineContext != null) {
			mDataEngineContext.registerReceiver(this, this);
		}
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("注册页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("注册页面");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDataEngineContext != null) {
			mDataEngineContext.unregisterReceiver(this);
		}
	}
	/**
	 * 初始化启动高斯图
	 */
	public void initGaussView(){
		// The launching intent must carry extras, or this throws; "bg_bitmap" holds the Bitmap.
		// stackBlur blurs mBgBitmap in place, so the view shows the blurred bitmap.
		mBgBitmap = (Bitmap) getIntent().getExtras().get("bg_bitmap");
		FrostedGlassUtil.getInstance().stackBlur(mBgBitmap, 80);
		mBgImageView = (ImageView) findViewById(R.id.page_bg);
		mBgImageView.setImageBitmap(mBgBitmap);
	}

	public void initView() {
		setContentView(R.layout.activity_register);
		
		// Must run after setContentView, since it looks up the background view in that layout.
		initGaussView();
		
		leftButton = (Button) findViewById(R.id.close);
		mUserName = (EditText) findViewById(R.id.user_name);
		mNickName = (EditText) findViewById(R.id.nick_name);
		mPsw = (EditText) findViewById(R.id.psw);
		mPswConfirm = (EditText) findViewById(R.id.psw_again);
		mBtnConfirm = (Button) findViewById(R.id.reg);
		
		leftButton.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Closing hides the keyboard first, then finishes with the same slide animation used on
		// back and on success.
		if (leftButton.getId() == v.getId()) {
			CommonUtils.toggleKeyboard(this, null, false);
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
		} else if (v.getId() == mBtnConfirm.getId()) {
			doRegister();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonUtils.toggleKeyboard(this, null, false);
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}

	/**
	 * Checks run in order and stop at the first failure: a valid email, a non-empty nickname, a
	 * nickname of at most 12 characters, both password fields filled, then equal passwords. For
	 * example, a 13-character nickname shows the length tip and sends nothing.
	 */
	private void doRegister() {
		String username = mUserName.getText().toString().trim();
		String nickname = mNickName.getText().toString().trim();
		String password = mPsw.getText().toString().trim();
		String confirmPassword = mPswConfirm.getText().toString().trim();
		if (!TextUtils.isEmpty(username) && CommonUtils.validateEmail(username)) {
			if (TextUtils.isEmpty(nickname)) {
				showToast("昵称不能为空");
			} else if (nickname.length() > 12) {
				showToast("昵称" + getString(R.string.nickname_tips));
			} else if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)) {
				if (!TextUtils.equals(password, confirmPassword)) {
					showToast("两次输入的密码不一致");
				} else {
					requestRegister();
				}
			} else {
				showToast("密码不能为空");
			}
		} else {
			showToast("请输入正确的邮箱");
		}
	}
	
	private void requestRegister() {
		// A newer submission cancels the pending one, so only the latest id can match a reply.
		if (mRequestRegId != 0) {
			mDataEngineContext.cancelRequest(mRequestRegId);
		}
		mRequestRegId = mDataEngineContext.requestRegister(mUserName.getText().toString().trim(), mPsw.getText().toString(), mNickName.getText().toString().trim());
	}

	@Override
	public void onMessage(Message msg) {
		final Object obj = msg.obj;
		switch (msg.what) {
		case 17: // register result
			if (msg.arg1 == ErrorCode.SUCCESS) {
				// A reply is handled only when arg1 is SUCCESS, obj is set and its id matches the latest
				// request. Then arg2 == 1 means success, and otherwise obj holds the error text.
				if (obj != null && msg.getData().getInt("id") == mRequestRegId) {
					if (msg.arg2 == 1) {
						// Subscribers receive the user info the engine now holds; setResult comes
						// before finish so the caller sees RESULT_OK.
						EventBus.getDefault().post(new LoginSuccessEvent(mDataEngineContext.getUserInfoDataBody()));
						setResult(RESULT_OK);		
						showToast("注册成功");
						CommonUtils.toggleKeyboard(this, null, false);
						finish();
						overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
					} else if (obj != null) {
						showToast((String) obj);
					} else {
						showToast("注册失败");
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Posting to the main-thread handler lets this be called from any thread.
	 */
	private void showToast(final String msg) {
		mUIHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
