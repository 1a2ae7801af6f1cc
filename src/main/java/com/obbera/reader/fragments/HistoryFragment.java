/*
 * Lists past scans read from the scan-history entry in shared preferences and opens one when it is
 * tapped. At view creation, init wires the list and loads the cache: the stored JSON is parsed
 * into QrCode items and shown through ScanHistoryAdapter, and an empty-state text appears when
 * there are none. Tapping an external code opens its title in a web view fragment if it parses as
 * a URL, and otherwise shows it in a dialog; other codes open MainFragment with the code as its
 * argument. Each resume broadcasts the title with menu position 1.
 */
package com.obbera.reader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbera.reader.R;
import com.obbera.reader.adapters.ScanHistoryAdapter;
import com.obbera.reader.beans.QrCode;
import com.obbera.reader.utils.Utils;
import com.obbera.reader.views.MyTextView;

import java.net.URL;
import java.util.ArrayList;

public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private ListView mHistoryListView;
	private ArrayList<QrCode> mHistory;
	private MyTextView mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_history, container,
				false);
		init(rootView);
		return rootView;
	}


	private void init(ViewGroup rootView)
	{
		mHistoryListView = (ListView) rootView.findViewById(R.id.history);
		mEmptyView = (MyTextView) rootView.findViewById(R.id.myTextView);
		
		mHistoryListView.setOnItemClickListener(this);
		fetchOffLineData();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
	Intent mIntent = new Intent("fragment_argument_title");
		mIntent.putExtra("title", getString(R.string.side_menu_history));
		mIntent.putExtra("position", 1);
		Utils.sendBroadcast(getActivity(), mIntent);
	}

	public void populateListView()
	{
		ScanHistoryAdapter historyAdapter = new ScanHistoryAdapter(getActivity(), mHistory);
		
		if(historyAdapter != null)
		{
			mHistoryListView.setAdapter(historyAdapter);
		}
		// A null list and an empty list both show the empty-state view.
		if(mHistory != null && mHistory.size() != 0)
			mEmptyView.setVisibility(View.GONE);
		else
			mEmptyView.setVisibility(View.VISIBLE);
		
	}

	private void fetchOffLineData()
	{
		String response = Utils.readFromSharedPreferences(getActivity(),
				"MTREADER_SETTINGS_scan_history");		
		// With nothing stored, populateListView never runs, so the list has no adapter and the
		// empty view keeps its layout visibility.
		if (response != null)
		{
			System.err.println(response);
			mHistory = QrCode.parseHistoryQrCodes(response);
			populateListView();
			
			
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		QrCode mQrCode = (QrCode) parent.getItemAtPosition(position);
		if(mQrCode != null)
		{
			if(mQrCode.isExternal())
			{
				if(isAdded())
				{
					try
					{
						// Only open the web view if the content is a valid URL
						new URL(mQrCode.getTitle());
						launchWebViewFragment(mQrCode.getTitle());
					}
					catch(Exception e)
					{
						// Checked again because the dialog needs the hosting activity.
						if(isAdded())
						Utils.showQrCodeContentDialog(getActivity(), mQrCode.getTitle());
					}
				}
			}
			else
			{
				launchQrCodeDetailsFragment(mQrCode);
			}
		}
		
	}


	private void launchWebViewFragment(String url)
	{
		Fragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		Utils.switchContent(getFragmentManager(), fragment, "fragment_tag_webview", true, true);
	}
	
	public void launchQrCodeDetailsFragment(QrCode mQrCode)
	{
		Fragment mFragment = new MainFragment();
		Bundle mBundle = new Bundle();
		// MainFragment reads this key in onResume and renders the code directly when it is
		// advanced.
		mBundle.putSerializable("fragment_argument_qr_code", mQrCode);
		mFragment.setArguments(mBundle);
		Utils.switchContent(getFragmentManager(), mFragment, "fragment_tag_home", true, true);
	}
	
}
