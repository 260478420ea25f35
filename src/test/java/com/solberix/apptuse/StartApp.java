package com.solberix.apptuse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.shopserver.ShopServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the shop's server replacement and the app's launcher under
 * Robolectric, waits until the tabs show, prints the texts on the first screen and saves a PNG of
 * it as target/start-screen.png. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer server = System.getProperty("shop.offline") == null
				? serve(System.getProperty("shop.file", "catalogue.json")) : null;
		try {
			Activity screen = run();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null) {
				System.out.println("[screen] dialog: " + shadowOf(dialog).getMessage());
			}
			print(screen.getWindow().getDecorView());
			save(screen.getWindow().getDecorView(), new File("target/start-screen.png"));
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	/** Starts the server replacement with a data file of stubs/shop at the app's server address. */
	static ShopServer serve(String dataFile) throws java.io.IOException {
		String address = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		File data = new File("stubs/shop", dataFile);
		return ShopServer.start(java.net.URI.create(address).getPort(), data);
	}

	/** Runs the launcher and, once it has opened the tabs, TabActivity; returns the screen shown last. */
	static Activity run() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 300 && next == null && ShadowDialog.getLatestDialog() == null; i++) {
			settle(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null) {
			return splash;
		}
		Activity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
		// Robolectric reports as focused only the view a test names; on a device it is the one
		// that requested focus in the layout.
		shadowOf(tabs).setCurrentFocus(tabs.getWindow().getDecorView().findFocus());
		settle(1500);
		return tabs;
	}

	/**
	 * Lets background tasks and image loads finish while the main looper runs what they post:
	 * waits at least millis, and on while an AsyncTask is still running (20 s at most).
	 */
	static void settle(long millis) throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + millis;
		long limit = end + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end
				|| (tasks.getActiveCount() > 0 && System.currentTimeMillis() < limit));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[screen] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}

	private static void save(View view, File file) throws Exception {
		int width = view.getWidth() > 0 ? view.getWidth() : 480;
		int height = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[screen] picture saved to " + file.getAbsolutePath());
	}
}
