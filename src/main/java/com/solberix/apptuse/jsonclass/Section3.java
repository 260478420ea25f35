/*
 * Unlike the other sections, section_data here is one object, not a list, holding the grid title
 * and product ids.
 */
package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * Home section 3: a titled product grid.
 */
public class Section3 {

	@SerializedName("status")
	private int status;
	@SerializedName("section_data")
	private SectionData sectionData;

	public int getStatus() {
		return status;
	}

	public SectionData getSectionData() {
		return sectionData;
	}
}
