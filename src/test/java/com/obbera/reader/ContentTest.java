/*
 * Drives MainActivity under Robolectric to check what each screen shows for scanned codes, widget
 * ids, cached and served widgets, the history, and the about and web screens. Each test starts the
 * local server in setUp and builds a fresh activity. It then acts through the UI or feeds input in
 * directly: a synthetic camera frame, shared preferences entries, broadcasts or a dropped network.
 * waitFor runs what background work posts to the main looper until the expected view state
 * appears. content and text are the shared lookups that tell which fragment is up and what a
 * TextView says.
 */
package com.obbera.reader;

import static com.obbera.reader.AppTestSupport.dialogWith;
import static com.obbera.reader.AppTestSupport.show;
import static com.obbera.reader.AppTestSupport.startServer;
import static com.obbera.reader.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbera.reader.beans.QrCode;
import com.obbera.reader.fragments.AboutFragment;
import com.obbera.reader.fragments.CaptureFragment;
import com.obbera.reader.fragments.HistoryFragment;
import com.obbera.reader.fragments.MainFragment;
import com.obbera.reader.fragments.WebViewFragment;
import com.obbera.reader.utils.Services;
import com.obbera.reader.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	/**
	 * The test's application; shared preferences and system services reached through it are the
	 * ones the activities under test see.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Runs before any activity is built, so the first request of the app finds the server on
		// port 80 and a fresh LocalBroadcastManager.
		startServer();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns whatever fragment sits in the R.id.content container, or null if none, so tests tell
	 * the current screen by its type.
	 */
	private static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static String text(View root, int id) {
		// A missing id gives a NullPointerException and a view of another type a
		// ClassCastException, not a failed assertion.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Shows the QR code of that text to the scanner's camera, as one NV21 preview frame. */
	private static void scan(MainActivity activity, String content) throws Exception {
		// The camera is a private field, so reflection reads it from the fragment in content; this
		// only works while a CaptureFragment is showing, as on a freshly set-up MainActivity.
		Field field = CaptureFragment.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(content(activity));
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is square, so its side is the shorter preview dimension: a 640 by 480 preview
		// gives a 480 by 480 code in the top-left corner.
		int side = Math.min(size.width, size.height);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane,
		// so 640 by 480 needs 460800 bytes; only the luminance part is written and the chroma
		// bytes stay 0.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (x < side && y < side && matrix.get(x, y) ? 0 : 255);
		// Delivers the frame to the preview callback the fragment registered, as the camera would.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/**
	 * A qr.example/w/<id> address resolves to a served widget: the details screen shows the title
	 * upper-cased, while the history keeps it as served.
	 */
	@Test
	public void scanningAKnownCodeShowsItsDetailsAndKeepsItInTheHistory() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		scan(activity, "http://qr.example/w/12");
		// Conversion runs in the background; waiting for isResumed as well means the details views
		// exist before their text is read.
		waitFor(() -> content(activity) instanceof MainFragment && content(activity).isResumed());
		assertEquals("TEXT TO WIN", text(activity.findViewById(R.id.content), R.id.titleTextView));
		assertEquals("Text to win", QrCode.parseHistoryQrCodes(
				Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_scan_history")).get(0).getTitle());
	}

	/**
	 * Text that matches no widget opens the text dialog and is still written to the scan history.
	 */
	@Test
	public void scanningPlainTextShowsItInTheTextDialog() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		scan(activity, "Meet at the blue door");
		assertEquals("Meet at the blue door", text(dialogWith(R.id.textView).getWindow().getDecorView(), R.id.textView));
		assertTrue(Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_scan_history").contains("Meet at the blue door"));
	}

	/**
	 * A blank code is refused with a toast and the scanner stays up; the second scan proves the
	 * camera callback still leads somewhere.
	 */
	@Test
	public void aRefusedCodeIsToldAndScanningGoesOn() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		scan(activity, " ");
		waitFor(() -> "This code could not be read, try again".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(content(activity) instanceof CaptureFragment);
		scan(activity, "http://qr.example/site");
		waitFor(() -> content(activity) instanceof WebViewFragment);
		assertEquals("http://www.example.com/promo", shadowOf((WebView) activity.findViewById(R.id.mWebView)).getLastLoadedUrl());
	}

	/**
	 * A cached answer for the default widget is shown at once, then the server's answer replaces
	 * it, and the PDF action opens in the web view.
	 */
	@Test
	public void defaultWidgetShowsTheCacheFirstThenTheServersAndItsPdf() {
		// The cache key is the request URL itself, so this entry is what the fragment finds before
		// its request returns.
		Utils.saveToSharedPreferences(app, "http://api.service.example/service.php/api/defaultQRCode",
				"{\"type_qr_code\":\"avance\",\"id\":3,\"icone\":\"\",\"titre\":\"Cached offer\",\"sous_titre_widget\":\"\","
						+ "\"type\":\"\",\"sous_titre\":\"\",\"titre_detail\":\"\",\"text\":\"\",\"full_text\":\"\",\"image\":\"\","
						+ "\"full_image\":\"\",\"action_1_text\":\"\",\"action_1_type\":\"none\"}");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		show(activity, new MainFragment());
		View details = activity.findViewById(R.id.content);
		// No waitFor here: the cached title must already be on screen right after show.
		assertEquals("CACHED OFFER", text(details, R.id.titleTextView));
		waitFor(() -> text(details, R.id.titleTextView).equals("WELCOME OFFER"));

		activity.findViewById(R.id.pdf).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		WebView web = activity.findViewById(R.id.mWebView);
		// The PDF address is URL-encoded into the viewer's url parameter, so ':' becomes %3A and
		// '/' becomes %2F.
		assertEquals("http://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fwww.example.com%2Foffer.pdf",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void defaultWidgetWithNoCacheShowsTheErrorViewWhenTheServerHasNoneOrNoNetwork() {
		// setDefaultWidget returns the previous value, which the finally block puts back so a
		// failed assertion cannot leave later tests with "404".
		String defaultWidget = StubServer.setDefaultWidget("404");
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			show(activity, new MainFragment());
			waitFor(() -> activity.findViewById(R.id.myTextView).getVisibility() == View.VISIBLE);
			// Once the error view shows, the progress bar must be gone, so loading does not spin
			// on behind the error.
			assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
		} finally {
			StubServer.setDefaultWidget(defaultWidget);
		}

		// With no active network and no cache, the error view shows and the content layout is
		// hidden.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		show(activity, new MainFragment());
		waitFor(() -> activity.findViewById(R.id.myTextView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.contentLayout).getVisibility());
	}

	@Test
	public void aWidgetIdWithNoNetworkShowsItsCachedCopyElseTheErrorView() {
		// Fetching widget 17 while online fills its cache before the network is turned off.
		Services.getWidgetByID(app, "17", null);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Widget 17 has a cached copy and shows it; 99 was never fetched and gets the error view.
		for (String id : new String[] { "17", "99" }) {
			// The id arrives as the "id" extra of the starting intent, the same extra a push
			// notification's intent carries.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class,
					new Intent(app, MainActivity.class).putExtra("id", id)).setup().get();
			// A gone progress bar marks the end of loading in both cases, so one wait serves both
			// ids.
			waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
			View details = activity.findViewById(R.id.content);
			if (id.equals("17"))
				assertEquals("CALL US", text(details, R.id.titleTextView));
			else
				assertEquals(View.VISIBLE, details.findViewById(R.id.myTextView).getVisibility());
		}
	}

	@Test
	public void aWidgetIdBroadcastShowsThatWidget() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		show(activity, new MainFragment());
		// Waiting for the default widget first means the later change of title can only come from
		// the broadcast.
		waitFor(() -> text(activity.findViewById(R.id.content), R.id.titleTextView).equals("WELCOME OFFER"));
		Utils.sendBroadcast(activity, new Intent("qrcode_scan_result").putExtra("fragment_argument_id", "17"));
		waitFor(() -> text(activity.findViewById(R.id.content), R.id.titleTextView).equals("CALL US"));
	}

	@Test
	public void historyListsTheScansByTypeAndOpensEach() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Before anything is saved, the history screen shows only its empty view.
		activity.findViewById(R.id.history).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.myTextView).getVisibility());

		QrCode simple = new QrCode();
		simple.setUrl("http://www.example.com/promo");
		simple.setTitle("promo");
		// Saves two codes built from text with id -1, one simple code with a URL and served widget
		// 17, in that order.
		for (QrCode code : new QrCode[] { new QrCode(-1, "http://www.example.com/page"), new QrCode(-1, "Just text"),
				simple, Services.getWidgetByID(app, "17", null) })
			Utils.saveToScannedQrCodeHistory(app, code);
		// Popping back and reopening builds the history screen again, so the list is read from the
		// saved entries.
		activity.getSupportFragmentManager().popBackStackImmediate();
		activity.findViewById(R.id.history).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		ListView list = activity.findViewById(R.id.history);
		assertEquals(View.GONE, activity.findViewById(R.id.myTextView).getVisibility());
		ArrayList<String> titles = new ArrayList<String>();
		// Only the first three rows have an expected icon: the two id -1 entries get externe and
		// the simple code gets link; the widget row's icon is not checked.
		int[] icons = { R.drawable.externe, R.drawable.externe, R.drawable.link };
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(text(row, R.id.title));
			if (i < icons.length)
				assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
			assertTrue(text(row, R.id.date).matches("\\d\\d/\\d\\d/\\d{4}"));
		}
		// Titles come back in save order; the widget keeps its served title "Call us", not the
		// upper-cased one.
		assertEquals("[http://www.example.com/page, Just text, http://www.example.com/promo, Call us]", titles.toString());

		// Row 1 is the plain text entry, so clicking it opens the text dialog.
		list.performItemClick(null, 1, 1);
		assertEquals("Just text", text(dialogWith(R.id.textView).getWindow().getDecorView(), R.id.textView));
		// Row 3 is widget 17, so clicking it opens the details screen.
		list.performItemClick(null, 3, 3);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals("CALL US", text(activity.findViewById(R.id.content), R.id.titleTextView));
		activity.getSupportFragmentManager().popBackStackImmediate();
		activity.getSupportFragmentManager().executePendingTransactions();
		((ListView) activity.findViewById(R.id.history)).performItemClick(null, 0, 0);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(content(activity) instanceof WebViewFragment);
		assertEquals("http://www.example.com/page", shadowOf((WebView) activity.findViewById(R.id.mWebView)).getLastLoadedUrl());
	}

	/**
	 * The about screen and a WebViewFragment given a "url" argument each set the action bar title
	 * and their content.
	 */
	@Test
	public void aboutAndTheWebViewShowTheirTitles() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.about).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> content(activity) instanceof AboutFragment);
		assertEquals("About", text(activity.findViewById(R.id.actionBar), R.id.title));
		assertTrue(text(activity.findViewById(R.id.content), R.id.about_text).startsWith("QR Reader"));

		WebViewFragment web = new WebViewFragment();
		android.os.Bundle arguments = new android.os.Bundle();
		arguments.putString("url", "http://www.example.com/");
		web.setArguments(arguments);
		show(activity, web);
		waitFor(() -> text(activity.findViewById(R.id.actionBar), R.id.title).equals("Browser"));
		assertEquals("http://www.example.com/", shadowOf((WebView) activity.findViewById(R.id.mWebView)).getLastLoadedUrl());
	}
}
