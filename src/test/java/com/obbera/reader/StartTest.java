/*
 * Robolectric tests of the app's start flow: the splash leads to login, skipping login opens the
 * main screen with the capture fragment, a stored Facebook id sends login straight to the main
 * screen, and the side menu opens and switches the content to history. Each step reads the intent
 * that the previous activity started from its Robolectric shadow and builds the next activity from
 * that intent, so the chain follows the app's own navigation rather than starting each screen
 * directly.
 */
package com.obbera.reader;

import static com.obbera.reader.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obbera.reader.fragments.CaptureFragment;
import com.obbera.reader.fragments.HistoryFragment;
import com.obbera.reader.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensLoginAndSkipOpensTheScanner() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// The next started intent is read only once the splash is finishing, so that the splash's
		// launch of the login activity has been recorded.
		waitFor(() -> splash.isFinishing());
		Intent login = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// Building login from the recorded intent keeps whatever extras the splash put in it.
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		loginActivity.findViewById(R.id.skip_authentication).performClick();
		Intent main = shadowOf(loginActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(View.VISIBLE, mainActivity.findViewById(R.id.actionBar).getVisibility());
		assertEquals(View.VISIBLE, mainActivity.findViewById(R.id.footer).getVisibility());
		assertTrue(mainActivity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CaptureFragment);
	}

	@Test
	public void aStoredFacebookIdGoesStraightToTheMainScreen() {
		// The id is stored before LoginActivity is created, because the test expects login to
		// finish during setup when an id is present.
		Utils.saveToSharedPreferences(RuntimeEnvironment.getApplication(), "MTREADER_SETTINGS_facebook_id", "1001");
		LoginActivity loginActivity = Robolectric.setupActivity(LoginActivity.class);
		assertTrue(loginActivity.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(loginActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuButtonOpensTheSideMenuAndHistoryIsHighlighted() {
		// No intent is given, so MainActivity starts with Robolectric's default intent.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.left).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());

		View menu = activity.findViewById(R.id.menu_frame);
		menu.findViewById(R.id.history).performClick();
		// The test waits for the content to become HistoryFragment before it reads the menu
		// indicators below.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HistoryFragment);
		// The test takes index2 visible and index1 invisible to mean that history is highlighted.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.index2).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.index1).getVisibility());
		// Choosing a menu entry is also expected to close the side menu.
		assertTrue(!activity.getSlidingMenu().isMenuShowing());
	}
}
