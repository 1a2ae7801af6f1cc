package com.zenlenor.pushlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlenor.pushlibrary.beans.AdvancedPushData;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Replacement for the push library's services. GCM registration is a plain stand-in: the device
 * gets a random token, kept in the preferences from which the app reads it.
 */
public class Services {

	public static final String PREFERENCES_NAME = "slice_preferencesMT_READER";
	public static final String GCM_TOKEN_KEY = "slice_preferencesgcm_token";

	public static void startGCM(Context context, String senderId, String apiKey) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences.getString(GCM_TOKEN_KEY, null) == null)
			preferences.edit().putString(GCM_TOKEN_KEY, "gcm-" + UUID.randomUUID()).commit();
	}

	/**
	 * Reads an advanced push from the push server's XML: title, content, positive and negative
	 * buttons and url elements under the root. Null when it can't be had.
	 */
	public static AdvancedPushData getXMLFromAdvancedPush(String url) {
		try (InputStream in = new URL(url).openStream()) {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			AdvancedPushData data = new AdvancedPushData();
			data.setTitle(text(document, "title"));
			data.setContent(text(document, "content"));
			data.setPositiveButton(text(document, "positiveButton"));
			data.setNegativeButton(text(document, "negativeButton"));
			data.setUrl(text(document, "url"));
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String text(Document document, String tag) {
		NodeList nodes = document.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
