/*
 * Shows a translucent popup with the intent's "message" text and plays the default notification
 * sound. Close only finishes the popup. Discover sends the "minor" extra as the string "id" to
 * MainActivity, whose onResume opens the matching details, and then finishes the popup.
 */
package com.obbera.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obbera.reader.views.MyButton;
import com.obbera.reader.views.MyTextView;

public class PopupActivity extends Activity implements View.OnClickListener {
	private MyTextView mMessageTextView;
	private String mMessage;
	private MyButton mConfirm;
	private MyButton mDismiss;
	private int mBeaconMinor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout uses it, and the window
		// background is then made transparent.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.activity_popup);
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		init();
		playNotificationSound();
	}

	private void init() {
		mMessageTextView = (MyTextView) findViewById(R.id.message);
		mDismiss = (MyButton) findViewById(R.id.close);
		mConfirm = (MyButton) findViewById(R.id.discover);
		mMessage = getIntent().getStringExtra("message");
		// A missing "minor" extra defaults to 0, which is sent on as "0".
		mBeaconMinor = getIntent().getIntExtra("minor", 0);
		mMessageTextView.setText(mMessage);
		mConfirm.setOnClickListener(this);
		mDismiss.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.discover:
			showWidgetDetails();
			finish();
			break;
		default:
			break;
		}
	}

	private void showWidgetDetails() {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.putExtra("id", String.valueOf(mBeaconMinor));
		// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, clearing the
		// activities above it and delivering this intent through onNewIntent instead of creating a
		// new instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(notificationIntent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void playNotificationSound() {
		// Any exception while getting or playing the ringtone is caught and printed, so the popup
		// still opens without sound.
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
