/*
 * Shows a grid of products from the local database and picks the query from the bundle that
 * TabActivity currently holds: no bundle lists every product, and its keys can ask for a sort, a
 * category, or a category with a sort. The fragment rewrites the activity's shared custom action
 * bar in one of two modes. The normal bar has a title, search and sort icons, or a back button
 * named after the category. The search bar has a text watcher that reloads the grid on each edit.
 * Every click on the bar comes back to onClick, which switches modes or hands off to TabActivity.
 */
package com.solberix.apptuse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solberix.apptuse.backgroundtask.GetAllProductsLocal;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.helper.PreferenceHelper;

import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener {

	View view;
	private ActionBar actionBar;
	GridView gvProduct;
	TextView tvNoProducts;
	GetAllProductsLocal getAllProductsLocal;
	Bundle bundle;
	DatabaseHelper databaseHelper;
	Activity activity;
	PreferenceHelper preferenceHelper;
	/**
	 * Store settings read from the database in onCreateView; only "config_app_name" is used here,
	 * as the bar title.
	 */
	private Map<String, String> infoDetails;
	String appName;
	/**
	 * Both analytics keys are read from preferences in onCreate and passed to the trackers in
	 * onStart.
	 */
	private String appKeyFlurry = "";
	private String appKeyGoogleAnalytics = "";
	/** The watcher on the action bar's search box, which every screen of the activity shares. */
	private static TextWatcher searchWatcher;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomActionBar();
		preferenceHelper = new PreferenceHelper(getActivity());
		appKeyGoogleAnalytics = preferenceHelper
				.getPreference("android_ga_code");
		appKeyFlurry = preferenceHelper
				.getPreference("android_flurry_code");
	}

	@Override
	public void onStart() {
		super.onStart();
		TabActivity.flagBackHandle = true;
		CustomLogger.showLog("Application", "On Start of Home Page");
		// Any exception from the tracking calls is caught and dropped, so the screen still starts;
		// once one call throws, the calls after it in the block are skipped.
		try{
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
		Tracker tracker = ((UIApplication) getActivity().getApplication())
				.getTracker(UIApplication.TrackerName.APP_TRACKER, appKeyGoogleAnalytics);
		tracker.setScreenName("Home Screen");
		tracker.enableAdvertisingIdCollection(true);
	    tracker.enableAdvertisingIdCollection(true);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		FlurryAgent.onStartSession(getActivity(),appKeyFlurry);
		FlurryAgent.logEvent("Home Screen ");
		}
		catch(Exception e){
			
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the activity reporting and the Flurry session opened in onStart.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getActivity().getApplicationContext();
		databaseHelper=DatabaseHelper.getInstance(context);
		infoDetails=databaseHelper.getStoreDetails();
		// appName must be set before setCustomActionBar runs below, because that method copies it
		// into the bar title.
		appName = infoDetails.get("config_app_name");
		view = inflater.inflate(R.layout.fragment_home, container, false);
		setCustomActionBar();
		gvProduct = (GridView) view.findViewById(R.id.gvProduct);
		tvNoProducts = (TextView) view.findViewById(R.id.tvNoProducts);
		// The task fills gvProduct, or shows tvNoProducts when nothing matches; the first argument
		// to execute names the kind of query and the rest are its values.
		getAllProductsLocal = new GetAllProductsLocal(getActivity(), gvProduct,
				tvNoProducts);
		// The bundle is static state held by TabActivity and set by whichever screen navigated
		// here; null means the plain home list.
		bundle = TabActivity.getBundle();
		
		if (bundle == null) {
			CustomLogger.showLog("Alpha", "bundle is null : " + (bundle == null));
			getAllProductsLocal.execute();
		} else {

			// A "sort" key marks a sorted list; the chosen option itself travels under
			// "sortOption".
			if (bundle.containsKey("sort")) {
				String value = bundle.getString("sortOption");
				CustomLogger.showLog("Alpha"," sort options :"+value);
				getAllProductsLocal.execute("sort",value);
			}
			
			// A category without "sortcategory" lists that category unsorted, e.g. {category_id=5,
			// name="Shoes"} gives execute("category", "5").
			if (bundle.containsKey("category_id")&& !bundle.containsKey("sortcategory")) {
				String value = String.valueOf(bundle.getInt("category_id"));
				CustomLogger.showLog("Alpha", " category_id  : " + value);
				getAllProductsLocal.execute("category", value);
			
			}
			
			// With both keys the category and the sort are combined, e.g. category_id 5 plus
			// "sortcategory" gives execute("sortcategory", "5", value of "sortOption").
			if (bundle.containsKey("category_id")
					&& bundle.containsKey("sortcategory")) {
				
				String sortOption = bundle.getString("sortOption");
				String value = String.valueOf(bundle.getInt("category_id"));
				CustomLogger.showLog("Alpha"," sort_options :"+sortOption);
				getAllProductsLocal.execute("sortcategory",value,sortOption);
			}

		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	/**
	 * Restores the normal bar. Both modes share the activity's one custom view, so each element
	 * this mode uses is set visible or gone explicitly, overriding whatever the search mode left
	 * behind.
	 */
	private void setCustomActionBar() {
		actionBar = ((TabActivity) getActivity()).getSupportActionBar();

		View crowActionBar = actionBar.getCustomView();
		TextView tvAppHeader = (TextView) crowActionBar
				.findViewById(R.id.tvAppName);
		ImageView ivSearch = (ImageView) crowActionBar
				.findViewById(R.id.ivSearch);
		ImageView ivSort = (ImageView) crowActionBar.findViewById(R.id.ivSort);
		TextView tvTerm = (TextView) crowActionBar.findViewById(R.id.tvTerms);
		Button btnBack = (Button) crowActionBar
				.findViewById(R.id.btnBackPressed);
		TextView tvCancel = (TextView) crowActionBar
				.findViewById(R.id.tvCancel);
		View llcontainer = crowActionBar.findViewById(R.id.llSearchContainer);

		tvAppHeader.setText(appName);
		tvAppHeader.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.VISIBLE);
		ivSort.setVisibility(View.VISIBLE);
		tvTerm.setVisibility(View.GONE);
		tvCancel.setVisibility(View.GONE);
		llcontainer.setVisibility(View.GONE);
		ivSort.setOnClickListener(this);
		ivSearch.setOnClickListener(this);

		// The back button replaces the title whenever the bundle has "sortcategory" or
		// "category_id", and its label is the bundle's "name". A non-null bundle with neither key,
		// such as one holding only "sort", keeps the title.
		if (TabActivity.getBundle() == null) {
			btnBack.setVisibility(View.GONE);
			CustomLogger
					.showLog("Beta",
							"setCustombar bundle passed is null and its not sort of category");
		} else if (TabActivity.getBundle().containsKey(
				"sortcategory")) {
			CustomLogger
					.showLog("Beta",
							"setCustombar bundle passed is not null and its in sort category");
			btnBack.setVisibility(View.VISIBLE);
			tvAppHeader.setVisibility(View.GONE);
			String value = TabActivity.getBundle().getString("name");
			btnBack.setText(value);
			btnBack.setOnClickListener(this);

		} else if (TabActivity.getBundle().containsKey(
				"category_id")) {
			CustomLogger
					.showLog("Beta",
							"setCustombar bundle passed is not null and its in category");
			btnBack.setVisibility(View.VISIBLE);
			tvAppHeader.setVisibility(View.GONE);
			String value = TabActivity.getBundle().getString("name");
			btnBack.setText(value);
			btnBack.setOnClickListener(this);
			

		} else {
			CustomLogger
					.showLog("Beta",
							"setCustombar bundle passed is not null and its not in  sort category");
			tvAppHeader.setVisibility(View.VISIBLE);

		}

		actionBar.setCustomView(crowActionBar);

		actionBar.show();

	}

	/**
	 * Switches the same custom view to search mode: only the cancel text and the search container
	 * stay visible.
	 */
	private void setSearchActionBar() {
		actionBar = ((TabActivity) getActivity()).getSupportActionBar();

		View crowActionBar = actionBar.getCustomView();
		TextView tvAppHeader = (TextView) crowActionBar
				.findViewById(R.id.tvAppName);
		ImageView ivSearch = (ImageView) crowActionBar
				.findViewById(R.id.ivSearch);
		ImageView ivSort = (ImageView) crowActionBar.findViewById(R.id.ivSort);
		TextView tvTerm = (TextView) crowActionBar.findViewById(R.id.tvTerms);
		Button btnBack = (Button) crowActionBar
				.findViewById(R.id.btnBackPressed);
		TextView tvCancel = (TextView) crowActionBar
				.findViewById(R.id.tvCancel);
		View llcontainer = crowActionBar.findViewById(R.id.llSearchContainer);
		final EditText etSearch = (EditText) crowActionBar
				.findViewById(R.id.etSearch);
		tvAppHeader.setVisibility(View.GONE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		tvCancel.setVisibility(View.VISIBLE);
		llcontainer.setVisibility(View.VISIBLE);
		tvCancel.setOnClickListener(this);
		actionBar.setCustomView(crowActionBar);
		
		// The box is cleared after the last search's watcher is taken off and before the watcher
		// below is added, so this reset triggers no watcher.
		etSearch.removeTextChangedListener(searchWatcher);
		etSearch.setText("");
		// The watcher is kept in the static field so the next call to this method can detach it
		// before adding a new one.
		etSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchText = s.toString();

				// An empty box falls back to listing: the bundle's category if it has
				// "category_id", otherwise all products.
				if (searchText.length() == 0) {
					if (TabActivity.getBundle() != null) {
						Bundle bunet = TabActivity.getBundle();
						if(!bunet.containsKey("category_id")){
						new GetAllProductsLocal(activity,
								gvProduct, tvNoProducts).execute();
						}else{
							CustomLogger.showLog("Alpha"," category_id dshafdhlkfhakldhfkh  : " + bunet.getInt("category_id"));
							String value = String.valueOf(bunet.getInt("category_id"));
							CustomLogger.showLog("Alpha", " category_id dshafdhlkfhakldhfkh  : " + value);
							new GetAllProductsLocal(activity,gvProduct, tvNoProducts).execute("category", value);
						}

					} else {

						new GetAllProductsLocal(activity,
								gvProduct, tvNoProducts).execute();
					}
				} else {
					// Non-empty text searches within the bundle's category when one is set,
					// otherwise across all products.
					if (TabActivity.getBundle() != null) {
						Bundle bunet = TabActivity.getBundle();
						if(!bunet.containsKey("category_id")){
						new GetAllProductsLocal(activity,
								gvProduct, tvNoProducts).execute("search",searchText);
						}else{
							String value = String.valueOf(bunet.getInt("category_id"));
							CustomLogger.showLog("india","inside the search category");
							CustomLogger.showLog("Alpha", " category_id  : " + value);
							new GetAllProductsLocal(activity,gvProduct, tvNoProducts).execute("searchcategory", value,searchText);
						}
					} else {
						new GetAllProductsLocal(activity,
								gvProduct, tvNoProducts).execute("search", searchText);
					}

				}
			}

		});

		actionBar.show();

	}

	@Override
	public void onClick(View v) {
		int ch = v.getId();
		switch (ch) {
		case R.id.ivSort:
			// Opens SortFragment, passing the current bundle on unchanged or null when there is
			// none.
			if(TabActivity.getBundle()!=null){
				Bundle bundleSort = TabActivity.getBundle();
		     	TabActivity.setIndividualProduct("home_Sort", new SortFragment(), bundleSort);
			}else{
		        TabActivity.setIndividualProduct("home_Sort", new SortFragment(), null);
			}
	
			break;

		case R.id.ivSearch:
			// Hides the keyboard before the bar switches to search mode.
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getActivity()
					.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			setSearchActionBar();
			break;
		case R.id.tvCancel:
			InputMethodManager inputManage = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManage.hideSoftInputFromWindow(getActivity()
					.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Cancel only restores the normal bar; the grid keeps whatever the last search loaded.
			setCustomActionBar();

			break;

		case R.id.btnBackPressed:
			// Back is handled by TabActivity.ProductBackPressed, called with null.
			TabActivity.ProductBackPressed(null);
			break;

		default:

			break;
		}

	}

}
