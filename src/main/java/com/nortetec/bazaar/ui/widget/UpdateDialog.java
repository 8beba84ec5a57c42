/*
 * Shows an untitled update dialog for a given version, 90% of the screen width wide. The
 * constructor stores the download URL and version, and onCreate fills in the message and wires
 * three buttons. Confirm starts AppUpgradeService with the URL under the "downurl" extra, cancel
 * only closes, and ignore saves the version through CommonUtils before closing. Back can dismiss
 * it, but a touch outside it cannot.
 */
package com.nortetec.bazaar.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nortetec.bazaar.R;
import com.nortetec.bazaar.util.AppUpgradeService;
import com.nortetec.bazaar.util.CommonUtils;

public class UpdateDialog extends Dialog {
	private String mDownUrl = null;
	private String mNewVersion = null;

	public UpdateDialog(Context context,String downurl,String newversion) {
		super(context);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		// requestWindowFeature must run before any content is set, so it sits here ahead of
		// onCreate's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDownUrl = downurl;
		mNewVersion = newversion;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_update_version);
		// An empty BitmapDrawable replaces the default window background, so only the layout's own
		// drawing shows.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		final int width = getContext().getResources().getDisplayMetrics().widthPixels;
		// Example: on a 1080-pixel-wide display, (int)(1080 * 0.9) gives a dialog 972 pixels wide.
		layoutParams.width = (int) (width * 0.9);
		this.getWindow().setAttributes(layoutParams);
		TextView txtMsg = (TextView) findViewById(R.id.txt_msg);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		Button btnIgnore = (Button) findViewById(R.id.btn_ignore);
		txtMsg.setText("软件已经升级，请及时更新到" + mNewVersion + "版本。");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent service = new Intent(UpdateDialog.this.getContext(), AppUpgradeService.class);
				service.putExtra("downurl", mDownUrl);
				UpdateDialog.this.getContext().startService(service);
				dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnIgnore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.saveIgnoredVersion(UpdateDialog.this.getContext(), mNewVersion);
				dismiss();
			}
		});
	}
}
