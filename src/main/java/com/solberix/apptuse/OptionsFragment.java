package com.solberix.apptuse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.adapter.OptionsListViewAdapter;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.utils.Utils;

/**
 * Lists the values of one product option and marks the current one. A choice replaces that
 * option's entry in the bundle's "optionsvalues" and goes back to the product, which then shows
 * the matching variant.
 */
public class OptionsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ActionBar actionBar;
	// The product screen's own bundle, from OptionsButtonViewAdapter.
	private Bundle bundle;
	private String[] optionValues;
	// The value of every option of the current variant, in option position order.
	private String[] selectedValues;
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = TabActivity.getBundle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_options, container, false);
		TabActivity.flagBackHandle = true;
		setCustomActionBar();

		selectedValues = Utils.convertStringToArray(bundle.getString("optionsvalues"));
		// The Option's position is 1-based.
		position = bundle.getInt("position");
		optionValues = DatabaseHelper.getInstance(getActivity()).getOptionValues(bundle.getInt("optionId"));

		ListView lvOptions = (ListView) view.findViewById(R.id.lvOptions);
		lvOptions.setAdapter(new OptionsListViewAdapter(getActivity(), optionValues, selectedValues[position - 1]));
		lvOptions.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Shows the option's name and the back button only.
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

		tvAppHeader.setText(bundle.getString("optionsName"));
		tvAppHeader.setVisibility(View.VISIBLE);
		btnBack.setText(getString(R.string.back));
		btnBack.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.GONE);
		tvCancel.setVisibility(View.GONE);
		llcontainer.setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
		actionBar.setCustomView(crowActionBar);
		actionBar.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackPressed:
			TabActivity.ProductBackPressed(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
		selectedValues[position - 1] = optionValues[row];
		// The "option" key set by OptionsButtonViewAdapter stays, so the product reads these values.
		bundle.putString("optionsvalues", TextUtils.join(":;", selectedValues));
		TabActivity.ProductBackPressed(bundle);
	}
}
