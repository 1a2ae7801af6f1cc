/*
 * Holds the app's shared constants: font asset paths and style codes, web-service retry settings,
 * intent and argument keys, fragment tags, app and service identifiers, broadcast actions,
 * shared-preference keys and web-service URLs. Most preference keys are built by appending a
 * suffix to SHARED_PREFERENCES_NAME, and most service URLs by appending an endpoint name to
 * URL_BASE. Besides the constants, it holds one shared Random and four mutable static image-loader
 * fields.
 */
package com.obbera.reader.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Random;

public class Constants {

	public static final String FONT_NAME_REGULAR = "fonts/Aller_Regular.ttf";
	public static final String FONT_NAME_LIGHT = "fonts/Aller_Light.ttf";
	public static final String FONT_NAME_BOLD = "fonts/Aller_Bold.ttf";

	public static final int FONT_STYLE_REGULAR = 2;
	public static final int FONT_STYLE_LIGHT = 1;
	public static final int FONT_STYLE_BOLD = 3;

	public static final int MAX_WS_CALL_ATTEMPTS = 5; // number of retries for a
														// web service call
	public static final int BACKOFF_MILLI_SECONDS = 2000;
	/**
	 * A single Random instance shared across the app instead of creating new ones.
	 */
	public static final Random random = new Random();

	/**
	 * Both fragments use this string as a broadcast action in onResume, with their title in the
	 * "title" extra.
	 */
	public static final String FRAGMENT_ARGUMENT_TITLE = "fragment_argument_title";
	public static final String FRAGMENT_ARGUMENT_POSITION = "fragment_argument_position";
	public static final String FRAGMENT_ARGUMENT_ID = "fragment_argument_id";
	public static final String FRAGMENT_ARGUMENT_QR_CODE = "fragment_argument_qr_code";

	public static final String FRAGMENT_TAG_HISTORY = "fragment_tag_history";
	public static final String FRAGMENT_TAG_ABOUT = "fragment_tag_about";
	public static final String FRAGMENT_TAG_HOME = "fragment_tag_home";
	public static final String FRAGMENT_TAG_RANKING = "fragment_tag_ranking";
	public static final String FRAGMENT_TAG_ACCOUNT = "fragment_tag_account";
	public static final String FRAGMENT_TAG_QR_CODE_DETAILS = "fragment_tag_details";
	public static final String FRAGMENT_TAG_WEBVIEW = "fragment_tag_webview";
	public static final String FRAGMENT_TAG_SCANNER = "fragment_tag_scanner";

	public static final String APP_ID = "13";
	public static final String APP_NAME = "MT_READER";
	public static final String UDID = "YOUR_UDID";

	/**
	 * These fields are neither final nor initialised here, so they hold null until some code
	 * assigns them.
	 */
	public static DisplayImageOptions options;
	public static File cacheDir;
	public static ImageLoaderConfiguration config;
	public static ImageLoader mImageLoader;

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String FLURRY_APP_ID = "YOUR_FLURRY_APP_ID";

	public static final String BROADCAST_FACEBOOK_CONNECT = "facebook_connected_callback";
	public static final String BROADCAST_FACEBOOK_INTENT_FILTER = "facebook_authorization_callback";
	public static final String BROADCAST_TWITTER_INTENT_FILTER = "twitter_authorization_callback";
	public static final String BROADCAST_QR_CODE_SCAN_RESULT = "qrcode_scan_result";

	public static final String SHARED_PREFERENCES_NAME = "MTREADER_SETTINGS";
	/**
	 * Resolves to "MTREADER_SETTINGS_scan_history"; each key below follows the same
	 * prefix-plus-suffix pattern.
	 */
	public static final String SHARED_PREFERENCES_SCAN_HISTORY = SHARED_PREFERENCES_NAME
			+ "_scan_history";
	/**
	 * RankingFragment reads this key to get the user id it sends with the ranking request.
	 */
	public static final String SHARED_PREFERENCES_FACEBOOK_ID_KEY = Constants.SHARED_PREFERENCES_NAME
			+ "_facebook_id";
	public static final String SHARED_PREFERENCES_FACEBOOK_COVER = Constants.SHARED_PREFERENCES_NAME
			+ "_facebook_cover";
	public static final String SHARED_PREFERENCES_FACEBOOK_TOKEN = Constants.SHARED_PREFERENCES_NAME
			+ "_facebook_token";
	public static final String SHARED_PREFERENCES_FACEBOOK_FULL_NAME = Constants.SHARED_PREFERENCES_NAME
			+ "_facebook_full_name";

	/**
	 * The standard OAuth 1.0 endpoints, used in the order request token, authorize, access token.
	 */
	public static final String TWITTER_REQUEST_TOKEN = "http://api.twitter.com/oauth/request_token";
	public static final String TWITTER_ACCESS_TOKEN = "http://api.twitter.com/oauth/access_token";
	public static final String TWITTER_AUTHORIZE = "http://api.twitter.com/oauth/authorize";

	// WS URLS
	public static final String URL_BASE = "http://api.service.example/service.php/api/";
	public static final String URL_FACEBOOK_AUTHENTICATION = URL_BASE
			+ "BWLogin";
	/**
	 * The +_UserFacebookID_+ segment lies inside the string literal, so it is literal text, not
	 * Java concatenation.
	 */
	public static final String URL_FACEBOOK_BIG_AVATAR = "http://graph.facebook.com/+_UserFacebookID_+/picture?type=large&width=1200&height=1200";
	public static final String URL_FACEBOOK_SMALL_AVATAR = "http://graph.facebook.com/+_UserFacebookID_+/picture?type=square";
	public static final String URL_FACEBOOK_COVER = "http://graph.facebook.com/+_UserFacebookID_+?fields=cover";
	public static final String URL_AUTHENTICATION = URL_BASE + "BWSignin";
	public static final String URL_CONVERT_QRCODE = URL_BASE + "getQRCode";
	/**
	 * Ends with "?id=", so the id is appended directly to form the request URL.
	 */
	public static final String URL_WIDGET_BY_ID = URL_BASE
			+ "getQRCodeById?id=";
	/**
	 * RankingFragment also uses this URL as the shared-preferences key under which it reads the
	 * cached ranking response.
	 */
	public static final String URL_RANKING = URL_BASE + "BWClassement";
	public static final String URL_PUSH_REGISTER = URL_BASE
			+ "BWSetTokenDevice";
	public static final String URL_SHARE_ON_FACEBOOK = URL_BASE + "BWShare";
	public static final String URL_BEACON_STATE = "http://beacons.example/clients/bw-v2/web/api_dev.php/beacon/get/";
	public static final String URL_SPONSORED_BANNER = URL_BASE
			+ "defaultQRCode";
}
