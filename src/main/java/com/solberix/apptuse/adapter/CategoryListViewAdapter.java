/*
 * Binds the rows of a database Cursor to a list, showing each row's "name" column with every
 * "&amp;" turned back into "&". getView inflates the row layout only when no recycled view is
 * supplied and keeps its TextView in a Holder stored as the view's tag. Both getView and getItem
 * move the one shared cursor to the requested position before reading, so the cursor ends up
 * wherever the last read left it.
 */
package com.solberix.apptuse.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.helper.CustomLogger;

public class CategoryListViewAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	Cursor cursorData;

	public CategoryListViewAdapter(Context context, Cursor cusor) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.cursorData = cusor;
	}

	@Override
	public int getCount() {

		CustomLogger.showLog("Category",
				"inside clvadapter count :"
						+ (cursorData == null ? 0 : cursorData.getCount()));

		// A null cursor counts as an empty list, so the list then asks for no rows.
		return (cursorData == null ? 0 : cursorData.getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = convertView;
		Holder categoryViewHolder = null;

		CustomLogger.showLog("Category", "inside getview()");

		if (returnView == null) {

			returnView = inflater.inflate(R.layout.crow_list_category_single,
					parent, false);
			categoryViewHolder = new Holder();
			categoryViewHolder.tvCategoryName = (TextView) returnView
					.findViewById(R.id.tvCategoryName);

			returnView.setTag(categoryViewHolder);

		} else {
			categoryViewHolder = (Holder) returnView.getTag();
		}
		// The cursor is shared with getItem, so it must be repositioned on every bind before
		// reading the column.
		cursorData.moveToPosition(position);
		categoryViewHolder.tvCategoryName.setText(cursorData.getString(cursorData
				 .getColumnIndex("name")).replaceAll("&amp;", "&"));

		return returnView;
	}

	private class Holder {

		TextView tvCategoryName;

	};

	@Override
	public Object getItem(int position) {
		// Returns the name with every "&amp;" replaced by "&", so "Tea &amp; Coffee" becomes "Tea
		// & Coffee".
		cursorData.moveToPosition(position);
		return cursorData.getString(cursorData
				.getColumnIndex("name")).replaceAll("&amp;", "&");

	}

	@Override
	public long getItemId(int position) {
		// Row ids are just list positions, not database ids.
		return position;
	}
}
