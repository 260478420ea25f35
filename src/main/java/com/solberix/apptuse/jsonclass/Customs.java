package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * Layout choices of the shop: category layout, home layout and splash layout.
 */
public class Customs {

	@SerializedName("categorylayout")
	private Categorylayout categorylayout;
	@SerializedName("homelayout")
	private Homelayout homelayout;
	@SerializedName("splashlayout")
	private SplashLayout splashlayout;

	public Categorylayout getCategorylayout() {
		return categorylayout;
	}

	public Homelayout getHomelayout() {
		return homelayout;
	}

	public SplashLayout getSplashlayout() {
		return splashlayout;
	}
}
