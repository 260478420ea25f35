/*
 * Drives the running app's Info tab, terms screen, push-alert dialog and back-button stack through
 * Robolectric, against a local shop server loaded from a named catalogue fixture. Each test starts
 * that server with StartApp.serve and keeps it in the server field so the @After method stops it.
 * It then launches through StartApp.run and calls StartApp.settle between UI steps. Helpers read
 * action-bar views and screen text, collect the next started Intent, and build push intents with a
 * JSON payload. Navigation state is read from TabActivity's static fragmentStack, bundleStack and
 * mTabHost.
 */
package com.solberix.apptuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.parse.PushService;
import com.solberix.shopserver.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Info tab, terms, push alert and back navigation, run in the app against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class InfoNavigationTest {

	/**
	 * Held so that stopServer can end it after each test, including one that fails part-way.
	 */
	private ShopServer server;

	@After
	public void stopServer() {
		// The guard lets stopServer run even when a test failed before StartApp.serve returned.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Action-bar controls such as the terms, cancel and back links live in the support action
	 * bar's custom view, not in the activity layout, so they are looked up there.
	 */
	private static View bar(TabActivity tabs, int id) {
		return tabs.getSupportActionBar().getCustomView().findViewById(id);
	}

	private static String text(TabActivity tabs, int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	/**
	 * Tab index 4 is the Info tab, as the InfoFragment assertions below show; settling 300 ms lets
	 * the fragment's views exist before their text is read.
	 */
	private static TabActivity openInfo() throws Exception {
		TabActivity tabs = (TabActivity) StartApp.run();
		TabActivity.mTabHost.setCurrentTab(4);
		StartApp.settle(300);
		return tabs;
	}

	/**
	 * Takes the next intent recorded by the application shadow; each click below is followed by
	 * one call, so intents are matched to clicks in order.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void infoShowsStoreDetailsAndOpensContactAndSocialLinks() throws Exception {
		server = StartApp.serve("catalogue.json");
		TabActivity tabs = openInfo();

		assertEquals("Solberix Shop", text(tabs, R.id.tvTitleInfo));
		assertEquals("+1 555 0100", text(tabs, R.id.tvPhoneNoInfo));
		assertEquals("support@example.com", text(tabs, R.id.tvEmailInfo));
		assertEquals("12 Market Street, Springfield", text(tabs, R.id.tvAddressInfo));
		assertEquals("Solberix Shop sells everyday clothing and kitchen goods.", text(tabs, R.id.tvAboutUsInfo));
		assertEquals(View.VISIBLE, bar(tabs, R.id.tvTerms).getVisibility());

		// Each contact icon starts one activity: a dial intent with a tel URI, an sms view intent
		// with the number as its scheme-specific part, and a chooser wrapping an ACTION_SEND whose
		// EXTRA_EMAIL array holds the address first.
		tabs.findViewById(R.id.ivCallInfo).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+1 555 0100", call.getData().toString());
		tabs.findViewById(R.id.ivMessageInfo).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms", sms.getData().getScheme());
		assertEquals("+1 555 0100", sms.getData().getSchemeSpecificPart());
		tabs.findViewById(R.id.ivEmailInfo).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Parallel arrays: the icon at index i must be visible and open links[i] as a view intent,
		// so reordering one array means reordering the other.
		int[] icons = {R.id.ivFbInfo, R.id.ivTwitterInfo, R.id.ivGooglePlusInfo};
		String[] links = {"https://www.facebook.com/example", "https://twitter.com/example",
				"https://plus.google.com/+example"};
		for (int i = 0; i < icons.length; i++) {
			View icon = tabs.findViewById(icons[i]);
			assertEquals(View.VISIBLE, icon.getVisibility());
			icon.performClick();
			Intent open = nextStarted();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(links[i], open.getDataString());
		}
	}

	@Test
	public void shopWithoutLinksOrTermsHidesIconsAndTermsLink() throws Exception {
		server = StartApp.serve("catalogue-plain.json");
		TabActivity tabs = openInfo();

		assertEquals("Corner Books", text(tabs, R.id.tvTitleInfo));
		// With this fixture each social icon and the terms link must be GONE, not merely
		// invisible.
		assertEquals(View.GONE, tabs.findViewById(R.id.ivFbInfo).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.ivTwitterInfo).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.ivGooglePlusInfo).getVisibility());
		assertEquals(View.GONE, bar(tabs, R.id.tvTerms).getVisibility());
	}

	@Test
	public void termsShowsStoredTextAndCancelGoesBackToInfo() throws Exception {
		server = StartApp.serve("catalogue.json");
		TabActivity tabs = openInfo();

		// Tapping terms pushes a TermsFragment showing the stored terms and swaps the bar to show
		// cancel. Cancel pops back to a one-entry stack with InfoFragment on top, terms visible
		// again and cancel gone.
		bar(tabs, R.id.tvTerms).performClick();
		StartApp.settle(300);
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof TermsFragment);
		assertEquals("Orders ship within three working days. Unused items may be returned within 30 days"
				+ " for a full refund.", text(tabs, R.id.tvTermsInfo));
		assertEquals(View.VISIBLE, bar(tabs, R.id.tvCancel).getVisibility());

		bar(tabs, R.id.tvCancel).performClick();
		StartApp.settle(300);
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof InfoFragment);
		assertEquals(1, TabActivity.fragmentStack.getCount());
		assertEquals("Solberix Shop", text(tabs, R.id.tvTitleInfo));
		assertEquals(View.VISIBLE, bar(tabs, R.id.tvTerms).getVisibility());
		assertEquals(View.GONE, bar(tabs, R.id.tvCancel).getVisibility());
	}

	/**
	 * Mimics a push delivery: the payload goes under "com.parse.Data" as raw text, unparsed, so
	 * tests can also send malformed bodies.
	 */
	private static Intent push(String data) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class);
		intent.putExtra("com.parse.Data", data);
		return intent;
	}

	/**
	 * The alert uses a custom layout, so its message is read from the tvMessagealert view rather
	 * than from the dialog's message; the title still comes from the shadow.
	 */
	private static String alertText(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tvMessagealert)).getText().toString();
	}

	@Test
	public void pushAlertShowsTextAndTitleOnStartAndOnNewIntent() throws Exception {
		server = StartApp.serve("catalogue.json");
		StartApp.run();
		// After the first start, TabActivity must be registered as the default push callback.
		assertEquals(TabActivity.class, PushService.getDefaultPushCallback());

		// A second TabActivity is built with the push intent and taken through setup; the dialog
		// shown at creation must carry the payload's alert and title.
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class,
				push("{\"alert\":\"Summer sale today\",\"title\":\"News\"}")).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Summer sale today", alertText(dialog));
		assertEquals("News", shadowOf(dialog).getTitle().toString());
		dialog.dismiss();

		// newIntent on the same activity must show a new dialog too, and the upper-case "ALERT"
		// key is accepted, here with no title.
		controller.newIntent(push("{\"ALERT\":\"Back in stock\"}"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Back in stock", alertText(dialog));
	}

	@Test
	public void badPushShowsNoDialog() throws Exception {
		server = StartApp.serve("catalogue.json");
		StartApp.run();

		// None of these may show a dialog, whether delivered at creation or through newIntent:
		// unparseable text, a truncated JSON object, or an intent without the extra.
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class,
				push("not json")).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		controller.newIntent(push("{\"alert\":"));
		controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), TabActivity.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backFromProductInCategoryStepsToRootThenArmsAndEnds() throws Exception {
		server = StartApp.serve("catalogue.json");
		TabActivity tabs = (TabActivity) StartApp.run();
		TabActivity.mTabHost.setCurrentTab(1);
		StartApp.settle(300);
		int pid = android.os.Process.myPid();
		tabs.onBackPressed(); // arms at the root; opening a screen disarms it again

		// Row 0 is tapped twice to drill from the category root into Clothing, then T-Shirts. The
		// first product cell then pushes the product screen, giving four entries on both
		// fragmentStack and bundleStack, one per level.
		ListView list = (ListView) tabs.findViewById(R.id.lvCategory);
		list.performItemClick(null, 0, 0); // Clothing
		StartApp.settle(300);
		((ListView) tabs.findViewById(R.id.lvCategory)).performItemClick(null, 0, 0); // T-Shirts
		StartApp.settle(300);
		GridView grid = (GridView) tabs.findViewById(R.id.gvProduct);
		grid.getAdapter().getView(0, null, grid).performClick();
		StartApp.settle(500);
		assertEquals(4, TabActivity.fragmentStack.getCount());
		assertEquals(4, TabActivity.bundleStack.getCount());
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof IndividualProductFragment);

		// Each back press pops one level and restores that level's bundle. T-Shirts comes back as
		// a HomeFragment grid with one product. Clothing comes back as a CategoryFragment with two
		// rows and its name on the back button. The root has a null bundle and two rows.
		tabs.onBackPressed();
		StartApp.settle(300);
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof HomeFragment);
		assertEquals("T-Shirts", TabActivity.getBundle().getString("name"));
		assertEquals(1, ((GridView) tabs.findViewById(R.id.gvProduct)).getAdapter().getCount());
		tabs.onBackPressed();
		StartApp.settle(300);
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof CategoryFragment);
		assertEquals("Clothing", TabActivity.getBundle().getString("name"));
		assertEquals("Clothing", ((TextView) bar(tabs, R.id.btnBackPressed)).getText().toString());
		assertEquals(2, ((ListView) tabs.findViewById(R.id.lvCategory)).getAdapter().getCount());
		tabs.onBackPressed();
		StartApp.settle(300);
		assertEquals(1, TabActivity.fragmentStack.getCount());
		assertNull(TabActivity.getBundle());
		assertEquals(2, ((ListView) tabs.findViewById(R.id.lvCategory)).getAdapter().getCount());

		// Arming before drilling down was cleared when screens opened, so at the root the first
		// press only arms and the second kills the process.
		tabs.onBackPressed();
		assertFalse(ShadowProcess.wasKilled(pid));
		tabs.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(pid));
	}

	@Test
	public void returningToTabLeftOnAProductShowsOnlyItsRoot() throws Exception {
		server = StartApp.serve("catalogue.json");
		TabActivity tabs = (TabActivity) StartApp.run();
		// Leaves a product open on the home tab, then switches to tab 1 and back to tab 0.
		GridView grid = (GridView) tabs.findViewById(R.id.gvProduct);
		grid.getAdapter().getView(0, null, grid).performClick();
		StartApp.settle(500);
		TabActivity.mTabHost.setCurrentTab(1);
		StartApp.settle(300);

		TabActivity.mTabHost.setCurrentTab(0);
		StartApp.settle(300);
		// The tab content must hold one child, the visible HomeFragment root, so the product
		// screen left on top is neither restored nor stacked underneath.
		ViewGroup content = (ViewGroup) tabs.findViewById(R.id.realtabcontent);
		assertEquals(1, content.getChildCount());
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof HomeFragment);
		assertTrue(TabActivity.fragmentStack.fragmentPeek().isVisible());
	}

	@Test
	public void switchingTabsResetsStacksAndDisarmsBack() throws Exception {
		server = StartApp.serve("catalogue.json");
		TabActivity tabs = (TabActivity) StartApp.run();
		TabActivity.mTabHost.setCurrentTab(1);
		StartApp.settle(300);
		((ListView) tabs.findViewById(R.id.lvCategory)).performItemClick(null, 0, 0);
		StartApp.settle(300);
		assertEquals(2, TabActivity.fragmentStack.getCount());

		// Switching to tab 4 from a two-deep category stack must reset both stacks to a single
		// entry, the Info root.
		TabActivity.mTabHost.setCurrentTab(4);
		StartApp.settle(300);
		assertEquals(1, TabActivity.fragmentStack.getCount());
		assertEquals(1, TabActivity.bundleStack.getCount());
		assertTrue(TabActivity.fragmentStack.fragmentPeek() instanceof InfoFragment);

		// Switching tabs must clear the armed state, so one press on the new tab does not kill the
		// process.
		tabs.onBackPressed(); // armed at the Info root
		TabActivity.mTabHost.setCurrentTab(1);
		StartApp.settle(300);
		tabs.onBackPressed();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
