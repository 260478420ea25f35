/*
 * Shows one level of a category tree as a list and lets the user drill down through it. When
 * attached, it reads the shared bundle held by TabActivity: no bundle means the root level (id 0),
 * otherwise the bundle gives the parent id and name, and the custom action bar header is set to
 * match. onCreateView queries the sub-categories of that id into a cursor that backs the list
 * adapter until onDestroyView closes it. Tapping a row counts the chosen category's children and
 * opens a HomeFragment for a leaf or another CategoryFragment one level deeper. onStart and onStop
 * open and close Google Analytics and Flurry sessions.
 */
package com.solberix.apptuse;

import android.app.Activity;
import android.database.Cursor;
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
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solberix.apptuse.adapter.CategoryListViewAdapter;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.helper.PreferenceHelper;

/**
 *  It is used for categories and sub categories
 */
 
public class CategoryFragment extends Fragment implements View.OnClickListener {

	 DatabaseHelper databaseHelper;
	 /**
	  * Parent id whose children are listed; it stays 0 when no bundle arrives, so the root level
	  * is queried as "0".
	  */
	 int category_id=0;
	 String category_name="";
	 String category_level="";
	 Bundle bundleCategory;
	 /**
	  * Opened in onCreateView, read by the row click handler to get the tapped row's id and name,
	  * and closed in onDestroyView.
	  */
	 private Cursor cursorCategory;
	 
	 PreferenceHelper preferenceHelper;
	 
	
	 private  String appKeyGoogleAnalytics;
	 ActionBar actionBar;
	 final String CATEGORY_NAME_KEY ="name";
	 private ListView lsCategory;
	 CategoryListViewAdapter listAdapter;
	 private String appKeyFlurry ="";
	 
	
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		preferenceHelper =new PreferenceHelper(getActivity());
		// Both analytics keys come from stored preferences and are only used later, in onStart.
		appKeyGoogleAnalytics= preferenceHelper.getPreference("android_ga_code");
		appKeyFlurry = preferenceHelper.getPreference("android_flurry_code");
	}

    
     @Override
      public void onStart() {
    	 super.onStart();
    	 // Static flag on TabActivity, set again each time this screen starts.
    	 TabActivity.flagBackHandle = true;
    	  // Any exception from either analytics library is swallowed, so a tracking failure cannot
    	  // stop the screen from starting.
    	  try {
    		 
			  
			 
    		 GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    		 Tracker tracker =((UIApplication) getActivity().getApplication()).getTracker(
    				    UIApplication.TrackerName.APP_TRACKER,appKeyGoogleAnalytics);
    		 tracker.setScreenName("Category Screen");
    		 tracker.enableAdvertisingIdCollection(true);
    		 tracker.send(new HitBuilders.AppViewBuilder().build());
    		 
    		 FlurryAgent.onStartSession(getActivity(),appKeyFlurry );
    		 FlurryAgent.logEvent("Category Screen");
    		 
    	   } catch (Exception e) {
    			  }
    	    
    	}
      
  
    @Override
    public void onStop() {
    	super.onStop();
   
    	// Ends the sessions opened in onStart; unlike there, these calls are not inside a try
    	// block.
    	GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());

		FlurryAgent.onEndSession(getActivity());

	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the cursor opened in onCreateView; a fresh one is queried when the view is
		// created again.
		cursorCategory.close();
	}
    
	@Override
	public void onAttach(Activity activity) {
		
		// A null bundle means the top-level list, shown without a back button; otherwise the
		// parent id and name are taken from the bundle before the header is set.
		if(TabActivity.getBundle()==null){
			
			
			setCustomActionBar(0);
		}
		else{
			bundleCategory = TabActivity.getBundle();
			category_id =bundleCategory.getInt("category_id");
			category_name =bundleCategory.getString(CATEGORY_NAME_KEY);
			
			CustomLogger.showLog("Category","on attach : Category Id : "+category_id);
			 setCustomActionBar(1);
	
		}
		     super.onAttach(activity);
	}
	  /**
	  * custom header previous button back to previous fragment
	  * no back button back to home fragment
	  */
	  public void setCustomActionBar(int ch){
		  
		  // ch 0 hides the back button, and any other value shows it labelled with category_name,
		  // so category_name must already be set before a call with 1.
		  actionBar= ((TabActivity)getActivity()).getSupportActionBar();
		  
		  View crowActionBar = actionBar.getCustomView();
		  
		  TextView tvAppHeader =(TextView)crowActionBar.findViewById(R.id.tvAppName);
		  ImageView ivSearch=(ImageView)crowActionBar.findViewById(R.id.ivSearch);
		  ImageView ivSort=(ImageView)crowActionBar.findViewById(R.id.ivSort);
		  TextView tvTerm=(TextView)crowActionBar.findViewById(R.id.tvTerms);
		  Button btnBack = (Button)crowActionBar.findViewById(R.id.btnBackPressed);
		  TextView tvCancel=(TextView)crowActionBar.findViewById(R.id.tvCancel);
		  View  llcontainer=crowActionBar.findViewById(R.id.llSearchContainer);
		  
		  

		  // The header always shows the generic category title; the current level's name appears
		  // only on the back button.
		  String categoryString=getString(R.string.category);
		  
		  tvAppHeader.setText(categoryString);
		  
		  tvAppHeader.setVisibility(View.VISIBLE);
		  ivSearch.setVisibility(View.GONE);
		  ivSort.setVisibility(View.GONE);
		  tvTerm.setVisibility(View.GONE);
		  tvCancel.setVisibility(View.GONE);
		  llcontainer.setVisibility(View.GONE);

		  
		  if(ch==0){
			  
			  btnBack.setVisibility(View.GONE);
		}
		  else{
			  
			  btnBack.setText(category_name);
			  btnBack.setVisibility(View.VISIBLE);
		  }
		  
		  // The listener is attached even when the button is hidden, so taps, when it is shown,
		  // reach onClick.
		  btnBack.setOnClickListener(this);
		  
		  
	  }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_category, container,false);
		
		preferenceHelper=new PreferenceHelper(getActivity());
		databaseHelper = DatabaseHelper.getInstance(getActivity());
		
	    lsCategory=(ListView) view.findViewById(R.id.lvCategory);
	    lsCategory.setVisibility(View.VISIBLE);
		  CustomLogger.showLog("Category","Inside Category Page");
	    
		 // Repeats the onAttach decision on the stored bundle, so id, name and header are set
		 // again each time the view is recreated.
		 if(bundleCategory==null){
			 
			 setCustomActionBar(0);
			 CustomLogger.showLog("Category","bundle is null ");
			  CustomLogger.showLog("Category", " root cursor with parent count 0 ");

		 }
		 else{
		
			 category_id = bundleCategory.getInt("category_id");
			 category_name =bundleCategory.getString(CATEGORY_NAME_KEY);
			 setCustomActionBar(1);
			 
		   }

		 	 // The id is passed as a string, so the root level queries "0" and a parent with id 12
		 	 // queries "12".
		 	 cursorCategory=databaseHelper.getSubCategories(""+category_id);
			 CustomLogger.showLog("Category","setAdapterCategory() Cursor count :   "+cursorCategory.getCount());
			 listAdapter=new CategoryListViewAdapter(getActivity(), cursorCategory);
			
		
			 // onCreateView runs on the main thread, so runOnUiThread runs this at once rather
			 // than later.
			 getActivity().runOnUiThread(new Runnable() {
				
			   @Override
			   public void run() {
			
				lsCategory.setAdapter(listAdapter);
			   }
			 });
		
			 lsCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						
                      
				        CustomLogger.showLog("bundlelog","onclick  in else part : Name of the CAtegory : "+cursorCategory.getString(3));
						
				   	    // The cursor is moved to the tapped row first; column 1 holds the category
				   	    // id and column 3 its name.
				   	    cursorCategory.moveToPosition(position);
						 
				   	    // The number of children of the tapped category picks the branch below.
				   	    int count = databaseHelper.getCategoryCount(cursorCategory.getInt(1));
				   	 
				   	    CustomLogger.showLog("bundlelog","onclick  in else part : heloo : "+count);
				   	 
				  
					// Example: a tapped category with id 12 and no children opens HomeFragment
					// with category_id 12; with three children it opens a new CategoryFragment
					// with category_id 12, which then lists those three.
					if(count==0){
		    		  
					  Bundle b =new Bundle();//new bundle object for individual product
	                  b.putInt("category_id", cursorCategory.getInt(1));
	                  b.putString("category", "category");

	                  // Names are stored with the entity "&amp;", so it is turned back into a
	                  // plain "&" before being shown as a title.
	                  String categoryName =cursorCategory.getString(3).replaceAll("&amp;", "&");
	                  
	                  b.putString(CATEGORY_NAME_KEY, categoryName);
	                  CustomLogger.showLog("Category","category_id on sending data : "+cursorCategory.getInt(1));
				      TabActivity.setIndividualProduct("name", new HomeFragment(), b);
		    	} 
		    	else{
		    		
					     Bundle bunhome = new Bundle();
				    	 bunhome.putInt("category_id", cursorCategory.getInt(1));
				    	 
				    	 String categoryName =cursorCategory.getString(3).replaceAll("&amp;", "&"); 
				    	 bunhome.putString(CATEGORY_NAME_KEY, categoryName);
				    	 // This bundle uses the same two keys that onAttach and onCreateView read
				    	 // back, category_id and CATEGORY_NAME_KEY.
				    	 TabActivity.setIndividualProduct(category_name,new CategoryFragment(), bunhome);
				    	 
				     }
				   
				   }
			});
			  
		return view;
	}
	@Override
	public void onClick(View v) {
		
				
		int id = v.getId();
		switch (id) {
		// The action bar's back button is the only view handled here; any other id falls through
		// and does nothing.
		case R.id.btnBackPressed:
    			
			TabActivity.ProductBackPressed(null);
			break;
			
		}
	}
}
