package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the shop meta call: success flag, the four section hashes, and the metadata (null when
 * nothing changed since the hashes the app sent).
 */
public class SocialDataResponse {

	@SerializedName("success")
	private boolean success;
	@SerializedName("social_hash")
	private String socialHash;
	@SerializedName("contact_hash")
	private String contactHash;
	@SerializedName("plugins_hash")
	private String pluginsHash;
	@SerializedName("customs_hash")
	private String customsHash;
	@SerializedName("metadata")
	private Metadata metadata;

	public boolean getSuccess() {
		return success;
	}

	public String getSocialHash() {
		return socialHash;
	}

	public String getContactHash() {
		return contactHash;
	}

	public String getPluginsHash() {
		return pluginsHash;
	}

	public String getCustomsHash() {
		return customsHash;
	}

	public Metadata getMetadata() {
		return metadata;
	}
}
