/*
 * Robolectric tests of the Facebook sign-in flows against a local stub server. They cover signing
 * up a new account from the login screen, signing a known account in from the profile screen or
 * cancelling it, and disconnecting from the side menu. The fake token is set as a system property
 * before each flow starts. Results are checked through shared preferences, started activities,
 * toasts, and the stub server's record of registrations and device tokens.
 */
package com.obbera.reader;

import static com.obbera.reader.AppTestSupport.dialogWith;
import static com.obbera.reader.AppTestSupport.startServer;
import static com.obbera.reader.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.obbera.reader.fragments.ProfilFragment;
import com.obbera.reader.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Application app;

	@Before
	public void setUp() {
		// Every test talks to the stub server, so it is started before anything else runs.
		startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void newAccountSignsUpFromTheLoginScreen() {
		// Push registration is started first so that a device token can reach the server after
		// sign-up, which the last assertions wait for.
		com.zenlenor.pushlibrary.utils.Services.startGCM(app, "sender", "key");
		// The token picks which stubbed account the sign-in yields. It is set before the login
		// screen starts.
		System.setProperty("facebook.token", "token-amina");
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		activity.findViewById(R.id.facebook).performClick();

		Dialog signUp = dialogWith(R.id.email);
		EditText email = signUp.findViewById(R.id.email);
		// The sign-up dialog arrives prefilled with the email from the Facebook profile.
		assertEquals("amina@example.com", email.getText().toString());
		// An address with nothing after the @ must keep the dialog open. Only the corrected
		// address lets confirm go through.
		email.setText("amina@");
		signUp.findViewById(R.id.confirm).performClick();
		assertTrue(signUp.isShowing());
		email.setText("amina.b@example.com");
		signUp.findViewById(R.id.confirm).performClick();

		// Sign-up finishes asynchronously, so the test waits for the login activity to finish
		// before reading the intent it started.
		waitFor(() -> activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StubServer.isRegistered("1001"));
		assertEquals("token-amina", Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_facebook_token"));
		assertEquals("Amina Benali", Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_facebook_full_name"));
		// The cover URL and the device token come from separate background calls, so both are
		// awaited together.
		waitFor(() -> Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_facebook_cover") != null
				&& StubServer.deviceToken("1001") != null);
		assertEquals("http://graph.facebook.com/1001/cover.png", Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_facebook_cover"));
		assertTrue(StubServer.deviceToken("1001").startsWith("gcm-"));
	}

	/**
	 * Opens MainActivity, moves to the profile screen with the right-hand button, and clicks the
	 * profile's Facebook button using the given token. The caller then answers the dialog that
	 * follows.
	 */
	private MainActivity signInFromTheProfile(String token) {
		System.setProperty("facebook.token", token);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.right).performClick();
		// The fragment switch is not immediate, so the test waits until ProfilFragment fills the
		// content frame before clicking inside it.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfilFragment);
		activity.findViewById(R.id.content).findViewById(R.id.facebook).performClick();
		return activity;
	}

	@Test
	public void knownAccountSignsInFromTheProfileAndTheMenuShowsTheName() {
		MainActivity activity = signInFromTheProfile("token-karim");
		dialogWith(R.id.ok).findViewById(R.id.ok).performClick();

		View profile = activity.findViewById(R.id.content);
		// Both the profile and the side menu must show the account's full name, and the menu must
		// offer disconnect.
		assertEquals("Karim Idrissi", ((TextView) profile.findViewById(R.id.fullname)).getText().toString());
		// The avatar loads in the background. It counts as shown once the image view holds a
		// bitmap drawable.
		waitFor(() -> ((ImageView) profile.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
		View menu = activity.findViewById(R.id.menu_frame);
		assertEquals("Karim Idrissi", ((TextView) menu.findViewById(R.id.fullname)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.disconnect).getVisibility());
	}

	@Test
	public void cancellingTheKnownAccountClosesTheSessionAndLetsTheUserLogInAgain() {
		MainActivity activity = signInFromTheProfile("token-karim");
		// Cancel must close the Facebook session and explain why with a toast.
		dialogWith(R.id.cancel).findViewById(R.id.cancel).performClick();
		assertNull(Session.getActiveSession());
		assertEquals("Use another Facebook account to sign in", ShadowToast.getTextOfLatestToast());

		// Because the session was closed, a new click must start sign-in again and bring back the
		// confirmation dialog.
		activity.findViewById(R.id.content).findViewById(R.id.facebook).performClick();
		assertTrue(dialogWith(R.id.ok).isShowing());
	}

	@Test
	public void disconnectKeepsTheHistoryAndOpensTheLogin() {
		// Preferences are seeded as if an account were signed in with one external scan in the
		// history.
		Utils.saveToSharedPreferences(app, "MTREADER_SETTINGS_facebook_id", "1002");
		Utils.saveToSharedPreferences(app, "MTREADER_SETTINGS_facebook_full_name", "Karim Idrissi");
		Utils.saveToSharedPreferences(app, "MTREADER_SETTINGS_scan_history", "[{\"titre\":\"hello\",\"isExternal\":true}]");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.menu_frame).findViewById(R.id.disconnect).performClick();

		// Disconnect clears the Facebook id, leaves the scan history exactly as it was, finishes
		// the activity and opens the login screen.
		assertNull(Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_facebook_id"));
		assertEquals("[{\"titre\":\"hello\",\"isExternal\":true}]", Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_scan_history"));
		assertTrue(activity.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
