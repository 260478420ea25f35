package com.solberix.apptuse.uihandler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread, so background tasks can hand their results to the screens.
 * Screens override handleMessage.
 */
public class UIHandler extends Handler {

	protected Context applicationContext;

	public UIHandler() {
		super(Looper.getMainLooper());
	}

	public void setapplictaionContext(Context context) {
		applicationContext = context;
	}
}
