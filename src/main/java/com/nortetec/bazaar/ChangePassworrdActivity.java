/*
 * Lets the user change their password on a page whose background bitmap comes from the launching
 * intent. onCreate registers with the shared DataEngineContext and reads the stored user info.
 * Save runs doUpdateUserInfo, which checks the three fields and sends an update whose id is kept
 * in mRequestId. onMessage accepts only the reply with that id, dismisses the progress dialog and,
 * on success, posts the returned user info on EventBus and closes. onDestroy unregisters the
 * listener and dismisses any dialog still showing.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.PostUserInfoRes;
import com.nortetec.bazaar.engine.data.UserInfoDataBody;
import com.nortetec.bazaar.engine.eventbus.LoginSuccessEvent;
import com.nortetec.bazaar.util.CommonUtils;

import de.greenrobot.event.EventBus;

public class ChangePassworrdActivity extends Activity implements View.OnClickListener,DataEngineContext.OnMessageListener {
	private Bitmap mBgBitmap;
	private ImageView mBgImageView;
	private Button mClose;
	private LinearLayout mSaveLl;
	
	private EditText mCurrentPassword;
	private EditText mNewPassword;
	private EditText mConfirmPassword;
	
	
	private ProgressDialog mDialog;
	private DataEngineContext mDataEngineContext;
	private UserInfoDataBody mUserInfoDataBody;
	/**
	 * Id of the in-flight update; 0 means none is pending, and onMessage drops replies whose id
	 * differs.
	 */
	private int mRequestId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataEngineContext = DataEngineContext.getInstance();
		if (null != mDataEngineContext) {
			mDataEngineContext.registerReceiver(this, this);
		}
		// The stored user info supplies the nickname and user name, which are resent unchanged
		// along with the new password.
		mUserInfoDataBody = mDataEngineContext.getUserInfoDataBody();
		setContentView(R.layout.activity_change_password);
		
		Bundle extras = getIntent().getExtras();
		// Callers must pass a Bitmap extra under "bg_bitmap" for the background.
		mBgBitmap = (Bitmap) extras.get("bg_bitmap");
		mBgImageView = (ImageView) findViewById(R.id.page_bg);

		mBgImageView.setImageBitmap(mBgBitmap);
		
		mClose = (Button) findViewById(R.id.close);
		
		mCurrentPassword = (EditText)findViewById(R.id.current_password);
		mNewPassword = (EditText)findViewById(R.id.new_password);
		mConfirmPassword = (EditText)findViewById(R.id.confirm_password);
		
		mSaveLl = (LinearLayout) findViewById(R.id.save_ll);
		
		mClose.setOnClickListener(this);
		mSaveLl.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideProgressDialog();
		if (null != mDataEngineContext) {
			mDataEngineContext.unregisterReceiver(this);
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		//更新信息
		case 20:
			Bundle data = msg.getData();
			int id = data.getInt("id");
			// A reply matching the current id clears it to 0 and closes the dialog before the
			// result is examined, so the user can retry after a failure.
			if (id == mRequestId) {
				mRequestId = 0;
				hideProgressDialog();
				if(msg.obj != null){
					PostUserInfoRes res = (PostUserInfoRes) msg.obj;
					if(null != res){
						UserInfoDataBody userInfoDataBody = res.getResult();
						// A non-null result means the change was accepted; the returned user info
						// is broadcast as a LoginSuccessEvent before the page closes. A null
						// result shows the message carried in res instead, leaving the fields for
						// another try.
						if(null != userInfoDataBody){
							
							EventBus.getDefault().post(new LoginSuccessEvent(userInfoDataBody));
							Toast.makeText(ChangePassworrdActivity.this, "更新信息成功", Toast.LENGTH_SHORT).show();
							finishThis();
						}else{
							Toast.makeText(ChangePassworrdActivity.this, res.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ChangePassworrdActivity.this, "更新信息失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ChangePassworrdActivity.this, "更新信息失败", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		default:
			break;
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finishThis();
			break;
		case R.id.save_ll:
			CommonUtils.toggleKeyboard(ChangePassworrdActivity.this, null, false);
			doUpdateUserInfo();
			break;
		}
	}
	

	@Override
	public void onBackPressed() {
		CommonUtils.toggleKeyboard(ChangePassworrdActivity.this, null, false);
		finishThis();
		super.onBackPressed();
	}

	
	private void doUpdateUserInfo(){
		// Passwords are read untrimmed, unlike the nickname, so spaces count as characters and
		// must match exactly.
		String currentPassword = mCurrentPassword.getText().toString();
		String newPassword = mNewPassword.getText().toString();
		String confirmPassword = mConfirmPassword.getText().toString();
		
		// Any one of the three fields being empty stops here with a single shared toast.
		if(TextUtils.isEmpty(currentPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)){
			Toast.makeText(ChangePassworrdActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if(!TextUtils.equals(newPassword, confirmPassword)){
			Toast.makeText(ChangePassworrdActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The confirmed value goes as password and the current entry as oldPassword; avatar, email
		// and extra info are empty strings and sex is 0.
		requestUserInfoUpdate("", mUserInfoDataBody.getNickName(), mUserInfoDataBody.getUserName(), confirmPassword, currentPassword, "", 0, "");
		showProgressDialog("用户信息更新中");
	}	
	
	private void requestUserInfoUpdate(String avatar,String nickName,String userName,String password,
			String oldPassword,String email, int sex, String infoExtent){
		
		// A pending request is cancelled first, so only the newest id can match a reply in
		// onMessage.
		if (mRequestId != 0) {
			mDataEngineContext.cancelRequest(mRequestId);
		}
		mRequestId =  mDataEngineContext.requestUserInfoUpdate(avatar, nickName, userName, password, oldPassword, email, sex, infoExtent);
	}

	/**
	 * Hides the keyboard, finishes and slides the page out to the right; shared by close, back and
	 * a successful update.
	 */
	private void finishThis() {
		CommonUtils.toggleKeyboard(ChangePassworrdActivity.this, null, false);
		finish();
		overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_right_out);
	}

	private void showProgressDialog(String text) {
		// Built lazily and reused; setCancelable(false) keeps it up until the matching reply or
		// onDestroy dismisses it.
		if (null == mDialog) {
			mDialog = new ProgressDialog(ChangePassworrdActivity.this);
			mDialog.setCancelable(false);
		}
		if (!mDialog.isShowing()) {
			mDialog.setMessage(text);
			mDialog.show();
		}
	}

	private void hideProgressDialog() {
		// Does nothing when no dialog was ever created or it is already hidden, so onMessage and
		// onDestroy can both call it.
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}


}
