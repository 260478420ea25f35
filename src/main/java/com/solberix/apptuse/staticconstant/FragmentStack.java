package com.solberix.apptuse.staticconstant;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments opened within the current tab, the tab's root at index 0 and the shown one on top.
 * Pop and peek on an empty stack give null.
 */
public class FragmentStack {

	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public void fragmentPush(Fragment fragment) {
		fragments.add(fragment);
	}

	public Fragment fragmentPop() {
		return fragments.isEmpty() ? null : fragments.remove(fragments.size() - 1);
	}

	public Fragment fragmentPeek() {
		return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
	}

	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public int getCount() {
		return fragments.size();
	}

	public void unSet() {
		fragments.clear();
	}
}
