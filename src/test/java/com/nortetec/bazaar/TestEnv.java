package com.nortetec.bazaar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.RequestManager;
import com.nortetec.bazaar.ui.adapter.ArticleListFragmentAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ContentServer;

/**
 * What the tests and the launcher share: the stub content server, the host setting that points the app at it, the
 * permissions an installer grants, and waiting for the app's background requests.
 */
public final class TestEnv {
	private TestEnv() {
	}

	/** Starts a fresh stub server, points Common.getHost at it and grants the installer's permissions. */
	public static ContentServer start() throws Exception {
		ContentServer server = new ContentServer(0);
		server.start();
		pointHostAt(server.url());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		return server;
	}

	public static void pointHostAt(String url) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Constant.KEY_URL_ROOT, url).commit();
	}

	/**
	 * Stops the server and drops the app's process-wide singletons, as a new process would: Robolectric keeps
	 * static fields from one test to the next. The old request thread is left waiting (the app never stops it).
	 */
	public static void stop(ContentServer server) throws Exception {
		if (server != null) {
			server.stop();
		}
		setStatic(DataEngineContext.class, "sInstance", null);
		setStatic(RequestManager.class, "sInstance", null);
		setStatic(EventBus.class, "defaultInstance", null);
		setStatic(ArticleListFragmentAdapter.class, "mChannelDataResults", new ArrayList<>());
		// the next Application.onCreate initializes it again, with that test's cache folder
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on a worker thread). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** Starts, as the host would, the activity that the given one asked for last. */
	public static <T extends Activity> ActivityController<T> follow(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
