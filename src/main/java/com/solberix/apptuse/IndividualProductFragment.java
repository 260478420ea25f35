/*
 * Shows one product's detail screen. It reads the product id from the bundle that TabActivity
 * shares. If the product is already in the local database, it renders at once. If not, it posts a
 * message to its own handler, which fetches the product over the network and renders when the
 * background task reports back. Rendering in initProductAttributes fills the image pager, prices,
 * brand, code, specification table, description and option list, and stores the chosen variant's
 * id back into the shared bundle. The cart, favourite and share controls then act on that variant
 * id and price, and the product cursor stays open until the view is destroyed.
 */
package com.solberix.apptuse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.apptuse.app01280639.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solberix.apptuse.adapter.OptionsButtonViewAdapter;
import com.solberix.apptuse.adapter.ProductImagePagerAdapter;
import com.solberix.apptuse.backgroundtask.GetIndividualProduct;
import com.solberix.apptuse.customcomponents.CirclePageIndicator;
import com.solberix.apptuse.customcomponents.ScrollDisabledListView;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.ConfirmationWindow;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.helper.PreferenceHelper;
import com.solberix.apptuse.interfaces.IViewInPagerClicked;
import com.solberix.apptuse.jsonclass.Option;
import com.solberix.apptuse.staticconstant.URL;
import com.solberix.apptuse.uihandler.UIHandler;
import com.solberix.apptuse.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IndividualProductFragment extends Fragment implements View.OnClickListener, IViewInPagerClicked, CompoundButton.OnCheckedChangeListener,
ViewPager.OnPageChangeListener {

	/**
	 * Set from TabActivity.getBundle() in onCreate. This fragment writes "variantId" and
	 * "optionsvalues" into it, and the same reference is handed to the options adapter.
	 */
	private Bundle productbundle;

	/**
	 * Row index used on productCursor; it is never reassigned here, so every read uses the first
	 * row.
	 */
	private int position = 0;
	private String productId = "";
	private int categoryId = 0;
	private String category_name = "";

	private ActionBar actionBar;
	private View view;
	private TextView brand;
	private TextView productCode;
	private LinearLayout llAddTOContainer;

	private Button btnAddToCart;
	private ToggleButton togglebtnAddToFavourite;

	/**
	 * Opened by initProductAttributes and read again by the cart and favourite handlers (column 1
	 * is the product id). It is closed in onDestroyView.
	 */
	private Cursor productCursor;
	private DatabaseHelper databaseHelper;

	private String productName;

	private TextView ProductName;
	private TextView ProductPrice;
	private TextView SpecailPrice;
	private LinearLayout SpecailPriceContainer;
	private TextView Description;
	public String description;

	String attributeGroup;

	private ScrollDisabledListView lvOptions;

	private OptionsButtonViewAdapter optionAdapter;

	public Button optionvalue;
	public Button optionvalue_cancel;

	private Tracker tracker;
	private String appKeyGoogleAnalytics;
	Context context;
	private TextView variant_hidden;
	private TextView variant_hidden_actual_price_value;
	public String productPrice;
	public String productActualPrice;

	public String productSpecialPrice;

	private Button btnShareButton;
	public String shareUrl = "";

	Bitmap screenshotBmp;

	private String alertMessage;

	public String imageUri = "";
	private List<String> imageUrls;

	private View circularImageIndicator;
	private CirclePageIndicator mCirclePageIndicator;
	private ViewPager mViewPager;
	private ProductImagePagerAdapter pagerAdapter;

	public DisplayImageOptions options;
	public ImageSize targetSize;
	/**
	 * Updated by onPageSelected so imageClicked can open the full-screen viewer at the page the
	 * user is looking at.
	 */
	private int currentPageNo = 0;

	Boolean requireAllOptionCMS;
	/**
	 * Starts true and is reset by initProductAttributes. The favourite toggle uses it to decide
	 * whether a variant id and the variant price can be stored.
	 */
	private Boolean addToCartAvailable = true;
	private Boolean showOptionsFlag = true;
	private PreferenceHelper preferenceHelper;
	private String appKeyFlurry = "";
	TextView tvCurrencySymbol;
	TextView tvCurrencySymbol2;
	ScrollView svindi;
	private String[][] products = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The shared bundle must already hold "product_Id"; "category_id" is optional and leaves
		// categoryId at 0 when absent.
		productbundle = TabActivity.getBundle();
		CustomLogger.showLog("Alpha", "Product id at inprodfrag" + productbundle.getString("product_Id"));
		if (productbundle.containsKey("category_id")) {
			categoryId = productbundle.getInt("category_id");
		}
		productId = productbundle.getString("product_Id");

		databaseHelper = DatabaseHelper.getInstance(getActivity());
		context = getActivity().getApplicationContext();
		preferenceHelper = new PreferenceHelper(getActivity());
		appKeyGoogleAnalytics = preferenceHelper.getPreference("android_ga_code");
		((UIApplication) getActivity().getApplication()).getTracker(UIApplication.TrackerName.APP_TRACKER, appKeyGoogleAnalytics);
		appKeyFlurry = preferenceHelper.getPreference("android_flurry_code");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setCustomActionBar();

		// The root view is kept in a field because initProductAttributes may run later, from the
		// handler after a fetch, and looks up its children there.
		view = inflater.inflate(R.layout.fragment_individual_product, null, false);
		svindi = (ScrollView) view.findViewById(R.id.svIndi);

		// An empty update status is the only signal used for a product that is not stored locally.
		// The fetch path reaches initProductAttributes through the handler, so the view must
		// already be inflated above.
		if (databaseHelper.getProductUpdateStatus(productId).equals("")) {
			// product not stored locally yet, fetch it from the server
			handler.sendEmptyMessage(852);
		} else {
			initProductAttributes();
			CustomLogger.showLog("Beta", "product data localy exists");
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * This method wil set custom action bar for this screen
	 */
	private void setCustomActionBar() {
		actionBar = ((TabActivity) getActivity()).getSupportActionBar();
		View crowActionBar = actionBar.getCustomView();
		TextView tvAppHeader = (TextView) crowActionBar.findViewById(R.id.tvAppName);
		ImageView ivSearch = (ImageView) crowActionBar.findViewById(R.id.ivSearch);
		ImageView ivSort = (ImageView) crowActionBar.findViewById(R.id.ivSort);
		TextView tvTerm = (TextView) crowActionBar.findViewById(R.id.tvTerms);
		Button btnBack = (Button) crowActionBar.findViewById(R.id.btnBackPressed);
		View llcontainer = crowActionBar.findViewById(R.id.llSearchContainer);
		TextView tvCancel = (TextView) crowActionBar.findViewById(R.id.tvCancel);
		tvAppHeader.setVisibility(View.GONE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		llcontainer.setVisibility(View.GONE);
		tvCancel.setVisibility(View.GONE);
		// The back button shows the shared bundle's "name" value when the bundle has a "category"
		// key, and the localized back text otherwise. If the bundle is null, the label is left
		// unchanged.
		if (TabActivity.getBundle() != null) {
			if (TabActivity.getBundle().containsKey("category")) {
				String value = TabActivity.getBundle().getString("name");
				btnBack.setText(value);
			} else {
				String backString = getString(R.string.back);
				btnBack.setText(backString);
			}
		}
		btnBack.setOnClickListener(this);

		actionBar.setCustomView(crowActionBar);
		actionBar.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btnBackPressed:
				TabActivity.ProductBackPressed(null);
				break;
			case R.id.btnAddToCart:
				// The button is only visible when addToCartAvailable was true during rendering,
				// and that is when "variantId" was put into the bundle. The price is
				// productActualPrice, which holds the special price when one exists and the
				// regular price otherwise.
				productCursor.moveToPosition(position);
				CustomLogger.showLog("india", "variant Id : " + productbundle.getLong("variantId"));
				databaseHelper.addToCart(getActivity(), Integer.parseInt(productCursor.getString(1)),
						productbundle.getLong("variantId"), Double.parseDouble(productActualPrice));
				TabActivity.setTabView();
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().getAttributes().windowAnimations = R.style.AddCartDialogAnimationZoom;
				dialog.setContentView(R.layout.crow_dialog_addedtocart);
				dialog.show();

				// The dialog closes itself after 1000 ms. The isShowing check skips the dismiss if
				// the user already closed it.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				};
				handler.postDelayed(runnable, 1000);
				break;
			case R.id.share_btn:
				// Shares the stored share URL (cursor column 13) as plain text, with the product
				// name as subject, through the system chooser.
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// share your text
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl);
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, productName);
				startActivity(Intent.createChooser(shareIntent, "Choose an Email client :"));
				break;
		}

	}

	/**
	 * This method will fetch perticular product data and while un fetch the
	 * value at textview
	 */
	@SuppressLint("NewApi")
	private void initProductAttributes() {
		CustomLogger.showLog("Beta", "Inside initProductAttributes");
		// Cursor columns read by index: 1 id, 2 name, 3 description, 5 image list, 6 price, 7
		// special price, 8 actual price, 10 option count, 11 variant count, 13 share URL, 17
		// attribute JSON. Brand, product code and best price are read by column name.
		productCursor = databaseHelper.getProductData(productId);
		productCursor.moveToPosition(position);

		// productId is replaced with the stored id column, which the later database lookups and
		// favourite removal use.
		productId = productCursor.getString(1);

		productName = productCursor.getString(2);
		// Collapses doubled single quotes from storage, so "It''s" becomes "It's"; the same is
		// done to description, attribute JSON and brand.
		productName = productName.replace("''", "'");

		shareUrl = productCursor.getString(13);
		productPrice = productCursor.getString(6);
		productActualPrice = productCursor.getString(8);
		productSpecialPrice = productCursor.getString(7);

		description = productCursor.getString(3);
		description = description.replace("''", "'");
		String strList = productCursor.getString(5);

		attributeGroup = productCursor.getString(17);
		attributeGroup = attributeGroup.replace("''", "'");

		CustomLogger.showLog("india", "iamges url : " + strList);
		CustomLogger.showLog("foxtrox", attributeGroup);

		int optionCount = 0;
		// An empty count is treated as 0. A non-numeric value makes parseInt throw
		// NumberFormatException.
		if (productCursor.getString(10).equalsIgnoreCase("")) {
			optionCount = 0;
		} else {
			optionCount = Integer.parseInt(productCursor.getString(10));
		}

		int variantCount = 0;
		if (productCursor.getString(11).equalsIgnoreCase("")) {
			variantCount = 0;
		} else {
			variantCount = Integer.parseInt(productCursor.getString(11));
		}

		// Strips the brackets, then splits on commas with any surrounding spaces. For example,
		// "[a.jpg, b.jpg]" gives ["a.jpg", "b.jpg"], and an empty string gives a one-element list
		// holding "". Arrays.asList returns a fixed-size list.
		strList = strList.replaceAll("\\[", "");
		strList = strList.replaceAll("\\]", "");
		imageUrls = Arrays.asList(strList.split("\\s*,\\s*"));

		CustomLogger.showLog("Alpha", "Image urls are " + imageUrls.toString());

		// Google Analytics Code
		tracker = ((UIApplication) getActivity().getApplication()).getTracker(UIApplication.TrackerName.APP_TRACKER, appKeyGoogleAnalytics);
		tracker.setScreenName("Individual Product Screen of" + productName);
		tracker.enableAdvertisingIdCollection(true);
		tracker.send(new HitBuilders.AppViewBuilder().build());

		mViewPager = (ViewPager) view.findViewById(R.id.pagerImages);
		ProductName = (TextView) view.findViewById(R.id.current_productname);

		tvCurrencySymbol = (TextView) view.findViewById(R.id.tvCurrencySymbol);
		tvCurrencySymbol2 = (TextView) view.findViewById(R.id.tvCurrencySymbol2);

		// When the currency is "INR", both symbol views keep whatever text the layout gives them.
		String symbol = Utils.getCurrency(context);

		if (!symbol.equalsIgnoreCase("INR")) {
			tvCurrencySymbol.setText(symbol);
			tvCurrencySymbol2.setText(symbol);
		}

		ProductPrice = (TextView) view.findViewById(R.id.current_productprice);
		SpecailPrice = (TextView) view.findViewById(R.id.current_productspecialprice);
		SpecailPriceContainer = (LinearLayout) view.findViewById(R.id.special_price_container);

		variant_hidden = (TextView) view.findViewById(R.id.variant_hidden_value);
		variant_hidden_actual_price_value = (TextView) view.findViewById(R.id.variant_hidden_actual_price_value);
		Description = (TextView) view.findViewById(R.id.desc);

		LinearLayout llbrandArea = (LinearLayout) view.findViewById(R.id.llbrandarea);
		brand = (TextView) view.findViewById(R.id.tvbrandValue);

		LinearLayout llproductCodeArea = (LinearLayout) view.findViewById(R.id.llproductCodeArea);
		productCode = (TextView) view.findViewById(R.id.tvProductCode);

		llAddTOContainer = (LinearLayout) view.findViewById(R.id.llAddTOContainer);
		btnAddToCart = (Button) view.findViewById(R.id.btnAddToCart);
		togglebtnAddToFavourite = (ToggleButton) view.findViewById(R.id.btnFav);
		btnShareButton = (Button) view.findViewById(R.id.share_btn);
		circularImageIndicator = view.findViewById(R.id.indicator);
		mCirclePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		// The page indicator is only made visible for two or more images; otherwise its layout
		// visibility stands.
		if (imageUrls.size() > 1) {
			circularImageIndicator.setVisibility(View.VISIBLE);
		}
		// Passing this as the click callback makes a tap on an image call imageClicked.
		pagerAdapter = new ProductImagePagerAdapter(getActivity(), imageUrls, this);
		mViewPager.setAdapter(pagerAdapter);

		mCirclePageIndicator.setViewPager(mViewPager);
		mCirclePageIndicator.setOnPageChangeListener(this);

		// Only ever sets checked to true. The change listener is attached further down, so
		// restoring the saved state does not trigger onCheckedChanged and its dialog.
		if (databaseHelper.getFav_stat(Integer.parseInt(productCursor.getString(1)))) {
			togglebtnAddToFavourite.setChecked(true);
		}

		togglebtnAddToFavourite.setTag(view);
		btnAddToCart.setTag(view);

		lvOptions = (ScrollDisabledListView) view.findViewById(R.id.option_parent_holder);

		btnAddToCart.setOnClickListener(this);
		togglebtnAddToFavourite.setOnCheckedChangeListener(this);
		btnShareButton.setOnClickListener(this);

		ProductName.setText(productName);

		String brandValue = productCursor.getString(productCursor.getColumnIndex("brand"));
		brandValue = brandValue.replace("''", "'");
		// Empty brand hides the whole brand row; the product code row below follows the same rule.
		if (brandValue.length() != 0) {
			llbrandArea.setVisibility(View.VISIBLE);
			brand.setText(brandValue);
		} else {
			llbrandArea.setVisibility(View.GONE);
		}

		String productCodeValue = productCursor.getString(productCursor.getColumnIndex("product_code"));
		if (productCodeValue.length() != 0) {
			llproductCodeArea.setVisibility(View.VISIBLE);
			productCode.setText(productCodeValue);
		} else {
			llproductCodeArea.setVisibility(View.GONE);
		}

		List<String> lsKeys = new ArrayList<String>();
		List<String> lsValues = new ArrayList<String>();
		LinearLayout specArea = (LinearLayout) view.findViewById(R.id.spec_area);

		TableLayout tlAttribute = (TableLayout) view.findViewById(R.id.tlspecficationdd);

		// Expects a JSON object of groups, each an object of attribute names to values. The
		// "Description" entry is dropped from every group. Each group adds a bold header row, then
		// one inflated row per attribute in the reverse of the order keys() returns. For example,
		// {"General":{"Color":"Red","Size":"M"}} gives a General header followed by Size M and
		// then Color Red.
		if (attributeGroup.length() != 0) {
			specArea.setVisibility(View.VISIBLE);
			try {
				JSONObject json = (JSONObject) new JSONTokener(attributeGroup).nextValue();

				Iterator<?> keys = json.keys();
				while (keys.hasNext()) {
					// Clearing both lists for each group keeps each header followed only by its
					// own attributes.
					lsKeys.clear();
					lsValues.clear();
					String groupName = String.valueOf(keys.next());
					JSONObject groupAttributes = json.getJSONObject(groupName);
					groupAttributes.remove("Description");

					CustomLogger.showLog("foxtrox", "data json :" + groupAttributes);
					TableRow rowAttributeHeader = new TableRow(context);
					rowAttributeHeader.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

					TextView tvrowAttributeHeader = new TextView(context);
					tvrowAttributeHeader.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
					tvrowAttributeHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					tvrowAttributeHeader.setTextColor(Color.parseColor("#000000"));
					tvrowAttributeHeader.setPadding(0, 5, 5, 5);
					tvrowAttributeHeader.setTypeface(null, Typeface.BOLD);

					tvrowAttributeHeader.setText(groupName);

					rowAttributeHeader.addView(tvrowAttributeHeader);

					tlAttribute.addView(rowAttributeHeader);

					Iterator<String> keys2 = groupAttributes.keys();
					while (keys2.hasNext()) {
						String keysAttri = String.valueOf(keys2.next());
						lsKeys.add(keysAttri);

						CustomLogger.showLog("foxtrox", "keys :" + keysAttri);
						String value = groupAttributes.getString(keysAttri);
						lsValues.add(value);
						CustomLogger.showLog("foxtrox", "values :" + value);
					}

					for (int z = lsKeys.size() - 1; z >= 0; z--) {
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View row = inflater.inflate(R.layout.crow_specification, null, false);
						TextView tvrowKey = (TextView) row.findViewById(R.id.tvrowKey);
						TextView tvrowValue = (TextView) row.findViewById(R.id.tvrowValue);

						tvrowKey.setText(lsKeys.get(z));
						tvrowValue.setText(lsValues.get(z));
						tlAttribute.addView(row);

					}
				}

			} catch (JSONException e) {
				specArea.setVisibility(View.GONE);
				CustomLogger.showLog("foxtrox", "error :" + e.getMessage());
			}
		} else {
			specArea.setVisibility(View.GONE);

		}

		// A description is rendered as HTML only when it is non-empty and not made up entirely of
		// whitespace. Both other cases show the italic no-description text.
		if (description.length() != 0 && !description.matches("\\s+")) {
			Log.d("empty", description);
			Description.setText(Html.fromHtml(description));
		} else if (description.length() != 0 && description.matches("\\s+")) {
			Description.setTextAppearance(getActivity(), R.style.italicText);
			String nodesc = getString(R.string.nodescription);
			Description.setText(nodesc);
		} else if (description.length() == 0) {
			Description.setTextAppearance(getActivity(), R.style.italicText);
			String nodesc = getString(R.string.nodescription);
			Description.setText(nodesc);
		}

		String[][] dataVariant;
		// When the bundle carries both "optionsvalues" and "option", the variant matching those
		// option values is looked up; otherwise the product's first variant is used. Variant rows
		// read below use column 1 id, 2 price, 3 option values, 4 special price.
		if (productbundle.containsKey("optionsvalues") && productbundle.containsKey("option")) {
			// get variants based upon selected options
			String[] optionsValues = Utils.convertStringToArray(productbundle.getString("optionsvalues"));
			CustomLogger.showLog("hotel", "optionvalues ld;shkshdkh : " + optionsValues);
			dataVariant = getVariantForProductFromOptionParam(productId, optionsValues);

		} else {
			// get first available variant for that product
			dataVariant = getFirstVariantForProduct(productId);

		}
		CustomLogger.showLog("hotel", "datavarient lenght: " + dataVariant.length);

		// Decides two flags from the stored counts. No options and no variants: not purchasable,
		// no options. No options but some variants: purchasable without an option list. Exactly
		// one option and no variants: not purchasable. Anything else: options shown, purchasable
		// only when a variant matches the chosen options.
		if (optionCount == 0 && variantCount == 0) {
			addToCartAvailable = false;
			showOptionsFlag = false;
		} else if (optionCount == 0 && variantCount != 0) {
			addToCartAvailable = true;
			showOptionsFlag = false;
		} else if (optionCount == 1 && variantCount == 0) {
			addToCartAvailable = false;
			showOptionsFlag = false;
		} else {
			// For example, with 2 options and 3 variants but no variant matching the chosen
			// values, dataVariant is empty. Options are still shown so another choice can be made,
			// but cart and price come from the unavailable branch.
			addToCartAvailable = dataVariant.length != 0;
			showOptionsFlag = true;
		}

		TextView tvUnbavailable = (TextView) view.findViewById(R.id.tvUnavailable);

		if (addToCartAvailable) {
			// if its tru means can be added to cart
			// hide not available text view
			// initialissing variants value as per choosed option parameter
			Long variantId = Long.parseLong(dataVariant[0][1]);

			productbundle.putLong("variantId", variantId);

			tvUnbavailable.setVisibility(View.GONE);

			// For example, price "500" with special "450" shows 500 struck through and 450 in the
			// special container, and the cart then uses 450.
			if (dataVariant[0][4].length() != 0) {
				ProductPrice.setText(dataVariant[0][2]);
				ProductPrice.setPaintFlags(ProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				SpecailPriceContainer.setVisibility(View.VISIBLE);
				productActualPrice = dataVariant[0][4];
				SpecailPrice.setText(dataVariant[0][4]);
			} else {
				ProductPrice.setText(dataVariant[0][2]);
				productActualPrice = dataVariant[0][2];

				// Clears the strike-through flag with a mask so only that bit changes and other
				// paint flags are kept.
				ProductPrice.setPaintFlags(ProductPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				SpecailPriceContainer.setVisibility(View.GONE);
				tvCurrencySymbol.setVisibility(View.VISIBLE);

			}
			llAddTOContainer.setVisibility(View.VISIBLE);
			btnAddToCart.setVisibility(View.VISIBLE);

		} else {

			tvUnbavailable.setVisibility(View.VISIBLE);

			// Unavailable products show the "best_price" column without strike-through, and the
			// cart controls are hidden.
			String price = productCursor.getString(productCursor.getColumnIndex("best_price"));
			ProductPrice.setText(price);
			ProductPrice.setPaintFlags(ProductPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			SpecailPriceContainer.setVisibility(View.GONE);

			tvCurrencySymbol.setVisibility(View.VISIBLE);

			llAddTOContainer.setVisibility(View.GONE);
			btnAddToCart.setVisibility(View.GONE);

		}

		// Option rows use column 1 id, 2 product id, 3 position and 4 name, parsed into Option
		// objects for the adapter.
		String[][] dataOptions = getOptionsEntryForProduct(productId);
		ArrayList<Option> optionlist = new ArrayList<Option>();

		if (showOptionsFlag) {
			try {
				// Values come from the chosen variant's column 3 when a variant was found, and
				// from the bundle's own "optionsvalues" otherwise.
				String optionsvalues = dataVariant.length != 0 ? dataVariant[0][3] : productbundle.getString("optionsvalues");

				CustomLogger.showLog("hotel", "sdkjghklsdhih " + optionsvalues);

				// The chosen variant's option values (without a matching variant, the chosen ones)
				// are written back into the shared bundle, which is also handed to the options adapter.
				productbundle.putString("optionsvalues", optionsvalues);
				String optionButtonValues[] = Utils.convertStringToArray(optionsvalues);

				int optionsLength = dataOptions.length;
				for (int i = 0; i < optionsLength; i++) {
					Option optionObject = new Option();
					optionObject.setId(Integer.parseInt(dataOptions[i][1]));
					optionObject.setProductId(Integer.parseInt(dataOptions[i][2]));
					optionObject.setPosition(Integer.parseInt(dataOptions[i][3]));
					optionObject.setName(dataOptions[i][4]);
					optionlist.add(optionObject);
				}
				optionAdapter = new OptionsButtonViewAdapter(context, optionlist, optionButtonValues, productbundle);
				lvOptions.removeViewInLayout(lvOptions);
				lvOptions.setAdapter(optionAdapter);
				Utils.setListViewHeightBasedOnChildren(lvOptions);

			} catch (Exception ex) {
				CustomLogger.showLog("Beta", "Error : " + ex.getMessage());

			}
		}
		// Posted rather than called directly, so the scroll to the top runs after the views added
		// above are laid out.
		svindi.post(new Runnable() {

			public void run() {
				svindi.scrollTo(0, 0);
			}
		});

	}

	/**
	 * Thin wrappers that parse the id string to int before calling the database helper; a
	 * non-numeric id throws NumberFormatException.
	 */
	public String[][] getOptionsEntryForProduct(String productId) {
		return databaseHelper.getOptionsEntryForProduct(Integer.parseInt(productId));
	}

	public String[][] getFirstVariantForProduct(String productId) {
		return databaseHelper.getFirstVariantForProduct(Integer.parseInt(productId));
	}

	public String[][] getVariantForProductFromOptionParam(String productid, String[] optionReceivedvalue) {
		return databaseHelper.getVariantForProductFromOptionParam(Integer.parseInt(productId), optionReceivedvalue);
	}

	@Override
	public void imageClicked() {
		Log.d("Alpha", "Image Clicked " + currentPageNo);
		Bundle bundle = new Bundle();
		bundle.putInt("pageno", currentPageNo);

		ViewProductImageFragment fragment = new ViewProductImageFragment();
		fragment.setImageUrlList(imageUrls);
		TabActivity.setIndividualProduct("individualImages", fragment, bundle);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch (id) {
			case R.id.btnFav:
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().getAttributes().windowAnimations = R.style.AddCartDialogAnimationZoom;
				dialog.setContentView(R.layout.crow_dialog_addedtofav);
				dialog.show();

				TextView message = (TextView) dialog.findViewById(R.id.message);

				if (isChecked) {
					// A purchasable product is stored with its variant id and productActualPrice.
					// Otherwise variant 0 and the cursor's column-6 price are used.
					if (addToCartAvailable) {
						databaseHelper.addFav(Integer.parseInt(productCursor.getString(1)), productbundle.getLong("variantId"),
								Double.parseDouble(productActualPrice));
					} else {
						databaseHelper.addFav(Integer.parseInt(productId), 0L, Double.parseDouble(productPrice));
					}
					String addedtofav = getString(R.string.prodaddedtofav);

					message.setText(addedtofav);
				} else {
					String remedtofav = getString(R.string.prodremfromfav);

					message.setText(remedtofav);
					databaseHelper.removeFav(Integer.parseInt(productId));
				}

				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				};
				handler.postDelayed(runnable, 1000);
				break;
			default:
				break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// The parameter is the selected page index, which shadows the cursor row field of the same
		// name.
		currentPageNo = position;
	}

	public void showOfflineDialog() {
		// Builds a confirmation window with the no-internet message and an OK button. Its positive
		// response only runs the base behaviour.
		alertMessage = getResources().getString(R.string.noInternetIndiVisualProduct);
		new ConfirmationWindow(getActivity(), "No Internet", alertMessage, "OK", "") {
			@Override
			protected void setPositiveResponse() {
				super.setPositiveResponse();

			}
		};
	}

	/**
	 * Drives the network path: message 852 starts a fetch and message 853 renders the result.
	 * Message 853 relies on 852 having created progressDialog first.
	 */
	UIHandler handler = new UIHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// load the product from the server
				case 852:
					// Back handling in TabActivity is switched off while the fetch runs and
					// switched back on in the 853 branch.
					TabActivity.flagBackHandle = false;

					// With a network, it builds the payload and URL from productId, shows a
					// loading dialog that an outside touch cannot cancel, and starts
					// GetIndividualProduct with this handler. Without a network, it shows the
					// offline dialog and leaves the screen.
					if (Utils.isNetworkAvailable(getActivity())) {
						String payload = Utils.genrateProductIdPayload(getActivity(), productId);
						String url = Utils.buildUrl(URL.getIndividualProduct(), payload, getActivity());

						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setCanceledOnTouchOutside(false);
						String loadingMessage = context.getString(R.string.loadingmsg);
						progressDialog.setMessage(loadingMessage);
						progressDialog.show();
						new GetIndividualProduct(getActivity(), url, handler).execute();
					} else {
						showOfflineDialog();
						TabActivity.ProductBackPressed(null);
					}
					break;
				// product data has been loaded
				case 853:
					progressDialog.dismiss();
					TabActivity.flagBackHandle = true;
					// Still not stored: the server could not be read or did not know the product.
					if (databaseHelper.getProductUpdateStatus(productId).equals("")) {
						showOfflineDialog();
						TabActivity.ProductBackPressed(null);
						break;
					}
					initProductAttributes();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Created in the 852 branch and dismissed in the 853 branch.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session calls are wrapped so that any exception they throw is ignored and
		// does not stop the fragment from starting.
		TabActivity.flagBackHandle = true;

		try {
			GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
			FlurryAgent.onStartSession(getActivity(), appKeyFlurry);
			FlurryAgent.logEvent("Individual Product Screen");
		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Still null when the view goes before a fetched product arrived.
		if (productCursor != null) {
			productCursor.close();
		}
	}

}
