package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * One top banner: image URL, link type (product, category, external, static) and its target.
 */
public class SectionDatum {

	@SerializedName("banner_url")
	private String bannerUrl;
	@SerializedName("link_type")
	private String linkType;
	@SerializedName("linked_to")
	private String linkedTo;

	public SectionDatum() {
	}

	public SectionDatum(String bannerUrl, String linkType, String linkedTo) {
		this.bannerUrl = bannerUrl;
		this.linkType = linkType;
		this.linkedTo = linkedTo;
	}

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
