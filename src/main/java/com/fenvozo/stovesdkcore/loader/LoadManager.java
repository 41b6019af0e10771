package com.fenvozo.stovesdkcore.loader;

import android.os.AsyncTask;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Starts loaders and keeps the ones still running, so that a screen can cancel them all when it
 * goes away.
 */
public class LoadManager {
	private static final String TAG = "LoadManager";

	private static final ArrayList<LoadTask<?>> mTasks = new ArrayList<LoadTask<?>>();

	public static synchronized void startLoad(LoadTask<?> task) {
		// Finished tasks are dropped first so the list only holds running ones.
		Iterator<LoadTask<?>> it = mTasks.iterator();
		while (it.hasNext()) {
			if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
				it.remove();
			}
		}
		mTasks.add(task);
		StoveLogger.d(TAG, "startLoad " + task.getClass().getSimpleName());
		task.execute();
	}

	public static synchronized void cancel() {
		StoveLogger.d(TAG, "cancel " + mTasks.size());
		for (LoadTask<?> task : mTasks) {
			task.cancel(true);
		}
		mTasks.clear();
	}
}
