package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * One home link: its title and URL.
 */
public class SectionDatum4 {

	@SerializedName("link_title")
	private String linkTitle;
	@SerializedName("url")
	private String url;

	public String getLinkTitle() {
		return linkTitle;
	}

	public String getUrl() {
		return url;
	}
}
