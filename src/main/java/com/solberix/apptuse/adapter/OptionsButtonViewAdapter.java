/*
 * Shows one row per Option, pairing the option's name with the value string at the same index in a
 * parallel array, and makes each row open an OptionsFragment. A click writes the option's id, its
 * name and the Option's own position into the Bundle given to the constructor, then hands that
 * Bundle to TabActivity.setIndividualProduct. Every row writes into that same Bundle, so a click
 * overwrites the keys set by an earlier one.
 */
package com.solberix.apptuse.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.OptionsFragment;
import com.solberix.apptuse.TabActivity;
import com.solberix.apptuse.jsonclass.Option;

import java.util.ArrayList;
import java.util.List;

public class OptionsButtonViewAdapter extends BaseAdapter {
	Context context;
	private String[] optionsButtonValue;
	Holder holder;
	TextView ProductSortName;

	private Bundle bundle;
	private List<Option> optionButtonList = new ArrayList<Option>();

	public OptionsButtonViewAdapter(Context context, List<Option> biDemArrList,
			String[] optionButtonValues, Bundle b) {
		this.context = context;

		this.optionButtonList = biDemArrList;
		// Read by list position, so it needs at least as many entries as the option list.
		this.optionsButtonValue = optionButtonValues;
		this.bundle = b;

	}

	public int getCount() {

		return optionButtonList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private class Holder {
		TextView tvOptionButtonName;
		TextView tvOptionButtonValue;

	}

	@Override
	public View getView(final int position, View returnView, ViewGroup parent) {

		final Option optionObject = optionButtonList.get(position);

		// The shared holder field is reset on each bind and then taken from the new or recycled
		// row.
		holder = null;

		if (returnView == null) {
			holder = new Holder();

			returnView = View
					.inflate(context, R.layout.crow_option_button, null);

			holder.tvOptionButtonName = (TextView) returnView
					.findViewById(R.id.tvOptionButtonName);
			holder.tvOptionButtonValue = (TextView) returnView
					.findViewById(R.id.tvProductOptionButtonValue);
			returnView.setTag(holder);
		} else {
			holder = (Holder) returnView.getTag();
		}

		holder.tvOptionButtonName.setText(optionObject.getName());
		holder.tvOptionButtonValue.setText(optionsButtonValue[position]);

		// the row's own name view, not the holder of the last bound row
		final TextView rowNameView = holder.tvOptionButtonName;

		// The listener is set again on every bind, so a recycled row opens the option it now
		// shows, not the one it showed before.
		returnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				int optionid = optionObject.getId();

				bundle.putString("option", "option");
				bundle.putInt("optionId", optionid);

				String optionName = (String) rowNameView.getText();
				// This is the position stored on the Option itself, which may differ from the
				// adapter position used to find it.
				int Position = optionButtonList.get(position).getPosition();
				bundle.putString("optionsName", optionName);
				bundle.putInt("position", Position);

				TabActivity.setIndividualProduct(optionName, new OptionsFragment(), bundle);

			}
		});

		return returnView;
	}

}
