/*
 * Robolectric tests of what a widget's first action does, with one stub-server widget id per kind
 * of action. The kinds are direct SMS with sent and delivery reports, SMS through the messaging
 * app, recharge-code popups, phone and USSD calls, the store, a web URL, the ranking screen, and a
 * contact pick. Each test opens a widget through showWidget and clicks action1. It then checks the
 * SMS recorded by the shadow SmsManager, the next started intent, or the dialog that appeared.
 */
package com.obbera.reader;

import static com.obbera.reader.AppTestSupport.dialogWith;
import static com.obbera.reader.AppTestSupport.showWidget;
import static com.obbera.reader.AppTestSupport.startServer;
import static com.obbera.reader.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.internal.telephony.ISms;
import com.obbera.reader.fragments.RankingFragment;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {

	@Before
	public void setUp() {
		startServer();
		// Robolectric has no SMS service for SmsManager.divideMessage to ask: this one answers SIM 1, GSM.
		Binder binder = new Binder();
		// Any method named asBinder returns the binder below. Other methods returning boolean get
		// false, and the rest get Integer 1.
		ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: method.getReturnType() == boolean.class ? Boolean.FALSE : Integer.valueOf(1));
		// With the proxy attached under this descriptor, queryLocalInterface on the binder returns
		// the proxy itself, so a lookup of the isms service gets it back directly.
		binder.attachInterface(sms, "com.android.internal.telephony.ISms");
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
	}

	/**
	 * Shows the widget with this id and clicks its first action. The activity is returned so the
	 * test can read the intent or dialog that follows.
	 */
	private static MainActivity action1(String widgetId) {
		MainActivity activity = showWidget(widgetId);
		activity.findViewById(R.id.action1).performClick();
		return activity;
	}

	/**
	 * Each call consumes one started intent, so two calls in a row return successive intents.
	 */
	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Direct sends are checked as multipart messages, because that is where the shadow records
	 * them here.
	 */
	private static ShadowSmsManager.TextMultipartParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	/**
	 * Returns the drawable resource that the popup footer's background was created from. This is
	 * how the footer shows whether the input is valid.
	 */
	private static int background(Dialog dialog) {
		return shadowOf(dialog.findViewById(R.id.footerView).getBackground()).getCreatedFromResId();
	}

	@Test
	public void directSmsIsSentAndItsReportsAreShown() throws Exception {
		// Widget 12 sends WIN to 5050 without leaving the app.
		action1("12");
		assertEquals("5050", lastSms().getDestinationAddress());
		assertEquals("WIN", lastSms().getParts().get(0));
		// Firing the recorded intents with chosen result codes drives the receivers. RESULT_OK on
		// the sent intent gives "SMS sent", and RESULT_CANCELED on the delivery intent gives "SMS
		// not delivered".
		lastSms().getSentIntents().get(0).send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
		waitFor(() -> "SMS sent".equals(ShadowToast.getTextOfLatestToast()));
		lastSms().getDeliveryIntents().get(0).send(RuntimeEnvironment.getApplication(), Activity.RESULT_CANCELED, null);
		waitFor(() -> "SMS not delivered".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void smsThroughTheSmsApp() {
		// Widget 13 instead opens the messaging app with the number and the body filled in.
		Intent sms = started(action1("13"));
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5051", sms.getDataString());
		assertEquals("JOIN", sms.getStringExtra("sms_body"));
	}

	@Test
	public void rechargeCodePopupTurnsValidAtFourteenCharactersAndSends() {
		action1("14");
		Dialog popup = dialogWith(R.id.editText1);
		EditText code = popup.findViewById(R.id.editText1);
		// Thirteen characters keep the plain footer, and the fourteenth switches it to the valid
		// one. The footer click then sends RECH, a space and the code to 555, and closes the
		// popup.
		code.setText("1234567890123");
		assertEquals(R.drawable.coreners_footer_pop_up, background(popup));
		code.setText("12345678901234");
		assertEquals(R.drawable.coreners_footer_pop_up_valide, background(popup));
		popup.findViewById(R.id.footerView).performClick();
		assertEquals("555", lastSms().getDestinationAddress());
		assertEquals("RECH 12345678901234", lastSms().getParts().get(0));
		assertTrue(!popup.isShowing());
	}

	@Test
	public void rechargeChoiceOpensTheSmsPopupForMeOrForAFriend() {
		// Widget 15 first asks who the recharge is for. Choosing "for me" sends the bare code
		// through the messaging app to 556.
		MainActivity activity = action1("15");
		dialogWith(R.id.rechargeMoi).findViewById(R.id.rechargeMoi).performClick();
		Dialog forMe = dialogWith(R.id.editText1);
		((EditText) forMe.findViewById(R.id.editText1)).setText("12345678901234");
		forMe.findViewById(R.id.footerView).performClick();
		Intent sms = started(activity);
		assertEquals("smsto:556", sms.getDataString());
		assertEquals("12345678901234", sms.getStringExtra("sms_body"));

		// Clicking the same action again offers the choice again. Choosing "for a friend" opens
		// the popup that has a number field.
		activity.findViewById(R.id.action1).performClick();
		dialogWith(R.id.rechargeAmi).findViewById(R.id.rechargeAmi).performClick();
		dialogWith(R.id.numeroEditText1);
	}

	@Test
	public void friendSmsPopupFillsInTheNumberAndTheCode() {
		// Widget 16's popup builds the body from AMI, the typed number and the code, separated by
		// single spaces.
		MainActivity activity = action1("16");
		Dialog popup = dialogWith(R.id.numeroEditText1);
		((EditText) popup.findViewById(R.id.numeroEditText1)).setText("0612345678");
		((EditText) popup.findViewById(R.id.codeRechargeEditText1)).setText("11112222333344");
		popup.findViewById(R.id.footerView).performClick();
		Intent sms = started(activity);
		assertEquals("smsto:557", sms.getDataString());
		assertEquals("AMI 0612345678 11112222333344", sms.getStringExtra("sms_body"));
	}

	@Test
	public void telephoneAndUssdCall() {
		Intent call = started(action1("17"));
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0522000000", call.getDataString());
		assertEquals("tel://" + Uri.encode("*580#"), started(action1("22")).getDataString());
	}

	@Test
	public void ussdPopupCallsWithTheTypedNumber() {
		MainActivity activity = action1("18");
		Dialog popup = dialogWith(R.id.editText1);
		((EditText) popup.findViewById(R.id.editText1)).setText("0612345678");
		popup.findViewById(R.id.footerView).performClick();
		// Widget 18 places the typed number between its USSD prefix and the closing hash, and
		// encodes the result before dialling.
		assertEquals("tel://" + Uri.encode("*120*0612345678#"), started(activity).getDataString());
	}

	@Test
	public void friendCallPopupPutsTheNumberAndCodeInPlace() {
		MainActivity activity = action1("19");
		Dialog popup = dialogWith(R.id.numeroEditText1);
		((EditText) popup.findViewById(R.id.numeroEditText1)).setText("0612345678");
		((EditText) popup.findViewById(R.id.codeRechargeEditText1)).setText("99998888777766");
		popup.findViewById(R.id.footerView).performClick();
		// The scheme-specific part is read decoded. The number and the code are joined by stars
		// between *555* and the closing #.
		assertEquals("//*555*0612345678*99998888777766#", started(activity).getData().getSchemeSpecificPart());
	}

	@Test
	public void storeOpensTheMarketElseThePlayPage() {
		// Without the activity check, the market link is started as it is.
		assertEquals("market://details?id=com.example.shop", started(action1("20")).getDataString());

		// Once started intents must resolve, only the web Play page has a handler (the browser
		// registered below). The same action must therefore fall back to that page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.shop"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(play, browser);
		assertEquals(play.getDataString(), started(action1("20")).getDataString());
	}

	@Test
	public void urlOpensTheWebViewAndClassementTheRanking() {
		MainActivity activity = action1("11");
		// Fragment switches are committed asynchronously, so pending transactions are run before
		// any views are looked up.
		activity.getSupportFragmentManager().executePendingTransactions();
		// Widget 11 loads its URL in the web view. Widget 21 below replaces the content with the
		// ranking screen.
		assertEquals("http://www.example.com/offer", shadowOf((WebView) activity.findViewById(R.id.mWebView)).getLastLoadedUrl());

		MainActivity ranking = action1("21");
		ranking.getSupportFragmentManager().executePendingTransactions();
		assertTrue(ranking.getSupportFragmentManager().findFragmentById(R.id.content) instanceof RankingFragment);
	}

	/** The phone's contacts, as the contact pick reads them. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor takes whatever projection the caller asks for. The single value in the
			// row below fits a one-column projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only the phone query for contact 42 gets a row, and every other query returns an
			// empty cursor. The selection args must not be null.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "42".equals(args[0]))
				cursor.addRow(new Object[] { "+212 612-345678" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedContactFillsThePopupsNumber() {
		// Registers the fake contacts under the real contacts authority before the popup opens.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MainActivity activity = action1("18");
		Dialog popup = dialogWith(R.id.repView);
		// The button beside the number field starts a contact pick.
		popup.findViewById(R.id.repView).performClick();
		Intent pick = started(activity);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning contact 42 as the pick result makes the popup fill in that contact's number in
		// normalised form. For example, +212 612-345678 loses its spaces and dash, and the +212
		// prefix becomes 0, giving 0612345678.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
		assertEquals("0612345678", ((EditText) popup.findViewById(R.id.editText1)).getText().toString());
	}
}
