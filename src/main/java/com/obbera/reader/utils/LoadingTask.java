package com.obbera.reader.utils;

import android.os.AsyncTask;
import android.widget.ProgressBar;

/**
 * Keeps the splash on screen for its start-up time off the main thread, moving the progress bar
 * when there is one, then tells the listener.
 */
public class LoadingTask extends AsyncTask<Void, Integer, Void> {

	public interface LoadingTaskFinishedListener {
		void onTaskFinished();
	}

	private static final int SPLASH_STEPS = 10;
	private static final int SPLASH_STEP_MILLI_SECONDS = 100;
	private final ProgressBar mProgressBar;
	private final LoadingTaskFinishedListener mFinishedListener;

	public LoadingTask(ProgressBar progressBar, LoadingTaskFinishedListener finishedListener) {
		mProgressBar = progressBar;
		mFinishedListener = finishedListener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 1; i <= SPLASH_STEPS && !isCancelled(); i++) {
			try {
				Thread.sleep(SPLASH_STEP_MILLI_SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			publishProgress(i * 100 / SPLASH_STEPS);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgressBar != null)
			mProgressBar.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		mFinishedListener.onTaskFinished();
	}
}
