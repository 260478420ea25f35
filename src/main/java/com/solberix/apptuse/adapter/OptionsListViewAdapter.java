/*
 * Lists a fixed array of option labels and marks as selected each row whose label equals the
 * current option string. Rows reuse a Holder kept in the view's tag. Labels come from the array by
 * position, and the selection icon is chosen by an exact, case-sensitive string comparison.
 */
package com.solberix.apptuse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptuse.app01280639.R;

import java.util.ArrayList;

public class OptionsListViewAdapter extends BaseAdapter {

	// ================================
	// OBJECTS
	// ================================
	Context context;
	private String[] productSortName;
	TextView ProductSortName;
	ArrayList<String> sortoptions;
	String currentOptions;

	// ================================
	// CONSTRUCTOR
	// ================================

	public OptionsListViewAdapter(Context context, String[] biDemArrList,
			String currentOption) {
		this.context = context;
		this.productSortName = biDemArrList;
		// equals is called on this value in getView, so a null here would throw a
		// NullPointerException when rows are bound.
		currentOptions = currentOption;
	}

	// ================================
	// OVERRIDDEN METHODS
	// ================================

	public int getCount() {

		return productSortName.length;
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the label.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private class Holder {
		TextView tvProductSortName;
		ImageView ivSelectStatusProduct;
	}

	@Override
	public View getView(final int position, View returnView, ViewGroup parent) {
		Holder holder;

		if (returnView == null) {
			holder = new Holder();

			returnView = View.inflate(context,
					R.layout.crow_list_sort_single, null);

			holder.tvProductSortName = (TextView) returnView
					.findViewById(R.id.tvSortOptionName);
			holder.ivSelectStatusProduct = (ImageView) returnView
					.findViewById(R.id.ivSelectStatus);

			returnView.setTag(holder);
		} else {
			holder = (Holder) returnView.getTag();
		}

		holder.tvProductSortName
		.setText(productSortName[position]);
		
		// Both branches set the icon, so a recycled row never keeps the selected mark from the
		// label it showed before.
		if(currentOptions.equals(productSortName[position])){
			holder.ivSelectStatusProduct.setImageResource(R.drawable.selected);
		}else{
			holder.ivSelectStatusProduct.setImageResource(R.drawable.notselected);
		
		}

		return returnView;
	}
}
