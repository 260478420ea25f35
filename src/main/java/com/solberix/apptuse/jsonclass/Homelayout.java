package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * Home layout: status 1 means the banner home with its four sections, 0 the plain product grid.
 */
public class Homelayout {

	@SerializedName("status")
	private int status;
	@SerializedName("section1")
	private Section1 section1;
	@SerializedName("section2")
	private Section2 section2;
	@SerializedName("section3")
	private Section3 section3;
	@SerializedName("section4")
	private Section4 section4;

	public int getStatus() {
		return status;
	}

	public Section1 getSection1() {
		return section1;
	}

	public Section2 getSection2() {
		return section2;
	}

	public Section3 getSection3() {
		return section3;
	}

	public Section4 getSection4() {
		return section4;
	}
}
