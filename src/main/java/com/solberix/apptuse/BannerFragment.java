package com.solberix.apptuse;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solberix.apptuse.adapter.BannerListAdapter;
import com.solberix.apptuse.customcomponents.CirclePageIndicator;
import com.solberix.apptuse.customcomponents.ExpandableHeightGridView;
import com.solberix.apptuse.customcomponents.ScrollDisabledListView;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.helper.PreferenceHelper;
import com.solberix.apptuse.jsonclass.SectionDatum;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.solberix.apptuse.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home page made of four stacked sections: a top banner pager, one middle banner, a product grid
 * and a list of links. Each is shown only when its preference "section1" to "section4" reads 1.
 */
public class BannerFragment extends Fragment implements ViewPager.OnPageChangeListener {

	ScrollView svBanner;
	
	// Global Action bar to set up a custom action bar.
	ActionBar actionBar;

	// Views for the Fragment.
	ImageView ivSection2;
	ImageView ivLowerBanner;
	LinearLayout llcontainer;
	ProgressBar pbSection2;

	// A variable of list type for the top banner section data.
	List<SectionDatum> topBannerList;

	/*
	 * Two string for getting the status of the flurry and Google Analytics.
	 */
	private String appKeyGoogleAnalyticsStatus;
	private String appFlurryStatus;

	// Two string to store the key given to the client for Flurry and Google
	// Analytics respectively.
	private String appKeyFlurry = "";
	private String appKeyGoogleAnalytics = "";

	// A string variable for the App Name. It will bw shown as the Title of the
	// App.
	String appName;

	// Store details read from the database.
	private Map<String, String> infoDetails;

	// The middle banner data for the section 2.
	SectionDatum midBannerData;

	// Context reference.
	Context context;

	// An object of Database helper class.
	private DatabaseHelper databaseHelper;

	/*
	 * ArrayList for the list of links for title and url for the section 4.
	 */
	ArrayList<String> listLink = new ArrayList<String>();
	ArrayList<String> listtitle = new ArrayList<String>();
	// Progress bar.
	ProgressBar progressBar;
	// A variable of grid view for section 3.
	ExpandableHeightGridView gvProduct;
	// A list view for the section 4 links.
	ScrollDisabledListView lvproductlinks;

	private ImageLoader imageLoader;


	// Width of the screen.
	int width;
	
	// Height of the top banner.
	int height;

	RelativeLayout rlProgBar;

	// Adapter instance for the products for the section 3.
	BannerGridAdapter adapter;
	
	// ImageSize object for the top banner width and height.
	private ImageSize targetSize;
	
	// display image option.
	private DisplayImageOptions options;

	// ViewPager for the top banner.
	private ViewPager pager;
	
	// circular indicator
	private CirclePageIndicator circlePageIndicator;

	// Reference to the preference helper class.
	private PreferenceHelper preferenceHelper;

	/*
	 * One time initialization of the objects required by the Fragment.
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The analytics settings are read once per fragment instance. A later change takes effect
		// only when a new instance is created.
		preferenceHelper = new PreferenceHelper(getActivity());

		appKeyGoogleAnalyticsStatus = preferenceHelper
				.getPreference("android_ga_status");
		appKeyGoogleAnalytics = preferenceHelper
				.getPreference("android_ga_code");
		appFlurryStatus = preferenceHelper
				.getPreference("android_flurry_status");
		appKeyFlurry = preferenceHelper
				.getPreference("android_flurry_code");

		databaseHelper = DatabaseHelper.getInstance(getActivity());

		context = getActivity();

		setCustomActionBar();
	}

	/*
	 * Start can be called again and again.But create is only called first time.
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		TabActivity.flagBackHandle = true;
		CustomLogger.showLog("Application", "On Start of Home Page");
		// An empty tracking code skips Google Analytics for this screen.
		if (!appKeyGoogleAnalytics.equals("")) {
			GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
					getActivity());
			// Get tracker.
			Tracker t = ((UIApplication) getActivity().getApplication())
					.getTracker(UIApplication.TrackerName.APP_TRACKER,
							appKeyGoogleAnalytics);
			t.setScreenName("Home Screen");
			t.enableAdvertisingIdCollection(true);
			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		// An empty Flurry key skips starting a Flurry session and logging the event.
		if (!appKeyFlurry.equals("")) {
			FlurryAgent.onStartSession(getActivity(), appKeyFlurry);
			FlurryAgent.logEvent("Home Screen");
		}

	}

	/**
	 * Helper method to set up a custom action bar for the Tab Activity.
	 */
	public void setCustomActionBar() {
		actionBar = ((TabActivity) getActivity()).getSupportActionBar();

		// The custoem action bar for the tab based activity.
		View crowActionBar = actionBar.getCustomView();

		TextView tvAppHeader = (TextView) crowActionBar
				.findViewById(R.id.tvAppName);

		// The View objects for the custom action bar.
		ImageView ivSearch = (ImageView) crowActionBar
				.findViewById(R.id.ivSearch);
		ImageView ivSort = (ImageView) crowActionBar.findViewById(R.id.ivSort);
		TextView tvTerm = (TextView) crowActionBar.findViewById(R.id.tvTerms);
		Button btnBack = (Button) crowActionBar
				.findViewById(R.id.btnBackPressed);
		TextView tvCancel = (TextView) crowActionBar
				.findViewById(R.id.tvCancel);
		View llcontainer = crowActionBar
				.findViewById(R.id.llSearchContainer);

		tvAppHeader.setText(appName);
		tvAppHeader.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		tvCancel.setVisibility(View.GONE);
		llcontainer.setVisibility(View.GONE);

	}

	/*
	 * Flurry and Google Analytics can be stopped via the stop() call back.
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * Fragment is inflated here.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Home page view is inflated and the Scrollview is fetched for the
		// panital view.
		View view = inflater.inflate(R.layout.home_page_banner, container,
				false);

		// Uses the context stored in onCreate, which always runs before onCreateView.
		databaseHelper = DatabaseHelper.getInstance(context);
		infoDetails = databaseHelper.getStoreDetails();
		appName = infoDetails.get("config_app_name");

		// Using the width to set the height for the top banner.
		width = getWindowWidthForImage();
		// The top banner is 39% of the screen width, with integer division rounding down. For
		// example, a width of 1080 gives 1080 * 39 / 100 = 421 pixels.
		height = width * 39 / 100;

		// Runs again here because appName is only read from the database above. The call in
		// onCreate runs before appName is set.
		setCustomActionBar();

		progressBar = (ProgressBar) view.findViewById(R.id.pbHomePageWithBanner);

		// Outer linear container for the fragment from which all other section
		// are placed.
		llcontainer = (LinearLayout) view
				.findViewById(R.id.llbannerContainer);

		// The scroll view for the other section.
		svBanner = (ScrollView) view.findViewById(R.id.svBanner);

		RelativeLayout rlSection1 = (RelativeLayout) view
				.findViewById(R.id.rlSection1);

		// The ViewPager for the top section.
		if (Integer.parseInt(preferenceHelper
				.getPreference("section1")) == 1) {

			CustomLogger.showLog("Banner", "inside section 1");
			rlSection1.setVisibility(View.VISIBLE);

			Cursor curSection1 = databaseHelper.getAllTopBannerData();

			topBannerList = new ArrayList<SectionDatum>();

			CustomLogger.showLog("Banner",
					"cursor count : " + curSection1.getCount());

			// An empty cursor leaves topBannerList empty, so the pager shows zero pages.
			for (curSection1.moveToFirst(); !curSection1.isAfterLast(); curSection1
					.moveToNext()) {

				String Link_type = curSection1.getString(curSection1
						.getColumnIndex("link_type"));

				String Linked_to = curSection1.getString(curSection1
						.getColumnIndex("linked_to"));

				String banner_url = curSection1.getString(curSection1
						.getColumnIndex("banner_url"));

				topBannerList.add(new SectionDatum(banner_url, Link_type,
						Linked_to));
			}
			curSection1.close();

			pager = (ViewPager) view.findViewById(R.id.pagerHomePageBanner);

			// The pager and its container get the same height, so the section wraps the pager
			// exactly.
			pager.getLayoutParams().height = height;
			rlSection1.getLayoutParams().height = height;

			/*
			 * A viewPager adapter is maintained by this fragment so that the
			 * top banner data is shown with it.
			 */
			PagerAdapterTopBanner pagerAdapter = new PagerAdapterTopBanner(
					inflater, topBannerList);

			pager.setAdapter(pagerAdapter);

			// The Circular indicator setup.

			circlePageIndicator = (CirclePageIndicator) view
					.findViewById(R.id.indicatorHomePageTop);
			circlePageIndicator.setViewPager(pager);
			// The fragment registers itself as the page listener, but its callbacks do nothing.
			circlePageIndicator.setOnPageChangeListener(this);

		} else {
			rlSection1.setVisibility(View.GONE);
		}

		/* ---------------------------------------------------------------- */
		LinearLayout llsection2 = (LinearLayout) view
				.findViewById(R.id.llSection2);

		pbSection2 = (ProgressBar) view.findViewById(R.id.pbsection2);

		CustomLogger.showLog("Banner",
				"inside section 2 pref : "
						+ preferenceHelper.getPreference("section2"));

		/*
		 * ImageView setup for the middle section of the app.
		 */
		ivSection2 = (ImageView) view.findViewById(R.id.ivSection2);
		if (Integer.parseInt(preferenceHelper
				.getPreference("section2")) == 1) {

			CustomLogger.showLog("Banner", "inside section 2");
			llsection2.setVisibility(View.VISIBLE);

			// The progress bar shows until the bitmap arrives in mtarget.
			pbSection2.setVisibility(View.VISIBLE);
			ivSection2.setVisibility(View.VISIBLE);

			Cursor curSection2 = databaseHelper.getAllMiddleBannerData();

			/*
			 * We only have one data that is middle banner of the section 2.
			 */
			CustomLogger.showLog("Banner",
					"inside section 2 cursor : " + curSection2.getCount());
			// Every row overwrites midBannerData, so only the last row of the cursor is shown.
			for (curSection2.moveToFirst(); !curSection2.isAfterLast(); curSection2
					.moveToNext()) {

				String Link_type = curSection2.getString(curSection2
						.getColumnIndex("link_type"));

				String Linked_to = curSection2.getString(curSection2
						.getColumnIndex("linked_to"));

				String banner_url = curSection2.getString(curSection2
						.getColumnIndex("banner_url"));

				CustomLogger.showLog("Banner", "inside section 2 URL : "
						+ banner_url);
				midBannerData = new SectionDatum(banner_url, Link_type,
						Linked_to);

			}
			curSection2.close();

			// Without a stored middle banner the section stays empty and does nothing on a tap.
			String imageUri = midBannerData == null ? "" : midBannerData.getBannerUrl();

			if (!TextUtils.isEmpty(imageUri)) {

				// Picasso keeps only a weak reference to a Target. Loading into the mtarget field
				// keeps the callback reachable for as long as the fragment lives.
				StaticConstant.getInstance(context).load(imageUri)
						.into(mtarget);
			}

			ivSection2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (midBannerData != null)
						linkTypeClickEvent(midBannerData);
				}
			});

		} else {
			llsection2.setVisibility(View.GONE);
			ivSection2.setVisibility(View.GONE);
		}

		/* When the user has turned section on. */
		CustomLogger.showLog("Banner",
				"inside section 3 pref : "
						+ preferenceHelper.getPreference("section3"));

		LinearLayout llSection3 = (LinearLayout) view
				.findViewById(R.id.llSection3);

		if (Integer.parseInt(preferenceHelper
				.getPreference("section3")) == 1) {

			CustomLogger.showLog("Banner", "inside section 3");
			llSection3.setVisibility(View.VISIBLE);

			gvProduct = (ExpandableHeightGridView) view
					.findViewById(R.id.gvBannerProduct);

			gvProduct.setExpanded(true);

			TextView tvTitle = (TextView) view.findViewById(R.id.tvBannerTitle);

			/*
			 * Retrieving the title and the number of products from the cursor
			 * for the grid view in the section 3.
			 */
			Cursor curSection3 = databaseHelper.getAllBottomBannerData();
			CustomLogger.showLog("Banner", "inside section 3 cursor count : "
					+ curSection3.getCount());
			String title = "";

			List<Integer> product_id = new ArrayList<Integer>();

			for (curSection3.moveToFirst(); !curSection3.isAfterLast(); curSection3
					.moveToNext()) {

				// Each row carries a title, and the last row's title is the one displayed.
				title = curSection3.getString(curSection3
						.getColumnIndex("title"));

				int tempindi = curSection3.getInt(curSection3
						.getColumnIndex("product_ids"));

				// Only ids that the product table still holds are kept. Every grid cell therefore
				// has a product to read.
				if (databaseHelper.isProductAvailable(tempindi)) {
					product_id.add(tempindi);
				}
			}
			curSection3.close();
			tvTitle.setText(title);
			/*
			 * The data for the section 3 is shown from here.
			 */

			CustomLogger.showLog("Banner",
					"inside section 3 product count : " + product_id.size());

			// One single-row cursor per product. Grid position k reads curIndiProduct[k].
			Cursor curIndiProduct[] = new Cursor[product_id.size()];

			for (int k = 0; k < product_id.size(); k++) {

				curIndiProduct[k] = databaseHelper.getProductData((String
						.valueOf(product_id.get(k))));
			}

			final BannerGridAdapter adapter = new BannerGridAdapter(context,
					curIndiProduct);

			// onCreateView runs on the main thread, so runOnUiThread runs this at once rather than
			// queuing it.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					gvProduct.setAdapter(adapter);

				}
			});

		} else {
			llSection3.setVisibility(View.GONE);

		}

		LinearLayout llSection4 = (LinearLayout) view
				.findViewById(R.id.llSection4);

		if (Integer.parseInt(preferenceHelper
				.getPreference("section4")) == 1) {
			CustomLogger.showLog("Banner", "inside section 4");
			llSection4.setVisibility(View.VISIBLE);

			// These lists are fields and survive when the view is created again, for example on
			// return from the back stack. Clearing them stops the links being added twice.
			listtitle.clear();
			listLink.clear();

			lvproductlinks = (ScrollDisabledListView) view
					.findViewById(R.id.lvSection4);

			Cursor curSection4 = databaseHelper.getAllListBannerData();
			for (curSection4.moveToFirst(); !curSection4.isAfterLast(); curSection4
					.moveToNext()) {
				listtitle.add(curSection4.getString(curSection4
						.getColumnIndex("link_title")));
				// listLink is filled in step with listtitle, so a row position in the list is also
				// the index of its url.
				listLink.add(curSection4.getString(curSection4
						.getColumnIndex("url")));

			}
			curSection4.close();

			final BannerListAdapter bladapter = new BannerListAdapter(context,
					listtitle);

			lvproductlinks.removeViewInLayout(lvproductlinks);

			CustomLogger.showLog("Banner", "inside section 4");
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					lvproductlinks.setAdapter(bladapter);
					// Runs after setAdapter so the adapter's rows exist when the list height is
					// worked out inside the ScrollView.
					Utils.setListViewHeightBasedOnChildren(lvproductlinks);

				}
			});

			// -------------------------------------------------------
			lvproductlinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Rows whose url column is null do nothing when tapped.
					if (!(listLink.get(position) == null)) {
						openBrowser(listLink.get(position));
					}
				}

			});

		} else {
			llSection4.setVisibility(View.GONE);
		}

		// post runs after the pending layout pass, so the scroll back to the top applies once all
		// sections have been measured.
		svBanner.post(new Runnable() {
			public void run() {
				svBanner.scrollTo(0, 0);
			}
		});

		return view;
	}

	// load image using picasso.
	Target mtarget = new Target() {
		@Override
		public void onPrepareLoad(Drawable arg0) {
			pbSection2.setVisibility(View.VISIBLE);
			ivSection2.setVisibility(View.VISIBLE);
		}

		@Override
		public void onBitmapLoaded(Bitmap loadedImage,
				Picasso.LoadedFrom arg1) {
			CustomLogger.showLog("Banner", "reaching here");
			// The progress bar is hidden once the bitmap is in place.
			pbSection2.setVisibility(View.GONE);
			ivSection2.setImageBitmap(loadedImage);
			ivSection2.setVisibility(View.VISIBLE);

		}

		@Override
		public void onBitmapFailed(Drawable arg0) {

		}
	};

	/**
	 * Pager adapter for the top banner section.
	 */
	private class PagerAdapterTopBanner extends PagerAdapter {

		private LayoutInflater inflater;

		private List<SectionDatum> dataList;

		/**
		 * 
		 * @param inflater
		 *            Parent context's layout inflater
		 * @param imageList
		 *            List of banner data to be shown
		 */
		public PagerAdapterTopBanner(LayoutInflater inflater,
				List<SectionDatum> imageList) {
			this.inflater = inflater;
			this.dataList = imageList;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem uses the page view itself as its key object, so identity comparison
			// is enough.
			return view == ((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Instantiation here.
			Log.d("Alpha", "instantiate item called");

			View view = inflater.inflate(R.layout.crow_image_banner, container,
					false);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.ivCurrentImagePagerBanner);

			SectionDatum data = dataList.get(position);
			String imageUri = data.getBannerUrl();
			CustomLogger.showLog("Banner", "URL : " + imageUri);

			if (!TextUtils.isEmpty(imageUri)) {

				StaticConstant.getInstance(context).load(imageUri)
						.into(imageView);
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured per page, so each banner opens the entry it was built
					// from.
					SectionDatum dataTo = dataList.get(position);

					linkTypeClickEvent(dataTo);
				}
			});

			((ViewPager) container).addView(view, 0);
			return view;
		}

	}

	/* Grid adapter for the products of the section 3. */
	public class BannerGridAdapter extends BaseAdapter {

		/**
		 * Common stuff.
		 */
		LayoutInflater inflater;
		Context context;
		DisplayImageOptions options;
		ImageLoader imageLoader = ImageLoader.getInstance();
		private Cursor[] curProducts;

		public BannerGridAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;

		}

		public BannerGridAdapter(Context context, Cursor[] product) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			this.curProducts = product;

		}

		// Views are counted from here.
		@Override
		public int getCount() {
			CustomLogger.showLog("Banner", " banner fragment adapter Count : " + curProducts.length);
			return curProducts.length;
		}

		/**
		 * One holder field is shared by the adapter. It is reassigned on every getView call before
		 * use.
		 */
		Holder holder;

		/**
		 * @param parent
		 *            : The parent viewgroup on which the views are laid out.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// the position at which we reach here is used by the cursor.

			final Cursor products = curProducts[position];

			CustomLogger.showLog("Banner", " banner fragment cursor is null : " + (products == null));
			// Each cursor holds one product row. Columns read below: 1 is the id, 2 the name, 4
			// the image url, 6 the price and 7 the special price.
			products.moveToFirst();
			View view = convertView;

			CustomLogger.showLog("Banner ", "getView()");

			if (view == null) {
				view = inflater.inflate(R.layout.crow_grid_product_single,
						parent, false);

				holder = new Holder();

				holder.tvProductName = (TextView) view
						.findViewById(R.id.tvProductName);

				holder.ivProduct = (ImageView) view.findViewById(R.id.ivProduct);

				holder.tvProductPrice = (TextView) view
						.findViewById(R.id.tvProductPrice);

				holder.tvProductSpecialPrice = (TextView) view
						.findViewById(R.id.tvProductSpecialPrice);

				holder.tvProductid = (TextView) view
						.findViewById(R.id.tvProductId);

				holder.tvCurrencySymbol = (TextView) view
						.findViewById(R.id.tvCurrencySymbolProduct);
				holder.tvCurrencySpecial = (TextView) view
						.findViewById(R.id.tvCurrencySymbolProduct2);

				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progressbr);

				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			holder.tvProductName.setText(products.getString(2));
			
			String symbol = Utils.getCurrency(context);
			// For "INR" the symbol views are left untouched and keep whatever text the layout or a
			// recycled row gave them.
			if (!symbol.equalsIgnoreCase("INR")) {
				holder.tvCurrencySymbol.setText(symbol);
				holder.tvCurrencySpecial.setText(symbol);
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Moves to the row again before reading the id, since the click can come long
					// after the cell was bound.
					products.moveToFirst();
					// Send Product id to the fragment so that it can be shown
					// accordingly.
					Bundle b = new Bundle();
					b.putString("product_Id", products.getString(1));

					TabActivity.setIndividualProduct(
							"banner_product_individual",
							new IndividualProductFragment(), b);
				}

			});
			
			/*
			 * Checking for the defaults here.
			 */

			// check for the special price and show accordingly.
			if (products.getString(7).length() != 0) {
				holder.tvProductPrice.setText("" + products.getString(6));
				holder.tvProductPrice.setPaintFlags(holder.tvProductPrice
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				holder.tvCurrencySpecial.setVisibility(View.VISIBLE);
				holder.tvProductSpecialPrice.setVisibility(View.VISIBLE);

				holder.tvProductSpecialPrice.setText("" + products.getString(7));
			} else {
				holder.tvProductPrice.setText("" + products.getString(6));
				holder.tvProductPrice
						.setPaintFlags(holder.tvProductPrice.getPaintFlags()
								& (~Paint.STRIKE_THRU_TEXT_FLAG));

				holder.tvCurrencySpecial.setVisibility(View.GONE);

				holder.tvProductSpecialPrice.setVisibility(View.GONE);
			}

			String imageUri = products.getString(4);

			if (!TextUtils.isEmpty(imageUri)) {

				StaticConstant.getInstance(context).load(imageUri)
						.into(holder.ivProduct);
			} else {
				StaticConstant.getInstance(context).cancelRequest(holder.ivProduct);
				holder.ivProduct.setImageDrawable(null);
			}

			holder.tvProductid.setText(products.getString(1));

			return view;
		}

		/**
		 * Items Not needed.
		 */
		@Override
		public Object getItem(int position) {
			// Returns the position, not a product. Callers get an Integer.
			return position;
		}

		/**
		 * Adapter item id is needed.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		private class Holder {

			ImageView ivProduct;
			ProgressBar progressBar;
			TextView tvProductName;
			TextView tvCurrencySpecial, tvCurrencySymbol, tvProductPrice,
					tvProductSpecialPrice, tvProductid;
		}

	}

	/**
	 * Pager listeners: There is no need of the listeners for the swipe event.
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled
	 *      (int, float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Helper method to open the browser for the given url to be opened.
	 * 
	 * @param uri
	 */
	private void openBrowser(String uri) {

		// startActivity receives the url as parsed, with no check that an app can handle it.
		Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(uri));
		startActivity(viewIntent);

	}

	/**
	 * Helper method to implement click event for the link type.
	 * 
	 * @param data
	 *            : The section data whose link type decides what is opened
	 *            and whose linked id is opened upon the pressing of the item.
	 */

	public void linkTypeClickEvent(SectionDatum data) {

		String linkType = data.getLinkType();
		String linkedTo = data.getLinkedTo();

		// For "product" and "category", linkedTo must be integer text. Nothing opens when the
		// database reports the id as unavailable.
		if (linkType.equalsIgnoreCase("product")) {
			Bundle b = new Bundle();
			boolean flag = databaseHelper.isProductAvailable(Integer
					.parseInt(linkedTo));
			if (flag) {
				b.putString("product_Id", linkedTo);

				TabActivity.setIndividualProduct("banner_product_individual",
						new IndividualProductFragment(), b);
			}
		}

		if (linkType.equalsIgnoreCase("category")) {
			boolean flag = databaseHelper.isCategoryAvailable(Integer
					.parseInt(linkedTo));
			if (flag) {
				int count = databaseHelper
						.getCategoryCount(Integer.parseInt(linkedTo));

				String categoryName = databaseHelper
						.getCategoryName(Integer.parseInt(linkedTo));

				// A zero count opens HomeFragment with the extra "category" marker. Any other
				// count opens CategoryFragment. Both receive the id and the name.
				if (count == 0) {
					Bundle b = new Bundle();
					b.putInt("category_id", Integer.parseInt(linkedTo));
					b.putString("category", "category");
					b.putString("name", categoryName);
					TabActivity.setIndividualProduct(categoryName,
							new HomeFragment(), b);
				} else {
					Bundle bun = new Bundle();
					bun.putInt("category_id", Integer.parseInt(linkedTo));
					bun.putString("name", categoryName);
					TabActivity.setIndividualProduct(categoryName,
							new CategoryFragment(), bun);
				}
			}

		}

		// linkedTo is used as a URI and handed to any app that accepts ACTION_VIEW.
		if (linkType.equalsIgnoreCase("external")) {

			Intent viewIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(linkedTo));
			startActivity(viewIntent);
		}

		// "static" links, and any link type not matched above, do nothing when tapped.
		if (linkType.equalsIgnoreCase("static")) {

		}

	}

	/**
	 * Returns the full display width including system bars, falling back to the window width from
	 * DisplayMetrics.
	 */
	public int getWindowWidthForImage() {
		int width = 0;

		WindowManager w = getActivity().getWindowManager();
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);

		width = metrics.widthPixels;
		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			try {
				width = (Integer) Display.class.getMethod("getRawWidth")
						.invoke(d);
			} catch (Exception ignored) {
			}
		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(d,
						realSize);
				width = realSize.x;

			} catch (Exception ignored) {
			}

		return width;
	}

	public void getWindowSizeForImage() {

		WindowManager w = getActivity().getWindowManager();
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);

		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;

		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			try {
				widthPixels = (Integer) Display.class.getMethod("getRawWidth")
						.invoke(d);
				heightPixels = (Integer) Display.class.getMethod(
						"getRawHeight").invoke(d);
			} catch (Exception ignored) {
			}

		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(d,
						realSize);
				int x = realSize.x;
				int y = realSize.y;

			} catch (Exception ignored) {
			}

	}

}
