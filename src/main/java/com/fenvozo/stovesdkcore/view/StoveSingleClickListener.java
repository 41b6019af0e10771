package com.fenvozo.stovesdkcore.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a click coming within MIN_CLICK_INTERVAL ms of the last one it
 * passed on, so a double tap does not run an action twice.
 */
public abstract class StoveSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 600;
	/**
	 * Starting at -600 lets the first click through even when elapsedRealtime is still under 600.
	 */
	private long mLastClickTime = -MIN_CLICK_INTERVAL;

	public abstract void onSingleClick(View v);

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		onSingleClick(v);
	}
}
