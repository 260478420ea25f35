package com.solberix.apptuse.pojo;

import android.os.Bundle;

/**
 * Describes one tab of TabActivity: its tag, its fragment class and the arguments it started with.
 */
public class TabInfo {

	public final String tag;
	final Class<?> clss;
	final Bundle args;

	public TabInfo(String tag, Class<?> clss, Bundle args) {
		this.tag = tag;
		this.clss = clss;
		this.args = args;
	}
}
