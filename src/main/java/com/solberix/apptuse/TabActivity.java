/*
 * Runs a five-tab screen in which each tab shows a root fragment in one container, and further
 * screens are stacked over that root by swapping fragments in the same container. Tab switches go
 * through onTabChanged, which restyles the tab indicators and calls updateTab to put the tab's
 * root fragment in place; setIndividualProduct pushes a screen and ProductBackPressed pops one.
 * Both paths keep two static stacks in step, one of fragments and one of the Bundles passed with
 * them, and publish the top Bundle through the static bundle field. Because this state and these
 * methods are static, they can be used without a reference to the activity, and the state lasts
 * for the process rather than for one activity instance. On launch or on a new intent, a push
 * payload in the "com.parse.Data" extra is read and its alert text is shown in a dialog.
 */
package com.solberix.apptuse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.adapter.FragmentPageAdapter;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.helper.PreferenceHelper;
import com.solberix.apptuse.pojo.TabInfo;
import com.solberix.apptuse.staticconstant.BundleStack;
import com.solberix.apptuse.staticconstant.FragmentStack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

public class TabActivity extends ActionBarActivity implements TabHost.OnTabChangeListener {
	
	/**
	 * Static so the static setTabView can reach the tab indicators; assigned in initialiseTabHost.
	 */
	public static TabHost mTabHost;
	/**
	 * Bundle for the screen currently on top. setIndividualProduct and ProductBackPressed set it,
	 * and updateTab clears it to null whenever a tab's root is shown.
	 */
	public static Bundle bundle;
	private static DatabaseHelper databaseHelper;
	public static FragmentManager fragmentManager;
	/**
	 * Root fragments in tab order. updateTab indexes this list by tab position, so entry i must be
	 * the root of the i-th tab added in initialiseTabHost.
	 */
	private static List<Fragment> fragments;
	private ActionBar actionBar;
	/**
	 * Position and tag of the last selected tab, kept so onTabChanged can return its indicator to
	 * the unselected look. Being static, both outlast the activity instance.
	 */
	private static int PREV_TAB_POS =0;
	/**
	 * Set to 1 by the first onTabChanged of the process; before that there is no previous tab to
	 * deselect.
	 */
	private static int flagFirst=0;
	private static String PREV_TAB_TAG=null;
	private static int frameLayoutContainerId=R.id.realtabcontent;
	public  static int fragment_state=0;
	/**
	 * Fragments shown for the current tab, with the root at the bottom. Entries pair one to one
	 * with bundleStack, so the two counts stay equal.
	 */
	public static FragmentStack fragmentStack= new FragmentStack();
	public static BundleStack bundleStack= new BundleStack();
	/**
	 * Armed by a back press on a tab's root. A second back press there while it is armed ends the
	 * process.
	 */
	private static boolean flagToClose=false;
	/**
	 * When false, onBackPressed ignores back presses entirely.
	 */
	public static boolean flagBackHandle=true;
	/**
	 * Number shown on the cart tab badge, read from the database in onCreate and in setTabView;
	 * zero hides the badge.
	 */
	public static int cartCount=0;
	private boolean flagtoDisplay=true;
	private String messageToAlert;
	private String titleToAlert="Apptuse";
	PreferenceHelper preferenceHelper;
	
	public static Bundle getBundle(){
		return bundle;
	}
	
	public static void setBundle(Bundle b1){
		bundle=b1;
	}
	
	 /**
	  * Filled in initialiseTabHost with one TabInfo for each tag, "Tab1" to "Tab5".
	  */
	 private HashMap<String, TabInfo>  mapTabInfo = new HashMap<String, TabInfo>();
	
	FragmentPageAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabactivity);
		// Kept in a static field so the static setTabView can recount the cart later.
		databaseHelper=DatabaseHelper.getInstance(this);
		preferenceHelper = new PreferenceHelper(this);
		// Resets the stored sort choice to "0" each time the activity is created.
		preferenceHelper.saveName("sortOptionValue", "0");
		cartCount=databaseHelper.getCartCount();
		// init must run before initialiseTabHost and onTabChanged, because it sets up the fragment
		// manager reference and the fragment list that updateTab reads.
		init();
		initialiseTabHost(savedInstanceState);
		if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
		}
		actionBar=getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(R.layout.crow_actionbar);
		// The tag argument is not read. onTabChanged acts on the host's current tab, so this call
		// shows whichever tab is current, which is the first tab on a fresh start.
		onTabChanged("Tab1");
		titleToAlert=getString(R.string.app_name);
		
		//Logic to display notification Alert
		try{
			
			Bundle bundle=getIntent().getExtras();
            String alertKey="";
			Set<String> ks = bundle.keySet();

			Iterator<String> iterator = ks.iterator();

			// The loop leaves alertKey holding the value of the last key visited, in the key set's
			// iteration order; that value is only used for the log line below.
			while (iterator.hasNext()) {

				String key = iterator.next();

				alertKey =  bundle.getString(key);

				Log.d("notification","inside tabActivity : " + key + " : "+ bundle.getString(key));

			}

			String d = getIntent().getStringExtra(alertKey);
			
			CustomLogger.showLog("notification", "inside tabActivity  bundle contaidsfadfns alert Key : "+ d );

			// The payload is a JSON string in the "com.parse.Data" extra. The keys "alert" and
			// "title", matched case-insensitively, supply the dialog text and title, and every key
			// is logged.
			JSONObject json = new JSONObject(getIntent().getExtras().getString(
					"com.parse.Data"));

			Iterator<String> itr = json.keys();

			while (itr.hasNext()) {

				String keyN = itr.next();
				
				if(keyN.equalsIgnoreCase("alert"))
					messageToAlert=json.getString(keyN);
				
				if(keyN.equalsIgnoreCase("title"))
					titleToAlert=json.getString(keyN);

				Log.d("notification", "..." + keyN + " => "+ json.getString(keyN));
			}

			
		}catch (Exception ex){
			// Any failure lands here, such as an intent with no extras or a payload that is not
			// valid JSON. Unlike onNewIntent, this path does not return, so an alert read before a
			// later failure is still shown.
			CustomLogger.showLog("notification", "error");
		}
		CustomLogger.showLog("notification", "message to Alert : " + messageToAlert);
		
		// A missing or empty alert shows no dialog.
		if(!TextUtils.isEmpty(messageToAlert)){
			showAlertDialog();
		}
	}
	
	/**
	 * Shows messageToAlert in the crow_alert_dialog layout under titleToAlert. The single button
	 * only dismisses the dialog, and the dialog can also be cancelled.
	 */
	private void showAlertDialog(){
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		String okString=getString(R.string.okString);
		builder.setTitle(titleToAlert).setCancelable(true).setPositiveButton(okString, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		View alertView=LayoutInflater.from(TabActivity.this).inflate(R.layout.crow_alert_dialog, null);
		TextView tvMessage=(TextView) alertView.findViewById(R.id.tvMessagealert);
		tvMessage.setText(messageToAlert);
		builder.setView(alertView);
		AlertDialog alert=builder.create();
		alert.show();
		
	}

	/**
	 * Builds one root fragment per tab, in tab order. The "customs_type" preference picks the
	 * first tab's fragment: 0 gives HomeFragment and 1 gives BannerFragment. The preference must
	 * parse as an integer, or parseInt throws.
	 */
	private void init()
	{
		fragments = new Vector<Fragment>();
		fragmentManager = getSupportFragmentManager();// important step to provide the fragments to be added into this Activity
		int customType=Integer.parseInt(preferenceHelper.getPreference("customs_type"));
		switch (customType) {
		case 0:
			fragments.add(Fragment.instantiate(this, HomeFragment.class.getName()));
			break;
		case 1:
			fragments.add(Fragment.instantiate(this, BannerFragment.class.getName()));
		// Case 1 falls through to default, which only breaks, so exactly one fragment is added by
		// this switch for 0 or 1.
		default:
			break;
		}
		fragments.add(Fragment.instantiate(this, CategoryFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, FavouriteFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, CheckoutFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, InfoFragment.class.getName()));
	}
	
	@SuppressLint("NewApi")
	private void initialiseTabHost(Bundle args) {
		mTabHost=(TabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab when the TabHost is found with findViewById.
		mTabHost.setup();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mTabHost.getTabWidget().setShowDividers(8);
		}
		// Holds each new TabInfo from its AddTab call until the mapTabInfo.put that follows it.
		TabInfo tabInfo=null;
		int customType=Integer.parseInt(preferenceHelper.getPreference("customs_type"));
		switch (customType) {
		case 0:
			// The same "customs_type" value that init used chooses the first tab's fragment class
			// here, so the tab and the fragment list agree.
			TabActivity.AddTab(this, this.mTabHost, mTabHost.newTabSpec("Tab1").setIndicator(getTabview(0)),( tabInfo = new TabInfo("Tab1", HomeFragment.class, args)));
			break;
		case 1:
			TabActivity.AddTab(this, this.mTabHost, mTabHost.newTabSpec("Tab1").setIndicator(getTabview(0)),( tabInfo = new TabInfo("Tab1", BannerFragment.class, args)));
			break;

		default:
			break;
		}
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		// Tags "Tab1" to "Tab5" are added in order, so tab position i matches fragments index i
		// and getTabview(i).
		TabActivity.AddTab(this, this.mTabHost, mTabHost.newTabSpec("Tab2").setIndicator(getTabview(1)), (tabInfo = new TabInfo("Tab2", CategoryFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		TabActivity.AddTab(this, this.mTabHost, mTabHost.newTabSpec("Tab3").setIndicator(getTabview(2)), (tabInfo = new TabInfo("Tab3", FavouriteFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		TabActivity.AddTab(this,this.mTabHost, mTabHost.newTabSpec("Tab4").setIndicator(getTabview(3)), (tabInfo = new TabInfo("Tab4", CheckoutFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		TabActivity.AddTab(this, this.mTabHost, mTabHost.newTabSpec("Tab5").setIndicator(getTabview(4)), ( tabInfo = new TabInfo("Tab5", InfoFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		// The listener is set only after every tab is added, so adding the tabs does not fire
		// onTabChanged.
		mTabHost.setOnTabChangedListener(this);
	}
	
	/**
	 * Builds a tab indicator in its unselected look: icon, label and, for the cart tab at index 3,
	 * a count badge that shows only when cartCount is not zero. For example, a count of 2 shows
	 * "2", and 0 hides the badge.
	 */
	private View getTabview(int tabIndex) {
		View view=LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		ImageView ivtab=(ImageView) view.findViewById(R.id.tabimg);
		TextView tvtab=(TextView)view.findViewById(R.id.tabtxt);
		TextView tvtabcount=(TextView) view.findViewById(R.id.tabtxtCount);
		switch (tabIndex) {
		case 0:
			ivtab.setImageResource(R.drawable.homeicon_deselect);
			String homeString=getString(R.string.home);
			tvtab.setText(homeString);
			tvtabcount.setVisibility(View.GONE);
			break;
		case 1:
			ivtab.setImageResource(R.drawable.categoryicon_deselect);
			String categoryString=getString(R.string.category);
			tvtab.setText(categoryString);
			tvtabcount.setVisibility(View.GONE);
			break;
		case 2:
			ivtab.setImageResource(R.drawable.favoriteicon_deselect);
			String favString=getString(R.string.favourite);
			tvtab.setText(favString);
			tvtabcount.setVisibility(View.GONE);
			break;
		case 3:
			ivtab.setImageResource(R.drawable.carticon_deselect);
			String cartString=getString(R.string.cart);
			tvtab.setText(cartString);
			
			if(cartCount==0){
			
			tvtabcount.setVisibility(View.GONE);
			}
			else{
				tvtabcount.setText(String.valueOf(cartCount));
				tvtabcount.setVisibility(View.VISIBLE);
			}
			
			break;
		case 4:
			ivtab.setImageResource(R.drawable.infoicon_deselect);
			String infoString=getString(R.string.info);
			tvtab.setText(infoString);
			tvtabcount.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		return view;
	}

	/**
	 * Restyles an existing indicator to the selected look. The layout is the same as in
	 * getTabview, but with the _select icon and the iconblue label color, and the cart badge is
	 * refreshed from cartCount.
	 */
	private void getTabViewSelected(View view,int tabIndex) {
		ImageView ivtab = (ImageView) view.findViewById(R.id.tabimg);
		TextView tvtab = (TextView) view.findViewById(R.id.tabtxt);
		TextView tvtabcount=(TextView) view.findViewById(R.id.tabtxtCount);
		switch (tabIndex) {
		case 0:
			ivtab.setImageResource(R.drawable.homeicon_select);
			String homeString=getString(R.string.home);
			tvtab.setText(homeString);
			tvtabcount.setVisibility(View.GONE);
			break;
		case 1:
			ivtab.setImageResource(R.drawable.categoryicon_select);
			String categoryString=getString(R.string.category);
			tvtab.setText(categoryString);
			tvtabcount.setVisibility(View.GONE);
			break;
		case 2:
			ivtab.setImageResource(R.drawable.favoriteicon_select);
			String favString=getString(R.string.favourite);
			tvtab.setText(favString);
			tvtabcount.setVisibility(View.GONE);
			break;
		case 3:
			ivtab.setImageResource(R.drawable.carticon_select);
			String cartString=getString(R.string.cart);
			tvtab.setText(cartString);
			if(cartCount==0){
			
			tvtabcount.setVisibility(View.GONE);
			}
			
			else{
				tvtabcount.setText(""+cartCount );
				tvtabcount.setVisibility(View.VISIBLE);
			}
			
			break;
		case 4:
			ivtab.setImageResource(R.drawable.infoicon_select);
			String infoString=getString(R.string.info);
			tvtab.setText(infoString);
			tvtabcount.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		tvtab.setTextColor(getResources().getColor(R.color.iconblue));
	}
	
	/**
	 * Reverses getTabViewSelected by restoring the _deselect icon and the unselected label color,
	 * and also refreshes the cart badge.
	 */
	private void getTabViewDeselected(View view, int tabIndex) {
		
		ImageView ivtab = (ImageView) view.findViewById(R.id.tabimg);
		TextView tvtab = (TextView) view.findViewById(R.id.tabtxt);
		TextView tvtabcount=(TextView) view.findViewById(R.id.tabtxtCount);
		switch (tabIndex) {
		case 0:
			ivtab.setImageResource(R.drawable.homeicon_deselect);
			String homeString=getString(R.string.home);
			tvtab.setText(homeString);
			tvtabcount.setVisibility(View.GONE);
			break;
		case 1:
			ivtab.setImageResource(R.drawable.categoryicon_deselect);
			String categoryString=getString(R.string.category);
			tvtab.setText(categoryString);
			tvtabcount.setVisibility(View.GONE);
			break;
		case 2:
			ivtab.setImageResource(R.drawable.favoriteicon_deselect);
			String favString=getString(R.string.favourite);
			tvtab.setText(favString);
			tvtabcount.setVisibility(View.GONE);
			break;
		case 3:
			ivtab.setImageResource(R.drawable.carticon_deselect);
			String cartString=getString(R.string.cart);
			tvtab.setText(cartString);
			if(cartCount==0){
			
			tvtabcount.setVisibility(View.GONE);
			}
			else{
				tvtabcount.setText(""+ cartCount);
				tvtabcount.setVisibility(View.VISIBLE);
			}
			
			break;
		case 4:
			ivtab.setImageResource(R.drawable.infoicon_deselect);
			String infoString=getString(R.string.info);
			tvtab.setText(infoString);
			tvtabcount.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		tvtab.setTextColor(getResources().getColor(R.color.text_tab_unselected));
	}
	
	/**
	 * Fills the custom action bar for a tab position. It sets the header text and which of search,
	 * sort, terms, back, cancel and the search container are visible.
	 */
	public void setCustomActionBar(int tabIndex) {
		View crowActionBar=actionBar.getCustomView();
		TextView tvAppHeader=(TextView) crowActionBar.findViewById(R.id.tvAppName);
		ImageView ivSearch=(ImageView) crowActionBar.findViewById(R.id.ivSearch);
		ImageView ivSort=(ImageView) crowActionBar.findViewById(R.id.ivSort);
		TextView tvTerm=(TextView) crowActionBar.findViewById(R.id.tvTerms);
		Button btnBack=(Button) crowActionBar.findViewById(R.id.btnBackPressed);
		TextView tvCancel=(TextView) crowActionBar.findViewById(R.id.tvCancel);
		View llcontainer=crowActionBar.findViewById(R.id.llSearchContainer);
		
		String cancelString=getString(R.string.cancel);
		tvCancel.setText(cancelString);
		
		String backString=getString(R.string.back);
		btnBack.setText(backString);
		
		switch (tabIndex) {
		case 0:
			
			// The first tab's header depends on "customs_type". With 0 the search and sort icons
			// show, with 1 they are hidden, and any other value leaves them as they were.
			int customType=Integer.parseInt(preferenceHelper.getPreference("customs_type"));
            switch (customType) {
			case 0:
				tvAppHeader.setText("");
				tvAppHeader.setVisibility(View.VISIBLE);
				ivSearch.setVisibility(View.VISIBLE);
				ivSort.setVisibility(View.VISIBLE);
				break;
			case 1:
				tvAppHeader.setText("");
				tvAppHeader.setVisibility(View.VISIBLE);
				ivSearch.setVisibility(View.GONE);
				ivSort.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
			tvTerm.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			tvCancel.setVisibility(View.GONE);
			llcontainer.setVisibility(View.GONE);
			break;

		case 1:
			String categoryString=getString(R.string.category);
			tvAppHeader.setText(categoryString);
			tvAppHeader.setVisibility(View.VISIBLE);
			ivSearch.setVisibility(View.GONE);
			ivSort.setVisibility(View.GONE);
			tvTerm.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			tvCancel.setVisibility(View.GONE);
			llcontainer.setVisibility(View.GONE);
			break;
		// Unlike the other tabs, this case leaves the search container's visibility unchanged.
		case 2:
			String favString=getString(R.string.favourite);
			tvAppHeader.setText(favString);
			tvAppHeader.setVisibility(View.VISIBLE);
			ivSearch.setVisibility(View.GONE);
			ivSort.setVisibility(View.GONE);
			tvTerm.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			tvCancel.setVisibility(View.GONE);
			break;
		case 3:
			
			String cartString=getString(R.string.cart);
			tvAppHeader.setText(cartString);
			tvAppHeader.setVisibility(View.VISIBLE);
			ivSearch.setVisibility(View.GONE);
			ivSort.setVisibility(View.GONE);
			tvTerm.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			tvCancel.setVisibility(View.GONE);
			llcontainer.setVisibility(View.GONE);
			break;
		case 4:
			String infoString=getString(R.string.info);
			tvAppHeader.setText(infoString);
			tvAppHeader.setVisibility(View.VISIBLE);
			ivSearch.setVisibility(View.GONE);
			ivSort.setVisibility(View.GONE);
			tvTerm.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
			tvCancel.setVisibility(View.GONE);
			llcontainer.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		actionBar.setCustomView(crowActionBar);
		actionBar.show();
	}

	/**
	 * Each tab gets a blank content view from TabFactory; the visible screen is the fragment that
	 * updateTab places in realtabcontent.
	 */
	private static void AddTab(TabActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	/**
	 * Returns an empty zero-size view for every tag, since the tab bodies are drawn by fragments
	 * in a separate container.
	 */
	class TabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	@Override
	public void onTabChanged(String tag) {
		fragmentStack.unSet();
		bundleStack.unSet();
		// A back press armed on another screen does not carry over to this tab's root.
		flagToClose=false;
		int pos=this.mTabHost.getCurrentTab();
		String cur_tag=this.mTabHost.getCurrentTabTag();
		// On the first call of the process nothing was selected before, so only the flag is set
		// and no indicator is deselected.
		if(PREV_TAB_POS==0 && PREV_TAB_TAG==null && flagFirst==0)
		{
			flagFirst=1;
		}
		else
		{
			highlightTab(PREV_TAB_TAG,PREV_TAB_POS);
		}
		highlightTabSelected(cur_tag,pos);
		
		// Saved before updateTab so that the next change can deselect this tab.
		PREV_TAB_POS=pos;
		PREV_TAB_TAG=cur_tag;
		updateTab( cur_tag,frameLayoutContainerId,pos);
	}

	
	private void highlightTab(String tabId,int pos)
	{
		TabWidget tw = mTabHost.getTabWidget();
		View tab = tw.getChildAt(pos);
		getTabViewDeselected(tab, pos);
	}
	
	private void highlightTabSelected(String tabId,int pos)
	{
		TabWidget tw = mTabHost.getTabWidget();
		View tab = tw.getChildAt(pos);
		getTabViewSelected(tab, pos);
	}
	
	
	/**
	 * Shows the root fragment for the tab at position in the container with id placeholder, and
	 * makes it the only entry on both stacks, paired with a null Bundle.
	 */
	private void updateTab(String tabId, int placeholder, int position)
	{
		TabActivity.setBundle(null); // to reset the bundle
		FragmentTransaction ft= fragmentManager.beginTransaction();
		fragmentStack.unSet();
		bundleStack.unSet();
		
		// When no fragment carries this tab's tag yet, replace removes the fragments added to the
		// container and adds the root under the tab tag.
		if (fragmentManager.findFragmentByTag(tabId)==null)
		{
			ft.replace (placeholder, fragments.get(position), tabId); 
			Fragment frag = fragments.get(position);
			fragmentStack.fragmentPush(frag);
			bundleStack.bundlePush(null);
			ft.commit();
		}
		else
		{
			// The fragment shown so far, the previous tab's root or a screen opened from it.
			ft.detach(fragmentManager.findFragmentById(placeholder));
			// A fragment with this tab's tag still exists, such as a root detached by
			// setIndividualProduct when a screen was opened over it. Attaching the same instance
			// from fragments rebuilds its view without adding a second copy.
			ft.attach(fragments.get(position));
			Fragment frag = fragments.get(position);
			fragmentStack.fragmentPush(frag);
			bundleStack.bundlePush(null);
			ft.commit();
			// Applies the swap at once, so the fragment manager matches the stacks when this
			// method returns.
			fragmentManager.executePendingTransactions();
		}
		
	}

	@Override
	public void onBackPressed() {
		if(flagBackHandle){
			TabActivity.ProductBackPressed(null);
		}
	}

	/**
	 * Detaching and then re-attaching the top fragment in one transaction tears down its view and
	 * builds it again. The commit is not executed at once here.
	 */
	public static void RefreshFragment()
	{
		
		bundleStack.bundlePeek();
		Fragment frag = fragmentStack.fragmentPeek();//Get the most recent Fragment added
		FragmentTransaction ft=fragmentManager.beginTransaction();
		ft.detach(frag);
		ft.attach(frag);
		ft.commit();
		
		
	}
	
	/**
	 * Opens frag over the current screen under the tag Tag, and pushes it together with its Bundle
	 * b, which is then readable through getBundle.
	 */
	public static void setIndividualProduct(String Tag , Fragment frag , Bundle b)
	{
		
		CustomLogger.showLog("Alpha", "here");
		// Leaving the root disarms a back press armed there.
		flagToClose=false;
		Boolean check = getBundle() ==null;
		CustomLogger.showLog("Alpha", "bundle is empty : " + check);
		FragmentTransaction ft=fragmentManager.beginTransaction();
		CustomLogger.showLog( "tango", "fragment check : "+ fragmentManager.findFragmentByTag(Tag));
		
		// If a fragment with Tag already exists, frag is added beside it in the container rather
		// than swapped in for it; the detach and attach pair then forces a fresh view.
		if(fragmentManager.findFragmentByTag(Tag)!=null)
		{
			
			ft.add(frameLayoutContainerId, frag,Tag);
			
			ft.detach(frag);
			ft.attach(frag);
			
		}
		else
		{
			
			// Otherwise the current top is detached rather than removed, so its instance and state
			// survive and ProductBackPressed can attach it again. replace then puts frag in the
			// container.
			Fragment frag1 = fragmentStack.fragmentPeek();
			ft.detach(frag1);
			ft.replace(frameLayoutContainerId, frag, Tag);
			ft.detach(frag);
			ft.attach(frag);
			ft.show(frag);
		}
		
		// The Bundle is published before commit and executePendingTransactions, so frag's
		// lifecycle callbacks that run during executePendingTransactions can already read it
		// through getBundle.
		setBundle(null);
		// Pushed in step with the fragment push below, which keeps both stacks the same length.
		bundleStack.bundlePush(b);
		TabActivity.setBundle(b);
		fragmentStack.fragmentPush(frag);
		
		
		Log.d("bundlelog", "Stack count : setIndividual "+fragmentStack.getCount());
		Log.d("bundlelog", "Stack count : setIndividual bundle count: "+bundleStack.getCount());
		
		ft.commit();//Commits the Fragment addition
		fragmentManager.executePendingTransactions();
		
		
	}
	
	
		
	/**
	 * Steps back one screen. A non-null b replaces the Bundle of the screen that becomes visible.
	 * With a stack count of 0 nothing happens, 1 means the root, and any larger count pops one
	 * screen.
	 */
	public static void ProductBackPressed(Bundle b)
	{
		
		
		TabActivity.setBundle(null); // to reset the bundle
		Boolean check = getBundle() ==null;
		CustomLogger.showLog("bundlelog", "backpresssed() bundle is empty ? : " + check);
		CustomLogger.showLog("bundlelog", "backpresssed() bundle count : " + bundleStack.getCount());
		FragmentTransaction ft=fragmentManager.beginTransaction();
		
		switch (fragmentStack.getCount()) {
		
		case 0:
			break;
		case 1:
		// on the root fragment a second back press kills the app
		if(flagToClose) 
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else 
		{
			flagToClose=true;
		}
		
		// On the root, either the root's own saved Bundle is republished (normally null, as pushed
		// by updateTab) or b is.
		if(b==null)
		{
			setBundle(bundleStack.bundlePeek());
		}
		else
		{
			setBundle(b);
		}
		
		Log.d("bundlelog", "Stack count : ProductBackPressed "+fragmentStack.getCount());
		Log.d("bundlelog", "Stack count : ProductBackPressed bundle count: "+bundleStack.getCount());
		break;
		default:
			
			
			// Pops the bundle first so the peek below returns the bundle saved with the fragment
			// that becomes visible. A non-null b overrides that bundle and is saved in its place.
			bundleStack.bundlePop();
		// Example with stacks [root, product] and [null, b1]: the pop leaves [null]. With b null
		// the visible Bundle becomes null; with b given, the null is swapped for b. Either way
		// both stacks end with one entry.
		if(b==null)
		{
			setBundle(bundleStack.bundlePeek());
		}
		else
		{
			bundleStack.bundlePop();
			bundleStack.bundlePush(b);
			setBundle(b);
		}
		// The popped fragment is removed for good. The new top, which was detached when the popped
		// screen was opened, is attached again and shown.
		Fragment frag= fragmentStack.fragmentPop();
		ft.detach(frag);
		ft.remove(frag);
		// Index of the new top after the pop, for example 0 when one screen was stacked on the
		// root.
		int position= fragmentStack.getCount()-1;
		Fragment frag1= fragmentStack.getItem(position);
		ft.attach(frag1);
		ft.detach(frag1);
		ft.attach(frag1);
		ft.show(frag1);
		ft.commit();//Commits the Fragment addition
		fragmentManager.executePendingTransactions();
		CustomLogger.showLog("bundlelog", "bundle is empty : " + check);
		Log.d("bundlelog", "Stack count : ProductBackPressed "+fragmentStack.getCount());
		Log.d("bundlelog", "Stack count : ProductBackPressed bundle count: "+bundleStack.getCount());
		break;
		}
		
	}
	
	/**
	 * Refreshes the cart tab indicator (child 3) outside a tab change. It recounts the cart from
	 * the database, picks the selected or unselected icon by whether the cart tab is current, and
	 * shows or hides the badge. It needs initialiseTabHost to have run, since it reads the static
	 * mTabHost.
	 */
	public static  View setTabView(){
		
		TabWidget tw = mTabHost.getTabWidget();
		int pos= mTabHost.getCurrentTab();
		View tab = tw.getChildAt(3);
		ImageView ivtab = (ImageView) tab.findViewById(R.id.tabimg);
		TextView tvtab = (TextView) tab.findViewById(R.id.tabtxt);
		TextView tvtabcount=(TextView) tab.findViewById(R.id.tabtxtCount);
		cartCount = databaseHelper.getCartCount();
		
		if(pos==3)
		{
			ivtab.setImageResource(R.drawable.carticon_select);
			
		}
		else
		{
			ivtab.setImageResource(R.drawable.carticon_deselect);
		}
		
		if(cartCount==0){
			
			tvtabcount.setVisibility(View.GONE);
			}
		else{
			tvtabcount.setText(""+ cartCount);
			tvtabcount.setVisibility(View.VISIBLE);
			}
		
		return tab;
	}

   @Override
  protected void onNewIntent(Intent intent) {
      
          CustomLogger.showLog("notification", "clicked notification");
          String alertKey=" ";
          // Each notification brings its own text and title.
          messageToAlert=null;
          titleToAlert=getString(R.string.app_name);
          preferenceHelper.savePrefernceBoolean("flagToDisplay", true);
          try{
                  
                  Bundle bundle=intent.getExtras();

                  Set<String> ks = bundle.keySet();

                  Iterator<String> iterator = ks.iterator();

                  while (iterator.hasNext()) {

                          String key = iterator.next();

                          alertKey =  bundle.getString(key);

                          Log.d("notification","inside tabActivity : " + key + " : "+ bundle.getString(key));

                  }

                  String d = intent.getStringExtra(alertKey);
                  
                  CustomLogger.showLog("notification", "inside tabActivity  bundle contaidsfadfns alert Key : "+ d );

                  JSONObject json = new JSONObject(intent.getExtras().getString(
                                  "com.parse.Data"));

                  Iterator<String> itr = json.keys();

                  while (itr.hasNext()) {

                          String keyN = itr.next();
                          
                          if(keyN.equalsIgnoreCase("alert"))
                          	messageToAlert=json.getString(keyN);
                          
                          if(keyN.equalsIgnoreCase("title"))
                          	titleToAlert=json.getString(keyN);

                          Log.d("notification", "..." + keyN + " => "+ json.getString(keyN));
                  }

                  
          }catch (Exception ex){
                  CustomLogger.showLog("notification", "error");
                  // Any failure returns before the dialog, so an alert read before the failure is
                  // not shown on this path.
                  return;
          }
          if(!TextUtils.isEmpty(messageToAlert)){
                  showAlertDialog();
          }
      
      
  
}
   
	@Override
	protected void onResume() {
		// Reports resume and pause to UIApplication's static hooks after the framework call.
		super.onResume();
		UIApplication.activityResumed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UIApplication.activityPaused();
	}
}
