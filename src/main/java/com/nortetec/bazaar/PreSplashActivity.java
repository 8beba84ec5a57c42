/*
 * Decides at launch whether to continue to the splash screen. After setting up analytics and
 * logging a start-up event, it checks whether the upgrade service is running. If it is, it binds
 * to it and decides in onServiceConnected; otherwise it decides at once. In both paths an app that
 * is already running just closes this screen, and a new launch goes on through loadNextActivity.
 * The connection is kept in a field so onDestroy can unbind it.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.nortetec.bazaar.engine.EventLog;
import com.nortetec.bazaar.util.AppUpgradeService;
import com.nortetec.bazaar.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class PreSplashActivity extends Activity {
	private ServiceConnection mServiceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.activity_pre_splash);

		// Log a new start
		EventLog.getInstance().saveEvent("StartUp", String.valueOf(System.currentTimeMillis()));

		// When the service is not running, nothing is bound and mServiceConnection stays null,
		// which is what onDestroy checks before unbinding.
		boolean isServiceRun = CommonUtils.isServiceRunning(PreSplashActivity.this, "com.nortetec.bazaar.util.AppUpgradeService");
		if (isServiceRun) {
			mServiceConnection = new ServiceConnection() {
				private AppUpgradeService.AppUpgradeBinder mAppUpgradeBinder;

				@Override
				public void onServiceDisconnected(ComponentName name) {

				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					mAppUpgradeBinder = (AppUpgradeService.AppUpgradeBinder)service;
					// update type 1: the running upgrade blocks using the app
					if (mAppUpgradeBinder != null && mAppUpgradeBinder.getUpdateType() == 1) {
						Toast.makeText(PreSplashActivity.this, R.string.tip_forbidden_update_unread, Toast.LENGTH_LONG).show();
						finish();
					} else {
						if (CommonUtils.isAppRun(PreSplashActivity.this)) {
							finish();
						} else {
							loadNextActivity();
						}
					}
				}
			};

			bindService(new Intent(PreSplashActivity.this, AppUpgradeService.class), mServiceConnection, BIND_AUTO_CREATE);
		} else {
			if (CommonUtils.isAppRun(this)) {
				finish();
			} else {
				loadNextActivity();
			}
		}
	}

	/**
	 * The launching intent, with its extras, is forwarded only when it carries a positive
	 * ArticleId. For example, ArticleId 42 keeps the intent and just retargets it to
	 * SplashActivity, while a missing id reads as 0 and a fresh intent is started.
	 */
	private void loadNextActivity() {
		Intent intent = getIntent();
		if (intent != null && intent.getIntExtra("ArticleId", 0) > 0) {
			intent.setClass(this, SplashActivity.class);
		} else {
			intent = new Intent(this, SplashActivity.class);
		}

		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mServiceConnection != null) {
			unbindService(mServiceConnection);
		}
	}
}
