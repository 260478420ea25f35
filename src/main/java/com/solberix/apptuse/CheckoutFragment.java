/*
 * Shows the shopping cart: rows from DatabaseHelper.getCart() choose between an empty layout and a
 * filled one with a subtotal and a list, and the inner adapter binds each row. Deleting a row or
 * changing its quantity writes to the database first, then updates the in-memory row list, the
 * subtotal views and the tab view. The checkout button checks the network, then cartError compares
 * cart quantities with stock, and it opens the checkout web view only when no row is over stock.
 * The adapter shares the fragment's context, databaseHelper and subtotal views. Its single holder
 * field is reassigned on every getView, so each listener keeps its own copy of its row's holder.
 */
package com.solberix.apptuse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.apptuse.app01280639.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.helper.PreferenceHelper;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.solberix.apptuse.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CheckoutFragment extends Fragment {
	ListView lscheckout;
	/**
	 * One inner list per cart row, holding columns 0 to 18 copied from cartProducts; it stays null
	 * for an empty cart.
	 */
	private ArrayList<ArrayList<String>> biDemArrList;
	Context context;
	Button btnCheckout;
	LinearLayout rlEmptyCart;
	LinearLayout rlfilledCart;
	CheckoutListViewAdapter clvAdapter;
	ActionBar actionBar;
	/**
	 * Raw cart rows, read once per onCreateView; their count decides between the empty and filled
	 * layouts.
	 */
	String[][] cartProducts;
	
	/**
	 * Item-count label and price of the subtotal, rewritten from getCartSubTotal after every
	 * delete or quantity update, with index 1 as the count and index 0 as the price.
	 */
	public TextView subtotal, subtotal_price;
	DatabaseHelper databaseHelper;
	String cartLink;
	/**
	 * Error panel that cartError fills and shows when a cart quantity exceeds stock, and that the
	 * OK text hides.
	 */
	LinearLayout llErrorlayout;
	TextView tvError, tvErrorOK;

	private PreferenceHelper preferenceHelper;
	private String appKeyGoogleAnalytics;
	private Tracker t;
	private String appKeyFlurry = "";

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The analytics keys are read here because onStart, which uses them, runs after onCreate.
		preferenceHelper = new PreferenceHelper(getActivity());
		appKeyGoogleAnalytics = preferenceHelper.getPreference("android_ga_code");
		appKeyFlurry = preferenceHelper.getPreference("android_flurry_code");
	}

	@Override
	public void onStart() {
		super.onStart();
		TabActivity.flagBackHandle = true;
		// Any exception from the analytics and Flurry setup is caught and ignored, so a tracking
		// failure does not stop onStart.
		try {
			GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
			t = ((UIApplication) getActivity().getApplication()).getTracker(UIApplication.TrackerName.APP_TRACKER, appKeyGoogleAnalytics);
			t.setScreenName("Checkout Screen");
			t.enableAdvertisingIdCollection(true);
			t.send(new HitBuilders.AppViewBuilder().build());
			FlurryAgent.onStartSession(getActivity(), appKeyFlurry);

			FlurryAgent.logEvent("Checkout Screen");
		} catch (Exception e) {

		}
	}

	/**
	 * Reuses the activity's custom action bar view: the title is set to the shopping cart string
	 * and shown, and search, sort, terms, back, cancel and the search container are hidden.
	 */
	private void setCustomActionBar() {
		actionBar = ((TabActivity) getActivity()).getSupportActionBar();
		View crowActionBar = actionBar.getCustomView();

		TextView tvAppHeader = (TextView) crowActionBar.findViewById(R.id.tvAppName);
		ImageView ivSearch = (ImageView) crowActionBar.findViewById(R.id.ivSearch);
		ImageView ivSort = (ImageView) crowActionBar.findViewById(R.id.ivSort);
		TextView tvTerm = (TextView) crowActionBar.findViewById(R.id.tvTerms);
		Button btnBack = (Button) crowActionBar.findViewById(R.id.btnBackPressed);
		TextView tvCancel = (TextView) crowActionBar.findViewById(R.id.tvCancel);
		View llcontainer = crowActionBar.findViewById(R.id.llSearchContainer);

		String shopcartString = getString(R.string.shopping_cart);
		tvAppHeader.setText(shopcartString);

		tvAppHeader.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		tvCancel.setVisibility(View.GONE);
		llcontainer.setVisibility(View.GONE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Flag 0 hides the keyboard however it was opened, before the cart layout is inflated.
		inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		View view = inflater.inflate(R.layout.fragment_checkout, container, false);
		context = getActivity().getApplicationContext();

		rlEmptyCart = (LinearLayout) view.findViewById(R.id.rlemptyCartContainer);
		rlfilledCart = (LinearLayout) view.findViewById(R.id.llCartcontainer);

		llErrorlayout = (LinearLayout) view.findViewById(R.id.llErrorMessageContainer);
		llErrorlayout.setVisibility(View.GONE);
		tvError = (TextView) view.findViewById(R.id.tvErrorMessage);
		tvErrorOK = (TextView) view.findViewById(R.id.tvErrorOk);

		TextView tvrupeeSymbolcheckout = (TextView) view.findViewById(R.id.tvrupeeSymbolcheckout);

		// The layout's default currency text is kept for INR; any other code from
		// Utils.getCurrency replaces it, compared case-insensitively.
		String symbol = Utils.getCurrency(context);
		if (!symbol.equalsIgnoreCase("INR")) {
			tvrupeeSymbolcheckout.setText(symbol);
		}

		subtotal = (TextView) view.findViewById(R.id.subtotal);
		subtotal_price = (TextView) view.findViewById(R.id.subtotal_price);
		btnCheckout = (Button) view.findViewById(R.id.checkout_btn);
		context = getActivity().getApplicationContext();
		databaseHelper = DatabaseHelper.getInstance(getActivity());

		setCustomActionBar();
		cartProducts = databaseHelper.getCart();

		// An empty cart shows only the empty-cart container and leaves biDemArrList null, so the
		// adapter built below reports zero rows.
		if (cartProducts.length == 0) {
			rlEmptyCart.setVisibility(View.VISIBLE);
			rlfilledCart.setVisibility(View.GONE);
		} else {
			rlEmptyCart.setVisibility(View.GONE);
			rlfilledCart.setVisibility(View.VISIBLE);
			// E.g. a count of 3 is shown as the subtotal string, 3 and the items string, separated
			// by spaces.
			String[] subtotStats = databaseHelper.getCartSubTotal();
			String subtotalString = getString(R.string.subtotal);
			String itemsString = getString(R.string.items);
			subtotal.setText(subtotalString + " " + subtotStats[1] + " "+itemsString);
			subtotal_price.setText(subtotStats[0]);

			biDemArrList = new ArrayList<ArrayList<String>>();

			for (int i = 0; i < cartProducts.length; i++) {
				ArrayList<String> biDemArrListinner = new ArrayList<String>();
				// Copies columns 0 to 18 inclusive, so every cart row must have at least 19
				// columns. Columns used later: 1 product id, 2 name, 4 image URI, 16 cart
				// quantity, 17 variant id.
				for (int j = 0; j <= 18; j++) {
					biDemArrListinner.add(j, cartProducts[i][j]);
				}
				biDemArrList.add(i, biDemArrListinner);
			}
		}

		lscheckout = (ListView) view.findViewById(R.id.lsCheckoutProduct);

		// The adapter holds this same list object, so removals and quantity edits made through it
		// also change biDemArrList.
		clvAdapter = new CheckoutListViewAdapter(biDemArrList);
		// onCreateView already runs on the main thread, where runOnUiThread runs the action at
		// once, so the adapter is set before the view is returned.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lscheckout.setAdapter(clvAdapter);
			}
		});

		btnCheckout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomLogger.showLog("Gama", "Checkout clicked");
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The network is checked first, so the offline dialog appears without the stock
				// check running.
				Boolean isInternetPresent = Utils.isNetworkAvailable(context);
				if (isInternetPresent) {
					// cartError both decides and reports, filling and showing the error panel
					// itself, so only the success path is handled here.
					if (!cartError()) {
						TabActivity.setIndividualProduct("checkoutWebView", new WebviewFragment(), null);
					}
				} else {
					// Offline: a title-less dialog with a transparent background appears, and the
					// posted runnable closes it after 3000 ms if it is still showing.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().getAttributes().windowAnimations = R.style.AddCartDialogAnimationZoom;
					dialog.setContentView(R.layout.no_internet_connection_detected);
					dialog.show();
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					};
					handler.postDelayed(runnable, 3000);
				}

			}
		});

		// OK only hides the panel; the next checkout tap runs cartError again.
		tvErrorOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				llErrorlayout.setVisibility(View.GONE);
			}
		});

		return view;
	}

	/**
	 * Walks every row of getCartQuantity() and flags each one whose cart_quantity is above its
	 * stock quantity. For each such row, seller_error has every "_" replaced by the stock count
	 * and every "*" by the product name, and the messages are joined with no separator. Example:
	 * cart 5, stock 3, name Mug fills the template with 3 and Mug, and true is returned. The
	 * cursor is closed before the panel is updated.
	 */
	private boolean cartError() {
		boolean error = false;
		String errorString = "";
		Cursor curCartData = databaseHelper.getCartQuantity();

		// On an empty cursor isAfterLast is already true, so the loop is skipped and false is
		// returned.
		curCartData.moveToFirst();

		while (!curCartData.isAfterLast()) {

			int cart_quantity = curCartData.getInt(curCartData.getColumnIndex("cart_quantity"));
			int product_quantity = curCartData.getInt(curCartData.getColumnIndex("quantity"));

			String product_name = curCartData.getString(curCartData.getColumnIndex("name"));

			if (cart_quantity > product_quantity) {
				String errorStringL = context.getString(R.string.seller_error);
				errorStringL = errorStringL.replace("_", "" + product_quantity);
				errorStringL = errorStringL.replace("*", "" + product_name);
				errorString += errorStringL;

				error = true;
			}

			curCartData.moveToNext();
		}
		curCartData.close();

		if (error) {
			llErrorlayout.setVisibility(View.VISIBLE);
			tvError.setText(errorString);
		}

		return error;

	}

	// LISTVIEW ADAPTER
	private class CheckoutListViewAdapter extends BaseAdapter {

		private ArrayList<ArrayList<String>> products;
		private LayoutInflater inflater;
		private String symbol = "";
		DisplayImageOptions options;
		private String variantId;
		/**
		 * Last holder created or looked up by getView; each call reassigns it, so listeners copy
		 * it into their own field when they are created.
		 */
		Holder holder;

		/**
		 * Views of one row plus the product id and options text last bound to it, stored as the
		 * row view's tag so recycled views skip the findViewById calls.
		 */
		private class Holder {
			TextView tvProductName;
			ImageView ivProductimage;
			ProgressBar progressbar;
			TextView tvPrice;
			TextView tvSpecial;
			TextView tvrupeeSymbolCart;
			TextView tvrupeeSymbolSpl;
			Button btnDeleteCart;
			EditText etProductQty;
			Button update_quantity_button;
			RelativeLayout quantity_notifier_box;
			Button quantity_notifier_box_layout_close;
			TextView quantity_notifier_box_layout_message, tvoptionsdetails;
			int productId;
			String variant;
			/**
			 * Watcher currently attached to etProductQty, kept so the next bind of this view can
			 * detach it.
			 */
			TextWatcher watcher;
		}

		public CheckoutListViewAdapter(ArrayList<ArrayList<String>> biDemArrList) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.products = biDemArrList;
		}

		@Override
		public int getCount() {
			// biDemArrList is null for an empty cart, which counts as zero rows here.
			return products == null ? 0 : products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				view = inflater.inflate(R.layout.crow_list_checkout_single, parent, false);

				holder = new Holder();

				holder.tvProductName = (TextView) view.findViewById(R.id.tvProductNameSingleListCart);
				holder.ivProductimage = (ImageView) view.findViewById(R.id.ivcheckoutSingleListProduct);
				holder.progressbar = (ProgressBar) view.findViewById(R.id.progressbrcart);
				holder.tvPrice = (TextView) view.findViewById(R.id.tvProductPriceCart);
				holder.tvSpecial = (TextView) view.findViewById(R.id.tvProductSpecialPriceCart);
				holder.tvrupeeSymbolCart = (TextView) view.findViewById(R.id.tvrupeeSymbolCart);
				holder.tvrupeeSymbolSpl = (TextView) view.findViewById(R.id.tvrupeeSymbolCart2);
				holder.btnDeleteCart = (Button) view.findViewById(R.id.btn_deleteCart);
				holder.etProductQty = (EditText) view.findViewById(R.id.etProductQty);

				holder.update_quantity_button = (Button) view.findViewById(R.id.update_quantity_button);
				holder.quantity_notifier_box = (RelativeLayout) view.findViewById(R.id.quantity_notifier_box);
				holder.quantity_notifier_box_layout_close = (Button) view.findViewById(R.id.quantity_notifier_box_layout_close);
				holder.quantity_notifier_box_layout_message = (TextView) view.findViewById(R.id.quantity_notifier_box_layout_message);
				holder.tvoptionsdetails = (TextView) view.findViewById(R.id.tvoptionsdetails);

				// The id becomes the position at which this view was first inflated; later binds
				// of a recycled view keep it.
				holder.etProductQty.setId(position);

				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// Every bind starts with the update button hidden; only the watcher below shows it
			// again, after an edit.
			holder.update_quantity_button.setVisibility(View.INVISIBLE);

			String symbol = Utils.getCurrency(context);

			if (!symbol.equalsIgnoreCase("INR")) {
				holder.tvrupeeSymbolCart.setText(symbol);
				holder.tvrupeeSymbolSpl.setText(symbol);
			}

			holder.tvProductName.setText((products.get(position)).get(2));
			// The watcher of this view's previous row goes before the field is refilled.
			holder.etProductQty.removeTextChangedListener(holder.watcher);
			// Set while no watcher is attached, so binding the saved quantity does not show the
			// update button.
			holder.etProductQty.setText((products.get(position)).get(16));

			// Column 17 is the variant id; row 0 of its variant data gives the regular price at
			// index 2, the option values at index 3 and the special price at index 4.
			variantId = (products.get(position)).get(17);
			String[][] dataVariant = databaseHelper.getVariantForProduct(Long.parseLong(variantId));
			CustomLogger.showLog("Checkout", "DataVariant Count : " + dataVariant.length);
			// A non-empty special price strikes through the regular price and shows both.
			// Otherwise the strike flag is cleared with a mask, because a recycled view may still
			// carry it from another row.
			if (dataVariant[0][4].length() != 0) {
				holder.tvPrice.setText(dataVariant[0][2]);
				holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvrupeeSymbolSpl.setVisibility(View.VISIBLE);
				holder.tvSpecial.setVisibility(View.VISIBLE);
				holder.tvSpecial.setText(dataVariant[0][4]);
			} else {
				holder.tvPrice.setText(dataVariant[0][2]);
				holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				holder.tvSpecial.setVisibility(View.GONE);
				holder.tvrupeeSymbolSpl.setVisibility(View.GONE);
			}

			String optiondesccart = "";

			String[][] data = databaseHelper.getOptionsEntryForProduct(Integer.parseInt((products.get(position)).get(1)));
			// Each pass replaces the array, so only the last variant row's values remain, split on
			// ":;", e.g. "Red:;Large" gives Red and Large.
			String[] firstOptionStandard = new String[dataVariant.length];

			for (int i = 0; i < dataVariant.length; i++) {
				firstOptionStandard = dataVariant[i][3].split(":;");
			}

			// Option text is skipped only for a product with one option named "Title" and one
			// variant whose first value is "Default Title". In that case the options text is
			// empty.
			if (!(data.length == 1 && data[0][4].equals("Title") && dataVariant.length == 1 && firstOptionStandard[0].equals("Default Title"))) {
				// Option name i (index 4 of options row i) is paired with value i, e.g. "Color -
				// Red" and "Size - Large", each followed by a newline.
				for (int i = 0; i < data.length; i++) {
					optiondesccart = optiondesccart + data[i][4] + " - " + firstOptionStandard[i] + "\n";
				}

				holder.variant = optiondesccart;
				CustomLogger.showLog("bundlelog", "optionsdesccart : " + optiondesccart);
			}
			holder.tvoptionsdetails.setText(optiondesccart);

			holder.productId = Integer.parseInt((products.get(position)).get(1));
			String imageUri = products.get(position).get(4);

			// A non-empty URI is loaded into the image view. Otherwise cancelRequest is called for
			// that view and its drawable cleared, so a recycled row does not keep another
			// product's picture.
			if (!TextUtils.isEmpty(imageUri))
				StaticConstant.getInstance(context).load(imageUri).into(holder.ivProductimage);
			else {
				StaticConstant.getInstance(context).cancelRequest(holder.ivProductimage);
				holder.ivProductimage.setImageDrawable(null);
			}

			// Removes the row from the database by product id (column 1) and variant id (column
			// 17), then from the shared list. It then reloads the cart to pick the empty layout or
			// show the new subtotal.
			holder.btnDeleteCart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v1) {
					databaseHelper.removeFromCart(getActivity(), Integer.parseInt(products.get(position).get(1)),
							Long.parseLong(products.get(position).get(17)));
					products.remove(position);
					notifyDataSetChanged();
					clvAdapter.notifyDataSetChanged();

					String[][] cart_products_updated = databaseHelper.getCart();

					if (cart_products_updated.length == 0) {
						rlEmptyCart.setVisibility(View.VISIBLE);
						rlfilledCart.setVisibility(View.GONE);
					} else {
						String[] subtotStats = databaseHelper.getCartSubTotal();
						String subtotalString = context.getString(R.string.subtotal);
						String itemsString = context.getString(R.string.items);
						subtotal.setText(subtotalString + " " + subtotStats[1] + " "+itemsString);
						subtotal_price.setText(subtotStats[0]);
					}
					TabActivity.setTabView();
				}
			});

			// Stored in the holder so the next bind of this view can detach it.
			holder.etProductQty.addTextChangedListener(holder.watcher = new TextWatcher() {

				Holder holders = holder;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					CustomLogger.showLog("Checkout", "position : " + position);
					int savedQuantity, typedQuantity;
					// The saved value is read from the list on every edit, so it reflects
					// quantities written by the update button.
					savedQuantity = Integer.parseInt((products.get(position)).get(16));
					if (s.toString().equalsIgnoreCase("")) {
						typedQuantity = 0;
					} else {
						typedQuantity = Integer.parseInt(s.toString());
					}

					CustomLogger.showLog("Checkout", "saved : " + savedQuantity + "  typed : " + typedQuantity);
					// Column 16, the saved quantity, is compared with the typed amount. The button
					// stays hidden when it is 0, when the text equals it, or when the text is empty or 0.
					// Empty text counts as 0, and non-numeric text throws NumberFormatException.
					if (savedQuantity == 0) {
						holders.update_quantity_button.setVisibility(View.GONE);
					} else if (savedQuantity == typedQuantity) {
						holders.update_quantity_button.setVisibility(View.GONE);
					} else if (typedQuantity == 0) {
						holders.update_quantity_button.setVisibility(View.GONE);
					} else {
						CustomLogger.showLog("Checkout", "inside else");
						String updateString = context.getString(R.string.update);
						holders.update_quantity_button.setText(updateString);
						holders.update_quantity_button.setTextColor(getResources().getColor(R.color.iconblue));
						holders.update_quantity_button.setVisibility(View.VISIBLE);
					}

					holder = holders;

				}
			});

			holder.update_quantity_button.setOnClickListener(new OnClickListener() {

				// The holder of this row, as the adapter's holder field moves on to other rows.
				Holder holders = holder;

				@Override
				public void onClick(View v) {
					CustomLogger.showLog("Checkout", "inside setonclicklistner");
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

					inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

					final Button edit_quantity_local = (Button) v;
					String edit_count = String.valueOf(holders.etProductQty.getText());
					// Stock for the row's variant is read when the button is clicked, so the check
					// uses the current database value.
					int getVariantQuantityForCartProduct = databaseHelper.getVariantQuantityForCartProductUpdateCheck(Long
							.parseLong((products.get(position)).get(17)));

					// Over stock, the field, the database and column 16 are all set to the stock
					// value and a notice shows it. Example: typing 5 with stock 3 writes 3
					// everywhere.
					if (Integer.parseInt(edit_count) > getVariantQuantityForCartProduct) {
						String msgString = context.getString(R.string.seller_msg);
						msgString = msgString.replace("_", "" + getVariantQuantityForCartProduct);
						holders.quantity_notifier_box_layout_message.setText(msgString);
						holders.quantity_notifier_box.setVisibility(View.VISIBLE);
						// This setText runs the row's watcher while column 16 still holds the old
						// value, which can show the button; the setVisibility call below hides it
						// again.
						holders.etProductQty.setText(String.valueOf(getVariantQuantityForCartProduct));
						databaseHelper.updateProductCartQuantity(
								Integer.parseInt(products.get(position).get(1)),
								Long.parseLong(products.get(position).get(17)),
								getVariantQuantityForCartProduct);
						String[] subtotStats = databaseHelper.getCartSubTotal();
						String subtotalString = context.getString(R.string.subtotal);
						String itemsString = context.getString(R.string.items);
						subtotal.setText(subtotalString + " " + subtotStats[1] + " "+itemsString);
						subtotal_price.setText(subtotStats[0]);
						ArrayList<String> product_updated = products.get(position);
						product_updated.set(16, String.valueOf(getVariantQuantityForCartProduct));
						products.set(position, product_updated);
						TabActivity.setTabView();
						edit_quantity_local.setVisibility(View.INVISIBLE);
					} else {
						// Within stock, the typed amount goes to the database and column 16, the
						// button reads Saved, and after 1000 ms it is hidden and the list rebinds.
						databaseHelper.updateProductCartQuantity(
								Integer.parseInt(products.get(position).get(1)),
								Long.parseLong(products.get(position).get(17)),
								Integer.parseInt(edit_count));
						String[] subtotStats = databaseHelper.getCartSubTotal();
						String subtotalString = context.getString(R.string.subtotal);
						String itemsString = context.getString(R.string.items);
						subtotal.setText(subtotalString + " " + subtotStats[1] + " "+itemsString);
						subtotal_price.setText(subtotStats[0]);
						ArrayList<String> product_updated = products.get(position);
						product_updated.set(16, edit_count);
						products.set(position, product_updated);
						edit_quantity_local.setText("Saved");
						edit_quantity_local.setTextColor(getResources().getColor(R.color.lightgreen1));
						TabActivity.setTabView();
						final Handler handler = new Handler();
						final Runnable runnable = new Runnable() {
							public void run() {
								edit_quantity_local.setVisibility(View.INVISIBLE);
								notifyDataSetChanged();
							}
						};
						handler.postDelayed(runnable, 1000);
					}
				}
			});

			// Closing the notice only hides it; the quantity already written stays.
			holder.quantity_notifier_box_layout_close.setOnClickListener(new OnClickListener() {

				Holder holders = holder;

				@Override
				public void onClick(View v) {
					holders.quantity_notifier_box.setVisibility(View.INVISIBLE);
				}
			});

			// Returning false leaves every editor action to the default handling.
			holder.etProductQty.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					return false;
				}
			});

			// Tapping the row opens the product detail with a "cart" marker and the product id
			// from column 1 in the bundle.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("cart", "cart");
					b.putString("product_Id", (products.get(position)).get(1));
					TabActivity.setIndividualProduct("CheckoutProductIndividual", new IndividualProductFragment(), b);
				}
			});

			return view;
		}

	}

}
