/*
 * Shows the splash layout, starts crash reporting and push registration, and once LoadingTask
 * reports completion opens LoginActivity and closes itself.
 */
package com.obbera.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.obbera.reader.utils.LoadingTask;
import com.zenlenor.pushlibrary.utils.Services;

public class SplashActivity extends Activity implements LoadingTask.LoadingTaskFinishedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		setContentView(R.layout.activity_splash);
		// Push registration runs on its own task, and moving on to login does not wait for it to
		// finish.
		new SaveDeviceToken().execute();
		// Runs once. When it finishes, LoginActivity opens and the splash finishes.
		new LoadingTask(null, SplashActivity.this).execute();
	}

	@Override
	public void onTaskFinished() {
		completeSplash();
	}

	private void completeSplash() {
		startApp();
		// Finishing after starting LoginActivity keeps the splash out of the back stack, so Back
		// from login does not return here.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(SplashActivity.this, "YOUR_FLURRY_API_KEY");
	}

	private void startApp() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	class SaveDeviceToken extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// startGCM runs in doInBackground, off the main thread.
			Services.startGCM(SplashActivity.this, "YOUR_GCM_SENDER_ID", "YOUR_FLURRY_API_KEY");
			return null;
		}

	}
}
