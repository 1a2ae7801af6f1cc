/*
 * Checks the push path and the beacon popup. push sends a GCM RECEIVE broadcast to the app, checks
 * that its receiver starts GCMIntentService, then runs that service by hand. notificationIntent
 * reads back notification 0 and the intent it opens. The extras decide where a push leads: an
 * empty article opens the splash screen, an article id opens MainActivity with that id, and sdk
 * "1" with an xml name starts the push popup directly. PopupActivity and checkBeaconState are
 * tested on their own, outside the push path.
 */
package com.obbera.reader;

import static com.obbera.reader.AppTestSupport.startServer;
import static com.obbera.reader.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obbera.reader.utils.Services;
import com.zenlenor.pushlibrary.PushPopupActivity;
import com.zenlenor.pushlibrary.beans.AdvancedPushData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;

	@Before
	public void setUp() {
		startServer();
		app = RuntimeEnvironment.getApplication();
	}

	/** Broadcasts a GCM push and runs the service that the receiver hands it to. */
	private void push(String article, String sdk, String xml) {
		// setPackage limits delivery to the app's own receivers.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", "Hello from the shop").putExtra("article", article).putExtra("sdk", sdk)
				.putExtra("xml", xml).putExtra("id_envoi", "5").putExtra("idApp", "13");
		app.sendBroadcast(push);
		// Idling the main looper once lets the receiver run before the started services are read.
		waitFor(() -> true);
		// Robolectric records started services instead of running them, so the test checks the
		// target and then runs the service's handling itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
	}

	private Intent notificationIntent() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every push in these tests posts under id 0, so after a second push this returns the
		// newer notification.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Hello from the shop", shadowOf(notification).getContentText().toString());
		// The saved intent is what tapping the notification would start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void plainPushNotifiesAndOpensTheSplash() {
		push("", "0", "");
		assertEquals(SplashActivity.class.getName(), notificationIntent().getComponent().getClassName());
	}

	@Test
	public void articlePushOpensThatWidget() {
		push("17", "0", "");
		Intent open = notificationIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("17", open.getStringExtra("id"));

		// The notification's intent is copied so building the activity cannot alter it before
		// later reads.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(open)).setup();
		MainActivity activity = controller.get();
		waitFor(() -> ((TextView) activity.findViewById(R.id.content).findViewById(R.id.titleTextView))
				.getText().toString().equals("CALL US"));

		// The second push replaces notification 0, whose intent now carries id "18".
		push("18", "0", "");
		assertEquals("18", notificationIntent().getStringExtra("id"));
		// The running activity shows the new id, once: resuming again opens nothing more.
		controller.pause().newIntent(new Intent(notificationIntent())).resume();
		waitFor(() -> ((TextView) activity.findViewById(R.id.content).findViewById(R.id.titleTextView))
				.getText().toString().equals("CALL A FRIEND FOR FREE"));
		// The back stack count taken before a bare pause and resume must not grow, proving the
		// already handled id is not opened a second time.
		int screens = activity.getSupportFragmentManager().getBackStackEntryCount();
		controller.pause().resume();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(screens, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void advancedPushOpensThePushPopup() {
		// Registering first stores a device token in the push library's preferences, which the
		// popup's data must then carry.
		com.zenlenor.pushlibrary.utils.Services.startGCM(app, "sender", "key");
		push("", "1", "promo.xml");
		Intent popup = shadowOf(app).getNextStartedActivity();
		AdvancedPushData data = (AdvancedPushData) popup.getSerializableExtra("AdvancedPushData");
		assertEquals(app.getSharedPreferences("slice_preferencesMT_READER", 0).getString("slice_preferencesgcm_token", null),
				data.getDeviceToken());
		PushPopupActivity activity = Robolectric.buildActivity(PushPopupActivity.class, popup).setup().get();
		// The popup's title comes from the push's xml.
		assertEquals("Weekend offer", ((TextView) activity.findViewById(R.id.txtPushTitle)).getText().toString());
	}

	@Test
	public void beaconPopupShowsTheMessageClosesAndDiscovers() {
		// Minor 7 is passed as an int but reaches MainActivity as the string id "7".
		Intent start = new Intent(app, PopupActivity.class).putExtra("message", "Welcome in").putExtra("minor", 7);
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, start).setup().get();
		assertEquals("Welcome in", ((TextView) popup.findViewById(R.id.message)).getText().toString());
		popup.findViewById(R.id.close).performClick();
		assertTrue(popup.isFinishing());

		PopupActivity again = Robolectric.buildActivity(PopupActivity.class, start).setup().get();
		again.findViewById(R.id.discover).performClick();
		Intent main = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("7", main.getStringExtra("id"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void beaconStateGivesTheMessageOnlyWhenOn() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Minor 7 returns its message and minor 8 returns null.
		assertEquals("Welcome to our shop! Discover today's offer.", Services.checkBeaconState(activity, 7));
		assertNull(Services.checkBeaconState(activity, 8));
	}
}
