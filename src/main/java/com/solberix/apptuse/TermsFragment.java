/*
 * Shows the store's terms text and fits the shared action bar to this screen. Attaching the
 * fragment sets up the action bar and starts a background read of the store-detail map from the
 * database. When that read finishes, a non-empty config_terms entry replaces the text in
 * tvTermsInfo. The Cancel label in the action bar returns through TabActivity.ProductBackPressed.
 */
package com.solberix.apptuse;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.databases.DatabaseHelper;

import java.util.Map;

public class TermsFragment extends Fragment implements View.OnClickListener{

	private TextView tvTermsInfo;
	/**
	 * Filled by the background task and read afterwards on the main thread in onPostExecute, so
	 * this field is the hand-off between the two steps.
	 */
	private Map<String, String> storeDetails;
	ActionBar actionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.fragment_terms, container, false);
		TabActivity.flagBackHandle=true;

		tvTermsInfo=(TextView)view.findViewById(R.id.tvTermsInfo);

		return view;
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Runs from onAttach, so the action bar changes and the database read both start before
		// onCreateView assigns tvTermsInfo.
		setCustomActionBar();
	}

	private void setCustomActionBar() {

		actionBar=((TabActivity)getActivity()).getSupportActionBar();
		View crowActionBar=actionBar.getCustomView();
		TextView tvAppHeader=(TextView)crowActionBar.findViewById(R.id.tvAppName);
		ImageView ivSearch=(ImageView)crowActionBar.findViewById(R.id.ivSearch);
		ImageView ivSort=(ImageView)crowActionBar.findViewById(R.id.ivSort);
		TextView tvTerm=(TextView) crowActionBar.findViewById(R.id.tvTerms);
		TextView tvCancel=(TextView) crowActionBar.findViewById(R.id.tvCancel);
		Button btnBack=(Button) crowActionBar.findViewById(R.id.btnBackPressed);

		String  termsandcondition = getString(R.string.termsandcondition);
		tvAppHeader.setText(termsandcondition);
		tvAppHeader.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.GONE);
		// Only the title and Cancel stay visible, and search, sort, terms and back are hidden.
		tvCancel.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.GONE);
		GetInfoStoreDetails getStoreInfo=new GetInfoStoreDetails();
		getStoreInfo.execute();
		tvCancel.setOnClickListener(this);
		actionBar.setCustomView(crowActionBar);
		actionBar.show();
	}

	@Override
	public void onClick(View v) {
		int idTxtBox = v.getId();
		switch (idTxtBox) {

		case R.id.tvCancel:
			TabActivity.ProductBackPressed(null);
			break;

		default:
			break;
		}
	}

	private class GetInfoStoreDetails extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			DatabaseHelper databaseHelper=DatabaseHelper.getInstance(getActivity());
			storeDetails=databaseHelper.getStoreDetails();
			// The returned string is not used, because onPostExecute reads the storeDetails field
			// directly.
			return storeDetails.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty or missing config_terms value leaves whatever text the layout already
			// shows.
			if(!TextUtils.isEmpty(storeDetails.get("config_terms"))){
				tvTermsInfo.setText(storeDetails.get("config_terms"));
			}

		}
	}

}
