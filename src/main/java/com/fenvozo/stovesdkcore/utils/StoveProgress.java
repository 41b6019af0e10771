/*
 * Keeps at most one progress dialog in a static field: createProgressBar shows one only if none
 * exists, and destroyProgressBar dismisses it and clears the field so the next create builds a
 * fresh dialog.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.view.WindowManager.LayoutParams;

public class StoveProgress {
	private static final String TAG = "StoveProgress";
	private static StoveProgressDialog mStoveProgressDialog = null;

	public static void createProgressBar(Context context, boolean isTouchable) {
		StoveLogger.d(TAG, "createProgressBar");
		if (mStoveProgressDialog == null && context != null) {
			mStoveProgressDialog = new StoveProgressDialog(context);

			// Touchable mode makes the full-screen window ignore touches so they reach the windows
			// beneath. The other mode sets FLAG_NOT_TOUCH_MODAL, but because the window fills the
			// screen, touches still land on the dialog. Dimming is cleared in both modes.
			if (isTouchable) {
				// A dialog cancelled with back stays in the field, so createProgressBar does
				// nothing until destroyProgressBar runs.
				mStoveProgressDialog.setCancelable(true);

				mStoveProgressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				mStoveProgressDialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);
				mStoveProgressDialog.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
			} else {
				mStoveProgressDialog.setCancelable(false);

				mStoveProgressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				mStoveProgressDialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
				mStoveProgressDialog.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
			}
			mStoveProgressDialog.show();
		}

	}

	public static void destroyProgressBar() {
		StoveLogger.d(TAG, "destroyProgressBar");
		if (mStoveProgressDialog != null) {
			if (mStoveProgressDialog.isShowing())
				mStoveProgressDialog.dismiss();

			mStoveProgressDialog = null;
		}
	}
}
