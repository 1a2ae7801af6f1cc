/*
 * Static helpers shared across the reader app: connectivity checks, string settings in the private
 * "MTREADER_SETTINGS" preferences file, image loading and bitmap shaping, fragment switching,
 * dialogs and toasts. They also cover dispatching a scanned QR code's action to SMS, call, store,
 * web or ranking screens, plus logout. The image loader and its config and options sit in static
 * fields of Constants; initImageLoader fills them, and the display helpers call it lazily when the
 * loader is still null. The scan history is one JSON array string under
 * "MTREADER_SETTINGS_scan_history". saveToScannedQrCodeHistory appends to it, and disconnect keeps
 * it while clearing every other setting.
 */
package com.obbera.reader.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.obbera.reader.LoginActivity;
import com.obbera.reader.MainActivity;
import com.obbera.reader.R;
import com.obbera.reader.beans.QrCode;
import com.obbera.reader.callbacks.ActionHandler;
import com.obbera.reader.callbacks.OnImageLoadedListener;
import com.obbera.reader.fragments.RankingFragment;
import com.obbera.reader.fragments.WebViewFragment;
import com.obbera.reader.views.MyButton;
import com.obbera.reader.views.MyTextView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Returns false for a null context; otherwise true only when there is an active network and it
	 * reports itself connected.
	 */
	public static boolean isOnline(Context ctx) {
		boolean online = false;
		if (ctx == null)
			online = false;
		else {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
				online = true;
		}
		return online;
	}

	/**
	 * Does nothing for a null context. commit() writes synchronously, so a following read sees the
	 * value at once.
	 */
	public static void saveToSharedPreferences(Context mContext, String key,
			String value) {
		if (mContext == null)
			return;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"MTREADER_SETTINGS", Context.MODE_PRIVATE);
		if (mSharedPreferences != null) {
			mSharedPreferences.edit().putString(key, value).commit();
		}
	}

	public static void removeFromSharedPreferences(Context mContext, String key) {
		if (mContext == null)
			return;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"MTREADER_SETTINGS", Context.MODE_PRIVATE);
		if (mSharedPreferences != null) {
			mSharedPreferences.edit().remove(key).commit();
		}
	}

	/**
	 * Returns null when the context is null or the key is absent, so callers must handle null as
	 * "not set".
	 */
	public static String readFromSharedPreferences(Context mContext, String key) {
		if (mContext == null)
			return null;
		String value = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"MTREADER_SETTINGS", Context.MODE_PRIVATE);
		if (mSharedPreferences != null) {
			value = mSharedPreferences.getString(key, null);
		}
		return value;
	}

	/**
	 * Reads the stream as UTF-8 line by line and appends "\n" after each line. Line endings are
	 * normalised, so "a\r\nb" becomes "a\nb\n". Returns null on a read error, and the finally
	 * block closes the stream in every case.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"), 8192);
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Must run before any display call; displayImage and displayRegularImage call it themselves
	 * when Constants.mImageLoader is still null. Cached bitmaps are kept at most 480x800, in a 2
	 * MB frequency-limited memory cache, with an unlimited disc cache under the app's own
	 * "MTReader/Cache" directory.
	 */
	public static void initImageLoader(Context context) {
		Constants.cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"MTReader/Cache");
		Constants.mImageLoader = ImageLoader.getInstance();
		Constants.config = new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(
						new AuthImageDownloader(context, 10 * 1000, 10 * 1000))
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(Constants.cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		Constants.mImageLoader.init(Constants.config);
		// Shared display options cache in memory and on disc, and downsample by powers of two
		// (1/2, 1/4, ...) to keep decoded bitmaps small.
		Constants.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(0)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	}

	/**
	 * Posts the toast to the UI thread, so it can be called from background threads such as
	 * AsyncTask.doInBackground.
	 */
	public static void showToastOnUiTread(Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), text,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Same as the Activity overload, but the caller must pass an Activity, because of the cast.
	 */
	public static void showToastOnUiTread(Context activity, final String text) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), text,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Crops the centred square whose side is the shorter dimension. For 800x600 the offset is
	 * 800/2 - 600/2 = 100, giving the 600x600 region starting at x=100.
	 */
	public static Bitmap makeSquareBitmap(Bitmap srcBmp) {
		Bitmap dstBmp;
		if (srcBmp.getWidth() >= srcBmp.getHeight()) {
			dstBmp = Bitmap.createBitmap(
					srcBmp,
					srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
					0,
					srcBmp.getHeight(),
					srcBmp.getHeight()
					);
		} else {
			dstBmp = Bitmap.createBitmap(
					srcBmp,
					0,
					srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
					srcBmp.getWidth(),
					srcBmp.getWidth()
					);
		}
		return dstBmp;
	}

	/**
	 * Expects a body like {"header":{"status":"OK"}}. Invalid JSON, a missing header or missing
	 * status throws JSONException and yields false, as does any other status.
	 */
	public static boolean checkJsonResponseHeader(String response) {
		boolean isOk = false;
		JSONObject mJSONObject;
		try {
			mJSONObject = new JSONObject(response);
			if (mJSONObject.getJSONObject("header").getString(
					"status").equals("OK"))
				isOk = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * Returns the dialog unshown and cancelable by back press; callers call show() and dismiss()
	 * themselves.
	 */
	@SuppressWarnings("deprecation")
	public static ProgressDialog getProgressDialog(Context mContext,
			String message) {
		ProgressDialog mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(true);
		return mProgressDialog;
	}

	public static void displayImage(Context mContext, String mURL,
			ImageView mImageView) {
		// Lazy init keeps this usable even if initImageLoader was never called at startup.
		if (Constants.mImageLoader == null) {
			initImageLoader(mContext);
		}
		// Unlike displayRegularImage, this passes a listener built from the context and the target
		// view.
		Constants.mImageLoader.displayImage(mURL, mImageView, Constants.options,
				new OnImageLoadedListener(mContext, mImageView));
	}
	
	

	public static void displayRegularImage(Context mContext, String mURL,
			ImageView mImageView) {
		if (Constants.mImageLoader == null) {
			initImageLoader(mContext);
		}
		Constants.mImageLoader.displayImage(mURL, mImageView, Constants.options);
	}

	/**
	 * Replaces whatever is in R.id.content with the given fragment. If a fragment with the same
	 * tag exists, the back stack is popped up to and including the entry named by that tag before
	 * the new entry is pushed. Opening the same tagged screen twice therefore leaves one
	 * back-stack entry for it, not two.
	 */
	public static void switchContent(FragmentManager fragmentManager, Fragment fragment,
			String mFragmentTag, boolean addToBackStack,boolean animated) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (mFragmentTag != null) {
			Fragment lastFragment = fragmentManager.findFragmentByTag(mFragmentTag);
			if (lastFragment != null) {
				fragmentManager.popBackStack(mFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				transaction.hide(lastFragment);
			}
		}
		if (fragmentManager.findFragmentByTag(mFragmentTag) != null) {
			transaction.remove(fragment);
		}
		// Custom animations apply only to operations added after this call, so it has to come
		// before replace().
		if(animated){
		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_right, R.anim.slide_in_left,
				R.anim.slide_out_left);}
		transaction.replace(R.id.content, fragment);
		if (addToBackStack) {
			// The back-stack entry is named by the tag; that name is what popBackStack matches on
			// the next call with the same tag.
			transaction.addToBackStack(mFragmentTag);
		}
		transaction.commit();
	}

	/**
	 * Goes through LocalBroadcastManager, so only receivers registered in this process get the
	 * intent.
	 */
	public static void sendBroadcast(Context mContext, Intent mIntent) {
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
	}

	/**
	 * A null bitmap yields the default person drawable. Otherwise the result has the source's
	 * size, with pixels outside the inscribed oval left transparent.
	 */
	public static Bitmap getCircleBitmap(Context mContext,Bitmap bitmap, int pixels) {
		Bitmap output;
		if (bitmap == null) {
			 output = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.person);

		} else {
			 output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xffff0000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			 paint.setAntiAlias(true);
			paint.setDither(true);
	        paint.setFilterBitmap(true);

			
			// Clears the new ARGB_8888 canvas to fully transparent, so the oval is the only opaque
			// area.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// The oval is drawn while the paint is still in its default fill style. Under SRC_IN
			// only its alpha matters, not its red colour.
			canvas.drawOval(rectF, paint);
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			
			// keep only the bitmap pixels that fall inside the oval
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

		}
		return output;
	}

	/**
	 * Ends the session. The scan history is read before clear() and written back after it, so it
	 * survives logout while every other setting is wiped. Then the active Facebook session's token
	 * is cleared, LoginActivity is started and the caller is finished. mContext must be an
	 * Activity because of the final cast.
	 */
	public static void disconnect(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"MTREADER_SETTINGS", Context.MODE_PRIVATE);
		String mScannedQrCodes = Utils.readFromSharedPreferences(mContext,
				"MTREADER_SETTINGS_scan_history");
		SharedPreferences.Editor settingsEditor = mSharedPreferences.edit();
		settingsEditor.clear();
		settingsEditor.commit();
		if (mScannedQrCodes != null) {
			Utils.saveToSharedPreferences(mContext,
					"MTREADER_SETTINGS_scan_history", mScannedQrCodes);
		}
		Session mSession = Session.getActiveSession();
		if (mSession != null) {
			mSession.closeAndClearTokenInformation();
		}

		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}

	/**
	 * AsyncTask for sharing a widget on Facebook
	 */
	public static class ShareOnFacebookTask extends
			AsyncTask<Void, Void, String> {

		private ProgressDialog mProgressDialog;
		private Context mContext;
		private String mWidgetID, mOnlineUser;

		/**
		 * mContext must be an Activity: the callbacks cast it to check isFinishing().
		 */
		public ShareOnFacebookTask(Context mContext, String mWidgetID,
				String mOnlineUser) {
			this.mContext = mContext;
			this.mWidgetID = mWidgetID;
			this.mOnlineUser = mOnlineUser;
		}

		/**
		 * Handles the loading bar in the beginning
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = Utils.getProgressDialog(mContext,
					mContext.getString(R.string.sharing_to_facebook));
			mProgressDialog.show();
			FlurryAgent.logEvent("facebook share");
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// Offline, the task cancels itself and returns null. AsyncTask then calls onCancelled
			// instead of onPostExecute, which shows the no-connectivity toast.
			if (Utils.isOnline(mContext)) {

				// The stored Facebook token is read here; it is null if never saved.
				result = Services.shareOnFacebook(
						mContext,
						mOnlineUser,
						mWidgetID,
						Utils.readFromSharedPreferences(mContext,
								"MTREADER_SETTINGS_facebook_token"));
			} else {
				cancel(true);
			}
			return result;
		}

		/**
		 * Shows toast and dismisses loading bar
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProgressDialog.dismiss();
			if (!((Activity) mContext).isFinishing())
				Utils.showToastOnUiTread(mContext, mContext.getString(
						R.string.unavailable_internet_connectivity));
		}

		/**
		 * Shows the result in a dialog and dismisses loading bar
		 */
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Skips the dialog when the activity is finishing, because showing a dialog on a
			// finishing activity's window would fail.
			if (!((Activity) mContext).isFinishing()) {
				showConfirmDialog(mContext, result);
			}
		}
	}

	/**
	 * Dispatches on getAction1Type(). "none" and any unrecognised type do nothing. The types
	 * "sms", "telephone", "ussd", "store", "url" and "classement" each branch. Several branches
	 * cast mContext to MainActivity, so callers must pass it.
	 */
	public static void handleQrCodeDetailsAction(Context mContext, QrCode mScannedQrCode) {
		FlurryAgent.logEvent("widget action");
		if (!mScannedQrCode.getAction1Type().equals("none")) {
			// The order of the sms checks matters. A text holding both "CODE_RECHARGE" and
			// "NUMERO_TELEPHONE" would also match the CODE_RECHARGE-only test, so the
			// two-placeholder test must come first. A "RECHARGEMOI" type, matched
			// case-insensitively, wins over both.
			if (mScannedQrCode.getAction1Type().equals("sms")) {
				if (mScannedQrCode.getType().equalsIgnoreCase(
						"RECHARGEMOI"))
					ActionHandler.popUprechrgeMoi_ami((MainActivity) mContext,
							mScannedQrCode);
				else if (mScannedQrCode.getSmsText().contains(
						"CODE_RECHARGE")
						&& mScannedQrCode.getSmsText().contains(
								"NUMERO_TELEPHONE"))
					ActionHandler.popUpSMSAmi((MainActivity) mContext,
							mScannedQrCode.getTopPopupText(),
							mScannedQrCode.getBottomPopupText(),
							mScannedQrCode.getTitle(),
							mScannedQrCode.getSmsText(),
							mScannedQrCode.getAction1Value(),
							mScannedQrCode.getAction1Direct());
				else if (mScannedQrCode.getSmsText().contains(
						"CODE_RECHARGE"))
					ActionHandler.popUpSMS(mContext,
							mScannedQrCode.getTopPopupText(),
							mScannedQrCode.getBottomPopupText(),
							mScannedQrCode.getTitle(),
							mScannedQrCode.getSmsText(),
							mScannedQrCode.getAction1Value(),
							mScannedQrCode.getAction1Direct());
				else if (mScannedQrCode.getAction1Direct()) {
					// Direct mode sends immediately through SmsManager without user confirmation.
					// The else branch instead opens the user's SMS app prefilled with the
					// recipient and body.
					sendSMS(mContext, mScannedQrCode.getAction1Value(),
							mScannedQrCode.getSmsText());
				} else {
					Uri uri = Uri
							.parse("smsto:" + mScannedQrCode.getAction1Value());
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", mScannedQrCode.getSmsText());
					mContext.startActivity(it);
				}
			} else if (mScannedQrCode.getAction1Type().equals("telephone")) {
				// Values with both placeholders go to the call popup, values with only the phone
				// placeholder to the USSD popup. Anything else is dialled directly.
				if (mScannedQrCode.getAction1Value().contains("CODE_RECHARGE") &&  mScannedQrCode.getAction1Value().contains("NUMERO_TELEPHONE"))
				{
					Log.v("action1", "actione1");	
					ActionHandler.popUpActionCallAmi((MainActivity) mContext,
							mScannedQrCode.getTopPopupText(),
							mScannedQrCode.getBottomPopupText(),
							mScannedQrCode.getTitle(),
							mScannedQrCode.getAction1Value(),
							mScannedQrCode.getAction1Value(),
							mScannedQrCode.getAction1Direct());
				}else if (mScannedQrCode.getAction1Value().contains("NUMERO_TELEPHONE"))
				{
					Log.v("action1", "actione1");
					ActionHandler.popUpUSSD((MainActivity) mContext,
							mScannedQrCode.getTopPopupText(),
							mScannedQrCode.getBottomPopupText(),
							mScannedQrCode.getTitle(),
							mScannedQrCode.getAction1Value());
				}else
				{
					// ACTION_CALL places the call without a dialer confirmation step; the value is
					// only trimmed, not URI-encoded.
					String uri = "tel:" + mScannedQrCode.getAction1Value().trim();
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					mContext.startActivity(intent);}
			} else if (mScannedQrCode.getAction1Type().equals("ussd")) {
				if (mScannedQrCode.getAction1Value().contains("CODE_RECHARGE") &&  mScannedQrCode.getAction1Value().contains("NUMERO_TELEPHONE"))
				{
					Log.v("action1", "actione1");
					ActionHandler.popUpActionCallAmi((MainActivity) mContext,
							mScannedQrCode.getTopPopupText(),
							mScannedQrCode.getBottomPopupText(),
							mScannedQrCode.getTitle(),
							mScannedQrCode.getAction1Value(),
							mScannedQrCode.getAction1Value(),
							mScannedQrCode.getAction1Direct());
				}else if (mScannedQrCode.getAction1Value().contains("NUMERO_TELEPHONE"))
				{
					Log.v("action1", "actione1");
					ActionHandler.popUpUSSD((MainActivity) mContext,
							mScannedQrCode.getTopPopupText(),
							mScannedQrCode.getBottomPopupText(),
							mScannedQrCode.getTitle(),
							mScannedQrCode.getAction1Value());
				}else
				{
					
				
				// Unlike the telephone branch, the code is passed through Uri.encode, so
				// characters such as '#' become %23 and are not read as a URI fragment.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel://"
						+ Uri.encode(mScannedQrCode.getAction1Value().trim())));
				mContext.startActivity(callIntent);
			}} else if (mScannedQrCode.getAction1Type().equals("store")) {
				String appPackageName = mScannedQrCode.getAction1Value().trim();
				try {
					mContext.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					mContext.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
			} else if (mScannedQrCode.getAction1Type().equals("url")) {
				// The URL reaches WebViewFragment through the "url" argument key.
				Fragment fragment = new WebViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", mScannedQrCode.getAction1Value().trim());
				fragment.setArguments(bundle);
				switchContent(((MainActivity) mContext)
						.getSupportFragmentManager(), fragment,
						"fragment_tag_webview", true, true);
			} else if (mScannedQrCode.getAction1Type().equals("classement")) {
				// Uses the same "fragment_tag_webview" tag as the url branch, so switchContent
				// pops an open web view entry before showing the ranking.
				Fragment fragment = new RankingFragment();
				switchContent(((MainActivity) mContext)
						.getSupportFragmentManager(), fragment,
						"fragment_tag_webview", true, true);
			}
		}
	}
	/**
	 * divideMessage splits long text into SMS-sized parts. The same sent and delivered
	 * PendingIntents are repeated once per part, because sendMultipartTextMessage expects lists
	 * matching the part count. Any exception is caught and reported with a short toast rather than
	 * thrown.
	 */
	public static void sendSMS(Context mContext, String phoneNumber, String message)
	{        
	    ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
	    ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();
	    
	    PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
	        new Intent(mContext, SmsSentReceiver.class), 0);
	    PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0,
	        new Intent(mContext, SmsDeliveredReceiver.class), 0);

	    /*Send SMS*/

	    try{
	      SmsManager sms = SmsManager.getDefault();
	      ArrayList<String> mSMSMessage = sms.divideMessage(message);
	      for (int i = 0; i < mSMSMessage.size(); i++) {
	          sentPendingIntents.add(i, sentPI);
	          deliveredPendingIntents.add(i, deliveredPI);
	        }
	      sms.sendMultipartTextMessage(phoneNumber, null, mSMSMessage, 
	    		  sentPendingIntents, deliveredPendingIntents);
	    }catch(Exception e){
	      e.printStackTrace();
	      Toast.makeText(mContext, "SMS sending failed...", Toast.LENGTH_SHORT).show();
	    }
	}

	/**
	 * Example: "+212 6 12-34-56-78" loses spaces and dashes, becoming "+212612345678". It starts
	 * with "+2126", so its last 8 digits are kept and it returns "0612345678". "0612345678" is
	 * returned unchanged because it already has 10 characters and starts with "06".
	 */
	public static String ValidatePhoneNumber(String phoneNumber) {
		// normalizes to the "06XXXXXXXX" format, or returns "" if not recognized
		phoneNumber = phoneNumber.replaceAll("#31#", "");
		phoneNumber = phoneNumber.replaceAll(" ", "");
		phoneNumber = phoneNumber.replaceAll("-", "");
		if (phoneNumber.length() == 10 && phoneNumber.startsWith("06")) {
			return phoneNumber;
	
		} else if ((phoneNumber.startsWith("+2126")
				|| phoneNumber.startsWith("+21206")
				|| phoneNumber.startsWith("002126")
				|| phoneNumber.startsWith("0021206"))
				&& phoneNumber.length() >= 8) {
			return "06"
					+ phoneNumber.substring(phoneNumber.length() - 8,
							phoneNumber.length());
	
		} else
			return "";
	}

	/**
	 * History is stored as a JSON array string. An entry whose title already appears is not added,
	 * so titles act as the history key. The scan date is set before serialising so it is included
	 * in the stored JSON.
	 */
	public static void saveToScannedQrCodeHistory(Context mContext, QrCode mQrCode) {
		String mScannedQrCodes = Utils.readFromSharedPreferences(mContext,
				"MTREADER_SETTINGS_scan_history");
		mQrCode.setScanDate(new Date().getTime());
		Gson mGson = new Gson();
		String mJsonObject = mGson.toJson(mQrCode);
		if (mScannedQrCodes != null) {
			if (isQrCodeAlreadyScanned(mScannedQrCodes, mQrCode)) {
				return;
			}
			// append the new entry before the closing bracket of the JSON array
			mScannedQrCodes = mScannedQrCodes.substring(0,
					mScannedQrCodes.length() - 1)
					+ ",";
			// Example: stored "[{A}]" becomes "[{A}," and then "[{A},{B}]". This assumes the
			// stored string ends with ']'.
			mScannedQrCodes += mJsonObject + "]";
		} else {
			// First entry: a new one-element array.
			mScannedQrCodes = "[" + mJsonObject + "]";
		}

		Utils.saveToSharedPreferences(mContext, "MTREADER_SETTINGS_scan_history",
				mScannedQrCodes);
	}

	/**
	 * Matches on title only, so two different codes with equal titles count as the same. Entries
	 * with a null title never match.
	 */
	public static boolean isQrCodeAlreadyScanned(String mScannedQrCodes,
			QrCode mQrCode) {
		ArrayList<QrCode> mHistory = QrCode
				.parseHistoryQrCodes(mScannedQrCodes);
		if (mHistory != null) {
			for (QrCode qrCode : mHistory) {
				if (qrCode.getTitle() != null
						&& qrCode.getTitle().equals(mQrCode.getTitle()))
					return true;
			}
		}
		return false;
	}
	/**
	 * The layout is inflated with a null parent, so its layout params are set explicitly: full
	 * width, wrapped height and 20-pixel margins. The confirm button is the only control and just
	 * dismisses the dialog.
	 */
	public static void showConfirmDialog(Context mContext, String message) {
		final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View dialogView = mInflater.inflate(R.layout.dialog_confirm_upload, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 20, 20, 20);
		dialogView.setLayoutParams(params);
		MyTextView mMessage = (MyTextView) dialogView.findViewById(R.id.textView);
		MyButton mConfirm=(MyButton) dialogView.findViewById(R.id.confirm);
		
		mMessage.setText(message);
		
		mConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
	
		mDialog.setContentView(dialogView);
		mDialog.show();
	}
	/**
	 * Same construction as showConfirmDialog, but inflates the QR-code-content layout; that layout
	 * must also contain R.id.textView and R.id.confirm.
	 */
	public static void showQrCodeContentDialog(Context mContext, String message) {
		final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View dialogView = mInflater.inflate(R.layout.dialog_qr_code_content, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 20, 20, 20);
		dialogView.setLayoutParams(params);
		MyTextView mMessage = (MyTextView) dialogView.findViewById(R.id.textView);
		MyButton mConfirm=(MyButton) dialogView.findViewById(R.id.confirm);
		
		mMessage.setText(message);
		
		mConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
	
		mDialog.setContentView(dialogView);
		mDialog.show();
	}
}
