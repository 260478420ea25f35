/*
 * Shows product images in a swipeable pager opened at a chosen page, with the action bar reduced
 * to a single back button. The page index comes from TabActivity's shared bundle under "pageno" in
 * onCreate. The URL list must be handed in through setImageUrlList before onCreateView builds the
 * ZoomImageAdapter from it.
 */
package com.solberix.apptuse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.adapter.ZoomImageAdapter;

import java.util.List;

public class ViewProductImageFragment extends Fragment implements View.OnClickListener{

    private int intialPagePosition;
    private List<String> imageUrlList;
    ActionBar actionBar;
    
    public ViewProductImageFragment() {
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Read once in onCreate; a bundle without "pageno" gives 0 from getInt, so the pager opens
    	// at the first image.
    	intialPagePosition=TabActivity.getBundle().getInt("pageno");
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.view_images, null, false);
		
		TabActivity.flagBackHandle=true;

		setCustomActionBar();
		// The adapter receives whatever list is set at this point, and a list set later through
		// setImageUrlList does not reach this adapter.
		ZoomImageAdapter imageAdapter=new ZoomImageAdapter(getActivity(), inflater, imageUrlList);

		ViewPager imagePager=(ViewPager)view.findViewById(R.id.imagePager);
		imagePager.setAdapter(imageAdapter);
	
		// Set after the adapter so the pager has pages to move to; ViewPager clamps an index past
		// the last page to the last one.
		imagePager.setCurrentItem(intialPagePosition);
		
		return view;
	}
    public void  setImageUrlList(List<String> imageUrlList){

		this.imageUrlList =  imageUrlList;
    }

    private void setCustomActionBar() {

		actionBar=((TabActivity)getActivity()).getSupportActionBar();
		View crowActionBar=actionBar.getCustomView();
		TextView tvAppHeader=(TextView)crowActionBar.findViewById(R.id.tvAppName);
		ImageView ivSearch=(ImageView)crowActionBar.findViewById(R.id.ivSearch);
		ImageView ivSort=(ImageView)crowActionBar.findViewById(R.id.ivSort);
		TextView tvTerm=(TextView) crowActionBar.findViewById(R.id.tvTerms);
		Button btnBack=(Button)crowActionBar.findViewById(R.id.btnBackPressed);
		TextView tvCancel=(TextView)crowActionBar.findViewById(R.id.tvCancel);
		View llcontainer=crowActionBar.findViewById(R.id.llSearchContainer);

		tvAppHeader.setText("");
		tvAppHeader.setVisibility(View.GONE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.GONE);
		// Back is the only visible control, and its click goes to onClick, which returns through
		// TabActivity.ProductBackPressed.
		btnBack.setVisibility(View.VISIBLE);
		tvCancel.setVisibility(View.GONE);
		llcontainer.setVisibility(View.GONE);

		btnBack.setOnClickListener(this);
		actionBar.setCustomView(crowActionBar);
		actionBar.show();

	}



	@Override
	public void onClick(View v) {

		int getId=v.getId();
		switch (getId) {
		case R.id.btnBackPressed:
			TabActivity.ProductBackPressed(null);
			break;
		default:
			break;
		}


	}
}
