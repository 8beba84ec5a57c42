/*
 * Feedback form with a blurred copy of the caller's screen as its background. Send checks the
 * email with CommonUtils.validateEmail and requires non-empty content. It then asks the
 * DataEngineContext singleton for a feedback request and keeps the returned id, where 0 means
 * nothing is pending. Results arrive through onMessage with what == 6 and are matched by the "id"
 * value in the message data. Only the reply text "提交成功" counts as success, which shows a toast and
 * closes the screen. The listener is registered in onResume, and in onDestroy the pending request
 * is cancelled and the listener removed.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.ErrorCode;
import com.nortetec.bazaar.engine.data.FeedbackData;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives data-engine results through onMessage and its two buttons' clicks through onClick.
 */
public class FeedbackActivity extends Activity implements DataEngineContext.OnMessageListener,
		View.OnClickListener {
	private Button mLeftButton;
	private Button mRightButton;
	private EditText mSubjectEditText;
	private EditText mContentEditText;
	private DataEngineContext mDataEngineContext;
	/**
	 * Id of the pending feedback request, or 0 when none. It blocks a second send and is cleared
	 * when the matching result arrives or in onDestroy.
	 */
	private int mRequestFeedbackId = 0;
	private ImageView mBgImageView;
	/**
	 * Caller-supplied bitmap that is blurred in place and then shown.
	 */
	private Bitmap mBgBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("反馈页面");
	}

	public void initGaussView() {

		// Needs the "bg_bitmap" extra. stackBlur blurs mBgBitmap in place, and that blurred bitmap
		// is shown.
		mBgBitmap = (Bitmap) getIntent().getExtras().get("bg_bitmap");
		FrostedGlassUtil.getInstance().stackBlur(mBgBitmap, 80);
		mBgImageView = (ImageView) findViewById(R.id.page_bg);
		mBgImageView.setImageBitmap(mBgBitmap);

	}

	/**
	 * setContentView must come before initGaussView, which looks up the page_bg view.
	 */
	public void initView() {
		setContentView(R.layout.activity_feedback);
		initGaussView();
		mLeftButton = (Button) findViewById(R.id.close);
		mRightButton = (Button) findViewById(R.id.send);
		mSubjectEditText = (EditText) findViewById(R.id.subject);
		mContentEditText = (EditText) findViewById(R.id.content);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
	}

	public void initData() {
		mDataEngineContext = DataEngineContext.getInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("反馈页面");
		// Registration happens on every resume, and only onDestroy removes it; onPause does not.
		if (mDataEngineContext != null)
			mDataEngineContext.registerReceiver(this, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDataEngineContext != null) {
			// Cancels a request still in flight so its result is not delivered after the screen is
			// gone.
			if (mRequestFeedbackId != 0) {
				mDataEngineContext.cancelRequest(mRequestFeedbackId);
				mRequestFeedbackId = 0;
			}
			mDataEngineContext.unregisterReceiver(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (mLeftButton.getId() == v.getId()) {
			// Hides the soft keyboard before closing or sending.
			CommonUtils.toggleKeyboard(this, null, false);
			finish();
			overridePendingTransition(R.anim.base_slide_no_anim,
					R.anim.base_slide_down_out);
		} else if (mRightButton.getId() == v.getId()) {
			CommonUtils.toggleKeyboard(this, null, false);
			doFeedback();
		}
	}

	private void doFeedback() {
		// The subject field holds the email address that gets validated.
		String email = mSubjectEditText.getText().toString();
		if (!CommonUtils.validateEmail(email)) {
			postToast("请先输入有效邮箱后再提交");
		} else {
			String content = mContentEditText.getText().toString();
			if (TextUtils.isEmpty(content)) {
				postToast("请先输入反馈意见后再提交");
			} else {
				// While a request is pending, another tap on send does nothing and shows no
				// message.
				if (mRequestFeedbackId == 0) {
					mRequestFeedbackId = mDataEngineContext.requestFeedback(-1,
							email, content);
				}
			}
		}
	}

	/**
	 * 判断是否邮箱地址
	 */
	private boolean isEmail(String strEmail) {

		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	private void postToast(final String msg) {
		// Posting through a view runs the toast on the UI thread whatever thread calls this
		// method.
		mSubjectEditText.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			// 反馈请求结果
			case 6:
				// Success needs both a SUCCESS code and a result object; anything else goes to the
				// failure branch.
				if (msg.arg1 == ErrorCode.SUCCESS && msg.obj != null) {
					// Results whose id differs from the pending request are ignored here.
					if (msg.getData().getInt("id") == mRequestFeedbackId) {
						mRequestFeedbackId = 0;
						FeedbackData res = (FeedbackData) msg.obj;
						if (res != null) {
							String message = res.getMessage();
							// Exact text match; any other reply, including null, counts as a
							// failure.
							if (message != null
									&& "提交成功".compareTo(message) == 0) {
								postToast(getString(R.string.setting_feedback_send_success));
								finish();
							} else {
								postToast(getString(R.string.setting_feedback_send_failed));
							}
						} else {
							postToast(getString(R.string.setting_feedback_send_failed));
						}
					}
				} else {
					// Clears the pending id only if it matches, yet the failure toast shows for
					// every failed result.
					if (msg.getData().getInt("id") == mRequestFeedbackId) {
						mRequestFeedbackId = 0;
					}
					postToast(getString(R.string.setting_feedback_send_failed));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 将输入流装换为字符串
	 *
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1, the end of the stream; the stream is
		// left open for the caller.
		for (int i = -1; (i = is.read()) != -1; ) {
			baos.write(i);
		}
		// Decodes the bytes with the platform default charset.
		return baos.toString();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after super.onBackPressed has finished the activity, so the closing uses the
		// slide-down animation.
		overridePendingTransition(R.anim.base_slide_no_anim,
				R.anim.base_slide_down_out);
	}
}
