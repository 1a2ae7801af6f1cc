package com.crashlytics.android;

import android.content.Context;

/**
 * Plain stand-in for the Crashlytics crash-reporting service: nothing is reported.
 */
public class Crashlytics {

	public static void start(Context context) {
	}
}
