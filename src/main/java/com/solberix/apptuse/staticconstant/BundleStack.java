package com.solberix.apptuse.staticconstant;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundles that go with the fragments of FragmentStack, index for index. A null bundle is a
 * valid entry; pop and peek on an empty stack also give null.
 */
public class BundleStack {

	private final List<Bundle> bundles = new ArrayList<Bundle>();

	public void bundlePush(Bundle bundle) {
		bundles.add(bundle);
	}

	public Bundle bundlePop() {
		return bundles.isEmpty() ? null : bundles.remove(bundles.size() - 1);
	}

	public Bundle bundlePeek() {
		return bundles.isEmpty() ? null : bundles.get(bundles.size() - 1);
	}

	public int getCount() {
		return bundles.size();
	}

	public void unSet() {
		bundles.clear();
	}
}
