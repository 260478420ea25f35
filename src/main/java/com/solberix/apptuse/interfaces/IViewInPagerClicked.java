package com.solberix.apptuse.interfaces;

/**
 * Told when the image shown in a pager is tapped.
 */
public interface IViewInPagerClicked {

	void imageClicked();
}
