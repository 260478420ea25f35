/*
 * Gson fills every field from the shop's plugin JSON and exposes them only through getters.
 * Nothing here checks the codes or keys.
 */
package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * Analytics and push settings of the shop.
 */
public class Plugins {

	@SerializedName("android_ga_code")
	private String androidGaCode;
	/**
	 * The status ints default to 0 when the JSON omits them, unlike the string fields, which stay
	 * null.
	 */
	@SerializedName("android_ga_status")
	private int androidGaStatus;
	@SerializedName("android_flurry_code")
	private String androidFlurryCode;
	@SerializedName("android_flurry_status")
	private int androidFlurryStatus;
	/**
	 * Push status is a string, not an int as the analytics statuses are.
	 */
	@SerializedName("push_status")
	private String pushStatus;
	@SerializedName("push_application_id")
	private String pushApplicationId;
	@SerializedName("push_client_key")
	private String pushClientKey;

	public String getAndroidGaCode() {
		return androidGaCode;
	}

	public int getAndroidGaStatus() {
		return androidGaStatus;
	}

	public String getAndroidFlurryCode() {
		return androidFlurryCode;
	}

	public int getAndroidFlurryStatus() {
		return androidFlurryStatus;
	}

	public String getPush_status() {
		return pushStatus;
	}

	public String getPush_application_id() {
		return pushApplicationId;
	}

	public String getPush_client_key() {
		return pushClientKey;
	}
}
