/*
 * Checks the favourites, cart and checkout screens of a running app. Before each test the server
 * serves catalogue.json and the app is launched. Each test then seeds favourites or cart lines
 * through DatabaseHelper and opens tab 2 (favourites) or tab 3 (cart). Assertions read the row
 * views, the cart totals, the badge on the cart tab, toasts, dialogs and the tables afterwards.
 * Checkout tests follow the button through to the WebView, the shared HTTP client's cookies and
 * the invoice the server builds from the posted cart.
 */
package com.solberix.apptuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.backgroundtask.SendProducts;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.AppSettings;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.solberix.shopserver.ShopServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourites, cart and checkout in the running app (catalogue.json: 101 T-shirt variant
 * 4102 M/Blue 22.00, special 18.00, stock 2; 102 sneakers 4201 45.00, special 39.99,
 * stock 8; 103 mug without variants). Items are stored as the detail screen stores them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CartCheckoutTest {

	/**
	 * Variant ids from catalogue.json, stored in cart and favourite lines the same way the detail
	 * screen stores them.
	 */
	private static final long SHIRT_M_BLUE = 4102L;
	private static final long SNEAKERS = 4201L;

	private ShopServer server;
	private TabActivity tabs;
	private DatabaseHelper db;

	/**
	 * Every test gets a fresh server and app. db is used both to seed the app's tables and to read
	 * them back.
	 */
	@Before
	public void startApp() throws Exception {
		server = StartApp.serve("catalogue.json");
		tabs = (TabActivity) StartApp.run();
		db = DatabaseHelper.getInstance(tabs);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Tab 2 is used here for favourites and tab 3 for the cart.
	 */
	private void openTab(int tab) throws Exception {
		TabActivity.mTabHost.setCurrentTab(tab);
		StartApp.settle(300);
	}

	/** Runs what the screens post with a delay (the "Saved" refresh, list layouts). */
	private static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Tries up to 150 times with a 100 ms settle between tries and returns quietly on timeout,
	 * leaving the caller's assertions to fail.
	 */
	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			StartApp.settle(100);
		}
	}

	private ListView list(int id) {
		return (ListView) tabs.findViewById(id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The cart row's quantity field (the adapter renumbers its id). */
	private static EditText qty(View view) {
		// Searches the row depth first and returns the first EditText found, or null.
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText field = qty(((ViewGroup) view).getChildAt(i));
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Child 3 of the tab widget is the cart tab; its tabtxtCount view is the item-count badge.
	 */
	private static View badge() {
		return TabActivity.mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.tabtxtCount);
	}

	private void click(int id) {
		tabs.findViewById(id).performClick();
	}

	/**
	 * Taps checkout and waits until the WebView has been given a URL.
	 */
	private WebView checkoutPage() throws Exception {
		click(R.id.checkout_btn);
		final WebView page = (WebView) tabs.findViewById(R.id.webviewCart);
		until(() -> shadowOf(page).getLastLoadedUrl() != null);
		return page;
	}

	@Test
	public void favouritesShowVariantPriceAddToCartAndOpenProduct() throws Exception {
		// The shirt favourite holds variant 4102. The mug is stored with variant 0, since it has
		// no variants.
		db.addFav(101, SHIRT_M_BLUE, 18.0);
		db.addFav(103, 0L, 12.5);
		openTab(2);

		View shirt = list(R.id.lvfavorite).getChildAt(0);
		assertEquals("Classic Cotton T-Shirt", text(shirt, R.id.tvProductNameSingleListFav));
		TextView price = (TextView) shirt.findViewById(R.id.tvProductPriceFavorite);
		// The favourite row shows the variant's 22.00 struck through, with its special price of
		// 18.00 beside it.
		assertEquals("22.00", price.getText().toString());
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("18.00", text(shirt, R.id.tvProductSpecialPriceFavorite));
		assertNotNull(((ImageView) shirt.findViewById(R.id.ivfavProductImage)).getDrawable());

		// Adding to the cart from favourites stores one line, sets the badge to 1 and shows a
		// dialog.
		shirt.findViewById(R.id.btn_addToCartFav).performClick();
		assertEquals(1, db.getCartCount());
		assertEquals("1", ((TextView) badge()).getText().toString());
		assertEquals(View.VISIBLE, badge().getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Tapping the row itself opens the detail screen of product 103.
		list(R.id.lvfavorite).getChildAt(1).performClick();
		StartApp.settle(300);
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof IndividualProductFragment);
		assertEquals("103", TabActivity.getBundle().getString("product_Id"));
	}

	@Test
	public void favouriteWithoutVariantIsNotAddedAndDeletingLeavesEmptyState() throws Exception {
		db.addFav(101, SHIRT_M_BLUE, 18.0);
		db.addFav(103, 0L, 12.5);
		openTab(2);

		// The mug has no variant, so adding it is refused with a toast and the cart stays empty.
		list(R.id.lvfavorite).getChildAt(1).findViewById(R.id.btn_addToCartFav).performClick();
		assertEquals("Product not available currently please try again later", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getCartCount());

		// The mug takes over the shirt's row view: no price of the shirt may stay in it.
		list(R.id.lvfavorite).getChildAt(0).findViewById(R.id.btn_deletefav).performClick();
		later(100);
		View mug = list(R.id.lvfavorite).getChildAt(0);
		assertEquals(1, list(R.id.lvfavorite).getChildCount());
		assertEquals("Ceramic Mug", text(mug, R.id.tvProductNameSingleListFav));
		assertEquals("", text(mug, R.id.tvProductPriceFavorite));
		assertEquals(View.GONE, mug.findViewById(R.id.tvProductSpecialPriceFavorite).getVisibility());

		// Deleting the last favourite switches to the empty-state layout.
		mug.findViewById(R.id.btn_deletefav).performClick();
		assertEquals(0, db.getFavourite().length);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.rlEmptyFavorite).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.rlFilledFavorite).getVisibility());
	}

	@Test
	public void cartListsLinesAndSavesTypedQuantity() throws Exception {
		// Adding the same sneakers variant twice gives one line of quantity 2, as the second row
		// shows.
		db.addToCart(tabs, 101, SHIRT_M_BLUE, 18.0);
		db.addToCart(tabs, 102, SNEAKERS, 39.99);
		db.addToCart(tabs, 102, SNEAKERS, 39.99);
		openTab(3);

		ListView cart = list(R.id.lsCheckoutProduct);
		View shirt = cart.getChildAt(0);
		View sneakers = cart.getChildAt(1);
		assertEquals("Classic Cotton T-Shirt", text(shirt, R.id.tvProductNameSingleListCart));
		// Each option is written on its own line ending in a newline. The sneakers have no
		// options, so their text is empty.
		assertEquals("Size - M\nColor - Blue\n", text(shirt, R.id.tvoptionsdetails));
		assertEquals("22.00", text(shirt, R.id.tvProductPriceCart));
		assertEquals("18.00", text(shirt, R.id.tvProductSpecialPriceCart));
		assertEquals("1", qty(shirt).getText().toString());
		assertEquals("", text(sneakers, R.id.tvoptionsdetails));
		assertEquals("2", qty(sneakers).getText().toString());
		// Totals use special prices: 18.00 + 2 × 39.99 = 97.98 for 3 items.
		assertEquals("Subtotal 3 Items", text(tabs.getWindow().getDecorView(), R.id.subtotal));
		assertEquals("97.98", text(tabs.getWindow().getDecorView(), R.id.subtotal_price));

		Button update = (Button) sneakers.findViewById(R.id.update_quantity_button);
		// The Update button shows only while the typed amount differs from the stored one, here 3
		// against 2.
		qty(sneakers).setText("3");
		assertEquals(View.VISIBLE, update.getVisibility());
		assertEquals("Update", update.getText().toString());
		qty(sneakers).setText("2");
		assertTrue(update.getVisibility() != View.VISIBLE);

		qty(sneakers).setText("3");
		// Saving writes 3 into column 16 of the second line and recomputes the totals: 18.00 + 3 ×
		// 39.99 = 137.97 for 4 items, also shown on the badge.
		update.performClick();
		assertEquals("Saved", update.getText().toString());
		assertEquals("3", db.getCart()[1][16]);
		assertEquals("Subtotal 4 Items", text(tabs.getWindow().getDecorView(), R.id.subtotal));
		assertEquals("137.97", text(tabs.getWindow().getDecorView(), R.id.subtotal_price));
		assertEquals("4", ((TextView) badge()).getText().toString());

		// After the refresh the saved amount is the field's own again: no Update button.
		later(1100);
		assertEquals("3", qty(cart.getChildAt(1)).getText().toString());
		assertTrue(cart.getChildAt(1).findViewById(R.id.update_quantity_button).getVisibility() != View.VISIBLE);
	}

	@Test
	public void updateSavesTheTappedRowsOwnAmountAlsoForLongVariantIds() throws Exception {
		// Moves the sneakers variant to 5000004201, which is above the int maximum of 2147483647
		// and so only fits in a long.
		ContentValues longId = new ContentValues();
		longId.put("variant_id", 5000004201L);
		db.getWritableDatabase().update("variant", longId, "variant_id = ?", new String[] { "4201" });
		db.addToCart(tabs, 101, SHIRT_M_BLUE, 18.0);
		db.addToCart(tabs, 102, 5000004201L, 39.99);
		openTab(3);

		View shirt = list(R.id.lsCheckoutProduct).getChildAt(0);
		View sneakers = list(R.id.lsCheckoutProduct).getChildAt(1);
		qty(sneakers).setText("3");
		// The shirt field is changed but not saved. Only the tapped sneakers row's 3 may reach the
		// table, so the shirt line keeps 1.
		qty(shirt).setText("2");
		sneakers.findViewById(R.id.update_quantity_button).performClick();

		assertEquals("1", db.getCart()[0][16]);
		assertEquals("3", db.getCart()[1][16]);
	}

	@Test
	public void rowViewDrawnForAnotherLineAfterRemovalWatchesOnlyThatLine() throws Exception {
		db.addToCart(tabs, 101, SHIRT_M_BLUE, 18.0);
		db.addToCart(tabs, 102, SNEAKERS, 39.99);
		openTab(3);
		ListView cart = list(R.id.lsCheckoutProduct);
		// Keeps the view that showed the sneakers at position 1 before the shirt line is removed.
		View second = cart.getChildAt(1);
		cart.getChildAt(0).findViewById(R.id.btn_deleteCart).performClick();
		later(100);

		// The list draws the line left into the second row's old view, as it does on scrolling.
		View row = cart.getAdapter().getView(0, second, cart);
		assertEquals("Canvas Sneakers", text(row, R.id.tvProductNameSingleListCart));
		// Typing 5 against the stored 1 must show the Update button, so the reused view follows
		// the line it now shows.
		qty(row).setText("5");
		assertEquals(View.VISIBLE, row.findViewById(R.id.update_quantity_button).getVisibility());
	}

	@Test
	public void quantityAboveStockIsClampedAndRemovingRefreshesCart() throws Exception {
		db.addToCart(tabs, 101, SHIRT_M_BLUE, 18.0);
		db.addToCart(tabs, 102, SNEAKERS, 39.99);
		openTab(3);

		ListView cart = list(R.id.lsCheckoutProduct);
		View sneakers = cart.getChildAt(1);
		// Nine is above the stock of 8, so the amount is cut to 8 and saved, and a notice says how
		// many are available.
		qty(sneakers).setText("9");
		sneakers.findViewById(R.id.update_quantity_button).performClick();
		assertEquals("Only 8 available", text(sneakers, R.id.quantity_notifier_box_layout_message));
		assertEquals(View.VISIBLE, sneakers.findViewById(R.id.quantity_notifier_box).getVisibility());
		assertEquals("8", qty(sneakers).getText().toString());
		assertEquals("8", db.getCart()[1][16]);

		// The sneakers line moves into the shirt's row view and must show its own options and amount.
		cart.getChildAt(0).findViewById(R.id.btn_deleteCart).performClick();
		later(100);
		View left = cart.getChildAt(0);
		assertEquals(1, cart.getChildCount());
		assertEquals("Canvas Sneakers", text(left, R.id.tvProductNameSingleListCart));
		assertEquals("", text(left, R.id.tvoptionsdetails));
		assertEquals("8", qty(left).getText().toString());
		// With the shirt line gone the totals come to 8 × 39.99 = 319.92 for 8 items.
		assertEquals("Subtotal 8 Items", text(tabs.getWindow().getDecorView(), R.id.subtotal));
		assertEquals("319.92", text(tabs.getWindow().getDecorView(), R.id.subtotal_price));
		assertEquals("8", ((TextView) badge()).getText().toString());

		// Removing the last line shows the empty cart and hides the badge.
		left.findViewById(R.id.btn_deleteCart).performClick();
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.rlemptyCartContainer).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.llCartcontainer).getVisibility());
		assertEquals(View.GONE, badge().getVisibility());
	}

	@Test
	public void checkoutOpensOnlyOnlineAndWithinStock() throws Exception {
		// Three shirts against a stock of 2 puts the cart over stock.
		db.addToCart(tabs, 102, SNEAKERS, 39.99);
		for (int i = 0; i < 3; i++) {
			db.addToCart(tabs, 101, SHIRT_M_BLUE, 18.0);
		}
		openTab(3);

		ConnectivityManager connectivity = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, checkout shows the no_internet dialog and the cart stays on top.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(R.id.checkout_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(tabs.getString(R.string.no_internet),
				((TextView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText());
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof CheckoutFragment);

		// Back online, the stock check runs and names the shirt's shortfall while the cart stays
		// on top.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		click(R.id.checkout_btn);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.llErrorMessageContainer).getVisibility());
		assertEquals("Only 2 left of Classic Cotton T-Shirt. ", text(tabs.getWindow().getDecorView(), R.id.tvErrorMessage));
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof CheckoutFragment);

		// Row 1 is the shirt because the sneakers were added first. Lowering it to 2 lets checkout
		// reach the WebView.
		View shirt = list(R.id.lsCheckoutProduct).getChildAt(1);
		qty(shirt).setText("2");
		shirt.findViewById(R.id.update_quantity_button).performClick();
		checkoutPage();
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof WebviewFragment);
	}

	@Test
	public void cartAndCheckoutOpenWhileNoViewHasFocus() throws Exception {
		db.addToCart(tabs, 102, SNEAKERS, 39.99);
		// With no view focused, the cart must still list its lines and checkout must still load
		// the invoice.
		shadowOf(tabs).setCurrentFocus(null);
		openTab(3);
		assertEquals("Canvas Sneakers", text(list(R.id.lsCheckoutProduct).getChildAt(0), R.id.tvProductNameSingleListCart));

		assertEquals(tabs.getString(R.string.server_url) + "invoice", shadowOf(checkoutPage()).getLastLoadedUrl());
	}

	@Test
	public void cartLineThatFailsToPostKeepsInvoiceClosed() throws Exception {
		// Builds a server answer by hand: the invoice URL first, then two cart/add entries. The
		// second entry is for product 999, which catalogue.json does not hold.
		String base = tabs.getString(R.string.server_url);
		JSONArray details = new JSONArray().put(new JSONObject().put("url", base + "invoice"))
				.put(cartAdd(base, "102", "4201")).put(cartAdd(base, "999", "1"));
		JSONObject answer = new JSONObject().put("updated", true)
				.put("data", new JSONObject().put("cart_details", details));
		final List<Integer> messages = new ArrayList<Integer>();
		// Records the what of every message the task sends to the main thread.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};

		SendProducts task = new SendProducts(answer, handler);
		task.execute();
		// Waits for the task to finish, then settles so that any posted message would have been
		// handled.
		until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		StartApp.settle(100);

		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
		assertTrue(messages.toString(), messages.isEmpty());
	}

	/**
	 * One cart/add entry whose parameters are carried as a JSON string, with quantity 1 and no
	 * options.
	 */
	private static JSONObject cartAdd(String base, String productId, String variantId) throws JSONException {
		JSONObject parameters = new JSONObject().put("product_id", productId).put("quantity", "1")
				.put("variant_id", variantId).put("options", "");
		return new JSONObject().put("url", base + "cart/add").put("parameters", parameters.toString());
	}

	@Test
	public void checkoutLoadsInvoiceOfTheSessionAndBackClearsCookies() throws Exception {
		db.addToCart(tabs, 101, SHIRT_M_BLUE, 18.0);
		db.addToCart(tabs, 102, SNEAKERS, 39.99);
		db.addToCart(tabs, 102, SNEAKERS, 39.99);
		openTab(3);

		// The WebView must send the same session cookie the shared HTTP client holds, so the
		// invoice belongs to the cart that client posted.
		String url = shadowOf(checkoutPage()).getLastLoadedUrl();
		assertEquals(tabs.getString(R.string.server_url) + "invoice", url);
		Cookie session = AppSettings.getClient().getCookieStore().getCookies().get(0);
		assertEquals("session=" + session.getValue(), CookieManager.getInstance().getCookie(url));
		// Fetching the invoice with the same client shows the lines: options as Size: M, Color:
		// Blue, the sneakers at 2 × 39.99 = 79.98, and a total of 97.98.
		String invoice = EntityUtils.toString(AppSettings.getClient().execute(new HttpGet(url)).getEntity());
		assertTrue(invoice, invoice.contains("<td>Classic Cotton T-Shirt</td><td>Size: M, Color: Blue</td><td>1</td>"));
		assertTrue(invoice, invoice.contains("<td>Canvas Sneakers</td><td></td><td>2</td><td>39.99</td><td>79.98</td>"));
		assertTrue(invoice, invoice.contains("id=\"total\">97.98<"));

		// Back from checkout clears the cookies in both the WebView and the client and returns to
		// the cart.
		tabs.getSupportActionBar().getCustomView().findViewById(R.id.btnBackPressed).performClick();
		assertNull(CookieManager.getInstance().getCookie(url));
		assertTrue(AppSettings.getClient().getCookieStore().getCookies().isEmpty());
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof CheckoutFragment);
	}

	@Test
	public void unreachableCheckoutRetriesThenReturnsToCart() throws Exception {
		db.addToCart(tabs, 102, SNEAKERS, 39.99);
		openTab(3);
		// With the server stopped, every checkout request fails.
		server.stop();
		server = null;

		click(R.id.checkout_btn);
		// After the retries a toast appears, the cart stays on top and retryCount is back at 0 for
		// the next checkout.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Currently not available,Please try agin", ShadowToast.getTextOfLatestToast());
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof CheckoutFragment);
		assertEquals(0, StaticConstant.retryCount);
	}
}
