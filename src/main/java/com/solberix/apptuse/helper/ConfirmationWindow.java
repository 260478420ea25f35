package com.solberix.apptuse.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Shows a message dialog as soon as it is built. The positive button calls setPositiveResponse,
 * which a caller overrides to act; the negative button is shown only for a non-empty text.
 */
public class ConfirmationWindow {

	private AlertDialog alertDialog;

	public ConfirmationWindow(Activity activity, String title, String message,
			String positive, String negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title).setMessage(message).setCancelable(false);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setPositiveResponse();
			}
		});
		if (!TextUtils.isEmpty(negative)) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Closes the dialog. Overriders that keep this call close it too.
	 */
	protected void setPositiveResponse() {
		alertDialog.dismiss();
	}
}
