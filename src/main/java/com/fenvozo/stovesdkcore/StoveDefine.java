package com.fenvozo.stovesdkcore;

import android.os.Environment;

/**
 * SDCARD_PATH is read once, when this class loads. A later change of external storage is not
 * picked up.
 */
public class StoveDefine {
	/** Root of the external storage, where the recent-login files are kept. */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}
