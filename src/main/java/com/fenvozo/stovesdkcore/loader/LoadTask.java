/*
 * Runs one background request on an AsyncTask and reports the outcome to an OnLoadListener on the
 * main thread. Subclasses do their work in onTask and call loadFail from inside it to mark a
 * failure. onPostExecute then calls either onLoadFail or onLoadSuccess.
 */
package com.fenvozo.stovesdkcore.loader;

import android.os.AsyncTask;

public abstract class LoadTask<T> extends AsyncTask<Void, Void, T> {

	protected OnLoadListener<T> mLoadListener = null;
	private int errorCode = -1;
	/**
	 * A non-null message is what marks the task as failed; errorCode by itself is never checked.
	 */
	private String errorMessage = null;

	public interface OnLoadListener<T> {
		public void onLoadSuccess(T result);

		public void onLoadFail(int code, String message);
	}

	public LoadTask(OnLoadListener<T> listener) {
		mLoadListener = listener;
	}

	protected void loadFail(int eCode, String eMessage) {
		errorCode = eCode;
		errorMessage = eMessage;
	}

	@Override
	protected T doInBackground(Void... params) {
		// With no listener, onTask is skipped and null is returned, because nothing would receive
		// the outcome.
		return (mLoadListener == null) ? null : onTask();
	}

	@Override
	protected void onPostExecute(T result) {
		if (isCancelled() == false) {

			// 실패시
			if (errorMessage != null) {
				if (mLoadListener != null) {
					if(isCancelled()){
						mLoadListener.onLoadFail(39003, errorMessage);
					}else{
						mLoadListener.onLoadFail(errorCode, errorMessage);
					}
					
				}
			}
			// 성공시
			else {
				if (mLoadListener != null) {
					mLoadListener.onLoadSuccess(result);
				}
			}

		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			free();
		} finally {
			super.finalize();
		}
	}

	private void free() {
		mLoadListener = null;
		errorMessage = null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public abstract T onTask();

}
