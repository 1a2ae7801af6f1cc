package com.zenlenor.pushlibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlenor.pushlibrary.beans.AdvancedPushData;

/**
 * Replacement for the push library's popup: shows an advanced push; the positive button opens its
 * url, the negative one closes it.
 */
public class PushPopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_push_popup);
		final AdvancedPushData data = (AdvancedPushData) getIntent().getSerializableExtra("AdvancedPushData");
		((TextView) findViewById(R.id.txtPushTitle)).setText(data.getTitle());
		((TextView) findViewById(R.id.txtPushContent)).setText(data.getContent());
		Button positive = (Button) findViewById(R.id.btnPositivePushButton);
		Button negative = (Button) findViewById(R.id.btnNegativePushButton);
		positive.setText(data.getPositiveButton());
		negative.setText(data.getNegativeButton());
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data.getUrl() != null)
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl())));
				finish();
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
