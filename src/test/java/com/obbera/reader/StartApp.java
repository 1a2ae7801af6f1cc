/*
 * Walks the app from SplashActivity the way its launcher would and prints each screen it reaches
 * with its visible texts. Each round waits until the current activity is finishing, has started
 * another activity, or shows the skip button. Skip is clicked only when nothing has been started
 * yet. The started intent then becomes the next activity. The walk stops at MainActivity or when
 * an activity starts nothing.
 */
package com.obbera.reader;

import static com.obbera.reader.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric from SplashActivity, as its launcher would, and prints each screen
 * it reaches with its visible texts; on the login screen it taps Skip. Run it with
 * mvn -q test -Dtest=StartApp (left out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		AppTestSupport.startServer();
		Activity activity = Robolectric.setupActivity(SplashActivity.class);
		print(activity);
		while (true) {
			final Activity current = activity;
			// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
			// can still take it.
			waitFor(() -> current.isFinishing() || shadowOf(current).peekNextStartedActivity() != null
					|| current.findViewById(R.id.skip_authentication) != null);
			if (current.findViewById(R.id.skip_authentication) != null
					&& shadowOf(current).peekNextStartedActivity() == null)
				current.findViewById(R.id.skip_authentication).performClick();
			Intent next = shadowOf(current).getNextStartedActivity();
			// The activity finished without starting another, so the walk ends there.
			if (next == null)
				return;
			activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
			print(activity);
			if (activity instanceof MainActivity)
				return;
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The component class name is loaded so Robolectric can build the same activity the
			// app asked for.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		// Idling the looper once lets posted UI work land before the texts are printed.
		waitFor(() -> true);
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		// A hidden view is skipped with its whole subtree, so only text on screen is printed.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
