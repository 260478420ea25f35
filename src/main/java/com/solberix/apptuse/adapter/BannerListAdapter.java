/*
 * Backs a list of link titles. Each row reuses the recycled view the list hands over, or inflates
 * the single-row layout when there is none, and then shows the title at that position.
 */
package com.solberix.apptuse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apptuse.app01280639.R;

import java.util.ArrayList;

/**
 * Shows the titles of the banner screen's link list, one row per title.
 */
public class BannerListAdapter extends BaseAdapter {

	Context context;
	private ArrayList<String> titles;

	public BannerListAdapter(Context context, ArrayList<String> titles) {
		this.context = context;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = convertView;
		if (returnView == null) {
			// Passing parent with attach false lets the row take the parent's layout params while
			// the list adds it itself.
			returnView = LayoutInflater.from(context).inflate(R.layout.crow_banner_list_single, parent, false);
		}
		TextView tvBannerLink = (TextView) returnView.findViewById(R.id.tvBannerLink);
		tvBannerLink.setText(titles.get(position));
		return returnView;
	}
}
