package com.nortetec.bazaar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetec.bazaar.engine.DataEngineContext;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ContentServer;

/**
 * Runs the app for a person, not a test: `mvn -B test -Dtest=Launcher`. The stub content server runs in
 * this process; the app starts from its launcher activity, and each activity it starts is started in
 * turn, as the host would, until none is. Each screen is printed: its class and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static final int MAX_SCREENS = 10;
	/** Request codes the engine knows (RequestType). */
	private static final int MAX_REQUEST_CODE = 22;

	@Test
	public void run() throws Exception {
		ContentServer server = TestEnv.start();
		try {
			System.out.println("Content server at " + server.url());
			Application app = RuntimeEnvironment.getApplication();
			Intent next = TestEnv.launcher();
			for (int screen = 0; next != null && screen < MAX_SCREENS; screen++) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, next).setup().get();
				next = settle(app);
				print(activity);
			}
			System.out.println(next == null ? "== no further screen started" : "== stopped after " + MAX_SCREENS + " screens");
		} finally {
			TestEnv.stop(server);
		}
	}

	/**
	 * Lets time pass on the main thread, a frame drawn each 100 ms, until the screen starts another activity
	 * (returned), or its requests are answered and two quiet seconds pass without a new one (null). At most 30 s.
	 */
	private static Intent settle(Application app) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		int quietSteps = 0;
		while (System.currentTimeMillis() < end && quietSteps < 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TestEnv.drawFrame();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
			// the splash's zoom ticks on a timer thread, each tick a message to the main thread
			quietSteps = requestsPending() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quietSteps + 1;
		}
		return null;
	}

	private static boolean requestsPending() {
		DataEngineContext engine = DataEngineContext.getInstance();
		for (int code = 0; code <= MAX_REQUEST_CODE; code++) {
			if (engine.isRequestInQueue(code)) {
				return true;
			}
		}
		return false;
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	/** The texts of the TextViews that are shown and on the screen. */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				System.out.println("   " + text.replace("\n", " / "));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
