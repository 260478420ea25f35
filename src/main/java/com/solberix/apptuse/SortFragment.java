/*
 * Builds the sort picker screen. onCreate takes the bundle from TabActivity.getBundle.
 * onCreateView sets up the action bar and fills the list from the sort_options string array. A row
 * tap builds a fresh bundle for TabActivity.ProductBackPressed. Cancel calls the same method with
 * null and never reaches saveName, so the saved sort value stays as it was.
 */
package com.solberix.apptuse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.adapter.SortListViewAdapter;
import com.solberix.apptuse.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the sort options. The chosen index is saved as "sortOptionValue" and handed back to
 * HomeFragment in the bundle, with the category kept when the grid showed one.
 */
public class SortFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ActionBar actionBar;
	// The bundle HomeFragment was showing: null, a sort, or a category.
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so that onItemClick can later check for a category_id. The value may be
		// null, and onItemClick tests for that before reading it.
		bundle = TabActivity.getBundle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sort, container, false);
		TabActivity.flagBackHandle = true;
		setCustomActionBar();

		// The rows follow the array order, so a tapped row's position is the same as its index in
		// sort_options.
		ArrayList<String> sortOptions = new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(R.array.sort_options)));
		ListView lvSort = (ListView) view.findViewById(R.id.lvSort);
		lvSort.setAdapter(new SortListViewAdapter(getActivity(), sortOptions));
		lvSort.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Shows the title and Cancel only.
	 */
	private void setCustomActionBar() {
		// The action bar's existing custom view is reused and its children are only shown or
		// hidden, so every item this screen does not use is hidden here.
		actionBar = ((TabActivity) getActivity()).getSupportActionBar();
		View crowActionBar = actionBar.getCustomView();
		TextView tvAppHeader = (TextView) crowActionBar.findViewById(R.id.tvAppName);
		ImageView ivSearch = (ImageView) crowActionBar.findViewById(R.id.ivSearch);
		ImageView ivSort = (ImageView) crowActionBar.findViewById(R.id.ivSort);
		TextView tvTerm = (TextView) crowActionBar.findViewById(R.id.tvTerms);
		Button btnBack = (Button) crowActionBar.findViewById(R.id.btnBackPressed);
		TextView tvCancel = (TextView) crowActionBar.findViewById(R.id.tvCancel);
		View llcontainer = crowActionBar.findViewById(R.id.llSearchContainer);

		tvAppHeader.setText(getString(R.string.sort));
		tvAppHeader.setVisibility(View.VISIBLE);
		tvCancel.setText(getString(R.string.cancel));
		tvCancel.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		llcontainer.setVisibility(View.GONE);
		tvCancel.setOnClickListener(this);
		actionBar.setCustomView(crowActionBar);
		actionBar.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			// Cancel returns with a null bundle and leaves the sort preference untouched.
			TabActivity.ProductBackPressed(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row index itself is the sort code. For example, tapping the third row gives "2",
		// which is both stored under sortOptionValue and sent as sortOption.
		String sortOption = String.valueOf(position);
		new PreferenceHelper(getActivity()).saveName("sortOptionValue", sortOption);

		Bundle b = new Bundle();
		// With a category, the new bundle repeats its id and name and carries both the "category"
		// and "sortcategory" markers. Otherwise, including when bundle is null, it carries only
		// "sort".
		if (bundle != null && bundle.containsKey("category_id")) {
			b.putInt("category_id", bundle.getInt("category_id"));
			b.putString("name", bundle.getString("name"));
			b.putString("category", "category");
			b.putString("sortcategory", "sortcategory");
		} else {
			b.putString("sort", "sort");
		}
		// Both branches carry the index under sortOption.
		b.putString("sortOption", sortOption);
		TabActivity.ProductBackPressed(b);
	}
}
