package com.obbera.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.obbera.reader.fragments.MainFragment;
import com.obbera.reader.utils.Services;
import com.obbera.reader.utils.Utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Starts the stand-in server and waits for the app's background work. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static void startServer() {
		try {
			// A new LocalBroadcastManager for each test's application, so that the receivers of
			// earlier tests' activities, which are never destroyed, hear nothing of this test.
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
			StubServer.start(80);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what the background work posts to the main looper until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a showing dialog that holds the view with that id. */
	public static Dialog dialogWith(int viewId) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the details screen of that widget of the stand-in server, as a scan or the history would. */
	public static MainActivity showWidget(String id) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		MainFragment details = new MainFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("fragment_argument_qr_code", Services.getWidgetByID(activity, id, null));
		details.setArguments(arguments);
		show(activity, details);
		return activity;
	}

	/** Shows the fragment in the activity's content, as the app switches screens. */
	public static <T extends Fragment> T show(FragmentActivity activity, T fragment) {
		Utils.switchContent(activity.getSupportFragmentManager(), fragment, "fragment_tag_test", true, false);
		activity.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}
}
