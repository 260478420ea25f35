/*
 * Drives the browsing screens end to end. Each test starts the server with a catalogue file and
 * launches the app, then acts on the shown views. It checks names, prices, visibility and which
 * fragment sits on top of TabActivity.fragmentStack. The helpers read the app through shared
 * static state: the fragment stack, the tab host and the bundle of the last opened screen. They
 * also read the action bar's custom view, where the search, sort, cancel and back controls live.
 * Most actions are followed by StartApp.settle before the next check, and the server is stopped
 * after every test.
 */
package com.solberix.apptuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.backgroundtask.GetAllProductsLocal;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.PreferenceHelper;
import com.solberix.apptuse.jsonclass.SectionDatum;
import com.solberix.shopserver.ShopServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Browsing the catalogue: home grid, search, sort, categories and the banner home, each driven
 * from the launcher against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Set by launch. It stays null when a test fails before the server starts, which is why
	 * stopServer checks for null.
	 */
	private ShopServer server;
	/**
	 * The running TabActivity from StartApp.run. A test that builds the activity again replaces
	 * it.
	 */
	private TabActivity tabs;

	/**
	 * JUnit runs this after each test, passing or failing, so no server outlives its test.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The sneakers in the second cell carry a special price: the regular 45.00 is struck through
	 * and 39.99 is shown beside it. The shirt in the first cell has no special price, so it shows
	 * no strike and its special field is gone.
	 */
	@Test
	public void homeGridShowsEveryProductWithPricesAndImagesAndOpensTappedOne() throws Exception {
		launch("catalogue.json");
		GridView grid = (GridView) top().getView().findViewById(R.id.gvProduct);

		assertEquals(Arrays.asList("Classic Cotton T-Shirt", "Canvas Sneakers", "Ceramic Mug", "Wool Socks",
				"Chef Knife"), names(grid));
		View sneakers = grid.getChildAt(1);
		TextView price = (TextView) sneakers.findViewById(R.id.tvProductPrice);
		TextView special = (TextView) sneakers.findViewById(R.id.tvProductSpecialPrice);
		assertEquals("$", text(sneakers, R.id.tvCurrencySymbolProduct));
		assertEquals("45.00", price.getText().toString());
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("39.99", special.getText().toString());
		assertEquals(View.VISIBLE, special.getVisibility());
		TextView plainPrice = (TextView) grid.getChildAt(0).findViewById(R.id.tvProductPrice);
		assertEquals(0, plainPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.tvProductSpecialPrice).getVisibility());
		// Images load asynchronously, so the check polls instead of reading once.
		assertTrue(imagesLoaded(grid));

		// Tapping the cell opens the detail screen, which gets the product id through the shared
		// bundle under the key product_Id; 102 is the sneakers.
		sneakers.performClick();
		StartApp.settle(300);
		assertTrue(top() instanceof IndividualProductFragment);
		assertEquals("102", TabActivity.getBundle().getString("product_Id"));
	}

	@Test
	public void searchFiltersByNameShowsEmptyStateAndCancelRestoresBar() throws Exception {
		launch("catalogue.json");
		View home = top().getView();
		// Opening search swaps the app name in the bar for the search box.
		bar(R.id.ivSearch).performClick();
		assertEquals(View.VISIBLE, bar(R.id.llSearchContainer).getVisibility());
		assertEquals(View.GONE, bar(R.id.tvAppName).getVisibility());

		assertEquals(Arrays.asList("Ceramic Mug"), search("mug"));
		// A query with no match hides the grid, so search() returns an empty list, and the
		// empty-state text is shown.
		assertEquals(Collections.emptyList(), search("umbrella"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoProducts).getVisibility());
		// An empty query brings back all five products and hides the empty-state text again.
		assertEquals(5, search("").size());
		assertEquals(View.GONE, home.findViewById(R.id.tvNoProducts).getVisibility());

		// Cancel puts the bar back as it was before the search, with the search icon shown again.
		bar(R.id.tvCancel).performClick();
		assertEquals(View.GONE, bar(R.id.llSearchContainer).getVisibility());
		assertEquals(View.VISIBLE, bar(R.id.tvAppName).getVisibility());
		assertEquals(View.VISIBLE, bar(R.id.ivSearch).getVisibility());
	}

	@Test
	public void sortMarksChoiceAndReordersGrid() throws Exception {
		launch("catalogue.json");
		ListView sorts = openSort();
		// The sort screen offers five choices and starts with the first one marked.
		assertEquals(5, sorts.getAdapter().getCount());
		assertEquals(0, markedRow(sorts));

		// Choosing row 2 returns to the home grid, stores the row index as the sortOptionValue
		// preference and reorders the grid. Reopening sort then shows row 2 marked.
		click(sorts, 2);
		assertTrue(top() instanceof HomeFragment);
		assertEquals("2", new PreferenceHelper(tabs).getName("sortOptionValue"));
		assertEquals(Arrays.asList("Chef Knife", "Canvas Sneakers", "Classic Cotton T-Shirt", "Wool Socks",
				"Ceramic Mug"), names(grid()));
		assertEquals(2, markedRow(openSort()));

		// openSort left the sort screen on top, so row 4 is picked from it directly.
		click((ListView) top().getView().findViewById(R.id.lvSort), 4);
		assertEquals(Arrays.asList("Wool Socks", "Classic Cotton T-Shirt", "Chef Knife", "Ceramic Mug",
				"Canvas Sneakers"), names(grid()));
	}

	@Test
	public void categoriesOpenSubListsThenLeafProductsAndBackReturns() throws Exception {
		launch("catalogue.json");
		// Tab 1 holds the category list, starting with the top-level categories.
		TabActivity.mTabHost.setCurrentTab(1);
		StartApp.settle(300);
		assertEquals(Arrays.asList("Clothing", "Home & Kitchen"), rows(categoryList()));

		// A category with children opens another CategoryFragment listing them, and the back
		// button in the bar carries the category's name.
		click(categoryList(), 0);
		assertTrue(top() instanceof CategoryFragment);
		assertEquals(Arrays.asList("T-Shirts", "Footwear"), rows(categoryList()));
		assertEquals("Clothing", text(bar(R.id.btnBackPressed)));

		// Footwear has no children, so it opens the product grid filtered to that category.
		click(categoryList(), 1);
		assertTrue(top() instanceof HomeFragment);
		assertEquals(Arrays.asList("Canvas Sneakers", "Wool Socks"), names(grid()));
		assertEquals("Footwear", text(bar(R.id.btnBackPressed)));
		assertEquals(View.VISIBLE, bar(R.id.btnBackPressed).getVisibility());

		// Each back press goes up one level: first to the sub-categories, then to the top list.
		bar(R.id.btnBackPressed).performClick();
		StartApp.settle(200);
		assertEquals(Arrays.asList("T-Shirts", "Footwear"), rows(categoryList()));
		bar(R.id.btnBackPressed).performClick();
		StartApp.settle(200);
		assertEquals(Arrays.asList("Clothing", "Home & Kitchen"), rows(categoryList()));

		click(categoryList(), 1);
		assertEquals(Arrays.asList("Ceramic Mug", "Chef Knife"), names(grid()));
		assertEquals("Home & Kitchen", text(bar(R.id.btnBackPressed)));
	}

	@Test
	public void searchOpensWithoutFocusAndReopeningStartsNoEarlierSearch() throws Exception {
		launch("catalogue.json");
		// No view has focus here; opening search must still work.
		shadowOf(tabs).setCurrentFocus(null);
		bar(R.id.ivSearch).performClick();
		assertEquals(Arrays.asList("Ceramic Mug"), search("mug"));
		bar(R.id.tvCancel).performClick();

		// Reopening clears the box; as the screen says, that reset starts no search.
		bar(R.id.ivSearch).performClick();
		StartApp.settle(300);
		// The mug result is still shown, so clearing the box ran no search of its own, while a new
		// query still filters.
		assertEquals(Arrays.asList("Ceramic Mug"), names(grid()));
		assertEquals(Arrays.asList("Wool Socks"), search("socks"));
	}

	@Test
	public void recycledCellOfProductWithoutImageShowsNoImage() throws Exception {
		launch("catalogue.json");
		// Clears the stored image of product 103, the mug, directly in the product table.
		ContentValues noImage = new ContentValues();
		noImage.put("image", "");
		DatabaseHelper.getInstance(tabs).getWritableDatabase().update("product", noImage, "product_id = ?",
				new String[] { "103" });
		// Leaving the home tab and returning comes before the checks, so the grid drawn afterwards
		// uses the changed data.
		TabActivity.mTabHost.setCurrentTab(1);
		StartApp.settle(200);
		TabActivity.mTabHost.setCurrentTab(0);
		StartApp.settle(300);

		GridView grid = grid();
		ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.ivProduct);
		// Waits up to 100 settles of 50 ms for the first cell's image, so the view recycled below
		// really holds a drawable.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			StartApp.settle(50);
		}
		assertNotNull(image.getDrawable());
		// Draws position 2, the mug, into the first cell's view the way the grid does when
		// recycling. The old image must not stay.
		grid.getAdapter().getView(2, grid.getChildAt(0), grid);
		assertEquals("Ceramic Mug", text(grid.getChildAt(0), R.id.tvProductName));
		assertNull(image.getDrawable());
	}

	@Test
	public void loadWithUnknownModeShowsEmptyState() throws Exception {
		launch("catalogue.json");
		View home = top().getView();
		// Runs the local product load with a mode the screen never asks for, on the home screen's
		// own grid and empty-state text.
		new GetAllProductsLocal(tabs, grid(), (TextView) home.findViewById(R.id.tvNoProducts)).execute("unknown");
		StartApp.settle(200);

		assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoProducts).getVisibility());
		assertEquals(View.GONE, grid().getVisibility());
	}

	/** Search and sort inside a category keep to the category and its name on the back button. */
	@Test
	public void searchAndSortStayWithinCategory() throws Exception {
		launch("catalogue.json");
		// Goes to tab 1, opens Clothing, then its second child Footwear.
		openFootwear();
		bar(R.id.ivSearch).performClick();
		// The mug is outside Footwear, so nothing matches, and the empty query gives back only the
		// two Footwear products.
		assertEquals(Collections.emptyList(), search("mug"));
		assertEquals(Arrays.asList("Wool Socks"), search("socks"));
		assertEquals(Arrays.asList("Canvas Sneakers", "Wool Socks"), search(""));
		bar(R.id.tvCancel).performClick();

		// Sort row 1 puts Wool Socks before Canvas Sneakers, and the grid and the back button stay
		// with Footwear.
		click(openSort(), 1);
		assertTrue(top() instanceof HomeFragment);
		assertEquals(Arrays.asList("Wool Socks", "Canvas Sneakers"), names(grid()));
		assertEquals("Footwear", text(bar(R.id.btnBackPressed)));
	}

	@Test
	public void bannerHomeShowsSectionsAndTapsOpenTheirTargets() throws Exception {
		// The plain catalogue gives a banner home instead of the product grid, with prices shown
		// in euros.
		launch("catalogue-plain.json");
		assertTrue(top() instanceof BannerFragment);
		View home = top().getView();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pagerHomePageBanner);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.indicatorHomePageTop).getVisibility());
		assertEquals("New arrivals", text(home, R.id.tvBannerTitle));
		GridView grid = (GridView) home.findViewById(R.id.gvBannerProduct);
		assertEquals(Arrays.asList("Pocket Notebook Guide", "Fountain Pen"), names(grid));
		assertEquals("€", text(grid.getChildAt(1), R.id.tvCurrencySymbolProduct));
		ListView links = (ListView) home.findViewById(R.id.lvSection4);
		assertEquals(Arrays.asList("Opening hours", "Gift cards"), rows(links));
		assertTrue(imagesLoaded(grid));
		assertNotNull(((ImageView) home.findViewById(R.id.ivSection2)).getDrawable());

		// The first banner page links to product 201; back returns to the banner home.
		page(pager, 0).performClick();
		StartApp.settle(300);
		assertTrue(top() instanceof IndividualProductFragment);
		assertEquals("201", TabActivity.getBundle().getString("product_Id"));
		back();

		// The second page links to the Stationery category, which opens its filtered grid with the
		// name on the back button.
		page((ViewPager) top().getView().findViewById(R.id.pagerHomePageBanner), 1).performClick();
		StartApp.settle(300);
		assertTrue(top() instanceof HomeFragment);
		assertEquals(Arrays.asList("Fountain Pen"), names(grid()));
		assertEquals("Stationery", text(bar(R.id.btnBackPressed)));
		back();

		((GridView) top().getView().findViewById(R.id.gvBannerProduct)).getChildAt(1).performClick();
		StartApp.settle(300);
		assertEquals("202", TabActivity.getBundle().getString("product_Id"));
		back();

		// The section image and the second link row each start an ACTION_VIEW intent for a web
		// address instead of pushing a fragment.
		top().getView().findViewById(R.id.ivSection2).performClick();
		assertEquals("https://www.example.org/events", nextView());
		click((ListView) top().getView().findViewById(R.id.lvSection4), 1);
		assertEquals("https://www.example.org/gift-cards", nextView());
	}

	@Test
	public void bannerHomeWithoutMiddleBannerShowsOtherSections() throws Exception {
		launch("catalogue-plain.json");
		// Removes the middle banner rows, then builds a new TabActivity so the home is drawn
		// without them.
		DatabaseHelper.getInstance(tabs).getWritableDatabase().delete("banner_middle", null, null);
		tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		StartApp.settle(300);

		View home = top().getView();
		assertEquals("New arrivals", text(home, R.id.tvBannerTitle));
		// Without a middle banner, tapping the section image starts no intent and leaves only the
		// root fragment on the stack.
		home.findViewById(R.id.ivSection2).performClick();
		assertNull(shadowOf(tabs).getNextStartedActivity());
		assertEquals(1, TabActivity.fragmentStack.getCount());
	}

	@Test
	public void bannerLinkToIdNotStoredOpensNothing() throws Exception {
		launch("catalogue-plain.json");
		BannerFragment banner = (BannerFragment) top();

		// Id 9999 is not stored, so neither the product link nor the category link may push a
		// screen.
		banner.linkTypeClickEvent(new SectionDatum("", "product", "9999"));
		banner.linkTypeClickEvent(new SectionDatum("", "category", "9999"));
		StartApp.settle(200);

		assertEquals(1, TabActivity.fragmentStack.getCount());
		assertTrue(top() instanceof BannerFragment);
	}

	// ---------------------------------------------------------------- helpers

	private void launch(String dataFile) throws Exception {
		// The server starts before the app runs, so it is already there for the app's first
		// requests.
		server = StartApp.serve(dataFile);
		tabs = (TabActivity) StartApp.run();
	}

	/**
	 * The fragment on top of the shared stack, which is the screen shown.
	 */
	private static Fragment top() {
		return TabActivity.fragmentStack.fragmentPeek();
	}

	/**
	 * The search, sort, cancel and back controls sit in the action bar's custom view, not in the
	 * fragment.
	 */
	private View bar(int id) {
		return tabs.getSupportActionBar().getCustomView().findViewById(id);
	}

	private static GridView grid() {
		return (GridView) top().getView().findViewById(R.id.gvProduct);
	}

	private static ListView categoryList() {
		return (ListView) top().getView().findViewById(R.id.lvCategory);
	}

	/**
	 * Types the query, settles and returns the grid's names. An invisible grid stands for the
	 * empty state and gives an empty list.
	 */
	private List<String> search(String text) throws InterruptedException {
		((EditText) bar(R.id.etSearch)).setText(text);
		StartApp.settle(300);
		GridView grid = grid();
		return grid.getVisibility() == View.VISIBLE ? names(grid) : Collections.<String>emptyList();
	}

	/**
	 * Asserts that the sort screen opened before returning its list.
	 */
	private ListView openSort() throws InterruptedException {
		bar(R.id.ivSort).performClick();
		StartApp.settle(200);
		assertTrue(top() instanceof SortFragment);
		return (ListView) top().getView().findViewById(R.id.lvSort);
	}

	private void openFootwear() throws InterruptedException {
		TabActivity.mTabHost.setCurrentTab(1);
		StartApp.settle(200);
		click(categoryList(), 0);
		click(categoryList(), 1);
	}

	private void back() throws InterruptedException {
		tabs.onBackPressed();
		StartApp.settle(300);
	}

	/**
	 * Fails unless the next started activity is an ACTION_VIEW, then returns its data as text.
	 */
	private String nextView() {
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** Taps the row as a user does, then lets the screen it opens settle. */
	private static void click(AbsListView list, int position) throws InterruptedException {
		// The adapter builds a fresh row view rather than taking one from the list, so rows
		// outside the shown area can be tapped too. The position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		StartApp.settle(300);
	}

	/** The product names in grid order. */
	private static List<String> names(AdapterView<?> grid) {
		// Each view is built fresh by the adapter, so every item counts, not only the cells on
		// screen.
		List<String> names = new ArrayList<String>();
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(text(adapter.getView(i, null, grid), R.id.tvProductName));
		}
		return names;
	}

	/** The texts of a list's rows as shown. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row that is itself a TextView gives its own text. Any other row must hold its name
			// in tvCategoryName.
			rows.add(row instanceof TextView ? text(row) : text(row.findViewById(R.id.tvCategoryName)));
		}
		return rows;
	}

	/**
	 * A row counts as marked when its status icon was made from R.drawable.selected. A second
	 * marked row fails the test, and -1 means no row is marked.
	 */
	private static int markedRow(ListView sorts) {
		int marked = -1;
		for (int i = 0; i < sorts.getAdapter().getCount(); i++) {
			ImageView mark = (ImageView) sorts.getAdapter().getView(i, null, sorts).findViewById(R.id.ivSelectStatus);
			if (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.selected) {
				assertEquals(-1, marked);
				marked = i;
			}
		}
		return marked;
	}

	/** The banner page shown at the given position. */
	private static View page(ViewPager pager, int position) {
		// Jumps to the page without animation. The pager places page n at n times its width, so
		// the page is found by its left edge.
		pager.setCurrentItem(position, false);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getWidth() * position) {
				return child.findViewById(R.id.ivCurrentImagePagerBanner);
			}
		}
		throw new AssertionError("no page " + position);
	}

	/**
	 * Waits for Picasso to put an image in every shown cell. Its dispatcher hands finished images
	 * to the screen after a delay on the app's clock, so the clock is moved on while waiting.
	 */
	private static boolean imagesLoaded(GridView grid) throws InterruptedException {
		// Tries up to 100 rounds. An empty grid never counts as loaded, because all starts out
		// false.
		for (int tries = 0; tries < 100; tries++) {
			boolean all = grid.getChildCount() > 0;
			for (int i = 0; i < grid.getChildCount(); i++) {
				all &= ((ImageView) grid.getChildAt(i).findViewById(R.id.ivProduct)).getDrawable() != null;
			}
			if (all) {
				return true;
			}
			// Moves the main looper's clock on by 50 ms so delayed deliveries run, then sleeps 20
			// ms for work off the main thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return false;
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
