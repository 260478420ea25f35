package com.solberix.apptuse;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Robolectric run Android's own TabHost. Its built-in TabHost shadow keeps the tab views out
 * of the TabWidget, where TabActivity reads them. Named in robolectric.properties, with its tab
 * spec twin.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Lets the real TabSpec keep the indicator and content that TabHost.addTab reads. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
