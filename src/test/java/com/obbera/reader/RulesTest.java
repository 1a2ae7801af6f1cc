/*
 * Checks the rules the screens rely on, mostly against literal input: phone number normalization,
 * the response header check, QrCode and Rank parsing, and the scan history. Only the last test
 * starts the server, because convertQrCode asks it about the scanned text.
 */
package com.obbera.reader;

import static com.obbera.reader.AppTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obbera.reader.beans.QrCode;
import com.obbera.reader.beans.Rank;
import com.obbera.reader.utils.Services;
import com.obbera.reader.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the screens rest on: phone numbers, the server's answers, the history. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void phoneNumbersAreNormalizedToTheLocalFormOrRejected() {
		// Spaces and dashes are dropped from a number that already has the local form.
		assertEquals("0612345678", Utils.ValidatePhoneNumber("06 12-34-56-78"));
		// A leading "#31#" is dropped and the +212 country code becomes a leading 0.
		assertEquals("0612345678", Utils.ValidatePhoneNumber("#31#+212 612 345 678"));
		// A 00212 prefix is turned into a leading 0 in the same way, with the dash dropped.
		assertEquals("0612345678", Utils.ValidatePhoneNumber("0021206-12345678"));
		// Rejection yields an empty string, not null: here for a 05 prefix, then for a number one
		// digit short.
		assertEquals("", Utils.ValidatePhoneNumber("0512345678"));
		assertEquals("", Utils.ValidatePhoneNumber("061234567"));
	}

	@Test
	public void responsesAreReadByTheirHeaderAndType() throws Exception {
		assertTrue(Utils.checkJsonResponseHeader("{\"header\":{\"status\":\"OK\"}}"));
		assertFalse(Utils.checkJsonResponseHeader("{\"header\":{\"status\":\"NOK\"}}"));
		// Text that is not JSON gives false rather than an exception.
		assertFalse(Utils.checkJsonResponseHeader("not json"));

		QrCode external = QrCode.parseQrCode(new JSONObject("{\"type_qr_code\":\"avance\",\"isExternal\":true,\"titre\":\"t\"}"));
		assertTrue(external.isExternal());
		assertEquals("t", external.getTitle());
		// A missing action_1_type gives null.
		assertNull(external.getAction1Type());
		assertEquals("http://x.example/", QrCode.parseQrCode(
				new JSONObject("{\"type_qr_code\":\"simple\",\"url_qr_code\":\"http://x.example/\"}")).getUrl());

		ArrayList<Rank> ranks = Rank.parseRanks("{\"response\":{\"Classement\":[{\"fb_id\":\"1\",\"first_name\":\"A\","
				+ "\"last_name\":\"B\",\"score\":5,\"fb_sexe\":\"f\"},{\"fb_id\":\"2\"}]}}");
		// Positions are numbered from 1 in list order, and the image URL is built from fb_id.
		assertEquals(1, ranks.get(0).getPosition());
		assertEquals("A B", ranks.get(0).getFull_name());
		assertEquals(5, ranks.get(0).getPoints());
		assertEquals("http://graph.facebook.com/1/picture?type=square", ranks.get(0).getImage());
		// An entry with only fb_id parses to a null element, not an exception, and a response with
		// no Classement gives a null list.
		assertNull(ranks.get(1));
		assertNull(Rank.parseRanks("{\"response\":{}}"));
	}

	@Test
	public void historyKeepsOneEntryATitleInScanOrder() {
		Application app = RuntimeEnvironment.getApplication();
		Utils.saveToScannedQrCodeHistory(app, new QrCode(-1, "first"));
		Utils.saveToScannedQrCodeHistory(app, new QrCode(-1, "second"));
		// Saving "first" again keeps two entries with "second" still at index 1, so a repeated
		// title keeps its first place.
		Utils.saveToScannedQrCodeHistory(app, new QrCode(-1, "first"));
		ArrayList<QrCode> history = QrCode.parseHistoryQrCodes(Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_scan_history"));
		assertEquals(2, history.size());
		assertEquals("second", history.get(1).getTitle());
		assertTrue(history.get(1).isExternal());
	}

	@Test
	public void conversionSeparatesKnownUnknownAndRefusedCodes() {
		startServer();
		Application app = RuntimeEnvironment.getApplication();
		// Blank text is refused with null.
		assertNull(Services.convertQrCode(app, " "));
		QrCode unknown = Services.convertQrCode(app, "some text");
		assertTrue(unknown.isExternal());
		assertEquals("some text", unknown.getTitle());
		// Converting unknown text writes nothing to the history, while a known widget's title is
		// saved.
		assertNull(Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_scan_history"));
		QrCode known = Services.convertQrCode(app, "http://qr.example/w/20");
		assertEquals(20, known.getId());
		assertEquals("store", known.getAction1Type());
		assertTrue(Utils.readFromSharedPreferences(app, "MTREADER_SETTINGS_scan_history").contains("Get our app"));
	}
}
