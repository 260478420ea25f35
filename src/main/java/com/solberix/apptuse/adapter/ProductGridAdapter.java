/*
 * Fills a product grid from a Cursor read by column number: 1 is the product id, 2 the name, 4 the
 * image URL, 6 the price and 7 the special price. Each cell shows the name, the price and the
 * currency symbol, strikes through the normal price when a special price is present, and loads the
 * image through StaticConstant's loader. A click opens IndividualProductFragment with the product
 * id and, when TabActivity's bundle holds a category, that category's id and name. getCount and
 * getView read the cursor directly, so it must be set, either by the two-argument constructor or
 * by setCursorData, before the grid asks for rows.
 */
package com.solberix.apptuse.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.IndividualProductFragment;
import com.solberix.apptuse.TabActivity;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.solberix.apptuse.utils.Utils;

public class ProductGridAdapter extends BaseAdapter {

	Context context;
	/**
	 * Static, so it is shared by every instance, and each constructor that takes a context
	 * replaces it.
	 */
	private static LayoutInflater inflater = null;
	private Cursor products;
	Holder holder;
	private String symbol = "";
	private String currencyCode;

	private class Holder {

		TextView tvProductName;
		TextView tvProductPrice;
		TextView tvProductSpecialPrice;
		TextView tvProductid;
		ImageView ivProduct;
		TextView tvCurrency;
		TextView tvCurrencySpecial;

		ProgressBar progressBar;

	};

	/**
	 * Leaves context, inflater and cursor unset.
	 */
	public ProductGridAdapter() {
	}

	public ProductGridAdapter(Context context) {
		CustomLogger.showLog("india", " inside progridadapter(onlycontext) ");
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public ProductGridAdapter(Context context, Cursor product) {
		CustomLogger.showLog("india", " inside progridadapter(cursor context) ");

		// Inflates with the application context, while image loading and the currency lookup use
		// the context passed in.
		inflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.products = product;
		CustomLogger.showLog("beta", "data 1 : countjoljol "
				+ products.getCount());
	}

	/**
	 * Only replaces the reference; the rows are rebuilt when the grid next calls getCount and
	 * getView.
	 */
	public void setCursorData(Cursor cursor) {
		this.products = cursor;
	}

	@Override
	public int getCount() {
		CustomLogger.showLog("Alpha ", "Count : " + products.getCount());

		return products.getCount();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View returnView = convertView;

		CustomLogger.showLog("Alpha ", "getView() + position : " + position);

		if (returnView == null) {

			returnView = inflater.inflate(R.layout.crow_grid_product_single,
					parent, false);

			holder = new Holder();
			holder.tvProductName = (TextView) returnView
					.findViewById(R.id.tvProductName);
			holder.ivProduct = (ImageView) returnView
					.findViewById(R.id.ivProduct);
			holder.tvProductPrice = (TextView) returnView
					.findViewById(R.id.tvProductPrice);
			holder.tvProductSpecialPrice = (TextView) returnView
					.findViewById(R.id.tvProductSpecialPrice);
			holder.tvProductid = (TextView) returnView
					.findViewById(R.id.tvProductId);

			holder.tvCurrency = (TextView) returnView
					.findViewById(R.id.tvCurrencySymbolProduct);

			holder.tvCurrencySpecial = (TextView) returnView
					.findViewById(R.id.tvCurrencySymbolProduct2);

			holder.progressBar = (ProgressBar) returnView
					.findViewById(R.id.progressbr);

			returnView.setTag(holder);

		} else {
			holder = (Holder) returnView.getTag();
		}

		products.moveToPosition(position);
		holder.tvProductName.setText(products.getString(2));

		// When the code is "INR" the symbol views are not written, so they keep whatever text they
		// already hold.
		String symbol = Utils.getCurrency(context);

		if (!symbol.equalsIgnoreCase("INR")) {
			holder.tvCurrency.setText(symbol);
			holder.tvCurrencySpecial.setText(symbol);
		}

		// A non-empty special price switches the cell to sale mode. For example, with column 6
		// "500" and column 7 "450", "500" is shown struck through and "450" appears beside its
		// symbol. With column 7 empty, only "500" shows.
		if (products.getString(7).length() != 0) {

			holder.tvProductPrice.setText("" + products.getString(6));

			// OR adds the strike-through flag and keeps the view's other paint flags.
			holder.tvProductPrice
					.setPaintFlags(holder.tvProductPrice.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);

			holder.tvCurrencySpecial.setVisibility(View.VISIBLE);

			holder.tvProductSpecialPrice.setVisibility(View.VISIBLE);

			holder.tvProductSpecialPrice.setText("" + products.getString(7));
		} else {

			holder.tvProductPrice.setText("" + products.getString(6));

			// Clearing the flag with AND NOT is needed because a recycled cell may still carry the
			// strike-through from a product that was on sale.
			holder.tvProductPrice
					.setPaintFlags(holder.tvProductPrice.getPaintFlags()
							& ~Paint.STRIKE_THRU_TEXT_FLAG);

			holder.tvCurrencySpecial.setVisibility(View.GONE);

			holder.tvProductSpecialPrice.setVisibility(View.GONE);
		}

		String url = products.getString(4);
		CustomLogger.showLog("produts", "url for pgadapter : " + url);
		CustomLogger.showLog("SQL", "url to load data  : " + url);

		// The image is loaded only for a non-empty URL; otherwise the row's previous image is cleared.
		if (!TextUtils.isEmpty(url)) {

			StaticConstant
					.getInstance(context)
					.load(url)
					.into(holder.ivProduct);

		} else {
			// Cancels any load still pending for this recycled ImageView so an earlier product's
			// image cannot arrive later and fill it.
			StaticConstant.getInstance(context).cancelRequest(holder.ivProduct);
			holder.ivProduct.setImageDrawable(null);
		}

		holder.tvProductid.setText(products.getString(1));

		returnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Other cells move the cursor after this one is bound, so it is moved back to this
				// row before the product id is read.
				products.moveToPosition(position);

				Bundle b = new Bundle();

				b.putInt("position", position);
				b.putString("product_Id", products.getString(1));
				// Category details are copied only when TabActivity holds a bundle that has a
				// "category" key.
				if (TabActivity.getBundle() != null)
					if (TabActivity.getBundle().containsKey("category")) {
						b.putString("category", "category");
						b.putInt("category_id",
								TabActivity.bundle.getInt("category_id"));
						b.putString("name",
								TabActivity.bundle.getString("name"));

					}

				TabActivity.setIndividualProduct("home_product_individual",
						new IndividualProductFragment(), b);

			}
		}); 

		return returnView;
	}

	 @Override
	public Object getItem(int position) {
		 // Returns the boxed position, not the cursor row.
		 return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
