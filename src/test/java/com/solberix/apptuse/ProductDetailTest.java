/*
 * Exercises the product screen of the running app. Before each test startApp serves catalogue.json
 * and launches; tests then open a product by tapping a home grid cell and read the fragment on top
 * of TabActivity.fragmentStack. Helpers wrap the steps: open taps and settles, choose picks an
 * option value through the options list, rows flattens the specification table, and pinch builds
 * two-finger MotionEvents for the zoom viewer. Database effects are checked through the shared
 * DatabaseHelper instance. Some tests first change state by editing SQLite rows, clearing the
 * active network or stopping the server.
 */
package com.solberix.apptuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.imageviewzoom.ImageViewTouch;
import com.solberix.shopserver.ShopServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Product detail: opened by tapping a home grid cell of the running app (rows 0..4 are products
 * 101..105 of catalogue.json), from SQLite or fetched from the server, with images, options,
 * favourite, cart and share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductDetailTest {

	/**
	 * A test may stop the server itself and set this to null, which stopServer then skips.
	 */
	private ShopServer server;
	private TabActivity tabs;
	private DatabaseHelper db;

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

	/** Taps the home grid cell of the row; returns the screen shown then. */
	private View open(int row) throws Exception {
		// Settling 300 ms lets the product fragment replace home before its view is read.
		tap(row);
		StartApp.settle(300);
		return screen();
	}

	/**
	 * A fresh cell view is built by the adapter for the row and clicked, relying on the adapter to
	 * attach the click handler rather than on a laid-out child.
	 */
	private void tap(int row) {
		GridView grid = (GridView) tabs.findViewById(R.id.gvProduct);
		grid.getAdapter().getView(row, null, grid).performClick();
	}

	/**
	 * Reads the view of whichever fragment is on top of the static stack, so the result changes
	 * after every push or pop.
	 */
	private View screen() {
		return TabActivity.fragmentStack.fragmentPeek().getView();
	}

	/**
	 * Back goes through the action-bar back button rather than the system back key.
	 */
	private void back() throws Exception {
		tabs.getSupportActionBar().getCustomView().findViewById(R.id.btnBackPressed).performClick();
		StartApp.settle(200);
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean shown(View screen, int id) {
		return screen.findViewById(id).isShown();
	}

	/** Taps the option row, then the value row in the options list; returns the product screen. */
	private View choose(int optionRow, int valueRow) throws Exception {
		// Clicking an option row opens the values list and clicking a value returns to the product
		// screen, so screen() is read again after each settle.
		ListView options = (ListView) screen().findViewById(R.id.option_parent_holder);
		options.getChildAt(optionRow).performClick();
		StartApp.settle(200);
		ListView values = (ListView) screen().findViewById(R.id.lvOptions);
		// The value row is passed as both position and id, together with its child view.
		values.performItemClick(values.getChildAt(valueRow), valueRow, valueRow);
		StartApp.settle(200);
		return screen();
	}

	private static String optionValue(View product, int row) {
		ListView options = (ListView) product.findViewById(R.id.option_parent_holder);
		return text(options.getChildAt(row), R.id.tvProductOptionButtonValue);
	}

	/** The table's rows as "key=value", a one-cell row as its text. */
	private static List<String> rows(TableLayout table) {
		// Example: a one-cell header row gives "General", and a two-cell row gives "Blade
		// length=20 cm".
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			String text = ((TextView) row.getChildAt(0)).getText().toString();
			rows.add(row.getChildCount() > 1 ? text + "=" + ((TextView) row.getChildAt(1)).getText() : text);
		}
		return rows;
	}

	/**
	 * Reads the custom message view of the latest dialog, where favourite confirmations appear.
	 */
	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void storedProductShowsPricesRowsSpecificationsAndDescription() throws Exception {
		// Row 4 is stored with brand, code, grouped specifications and an HTML description, whose
		// tags must not appear in desc.
		View knife = open(4);
		assertEquals("Chef Knife", text(knife, R.id.current_productname));
		assertEquals("59.00", text(knife, R.id.current_productprice));
		assertEquals("Kitchenly", text(knife, R.id.tvbrandValue));
		assertEquals("CK-105", text(knife, R.id.tvProductCode));
		assertTrue(shown(knife, R.id.btnAddToCart));
		assertEquals(Arrays.asList("General", "Blade length=20 cm", "Material=Stainless steel", "Details", "Weight=180 g"),
				rows((TableLayout) knife.findViewById(R.id.tlspecficationdd)));
		assertTrue(text(knife, R.id.desc).contains("Forged blade with a full tang."));
		assertFalse(text(knife, R.id.desc).contains("<p>"));
		back();

		// Row 1 has a special price: the 45.00 price is struck through, 39.99 is shown in the
		// special area, and the brand and code areas stay hidden.
		View sneakers = open(1);
		TextView price = (TextView) sneakers.findViewById(R.id.current_productprice);
		assertEquals("45.00", price.getText().toString());
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("39.99", text(sneakers, R.id.current_productspecialprice));
		assertTrue(shown(sneakers, R.id.special_price_container));
		assertFalse(shown(sneakers, R.id.llbrandarea) || shown(sneakers, R.id.llproductCodeArea));
		back();

		// Row 2 shows as unavailable with add-to-cart and specifications hidden, and its
		// description area shows the nodescription text in italics.
		View mug = open(2);
		assertTrue(shown(mug, R.id.tvUnavailable));
		assertFalse(shown(mug, R.id.btnAddToCart) || shown(mug, R.id.spec_area));
		TextView description = (TextView) mug.findViewById(R.id.desc);
		assertEquals(tabs.getString(R.string.nodescription), description.getText().toString());
		assertTrue(description.getTypeface().isItalic());
	}

	@Test
	public void storedTextHasDoubledQuotesCollapsed() throws Exception {
		// The row is edited directly so the stored text holds doubled single quotes; the screen
		// must show each pair as one quote, and the description without its tags.
		ContentValues values = new ContentValues();
		values.put("name", "Chef''s Knife");
		values.put("brand", "Kitchen''ly");
		values.put("description", "<p>The chef''s choice</p>");
		db.getWritableDatabase().update("product", values, "product_id = ?", new String[] { "105" });

		View knife = open(4);

		assertEquals("Chef's Knife", text(knife, R.id.current_productname));
		assertEquals("Kitchen'ly", text(knife, R.id.tvbrandValue));
		assertEquals("The chef's choice", text(knife, R.id.desc).trim());
	}

	@Test
	public void productNotStoredIsFetchedStoredAndShown() throws Exception {
		// Product 104's update status is empty before the tap and must read "1" after the fetch.
		assertEquals("", db.getProductUpdateStatus("104"));

		tap(3);
		// Idling the main looper once lets the progress dialog appear. Settling then lets the
		// fetch finish, after which the dialog must be closed, two values stored for option 41 and
		// the first value M shown.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		StartApp.settle(500);

		assertFalse(progress.isShowing());
		assertEquals("1", db.getProductUpdateStatus("104"));
		assertEquals(2, db.getOptionValues(41).length);
		View socks = screen();
		assertEquals("Wool Socks", text(socks, R.id.current_productname));
		assertEquals("15.00", text(socks, R.id.current_productprice));
		assertEquals("M", optionValue(socks, 0));
		assertTrue(shown(socks, R.id.btnAddToCart));
	}

	@Test
	public void productNotStoredWhileOfflineShowsMessageAndGoesBack() throws Exception {
		// With no active network, opening 104 must show noInternetIndiVisualProduct, leave
		// HomeFragment on top and store nothing.
		ConnectivityManager connectivity = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		open(3);

		assertEquals(tabs.getString(R.string.noInternetIndiVisualProduct),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof HomeFragment);
		assertEquals("", db.getProductUpdateStatus("104"));
	}

	@Test
	public void productNotStoredWhileShopUnreachableShowsMessageAndGoesBack() throws Exception {
		// Stopping the server while the network is up makes the fetch fail; no progress dialog may
		// stay showing, the same message must appear and flagBackHandle must be set.
		server.stop();
		server = null;

		tap(3);
		StartApp.settle(500);

		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
		assertEquals(tabs.getString(R.string.noInternetIndiVisualProduct),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof HomeFragment);
		assertTrue(TabActivity.flagBackHandle);
	}

	@Test
	public void imageTapOpensZoomViewerAtThatPageWherePinchZooms() throws Exception {
		// Row 1 shows no page indicator, while row 0 shows it and its pager has two pages.
		assertFalse(shown(open(1), R.id.indicator));
		back();
		View shirt = open(0);
		assertTrue(shown(shirt, R.id.indicator));
		ViewPager pager = (ViewPager) shirt.findViewById(R.id.pagerImages);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		StartApp.settle(200);
		// Tapping the image on page 1 must open the zoom viewer on that same page. A pinch from a
		// 150 to a 600 px span must then raise the horizontal scale above 1.5 times its starting
		// value.
		shownPage(pager).findViewById(R.id.ivPagerImage).performClick();
		StartApp.settle(500);

		Fragment viewer = TabActivity.fragmentStack.fragmentPeek();
		assertTrue(viewer instanceof ViewProductImageFragment);
		ViewPager zoomPager = (ViewPager) viewer.getView().findViewById(R.id.imagePager);
		assertEquals(1, zoomPager.getCurrentItem());
		ImageViewTouch image = (ImageViewTouch) shownPage(zoomPager).findViewById(R.id.ivZoom);
		float before = scale(image);
		pinch(image, 150, 300, 600);
		assertTrue(scale(image) > before * 1.5);
	}

	/** The page the pager shows now. */
	private static View shownPage(ViewPager pager) {
		// Pages sit side by side, so the current one is the child whose left edge equals the
		// scroll offset; null is returned if none matches.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * MSCALE_X is the horizontal scale entry of the 3x3 image matrix, the matrix the zoom view
	 * changes.
	 */
	private static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers on the view's centre line move apart from the first span through the others. */
	private static void pinch(View view, int... spans) {
		// Order: first finger down, second finger down (pointer index 1), a move at each span
		// including the first, then both fingers up at the last span. Spans 150, 300, 600 place
		// the fingers at centre ∓75, ∓150, then ∓300.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 1, x, y, spans[0]));
		view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, spans[0]));
		for (int span : spans) {
			view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 2, x, y, span));
		}
		view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, spans[spans.length - 1]));
		view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 1, x, y, spans[spans.length - 1]));
	}

	private static MotionEvent touch(long down, int action, int fingers, float x, float y, int span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits half the span left of centre and finger 1 half right, so their
			// distance equals the span.
			coords[i].x = x + (i == 0 ? -span : span) / 2f;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Every event shares the same down time, so the views treat them as one gesture.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void optionChoiceShowsMatchingVariantOrUnavailable() throws Exception {
		// Row 0 defaults to S and Red, and opening the size option shows three values with the
		// first one marked selected.
		View shirt = open(0);
		assertEquals("S", optionValue(shirt, 0));
		assertEquals("Red", optionValue(shirt, 1));
		ListView options = (ListView) shirt.findViewById(R.id.option_parent_holder);
		options.getChildAt(0).performClick();
		StartApp.settle(200);
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof OptionsFragment);
		ListView sizes = (ListView) screen().findViewById(R.id.lvOptions);
		assertEquals(3, sizes.getAdapter().getCount());
		ImageView mark = (ImageView) sizes.getChildAt(0).findViewById(R.id.ivSelectStatus);
		assertEquals(R.drawable.selected, shadowOf(mark.getDrawable()).getCreatedFromResId());
		back();

		// M with Red is no variant: unavailable, and the options still show and work.
		shirt = choose(0, 1);
		assertEquals("M", optionValue(shirt, 0));
		assertEquals("Red", optionValue(shirt, 1));
		assertTrue(shown(shirt, R.id.tvUnavailable));
		assertFalse(shown(shirt, R.id.btnAddToCart));

		// M with Blue is a variant at 22.00 with special 18.00; adding it must store a cart row
		// holding 4102 and the 18.0 special price rather than 22.00.
		shirt = choose(1, 1);
		assertEquals("Blue", optionValue(shirt, 1));
		assertFalse(shown(shirt, R.id.tvUnavailable));
		assertEquals("22.00", text(shirt, R.id.current_productprice));
		assertEquals("18.00", text(shirt, R.id.current_productspecialprice));
		shirt.findViewById(R.id.btnAddToCart).performClick();
		String[] line = db.getCart()[0];
		assertEquals("4102", line[17]);
		assertEquals(18.0, Double.parseDouble(line[8]), 0.001);
	}

	@Test
	public void favouriteToggleAddsRemovesAndIsRestored() throws Exception {
		// The first tap adds the favourite with the prodaddedtofav message and saves 4201 at
		// 39.99. Reopening restores the checked state, and a second tap removes it with
		// prodremfromfav.
		ToggleButton favourite = (ToggleButton) open(1).findViewById(R.id.btnFav);
		assertFalse(favourite.isChecked());
		favourite.performClick();
		assertEquals(tabs.getString(R.string.prodaddedtofav), dialogText());
		String[] saved = db.getFavourite()[0];
		assertEquals("4201", saved[16]);
		assertEquals(39.99, Double.parseDouble(saved[8]), 0.001);
		back();

		favourite = (ToggleButton) open(1).findViewById(R.id.btnFav);
		assertTrue(favourite.isChecked());
		favourite.performClick();
		assertEquals(tabs.getString(R.string.prodremfromfav), dialogText());
		assertFalse(db.getFav_stat(102));
		back();

		// A product without a variant to buy is kept with variant 0 at its price.
		((ToggleButton) open(2).findViewById(R.id.btnFav)).performClick();
		assertEquals("0", db.getFavourite()[0][16]);
		assertEquals(12.5, Double.parseDouble(db.getFavourite()[0][8]), 0.001);
	}

	@Test
	public void addToCartStoresVariantAtEffectivePriceAndUpdatesBadge() throws Exception {
		View sneakers = open(1);
		// Two taps on the same variant must give one cart row holding 4201, 2 and 39.99, and tab
		// 3's badge must show 2 and be visible.
		sneakers.findViewById(R.id.btnAddToCart).performClick();
		sneakers.findViewById(R.id.btnAddToCart).performClick();

		String[][] cart = db.getCart();
		assertEquals(1, cart.length);
		assertEquals("4201", cart[0][17]);
		assertEquals("2", cart[0][16]);
		assertEquals(39.99, Double.parseDouble(cart[0][8]), 0.001);
		TextView badge = (TextView) TabActivity.mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.tabtxtCount);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void shareOffersProductUrlAndName() throws Exception {
		// Share must start a chooser around ACTION_SEND whose text is server_url followed by
		// "products/canvas-sneakers" and whose subject is the product name.
		open(1).findViewById(R.id.share_btn).performClick();

		Intent chooser = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(tabs.getString(R.string.server_url) + "products/canvas-sneakers", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Canvas Sneakers", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
