package com.flurry.android;

import android.content.Context;

/**
 * Plain stand-in for the Flurry analytics service: sessions and events go nowhere.
 */
public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}
