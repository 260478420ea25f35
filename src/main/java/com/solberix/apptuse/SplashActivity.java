/*
 * Chains two background tasks through one handler. onCreate starts the meta task. The handler's 50
 * message starts the product task, and that task's 710 message opens the tabs and finishes this
 * screen.
 */
package com.solberix.apptuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.backgroundtask.GetAllProducts;
import com.solberix.apptuse.backgroundtask.SplashShopMetaTask;
import com.solberix.apptuse.helper.ConfirmationWindow;
import com.solberix.apptuse.uihandler.UIHandler;

/**
 * Launcher. It loads the shop settings (50), then the catalogue (710), and opens TabActivity. When
 * the shop cannot be reached (777) it says so and closes.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler field is built when the activity is constructed, so it exists here. Its
		// context is set before the first task that posts to it is started.
		handler.setapplictaionContext(this);
		new SplashShopMetaTask(this, handler).execute();
	}

	UIHandler handler = new UIHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50:
				new GetAllProducts(SplashActivity.this, handler).execute();
				break;
			case 710:
				startActivity(new Intent(SplashActivity.this, TabActivity.class));
				finish();
				break;
			case 777:
				new ConfirmationWindow(SplashActivity.this, getString(R.string.app_name),
						getString(R.string.shop_unreachable), getString(R.string.okString), "") {
					// Tapping OK closes the dialog through the base method and then ends the
					// activity.
					@Override
					protected void setPositiveResponse() {
						super.setPositiveResponse();
						finish();
					}
				};
				break;
			default:
				break;
			}
		}
	};
}
