/*
 * Supplies one ViewPager page per image address. instantiateItem inflates a page and loads the
 * image through the loader from StaticConstant.getInstance. It then adds the page to the container
 * and returns the page itself as the key. isViewFromObject compares that key by identity, and
 * destroyItem removes the same view.
 */
package com.solberix.apptuse.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.interfaces.IViewInPagerClicked;
import com.solberix.apptuse.staticconstant.StaticConstant;

import java.util.List;

/**
 * Pages through a product's images. Tapping an image tells the listener, which opens the
 * full-screen viewer.
 */
public class ProductImagePagerAdapter extends PagerAdapter {

	private Activity activity;
	private List<String> imageUrls;
	private IViewInPagerClicked listener;

	public ProductImagePagerAdapter(Activity activity, List<String> imageUrls, IViewInPagerClicked listener) {
		this.activity = activity;
		this.imageUrls = imageUrls;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Empty addresses still count as pages and show as blank ones.
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(activity).inflate(R.layout.crow_image_pager, container, false);
		ImageView ivPagerImage = (ImageView) page.findViewById(R.id.ivPagerImage);
		String imageUri = imageUrls.get(position);
		// An empty URL leaves the page without an image.
		if (!TextUtils.isEmpty(imageUri)) {
			StaticConstant.getInstance(activity).load(imageUri).into(ivPagerImage);
		}
		// Every tap on the image calls the listener, so a listener must be given.
		ivPagerImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.imageClicked();
			}
		});
		// The pager only receives the returned key, so the page has to be added to the container
		// here.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
