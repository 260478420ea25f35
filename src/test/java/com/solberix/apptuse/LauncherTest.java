/*
 * Checks the launch path: the launcher fetches shop settings and catalogue, stores them in SQLite
 * and preferences, then opens TabActivity, or stays on SplashActivity with the shop_unreachable
 * alert. Success cases use StartApp.serve fixtures. Failure cases use messageFor, which runs a JDK
 * HttpServer on the port from the server_url resource and answers /shopmeta with one body and
 * every other path with another. Results are read back through DatabaseHelper.getInstance,
 * PreferenceHelper and the action bar's custom view.
 */
package com.solberix.apptuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.PreferenceHelper;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.solberix.shopserver.ShopServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Start: the launcher loads settings and catalogue into SQLite and opens the tabs. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Only the fixture-based tests set this; the others leave it null, which stopServer skips.
	 */
	private ShopServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void launcherStoresCatalogueAndShowsHomeTab() throws Exception {
		server = StartApp.serve("catalogue.json");
		Activity screen = StartApp.run();

		assertTrue(screen instanceof TabActivity);
		DatabaseHelper db = DatabaseHelper.getInstance(screen);
		// Five products must be stored and shown as five grid cells. The store name must appear in
		// the store details and the action-bar title, with preferences customs_type "0" and
		// currency_code USD.
		assertEquals(5, db.getAllProductsData().getCount());
		assertEquals("Solberix Shop", db.getStoreDetails().get("config_app_name"));
		PreferenceHelper prefs = new PreferenceHelper(screen);
		assertEquals("0", prefs.getPreference("customs_type"));
		assertEquals("USD", prefs.getPreference("currency_code"));
		GridView grid = (GridView) screen.findViewById(R.id.gvProduct);
		assertEquals(5, grid.getAdapter().getCount());
		TextView title = (TextView) ((TabActivity) screen).getSupportActionBar().getCustomView()
				.findViewById(R.id.tvAppName);
		assertEquals("Solberix Shop", title.getText().toString());
	}

	@Test
	public void secondStartWithCurrentHashKeepsStoredCatalogue() throws Exception {
		server = StartApp.serve("catalogue.json");
		StartApp.run();
		PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
		// The hash saved by the first start is captured. A cart line is added before the second
		// start, which must keep the same non-empty hash, the five products and that one cart
		// line.
		String hash = prefs.getPreference(StaticConstant.HASH_KEY);
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).addToCart(
				RuntimeEnvironment.getApplication(), 101, 4101L, 20.0);

		assertTrue(StartApp.run() instanceof TabActivity);

		assertFalse(hash.isEmpty());
		assertEquals(hash, prefs.getPreference(StaticConstant.HASH_KEY));
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(5, db.getAllProductsData().getCount());
		assertEquals(1, db.getCartCount());
	}

	/** An answer that cannot be read or stored ends in the message, not in a stalled launcher. */
	@Test
	public void unreadableOrUnstorableAnswersShowMessage() throws Exception {
		String unreachable = RuntimeEnvironment.getApplication().getString(R.string.shop_unreachable);
		String meta = "{\"success\":true}";
		// An unparseable meta body and an unparseable catalogue body must each end in the same
		// shop_unreachable message.
		assertEquals(unreachable, messageFor("not json", meta));
		assertEquals(unreachable, messageFor(meta, "not json"));
		// Updated, with a new hash, but no products to store: the hash is not kept either.
		assertEquals(unreachable, messageFor(meta,
				"{\"success\":true,\"updated\":true,\"hash\":\"h1\",\"data\":{\"currency\":\"USD\",\"category\":[]}}"));
		// The hash preference must still read as empty after that failed store.
		assertEquals("", new PreferenceHelper(RuntimeEnvironment.getApplication()).getPreference(StaticConstant.HASH_KEY));
	}

	/** Runs the launcher against a server answering with these bodies; returns the launcher's message. */
	private static String messageFor(final String metaBody, final String catalogueBody) throws Exception {
		// Only the port is taken from server_url, so the app's requests land on this server;
		// replies are chosen by exact request path alone.
		int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", exchange -> {
			String body = exchange.getRequestURI().getPath().equals("/shopmeta") ? metaBody : catalogueBody;
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The content length is the UTF-8 byte count, not the string length, so multi-byte
			// text would still be sent whole.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		// Both dialog shadows are reset so the latest alert comes from this run only; a null
		// dialog is returned as null for the caller's assertEquals to fail on.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		try {
			assertTrue(StartApp.run() instanceof SplashActivity);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog == null ? null : shadowOf(dialog).getMessage().toString();
		} finally {
			// Stopping with no delay closes the listener at once, so the next messageFor call in
			// the same test can bind the same port.
			http.stop(0);
		}
	}

	@Test
	public void unreachableShopShowsMessageInsteadOfTabs() throws Exception {
		// No server is started, so the launcher must stay on SplashActivity and show
		// shop_unreachable.
		Activity screen = StartApp.run();

		assertTrue(screen instanceof SplashActivity);
		assertEquals(screen.getString(R.string.shop_unreachable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
