/*
 * Gson parses this from the metadata object of the shop meta answer, and the getters return the
 * parsed values unchanged.
 */
package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Shop settings: contact and social entries, plugin keys and layout choices.
 */
public class Metadata {

	/**
	 * Each list stays null, not empty, when its JSON key is absent.
	 */
	@SerializedName("contact")
	private List<Contact> contact;
	@SerializedName("social")
	private List<Social> social;
	@SerializedName("plugins")
	private Plugins plugins;
	@SerializedName("customs")
	private Customs customs;

	public List<Contact> getContact() {
		return contact;
	}

	public List<Social> getSocial() {
		return social;
	}

	public Plugins getPlugins() {
		return plugins;
	}

	public Customs getCustoms() {
		return customs;
	}
}
