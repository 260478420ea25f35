/*
 * Pages through a list of image URLs in a ViewPager, one zoomable ImageViewTouch per page.
 * instantiateItem inflates zoom_iv_layout, starts a load through StaticConstant's loader when the
 * URL is not empty, adds the page to the container and returns the page's root view as its key.
 * isViewFromObject and destroyItem depend on that key being the inflated root, cast to
 * RelativeLayout.
 */
package com.solberix.apptuse.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.imageviewzoom.ImageViewTouch;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class ZoomImageAdapter extends PagerAdapter {

	Activity act;

	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	List<String> imageUrlList;

	Button btnClose;

	private DisplayImageOptions options;

	private ImageSize targetSize;

	public ZoomImageAdapter(Activity act, LayoutInflater inflater,
			List<String> imageUrl) {

		this.act = act;

		this.inflater = inflater;
		imageUrlList = imageUrl;

		// The image loader is given the application context rather than the activity.
		context = act.getApplicationContext();

		targetSize = new ImageSize(370, 370);

	}

	@Override
	public int getCount() {
		return imageUrlList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key. The cast requires the layout's root to be a RelativeLayout, or it throws
		// ClassCastException.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final View viewLayout = inflater.inflate(R.layout.zoom_iv_layout, container,
				false);

		final ProgressBar pbZoomLayout = (ProgressBar) viewLayout
				.findViewById(R.id.pbZoomLayout);

		ImageViewTouch imgDisplay = (ImageViewTouch) viewLayout
				.findViewById(R.id.ivZoom);

		  String imageUri = imageUrlList.get(position);

		// An empty URL starts no load, so that page shows only what the layout itself contains.
		if (!TextUtils.isEmpty(imageUri)) {

			StaticConstant
					.getInstance(context)
					.load(imageUri)
					.into(imgDisplay);

		}

		( (ViewPager) container).addView(viewLayout);
		

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

}
