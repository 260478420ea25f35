package com.solberix.apptuse.staticconstant;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Values shared across the app: the preference key of the catalogue hash, the checkout framework
 * ids, the checkout retry count, and the image loader.
 */
public class StaticConstant {

	public static final String HASH_KEY = "hash";
	public static final int openCartFramework = 1;
	public static final int shopifyFrameWork = 2;
	/** Failed checkout reads in a row; GetCheckoutResponse counts them and WebviewFragment limits them. */
	public static int retryCount = 0;

	public static Picasso getInstance(Context context) {
		return Picasso.with(context);
	}
}
