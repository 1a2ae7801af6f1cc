package com.obbera.reader.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;


/**
 * Tells the user whether an SMS sent by Utils.sendSMS left the phone.
 */
public class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, getResultCode() == Activity.RESULT_OK ? "SMS sent" : "SMS not sent",
				Toast.LENGTH_SHORT).show();
	}
}
