/*
 * Shows the user's saved favourite products in a list, read from DatabaseHelper when the view is
 * created. onCreate reads the analytics keys from preferences. onStart and onStop open and close
 * the Google Analytics and Flurry sessions with those keys. onCreateView sets the action bar
 * title, copies each favourite row into a nested list and hands it to FavoriteListViewAdapter,
 * which looks up each row's variant price, loads its image and wires buttons to add to the cart,
 * delete the favourite, or open the product through TabActivity. Fragment fields such as
 * databaseHelper, context and the two layouts are shared with the adapter, so onCreateView must
 * set them before rows are bound.
 */
package com.solberix.apptuse;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptuse.app01280639.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.PreferenceHelper;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.solberix.apptuse.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FavouriteFragment extends Fragment {
	Context context;
	RelativeLayout rlEmptyFav, rlfilledFav;
	DatabaseHelper databaseHelper = null;
	FavoriteListViewAdapter flvAdapter;
	/**
	 * Stays null when there are no favourites; the adapter then reports zero rows.
	 */
	ArrayList<ArrayList<String>> biDemArrList;
	ListView lsFavourite;

	/**
	 * Rows as returned by getFavourite, read for their first 18 columns: column 1 is the product
	 * id, 2 the name, 4 the image URI, 8 the best price and 16 the variant id.
	 */
	String fav_products[][];
	
	private PreferenceHelper preferenceHelper;
	private String appKeyFlurry = "";
	private ActionBar actionBar;
	private String appKeyGoogleAnalytics;
	
	/**
	 * Reuses the activity's custom action bar view, showing only the title set to the favourite
	 * string and hiding the search, sort, terms, back, cancel and search-container views. It needs
	 * the host to be a TabActivity whose action bar has a custom view.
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
		String  favString = getString(R.string.favourite);
		
		tvAppHeader.setText(favString);
		
		tvAppHeader.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		tvCancel.setVisibility(View.GONE);
		llcontainer.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceHelper = new PreferenceHelper(getActivity());
		// The keys are read once here and used each time onStart opens a session.
		appKeyGoogleAnalytics = preferenceHelper.getPreference("android_ga_code");
		appKeyFlurry = preferenceHelper.getPreference("android_flurry_code");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TabActivity.flagBackHandle = true;
		// Any exception from the analytics calls is swallowed, so the screen still starts without
		// tracking.
		try {
			GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
			Tracker tracker =  ((UIApplication) getActivity().getApplication()).getTracker(UIApplication.TrackerName.APP_TRACKER,appKeyGoogleAnalytics);
			tracker.setScreenName("favourite Screen");
			tracker.enableAdvertisingIdCollection(true);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		
			FlurryAgent.onStartSession(getActivity(), appKeyFlurry);
			FlurryAgent.logEvent("favourite Screen");
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// These calls close what onStart opened and, unlike there, sit outside a try block.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
		FlurryAgent.onEndSession(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		
		view =  inflater.inflate(R.layout.fragment_favourite, container, false);
		rlEmptyFav = (RelativeLayout) view.findViewById(R.id.rlEmptyFavorite);
		rlfilledFav = (RelativeLayout) view.findViewById(R.id.rlFilledFavorite);
		
		databaseHelper = DatabaseHelper.getInstance(getActivity());
		setCustomActionBar();
		
		// An empty array switches to the empty-state layout; otherwise the filled layout is shown
		// and the rows are copied.
		fav_products = databaseHelper.getFavourite();	
		
		if (fav_products.length == 0) {
			rlEmptyFav.setVisibility(View.VISIBLE);
			rlfilledFav.setVisibility(View.GONE);
		} else {
			rlEmptyFav.setVisibility(View.GONE);
			rlfilledFav.setVisibility(View.VISIBLE);
			biDemArrList = new ArrayList<ArrayList<String>>();
			for (int i = 0; i < fav_products.length; i++) {
				ArrayList<String> biDemArrListinner = new ArrayList<String>();
				// Copies columns 0 to 17 in order, so each row must have at least 18 columns.
				for (int j = 0; j < 18; j++) {
					biDemArrListinner.add(j, fav_products[i][j]);
				}
				biDemArrList.add(i, biDemArrListinner);
			}
		}
		lsFavourite = (ListView) view.findViewById(R.id.lvfavorite);
		
		// The adapter uses this application context for its inflater, the currency lookup and
		// toasts, so it must be set before the adapter is built.
		context = getActivity().getApplicationContext();

		// Built even when biDemArrList is null, which getCount treats as an empty list.
		flvAdapter = new FavoriteListViewAdapter(biDemArrList);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lsFavourite.setAdapter(flvAdapter);
			}
		});
		return view;
	}

	/**
	 * Binds rows by position from the list it is given, which is the fragment's own list object,
	 * so a removal here also changes the fragment's data.
	 */
	public class FavoriteListViewAdapter extends BaseAdapter {

		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private LayoutInflater inflater = null;
		ArrayList<ArrayList<String>> products;
		/**
		 * Holds the Holder of whichever row was bound last; each getView call reassigns it before
		 * use.
		 */
		Holder holder;
		private String variantId;

		DisplayImageOptions options;
		
		public FavoriteListViewAdapter(ArrayList<ArrayList<String>> biDemArrList)
		{
			products = biDemArrList;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		public int getCount() {
			return products == null ? 0 : products.size();
		}

		/**
		 * Returns the position itself rather than the row data.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			
			// New rows are inflated and their child views cached in a Holder stored as the view
			// tag; recycled rows read that Holder back.
			if(view ==  null)
			{
				view = inflater.inflate(R.layout.crow_list_favorite_single,
						parent, false);
				
				holder = new Holder();

				holder.tvProductName = (TextView) view.findViewById(R.id.tvProductNameSingleListFav);
				holder.ivProductimage = (ImageView) view
						.findViewById(R.id.ivfavProductImage);
				holder.tvPrice = (TextView) view.findViewById(R.id.tvProductPriceFavorite);
				holder.tvSpecial = (TextView) view.findViewById(R.id.tvProductSpecialPriceFavorite);
				holder.tvrupeeSymbol = (TextView) view.findViewById(R.id.tvrupeeSymbolfavorite);
				holder.tvrupeeSymbolSpl = (TextView) view.findViewById(R.id.tvrupeeSymbolfavorite2);
				holder.btnAddToCart = (Button) view.findViewById(R.id.btn_addToCartFav);
				holder.btnDeleteFav = (Button) view.findViewById(R.id.btn_deletefav);
				holder.progressbar = (ProgressBar) view.findViewById(R.id.progressbrFav);
				
				view.setTag(holder);
			}
			else
			{
				holder = (Holder)view.getTag();
			}
			
			holder.tvProductName.setText(products.get(position).get(2));
			
			// The variant id in column 16 is looked up to fetch current prices and must parse as a
			// long.
			variantId = products.get(position).get(16);
			String dataVariant[][] = databaseHelper.getVariantForProduct(Long.parseLong(variantId));
			String symbol = Utils.getCurrency(context);
			
			// For INR the symbol views keep the text from the layout; any other currency code
			// replaces it.
			if(!symbol.equalsIgnoreCase("INR"))
			{
				holder.tvrupeeSymbol.setText(symbol);
				holder.tvrupeeSymbolSpl.setText(symbol);
			}
			
			// Price views are filled only when the variant has a stored row, and emptied otherwise.
			// A non-empty column 4 is a special price.
			if(dataVariant.length != 0)
			{
             if (dataVariant[0][4].length()!= 0) {
				holder.tvPrice.setText(dataVariant[0][2]);
				// Example: with 500 in column 2 and 450 in column 4, 500 is shown struck through
				// and 450 appears as the special price.
				holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvrupeeSymbolSpl.setVisibility(View.VISIBLE);
				holder.tvSpecial.setVisibility(View.VISIBLE);
				holder.tvSpecial.setText(dataVariant[0][4]);

             } else {
				holder.tvPrice.setText(dataVariant[0][2]);
				// Only the strike-through bit is cleared with AND NOT, keeping other paint flags.
				// This matters because a recycled row may still carry the flag from a discounted
				// product.
				holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				holder.tvSpecial.setVisibility(View.GONE);
				holder.tvrupeeSymbolSpl.setVisibility(View.GONE);
             }
			} else {
				// A recycled row must not keep the prices of the product it showed before.
				holder.tvPrice.setText("");
				holder.tvSpecial.setVisibility(View.GONE);
				holder.tvrupeeSymbolSpl.setVisibility(View.GONE);
			}
			
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
			
			
			String imageUri =  products.get(position).get(4);
			// With no URI, the pending load for this view is cancelled and the image cleared, so a
			// recycled row does not show the previous product's picture.
			if(!TextUtils.isEmpty(imageUri)) {
				StaticConstant.getInstance(context).load(imageUri).into(holder.ivProductimage);
			} else {
				StaticConstant.getInstance(context).cancelRequest(holder.ivProductimage);
				holder.ivProductimage.setImageDrawable(null);
			}
			
			// position is captured at bind time, and the listeners are set again on each bind so
			// they refer to the row now shown.
			holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View vl) {
					String productId = products.get(position).get(1);
					String varientId = products.get(position).get(16);
					String bestPrice = products.get(position).get(8);
					
					// A variant id of "0" means no purchasable variant, so a toast is shown
					// instead of adding to the cart.
					if (!varientId.equals("0")) {

						// Column 8 is passed as the price and must parse as a double, just as
						// columns 1 and 16 must parse as an int and a long.
						databaseHelper.addToCart(context, Integer.parseInt(productId),Long.parseLong(varientId),Double.parseDouble(bestPrice));
						TabActivity.setTabView();
						final Dialog dialog = new Dialog(getActivity());

						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialog.getWindow().getAttributes().windowAnimations = R.style.AddCartDialogAnimationZoom;
						dialog.setContentView(R.layout.crow_dialog_addedtocart);
						dialog.show();

						// The confirmation closes itself after 1000 ms; the isShowing check avoids
						// dismissing a dialog that is already closed.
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
					}
					else {
						Toast.makeText(context,"Product not available currently please try again later", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			holder.btnDeleteFav.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View vl) {
					// The favourite is removed from the database by product id, then from the
					// shared list, and the adapter is told to redraw.
					databaseHelper.removeFav(Integer.parseInt(products.get(position).get(1)));
					products.remove(position);
					notifyDataSetChanged();
					flvAdapter.notifyDataSetChanged();
					
					// The database is queried again rather than the list size checked; when
					// nothing is left, the empty layout replaces the list.
					String fav_products_update_after_delete[][] = databaseHelper.getFavourite();
					if (fav_products_update_after_delete.length == 0) {
						rlEmptyFav.setVisibility(View.VISIBLE);
						rlfilledFav.setVisibility(View.GONE);
					}
				}
			});
			
			// Tapping the row opens IndividualProductFragment through TabActivity, passing the
			// product id and a "fav" marker in the arguments.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("fav", "fav");
					b.putString("product_Id", products.get(position).get(1));
					TabActivity.setIndividualProduct("favProductIndividual", new IndividualProductFragment(), b);
				}
			});
			return view;
		}
		
		/**
		 * Caches a row's child views so that recycled rows skip the findViewById lookups.
		 */
		private class Holder{
			TextView tvProductName,tvPrice,tvSpecial,tvrupeeSymbol,tvrupeeSymbolSpl;
			ImageView ivProductimage;
			Button btnAddToCart,btnDeleteFav;
			ProgressBar progressbar;
		}
	}
}
