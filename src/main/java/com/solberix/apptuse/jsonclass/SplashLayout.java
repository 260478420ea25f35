package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * Splash screen settings: logo URL, logo and watermark flags and background colour.
 */
public class SplashLayout {

	@SerializedName("applogo")
	private String applogo;
	@SerializedName("logoflag")
	private int logoflag;
	@SerializedName("watermark")
	private int watermark;
	@SerializedName("bgcolor")
	private String bgcolor;

	public String getApplogo() {
		return applogo;
	}

	public int getLogoflag() {
		return logoflag;
	}

	public int getWatermark() {
		return watermark;
	}

	public String getBgcolor() {
		return bgcolor;
	}
}
