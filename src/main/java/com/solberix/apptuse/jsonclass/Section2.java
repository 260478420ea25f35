/*
 * Same shape as Section1, but its list holds SectionDatum_ entries, a separate type with the same
 * three fields.
 */
package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Home section 2: the middle banner.
 */
public class Section2 {

	@SerializedName("status")
	private int status;
	@SerializedName("section_data")
	private List<SectionDatum_> sectionData;

	public int getStatus() {
		return status;
	}

	public List<SectionDatum_> getSectionData() {
		return sectionData;
	}
}
