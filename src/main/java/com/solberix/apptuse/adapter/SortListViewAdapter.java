/*
 * Lists sort labels and marks as selected the row whose index equals the stored "sortOptionValue"
 * preference. The preference is read through PreferenceHelper and parsed as an int on every bind,
 * so it holds the position of the chosen label, not the label itself. A stored value that is not
 * an integer string makes parseInt throw NumberFormatException.
 */
package com.solberix.apptuse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.helper.PreferenceHelper;

import java.util.ArrayList;

public class SortListViewAdapter extends BaseAdapter {

	// ================================
	// OBJECTS
	// ================================
	Context context;
	private ArrayList<String> productSortName;
	PreferenceHelper preferenceHelper;
	TextView ProductSortName;
	ArrayList<String> sortoptions;

	// ================================
	// CONSTRUCTOR
	// ================================

	public SortListViewAdapter(Context context, ArrayList<String> biDemArrList) {
		this.context = context;
		this.productSortName = biDemArrList;
		// One helper is created per adapter and reused for each preference read in getView.
		preferenceHelper=new PreferenceHelper(context);
	}

	// ================================
	// OVERRIDDEN METHODS
	// ================================

	public int getCount() {

		return productSortName.size();
	}

	public Object getItem(int position) {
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
		.setText(productSortName.get(position));
		
		// For example, a stored "2" marks the third label as selected and every other row as not
		// selected. Both branches set the icon so recycled rows are redrawn.
		if(position==Integer.parseInt(preferenceHelper.getName("sortOptionValue"))){
			holder.ivSelectStatusProduct.setImageResource(R.drawable.selected);
		}else{
			holder.ivSelectStatusProduct.setImageResource(R.drawable.notselected);
		
		}

		return returnView;
	}
}
