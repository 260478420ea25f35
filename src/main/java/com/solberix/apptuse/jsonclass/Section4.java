/*
 * Gson fills the link list in JSON order; status is a primitive int, so a missing key reads 0.
 */
package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Home section 4: a list of links.
 */
public class Section4 {

	@SerializedName("status")
	private int status;
	@SerializedName("section_data")
	private List<SectionDatum4> sectionData;

	public int getStatus() {
		return status;
	}

	public List<SectionDatum4> getSectionData() {
		return sectionData;
	}
}
