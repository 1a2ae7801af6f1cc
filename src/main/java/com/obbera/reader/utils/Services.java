/*
 * Wraps the app's calls to its backend and to the Facebook Graph API. Two private helpers send a
 * form-encoded POST or a plain GET, retry failures with a doubling backoff, and return the
 * response body or null. Each public method builds its parameters, calls one helper, and reads the
 * JSON reply through Utils checks or the bean parsers, sometimes storing the result in shared
 * preferences. Every call blocks the calling thread, including while it sleeps between retries.
 */
package com.obbera.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obbera.reader.R;
import com.obbera.reader.beans.QrCode;
import com.obbera.reader.beans.Rank;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Services {

	/**
	 * Returns the body of the first attempt that answers HTTP 200, or null if every attempt fails,
	 * the thread is interrupted, or the form entity cannot be built. A null params map sends the
	 * POST with no body.
	 */
	private static String callWebServiceAtUrl(Context context, String url, final Map<String, String> params) {

		try {
			DefaultHttpClient httpclient = new MyHttpClient(context);
			HttpPost httpost = new HttpPost(url);

			HttpResponse response;
			if (params != null) {
				// only the parameter names are logged, values may hold access tokens
				System.err.println(params.keySet());
				Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				while (it.hasNext()) {
					Map.Entry<String, String> pairs = it.next();
					nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
				}
				// The entity is built once and reused by the same HttpPost on each retry, so the
				// parameters are encoded only once.
				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}

			// The random 0 to 999 ms jitter is added once, before the loop. If
			// BACKOFF_MILLI_SECONDS were 2000 and the jitter were 300, the waits would be 2300 ms,
			// then 4600 ms, and so on.
			long backoff = Constants.random.nextInt(1000) + Constants.BACKOFF_MILLI_SECONDS;
			for (int i = 1; i <= Constants.MAX_WS_CALL_ATTEMPTS; i++) {
				Log.d(context.getString(R.string.app_name), "Attempt #" + i + " to call service : " + url);
				try {

					response = httpclient.execute(httpost);
					int status = response.getStatusLine().getStatusCode();
					if (status != HttpStatus.SC_OK) {
						// A non-200 status is turned into an IOException so that it goes through
						// the same retry path as a network failure.
						throw new IOException("Post failed with error code " + status);
					}
					return (Utils.convertStreamToString(response.getEntity().getContent()));
				} catch (IOException e) {
					// There is no sleep after the final attempt, so N attempts sleep at most N-1
					// times.
					if (i == Constants.MAX_WS_CALL_ATTEMPTS) {
						break;
					}
					try {
						Log
								.d(context.getString(R.string.app_name), "Sleeping for " + backoff
										+ " ms before retry");
						Thread.sleep(backoff);
					} catch (InterruptedException e1) {
						Log.d(context.getString(R.string.app_name), "Thread interrupted: abort remaining retries!");
						// Setting the interrupt flag again lets callers up the stack still see the
						// interruption after it has been caught here.
						Thread.currentThread().interrupt();
						return null;
					}
					// increase backoff exponentially
					backoff *= 2;
				}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return null;

	}
	
	
	/**
	 * Works like the POST helper but sends a bodyless GET. The only checked failures here come
	 * from the request itself, so there is no outer catch.
	 */
	private static String callGetWebServiceAtUrl(Context context, String url) {

		DefaultHttpClient httpclient = new MyHttpClient(context);
		HttpGet httpget = new HttpGet(url);

		HttpResponse response;
		
		long backoff = Constants.random.nextInt(1000) + Constants.BACKOFF_MILLI_SECONDS;
		for (int i = 1; i <= Constants.MAX_WS_CALL_ATTEMPTS; i++) {
			Log.d(context.getString(R.string.app_name), "Attempt #" + i + " to call service : " + url);
			try {

				response = httpclient.execute(httpget);
				int status = response.getStatusLine().getStatusCode();
				if (status != HttpStatus.SC_OK) {
					throw new IOException("Post failed with error code " + status);
				}
				return (Utils.convertStreamToString(response.getEntity().getContent()));
			} catch (IOException e) {
				if (i == Constants.MAX_WS_CALL_ATTEMPTS) {
					break;
				}
				try {
					Log
							.d(context.getString(R.string.app_name), "Sleeping for " + backoff
									+ " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Log.d(context.getString(R.string.app_name), "Thread interrupted: abort remaining retries!");
					Thread.currentThread().interrupt();
					return null;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		
		return null;

	}

	/**
	 * Returns false, never null, when the service gives no answer, so a network failure looks the
	 * same as a refused sign-in.
	 */
	public static Boolean signIn(final Context mContext, final String fbId, final String fbToken, final String username,
			final String firstName, final String lastName, final String email1, final String email2,
			final String sexe, final String avatar) {
		Boolean isOk = false;
		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("fb_id", fbId);
				put("fb_token", fbToken);
				put("fb_email_1", email1);
				put("fb_email_2", email2);
				put("fb_username", username);
				put("fb_first_name", firstName);
				put("fb_last_name", lastName);
				put("fb_sexe", sexe);
				put("fb_avatar", avatar);
				put("application_id", "13");
			}
		};
		String url = "https://api.service.example/service.php/api/BWSignin";
		String response = callWebServiceAtUrl(mContext, url, mParams);
		if (response != null) {
			System.out.println(response);
			isOk = Utils.checkJsonResponseHeader(response);
		}
		return isOk;
	}

	/**
	 * Returns a three-state result: null when no response arrived, otherwise what
	 * Utils.checkJsonResponseHeader decides from the reply's header.
	 */
	public static Boolean doesFacebookExist(final Context mContext, final String fbId, final String token) {
		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("fb_id", fbId);
				put("access_token", token);
				put("application_id", "13");
			}
		};
		Boolean isOk = null;
		String url = "https://api.service.example/service.php/api/BWLogin";
		String response = callWebServiceAtUrl(mContext, url, mParams);
		if (response != null) {
			System.out.println(response);
			isOk = Utils.checkJsonResponseHeader(response);
		}

		return isOk;
	}
	
	public static void getFacebookCover(Context mContext, String fbId) {
		// Puts the Facebook ID in place of the placeholder token inside the path. The ID is
		// inserted without URL encoding.
		String url = "http://graph.facebook.com/+_UserFacebookID_+?fields=cover".replace("+_UserFacebookID_+", fbId);
		String response = callGetWebServiceAtUrl(mContext, url);
		
		if (response != null) {
			System.out.println(response);
			try {
				JSONObject mJsonRootObject = new JSONObject(response);
				// getString throws if "cover" or "source" is missing. The catch below swallows
				// that, so nothing is saved and the stored cover stays as it was.
				String coverUrl = mJsonRootObject.getJSONObject("cover").getString("source");
				if (coverUrl != null){
					Utils.saveToSharedPreferences(mContext, "MTREADER_SETTINGS_facebook_cover", coverUrl);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Sends the scanned text to the server for resolution. Returns the parsed code on success, a
	 * QrCode with id -1 that carries the server's message on some failures, and null otherwise.
	 */
	public static QrCode convertQrCode(Context mContext, final String mQrCodeContent) {

		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("url", mQrCodeContent);
			}
		};
		String url = "http://api.service.example/service.php/api/getQRCode";
		String response = callWebServiceAtUrl(mContext, url, mParams);
		if (response != null) {
			System.err.println(response);

			try {
				JSONObject mJsonRootObject = new JSONObject(response);
				// optJSONObject gives null rather than throwing when "response" is absent. The
				// failure branch does not use it.
				JSONObject mJsonObject = mJsonRootObject.optJSONObject("response");
				if (Utils.checkJsonResponseHeader(response)) {
					
					QrCode code = QrCode.parseQrCode(mJsonObject);
					// Only successful resolutions are added to the scan history.
					Utils.saveToScannedQrCodeHistory(mContext, code);
					return code;
					
				} else {
					JSONObject mResponseHeader = new JSONObject(response).getJSONObject("header");
					// A "NOK" status yields null. Any other failing status becomes an id -1
					// placeholder, so the caller can show the server's message.
					if (mResponseHeader.getString("status").equals("NOK")) {
						return null;
					} else {
						return new QrCode(-1, mResponseHeader.getString("message"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		}

		return null;
	}

	/**
	 * Returns the header message whether the share succeeded or not. If there was no response or
	 * the reply could not be parsed, it falls back to the localized connectivity-error string.
	 */
	public static String shareOnFacebook(final Context mContext, final String mFacebookID, final String mWidgetID,
			final String mAccessToken) {

		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("fb_id", mFacebookID);
				put("id", mWidgetID);
				put("access_token", mAccessToken);
				put("application_id", "13");
			}
		};
		String url = "https://api.service.example/service.php/api/BWShare";
		String response = callWebServiceAtUrl(mContext, url, mParams);
		if (response != null) {
			System.err.println(response);

			try {
				JSONObject mJsonRootObject = new JSONObject(response);
				JSONObject mResponseHeader = mJsonRootObject.getJSONObject("header");
				return mResponseHeader.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		return mContext.getString(R.string.unavailable_internet_connectivity);

	}

	
	public static ArrayList<Rank> ranking(Context mContext, final String facebookID) {
		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("fb_id", facebookID);
				put("application_id", "13");
			}
		};
		ArrayList<Rank> list = null;
		String url = "http://api.service.example/service.php/api/BWClassement";
		String response = callWebServiceAtUrl(mContext, url, mParams);
		if (response != null) {
			System.out.println(response);
			// The raw reply is stored under the request URL as its key before parsing, so it is
			// saved even if parsing fails.
			Utils.saveToSharedPreferences(mContext, url, response);
			list = Rank.parseRanks(response);
		}
		return list;

		
		
	}
	
	
	public static QrCode getBuzzAndWinBanner(Context mContext) {
		QrCode code = null;
		
		String url = "http://api.service.example/service.php/api/defaultQRCode";
		// A null parameter map makes the helper send a POST with no body.
		String response = callWebServiceAtUrl(mContext, url, null);
		if (response != null) {
			System.err.println(response);
			
			if (Utils.checkJsonResponseHeader(response)) {
				
				try {
					JSONObject mJsonRootObject = new JSONObject(response);
					JSONObject mJsonObject = mJsonRootObject.getJSONObject("response");
					
					// Only the inner "response" object is stored, keyed by the URL. This happens
					// before parsing, so a later parse failure still leaves it stored.
					Utils.saveToSharedPreferences(mContext, url, mJsonObject.toString());
					
					code = QrCode.parseQrCode(mJsonObject);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			
			
		}

		return code;
	}

	public static QrCode getWidgetByID(Context mContext, String id, String username) {
		
		// The id is concatenated without encoding. The preferences key below uses this URL without
		// the name parameter, so calls for the same id share one stored entry whatever the
		// username.
		String url = "http://api.service.example/service.php/api/getQRCodeById?id="+id;
		String response = null;
		try {
			// A null username leaves out the name parameter entirely. An encoding failure leaves
			// response null, and the method then returns null.
			response = callGetWebServiceAtUrl(mContext, url + (username==null?"":"&name="+URLEncoder.encode(username, "utf-8") ));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (response != null) {
			System.err.println(response);
			
			if (Utils.checkJsonResponseHeader(response)) {
				
				try {
					JSONObject mJsonRootObject = new JSONObject(response);
					JSONObject mJsonObject = mJsonRootObject.getJSONObject("response");
					
					Utils.saveToSharedPreferences(mContext, url, mJsonObject.toString());
					
					return  QrCode.parseQrCode(mJsonObject);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}

		return null;
	}
	
	
	/**
	 * The result is only logged. Callers get no indication of whether the token was stored.
	 */
	public static void saveDeviceToken(Activity mActivity, final String mFacebookID, final String mToken) {
		
		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{ 
				put("fb_id", mFacebookID);
				put("token_device", mToken);
				put("application_id", "13");
			}
		};
		
		String url = "https://api.service.example/service.php/api/BWSetTokenDevice";
		String response = callWebServiceAtUrl(mActivity, url, mParams);
		if (response != null) {
			System.err.println(response);
		}
	}

	public static String checkBeaconState(Activity mActivity, int mMinor) {
		String mBeaconMessage = null;
		
		String apiUrl = "http://partner.example/clients/bw-v2/web/api_dev.php/beacon/get/";
		// The beacon's minor number becomes the last path segment, e.g. minor 42 is appended as
		// ".../beacon/get/42".
		String url = apiUrl+mMinor;
		String response = callGetWebServiceAtUrl(mActivity, url);
		
		if (response != null) {
			System.out.println(response);
			
			try {
				JSONObject mRootJsonObject = new JSONObject(response);
				JSONObject mHeaderJsonObject = mRootJsonObject.getJSONObject("header");
				// A message is returned only when the header status is exactly "OK" and "etat" is
				// true. A false "etat", any other status, or a malformed reply all give null.
				if (mHeaderJsonObject.getString("status").equals("OK")) {
					
					JSONObject mResponseJsonObject = mRootJsonObject.getJSONObject("response");
					boolean etat = mResponseJsonObject.getBoolean("etat");
					
					if (etat) mBeaconMessage = mResponseJsonObject.getString("message");
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		return mBeaconMessage;
	}

}
