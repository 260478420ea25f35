/*
 * Gson fills status and the banner list; a missing status reads 0, and a missing list stays null.
 */
package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Home section 1: the top banner pager.
 */
public class Section1 {

	@SerializedName("status")
	private int status;
	@SerializedName("section_data")
	private List<SectionDatum> sectionData;

	public int getStatus() {
		return status;
	}

	public List<SectionDatum> getSectionData() {
		return sectionData;
	}
}
