/*
 * Builds scan-history rows from QrCode beans. Each row gets an icon, a title and the scan date,
 * and the kind of code decides which icon and which title text are shown.
 */
package com.obbera.reader.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.obbera.reader.R;
import com.obbera.reader.beans.QrCode;
import com.obbera.reader.utils.Utils;
import com.obbera.reader.views.MyTextView;

import java.util.ArrayList;

public class ScanHistoryAdapter extends ArrayAdapter<QrCode> {
	/**
	 * Kept as the FragmentActivity given to the constructor and used to get the layout inflater.
	 */
	private final FragmentActivity context;
	private ArrayList<QrCode> mScannedQrCodes;

	public ScanHistoryAdapter(FragmentActivity context, ArrayList<QrCode> values) {
		super(context, R.layout.adapter_history, values);
		this.context = context;
		mScannedQrCodes = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QrCode mScannedQrCode = mScannedQrCodes.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with the parent but without attaching gives the row the list's layout params.
		// convertView is not reused.
		View rowView = inflater.inflate(R.layout.adapter_history, parent, false);
		ImageView mIcon = (ImageView) rowView.findViewById(R.id.icon);
		MyTextView mTitle = (MyTextView) rowView.findViewById(R.id.title);
		MyTextView mDate = (MyTextView) rowView.findViewById(R.id.date);
		// External is checked first, so a code flagged both external and advanced shows the
		// external icon. Advanced codes load their own icon, and all other codes show their URL as
		// the title with the link icon.
		if (mScannedQrCode.isExternal()) {
			mTitle.setText(mScannedQrCode.getTitle());
			mIcon.setImageResource(R.drawable.externe); 
		} else if (mScannedQrCode.isAdvanced()) {
			mTitle.setText(mScannedQrCode.getTitle());
			Utils.displayRegularImage(getContext(), mScannedQrCode.getIcon(), mIcon);

		} else {
			mTitle.setText(mScannedQrCode.getUrl());
			mIcon.setImageResource(R.drawable.link);
		}
		// The scan date is shown as the stored string, with no formatting here.
		mDate.setText(mScannedQrCode.getScanDate());
		return rowView;
	}
}
