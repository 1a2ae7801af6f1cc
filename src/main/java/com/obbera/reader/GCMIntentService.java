/*
 * Turns each incoming push intent into one of three outcomes on the IntentService worker thread.
 * An "article" extra gives a notification that opens MainActivity on that article. Without one, an
 * "sdk" value of "0" gives a plain notification that opens SplashActivity, and any other value
 * fetches an XML payload and shows PushPopupActivity. onHandleIntent stores the fetched data in
 * mAdvancedPushData and then calls showAdvancedPush, which reads that field, so the fetch must
 * come first. GCMBroadcastReceiver.completeWakefulIntent is called after the branches, whether or
 * not the extras were empty.
 */
package com.obbera.reader;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.zenlenor.pushlibrary.PushPopupActivity;
import com.zenlenor.pushlibrary.beans.AdvancedPushData;
import com.zenlenor.pushlibrary.utils.Services;

public class GCMIntentService extends IntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * Suffix of the SharedPreferences file name, so it has to match the file the GCM token was
	 * written to.
	 */
	private static final String APP_NAME = "MT_READER";
	
	private AdvancedPushData mAdvancedPushData;

	public GCMIntentService() {
		// IntentService uses this string as the name of its worker thread; nothing else here reads
		// it.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) {
			
			SharedPreferences sharedPreferences = getSharedPreferences("slice_preferences" + APP_NAME, Context.MODE_PRIVATE);
			
			// Falls back to "" when no token has been stored, so the popup then carries an empty
			// device token.
			String deviceToken = sharedPreferences.getString("slice_preferencesgcm_token", "");
			String idEnvoi = intent.getStringExtra("id_envoi");
			String appId = intent.getStringExtra("idApp");
			String sdk = intent.getStringExtra("sdk");
			String idWD = intent.getStringExtra("article");

			// Dispatch rule, for example: article="" and sdk="0" gives the plain notification;
			// article="" and sdk="1" gives the popup; article="42" gives the article notification
			// whatever sdk holds.
			if (idWD.equals("")) {
				if (sdk.equals("0")) {
					generateNotification(this, intent.getStringExtra("message"));
				} else {
					// The blocking fetch is done here because onHandleIntent already runs off the
					// main thread; the "xml" extra is appended to the base path.
					mAdvancedPushData = Services.getXMLFromAdvancedPush("http://push-server.example/scripte_php/xmlPush/" + intent.getStringExtra("xml"));
					// Location is passed as 0 and 0, so the popup always receives "0.0" for both
					// coordinates.
					showAdvancedPush(idEnvoi, deviceToken, appId, 0, 0);
				}
			} else {
				generateNotificationWidget(this, intent.getStringExtra("message"), idWD);
			}
		}

		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Function to dispatch a simple notification opening the splash screen
	 * @param context
	 * @param message
	 */
	private static void generateNotification(Context context, String message) {

		Intent intent = new Intent(context, SplashActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// No extras are attached, so reusing any existing matching PendingIntent with request code
		// 0 and no flags gives the same result.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setContentIntent(pendingIntent)
		.setSmallIcon(R.drawable.notification_icon)
		.setContentTitle(context.getString(R.string.app_name))
		.setContentText(message)
		.setDefaults(Notification.DEFAULT_ALL)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is shared with generateNotificationWidget, so each new push replaces
		// the notification shown before it.
		mNotificationManager.notify(0, mBuilder.build());
	}

	/**
	 * Function to dispatch notification opening the given article
	 * @param context
	 * @param message
	 * @param idWD
	 */
	private static void generateNotificationWidget(Context context, String message, String idWD) {

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("id", idWD);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// FLAG_UPDATE_CURRENT replaces the "id" extra on an existing matching PendingIntent;
		// without it, tapping could open the article from an earlier push.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setContentIntent(pendingIntent)
		.setSmallIcon(R.drawable.notification_icon)
		.setContentTitle(context.getString(R.string.app_name))
		.setContentText(message)
		.setDefaults(Notification.DEFAULT_ALL)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(0, mBuilder.build());
	}
	
	/**
	 * Function to display advanced push
	 * @param idEnvoi
	 * @param deviceToken
	 * @param appId
	 * @param latitude
	 * @param longitude
	 */
	private void showAdvancedPush(String idEnvoi, String deviceToken, String appId, double latitude, double longitude){
		
		Intent advancedPushIntent = new Intent(getApplicationContext(), PushPopupActivity.class);
		
		mAdvancedPushData.setIdEnvoi(idEnvoi);
		mAdvancedPushData.setDeviceToken(deviceToken);
		mAdvancedPushData.setAppID(appId);
		mAdvancedPushData.setLatitude(String.valueOf(latitude));
		mAdvancedPushData.setLongitude(String.valueOf(longitude));

		advancedPushIntent.putExtra("AdvancedPushData", mAdvancedPushData);
		// NEW_TASK is needed because the activity is started from a Service context rather than
		// from an Activity.
		advancedPushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(advancedPushIntent);
	}
}
