/*
 * Shows the store's contact and about page. The phone number, email, address, name and about text
 * are read from the local database on a background task, and each social icon is shown only when
 * its address is set. Clicks on the icons launch other apps through intents: the call, message and
 * email icons use the displayed phone and email text, and the social icons read their web address
 * from the view tag set when the details load. The activity's shared custom action bar gets an
 * info title and a terms link that opens TermsFragment. Analytics sessions open in onStart and
 * close in onStop.
 */
package com.solberix.apptuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.helper.PreferenceHelper;

import java.util.Map;

public class InfoFragment extends Fragment implements View.OnClickListener {
	private TextView tvPhoneNo, tvEmail, tvTitleInfo, tvAboutUsInfo,tvAddressInfo,tvTerm;
	private ImageView  ivCall, ivMessage, ivEmail, ivFbInfo, ivGooglePlusInfo,ivTwitterInfo;
	
	ActionBar actionBar;
	/**
	 * Written by the background task and read in onPostExecute on the UI thread.
	 */
	private Map<String, String> storeDetails;
    /**
     * Application context, kept for dialCall.
     */
    private Context context;
    private PreferenceHelper preferenceHelper;
    private String appKeyGoogleAnalytics;
	private String appKeyFlurry = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceHelper = new PreferenceHelper(getActivity());
		appKeyGoogleAnalytics = preferenceHelper
				.getPreference("android_ga_code");
		appKeyFlurry = preferenceHelper
				.getPreference("android_flurry_code");
	}

	@Override
	public void onStart() {
		super.onStart();
		TabActivity.flagBackHandle =true;
		// Any exception from the tracking calls is caught and dropped; the calls after the one
		// that throws are skipped.
		try{
			GoogleAnalytics.getInstance(getActivity())
					.reportActivityStart(getActivity());
			Tracker tracker = ((UIApplication) getActivity().getApplication())
					.getTracker(UIApplication.TrackerName.APP_TRACKER,
							appKeyGoogleAnalytics);
			tracker.setScreenName("Info Screen");
			tracker.enableAdvertisingIdCollection(true);
			tracker.send(new HitBuilders.AppViewBuilder().build());
			FlurryAgent.onStartSession(getActivity(),appKeyFlurry);
			FlurryAgent.logEvent("Info Screen");
		}catch(Exception e){
			
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		
		context = getActivity().getApplicationContext();
		ivCall = (ImageView) view.findViewById(R.id.ivCallInfo);
		ivMessage = (ImageView) view.findViewById(R.id.ivMessageInfo);
		ivEmail = (ImageView) view.findViewById(R.id.ivEmailInfo);
		tvPhoneNo = (TextView) view.findViewById(R.id.tvPhoneNoInfo);
		tvEmail = (TextView) view.findViewById(R.id.tvEmailInfo);
		ivFbInfo = (ImageView) view.findViewById(R.id.ivFbInfo);
		ivGooglePlusInfo = (ImageView) view.findViewById(R.id.ivGooglePlusInfo);
		ivTwitterInfo = (ImageView) view.findViewById(R.id.ivTwitterInfo);
		tvAboutUsInfo = (TextView) view.findViewById(R.id.tvAboutUsInfo);
		tvTitleInfo = (TextView) view.findViewById(R.id.tvTitleInfo);
		tvAddressInfo = (TextView) view.findViewById(R.id.tvAddressInfo);
		
		// Runs after every view field above is assigned. onPostExecute is posted to the UI thread,
		// so it cannot run before this method returns, and by then tvTerm has also been set by
		// setCustomActionBar.
		GetInfoStoreDetails getStoreInfo = new GetInfoStoreDetails();
		getStoreInfo.execute();
		
		ivCall.setOnClickListener(this);
		ivMessage.setOnClickListener(this);
		ivEmail.setOnClickListener(this);
		ivFbInfo.setOnClickListener(this);
		ivGooglePlusInfo.setOnClickListener(this);
		ivTwitterInfo.setOnClickListener(this);
		
		setCustomActionBar();
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Sets the bar title from R.string.info and hides search, sort, back and the search box. The
	 * terms link starts out visible, and onPostExecute may hide it later.
	 */
	public void setCustomActionBar() {
	
		Log.d("Beta", "in setcustomactionbar()");
		actionBar = ((TabActivity) getActivity()).getSupportActionBar();

		View crowActionBar = actionBar.getCustomView();
		TextView tvAppHeader = (TextView) crowActionBar.findViewById(R.id.tvAppName);
		ImageView ivSearch = (ImageView) crowActionBar.findViewById(R.id.ivSearch);
		ImageView ivSort = (ImageView) crowActionBar.findViewById(R.id.ivSort);
		tvTerm = (TextView) crowActionBar.findViewById(R.id.tvTerms);
		Button btnBack = (Button) crowActionBar.findViewById(R.id.btnBackPressed);
		TextView tvCancel = (TextView) crowActionBar.findViewById(R.id.tvCancel);
		View llcontainer = crowActionBar.findViewById(R.id.llSearchContainer);

		String infostring = getString(R.string.info);
		tvAppHeader.setText(infostring);
		tvAppHeader.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.GONE);
		tvCancel.setVisibility(View.GONE);
		llcontainer.setVisibility(View.GONE);
		
		tvTerm.setOnClickListener(this);
		actionBar.setCustomView(crowActionBar);
		actionBar.show();
	}
	
	public void onClick(View v) {
		int ch = v.getId();
		// Read for every click. String.valueOf turns a missing tag into the text "null", but the
		// social icons only get tags when their address is non-empty and are hidden otherwise.
		final String uri = String.valueOf(v.getTag());
		
		switch (ch) {
		case R.id.tvTerms:
			TabActivity.setIndividualProduct("Info_Terms", new TermsFragment(), null);
			break;
		case R.id.ivCallInfo:
			// The phone number and email come from the displayed text, which onPostExecute sets
			// from the store details.
			dialCall(tvPhoneNo.getText().toString());
			break;
		case R.id.ivMessageInfo:
			sendSMS(tvPhoneNo.getText().toString());
			break;
		case R.id.ivEmailInfo:
			sendEmail(tvEmail.getText().toString());
			break;
		case R.id.ivFbInfo:
			openBrowser(uri);
			break;
		case R.id.ivTwitterInfo:
			openBrowser(uri);
			break;
		case R.id.ivGooglePlusInfo:
			CustomLogger.showLog("terms", "URI : "+uri);
			openBrowser(uri);
			break;
		}
	}
	
	private class GetInfoStoreDetails extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			// Runs off the UI thread. The returned string is unused, because onPostExecute reads
			// the storeDetails field instead.
			DatabaseHelper databaseHelper = DatabaseHelper
					.getInstance(getActivity());
			storeDetails = databaseHelper.getStoreDetails();
			return storeDetails.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
           tvPhoneNo.setText(storeDetails.get("config_phone"));
           tvEmail.setText(storeDetails.get("config_email"));
           tvTitleInfo.setText(storeDetails.get("config_app_name"));
           tvAddressInfo.setText(storeDetails.get("config_address"));
           
           // Each social icon is visible only when its key exists and its value is non-empty, and
           // the tag then holds the address that onClick opens; for example, config_twitter=""
           // hides the Twitter icon.
           if (storeDetails.containsKey("config_facebook")) {
				if (!storeDetails.get("config_facebook").equals("")) {
					ivFbInfo.setVisibility(View.VISIBLE);
					ivFbInfo.setTag(storeDetails.get("config_facebook"));
				} else {
					ivFbInfo.setVisibility(View.GONE);
				}
			} else {
				ivFbInfo.setVisibility(View.GONE);
			}
           
			if (storeDetails.containsKey("config_twitter")) {
				if (!storeDetails.get("config_twitter").equals("")) {
					ivTwitterInfo.setVisibility(View.VISIBLE);
					ivTwitterInfo.setTag(storeDetails.get("config_twitter"));
				} else {
					ivTwitterInfo.setVisibility(View.GONE);
				}
			} else {
				ivTwitterInfo.setVisibility(View.GONE);
			}
			
			if (storeDetails.containsKey("config_googleplus")) {
				if (!storeDetails.get("config_googleplus").equals("")) {
					ivGooglePlusInfo.setVisibility(View.VISIBLE);
					ivGooglePlusInfo.setTag(storeDetails.get("config_googleplus"));
				} else {
					ivGooglePlusInfo.setVisibility(View.GONE);
				}
			} else {
				ivGooglePlusInfo.setVisibility(View.GONE);
			}
			
			// The terms link stays visible only when "config_terms" exists and is non-empty.
			if (storeDetails.containsKey("config_terms")){
				if (storeDetails.get("config_terms").equals("")){
					tvTerm.setVisibility(View.GONE);
				} else {
					tvTerm.setVisibility(View.VISIBLE);
				}
			} else {
				tvTerm.setVisibility(View.GONE);
			}
			
			tvAboutUsInfo.setText(storeDetails.get("config_about_us"));
			
		}

	}

	/**
	 * Opens a chooser of mail apps with the recipient filled in, the subject "Query" and the body
	 * "Hi".
	 */
	private void sendEmail(String emailId) {
		
		String subject = "Query";
		String message = "Hi";
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, message);

		//need this to prompts email client only
		email.setType("message/rfc822");

		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}
	private void sendSMS(String phoneNo) {
		// Builds the sms: URI from parts so the number is encoded as the scheme-specific part, and
		// opens the messaging app on it.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNo, null));  
		startActivity(smsIntent);
	}
	public void dialCall(String phoneNo) {
		 // ACTION_DIAL opens the dialer with the number filled in and places no call. Starting
		 // from the application context rather than an activity is why FLAG_ACTIVITY_NEW_TASK is
		 // added.
		 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startActivity(intent);	
	}
	private void openBrowser(String uri) {
		// Parses the tag address and lets any app that handles the URI open it.
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(viewIntent);
	}
	
}
