package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * The middle banner: image URL, link type and its target, as in SectionDatum.
 */
public class SectionDatum_ {

	@SerializedName("banner_url")
	private String bannerUrl;
	@SerializedName("link_type")
	private String linkType;
	@SerializedName("linked_to")
	private String linkedTo;

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getLinkType() {
		return linkType;
	}

	public String getLinkedTo() {
		return linkedTo;
	}
}
