/*
 * Shows one QR code widget (texts, icon, banner, optional PDF link and up to two actions) and
 * decides on each resume where it comes from. A QrCode argument is rendered directly if advanced;
 * otherwise a web view of its URL takes its place. An id argument goes through the broadcast
 * receiver. With neither, the cached default widget is shown and FetchMainWidget refreshes it. The
 * receiver, listening for qrcode_scan_result, handles ids arriving later the same way, or shows a
 * QrCode extra once. Every path writes mMainWidget, and populateQrCodeViews renders it.
 */
package com.obbera.reader.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obbera.reader.R;
import com.obbera.reader.beans.QrCode;
import com.obbera.reader.utils.Services;
import com.obbera.reader.utils.Utils;
import com.obbera.reader.views.MyButton;
import com.obbera.reader.views.MyTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener
{
	private QrCode				mMainWidget;
	/**
	 * Facebook id read at view creation; null means no login, which blocks sharing in onClick.
	 */
	private String				mOnLineUser;
	private MyTextView			mSubTitle, mDescription, mErrorTextView, mTitle, mPDFTitle;
	private ImageView			mBannerImage, mTitleImage, mPDF;
	private MyButton			mAction1, mAction2;
	private LinearLayout		mPDFContainer;
	private ProgressBar			mProgressBar;
	private RelativeLayout		mContentLayout;
	/**
	 * Set once a cached default widget is on screen, so FetchMainWidget leaves it visible instead
	 * of showing the spinner.
	 */
	private boolean				hasOffLine	= false;
	/**
	 * Static, so it is shared by every MainFragment instance: once any instance shows a QrCode
	 * from a broadcast, later QrCode broadcasts are ignored by all of them.
	 */
	public static boolean		handledMessage;

	private BroadcastReceiver	mMessageReceiver	= new BroadcastReceiver()
													{

														@Override
														public void onReceive(Context context, Intent intent)
														{
															// An id extra first renders the cached copy, if any,
															// then starts a network fetch that overwrites
															// mMainWidget.
															if (intent.hasExtra("fragment_argument_id"))
															{
																String id = intent
																		.getStringExtra("fragment_argument_id");
																fetchOfflineData(id);
																new FetchWidgetByID().execute(id);
															}
															else
															{
																QrCode mQrCode = (QrCode) intent
																		.getSerializableExtra("fragment_argument_qr_code");
																if (mQrCode != null && !handledMessage)
																{
																	mMainWidget = mQrCode;
																	// A detached instance has no views to fill, so the
																	// code is handed to a new MainFragment placed under
																	// the home tag.
																	if (isAdded())
																	{
																		populateQrCodeViews();
																	}
																	else
																	{
																		Fragment mFragment = new MainFragment();
																		Bundle mBundle = new Bundle();
																		mBundle.putSerializable(
																				"fragment_argument_qr_code",
																				mMainWidget);
																		mFragment.setArguments(mBundle);
																		Utils.switchContent(getFragmentManager(),
																				mFragment,
																				"fragment_tag_home", true,
																				true);
																	}
																	handledMessage = true;

																}
															}
														}
													};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup rootView = (ViewGroup) inflater
				.inflate(R.layout.fragment_main, container, false);
		init(rootView);
		return rootView;
	}

	private void init(ViewGroup rootView)
	{
		// Read only when the view is built, so a login made afterwards is not seen until the view
		// is recreated.
		mOnLineUser = Utils.readFromSharedPreferences(getActivity(), "MTREADER_SETTINGS_facebook_id");
		mContentLayout = (RelativeLayout) rootView.findViewById(R.id.contentLayout);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		mErrorTextView = (MyTextView) rootView.findViewById(R.id.myTextView);
		mTitleImage = (ImageView) rootView.findViewById(R.id.icon);
		mBannerImage = (ImageView) rootView.findViewById(R.id.WDImageView);
		mPDF = (ImageView) rootView.findViewById(R.id.pdf);
		mTitle = (MyTextView) rootView.findViewById(R.id.titleTextView);
		mSubTitle = (MyTextView) rootView.findViewById(R.id.sousTitleTextView);
		mDescription = (MyTextView) rootView.findViewById(R.id.descTextView);
		mPDFTitle = (MyTextView) rootView.findViewById(R.id.pdf_title);
		mAction1 = (MyButton) rootView.findViewById(R.id.action1);
		mAction2 = (MyButton) rootView.findViewById(R.id.action2);
		mPDFContainer = (LinearLayout) rootView.findViewById(R.id.pdf_container);

		mAction1.setOnClickListener(this);
		mAction2.setOnClickListener(this);
		mPDF.setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Broadcasts reach the receiver through the local broadcast manager; onDestroy unregisters
		// it.
		LocalBroadcastManager
				.getInstance(getActivity()).registerReceiver(mMessageReceiver,
						new IntentFilter("qrcode_scan_result"));
		
		Bundle mBundle = getArguments();
		if (mBundle != null && !mBundle.isEmpty()
				&& mBundle.containsKey("fragment_argument_qr_code"))
		{
			mMainWidget = (QrCode) getArguments().getSerializable(
					"fragment_argument_qr_code");
			
			// A non-advanced code is shown only through its URL: this screen is popped and a web
			// view of that URL is switched in.
			if (mMainWidget.isAdvanced())
			{
				
				populateQrCodeViews();
			}
			else
			{
				
				getFragmentManager().popBackStack();
				launchWebViewFragment(mMainWidget.getUrl());
			}
			
		
			
		}
			else if (mBundle != null && mBundle.containsKey("fragment_argument_id"))
			{
				// An id in the arguments is shown as one that arrives by broadcast.
				mMessageReceiver.onReceive(getActivity(), new Intent().putExtras(mBundle));
			}
			else
			{
				// The cached copy renders at once and sets hasOffLine, which FetchMainWidget
				// checks before hiding the content.
				fetchOffLineData();
				new FetchMainWidget().execute();
			}
		// Sent on every resume, whichever branch ran, with position 0 for this screen.
		Intent mIntent = new Intent("fragment_argument_title");
			mIntent.putExtra("title", getString(R.string.app_name));
			mIntent.putExtra("position", 0);
			Utils.sendBroadcast(getActivity(), mIntent);
	}

	private void launchWebViewFragment(String url)
	{
		Fragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		Utils.switchContent(getFragmentManager(), fragment, "fragment_tag_webview", true, true);
	}

	@Override
	public void onDestroy()
	{

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.pdf:
				Fragment fragment = new WebViewFragment();
				Bundle bundle = new Bundle();
				// The PDF link is URL-encoded and passed to the Google Docs viewer, so any & or ?
				// in the link stays inside the single url parameter.
				bundle.putString(
						"url",
						"http://docs.google.com/gview?embedded=true&url=" + Uri.encode(mMainWidget.getPdfLink()));
				fragment.setArguments(bundle);
				Utils.switchContent(getFragmentManager(), fragment, "fragment_tag_webview", true, true);

				break;
			case R.id.action1:
				Utils.handleQrCodeDetailsAction(getActivity(), mMainWidget);
				break;
			case R.id.action2:
				// Sharing needs the stored Facebook id; without it, a toast is shown and nothing
				// is sent.
				if (mOnLineUser == null)
				{
					if(isAdded())
					Utils.showToastOnUiTread(getActivity(), getString(R.string.unable_to_share));
					break;
				}
				// The widget's numeric id is sent as a string, together with the user's Facebook
				// id.
				Utils.ShareOnFacebookTask task = new Utils.ShareOnFacebookTask(getActivity(), String.valueOf(mMainWidget.getId()), mOnLineUser);
				task.execute();
				break;
		}

	}

	private void fetchOffLineData()
	{
		// Cached responses are stored under their request URL as the preference key; this entry
		// holds the default widget.
		String mResponse = Utils.readFromSharedPreferences(getActivity(),
				"http://api.service.example/service.php/api/defaultQRCode");
		if (mResponse != null)
		{
			try
			{
				JSONObject mJsonObject = new JSONObject(mResponse);
				mMainWidget = QrCode.parseQrCode(mJsonObject);
				if (mMainWidget != null)
				{
					populateQrCodeViews();
					hasOffLine = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			hasOffLine = false;
		}
	}

	private void populateQrCodeViews()
	{
		// A null widget, left by a failed cache read or fetch, switches to the error view.
		if (mMainWidget != null)
		{
			mContentLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mErrorTextView.setVisibility(View.GONE);
			mTitle.setText(mMainWidget.getTitle().toUpperCase());
			mSubTitle.setText(mMainWidget.getTitle1());
			mDescription.setText(mMainWidget.getDescription2());
			if (mMainWidget.hasPDF())
			{
			mPDFContainer.setVisibility(View.VISIBLE);
				mPDFTitle.setText(mMainWidget.getPdfTitle());
			}
			else
			{
				mPDFContainer.setVisibility(View.GONE);				
			}
			Utils.displayRegularImage(getActivity(), mMainWidget.getIcon(), mTitleImage);
			// An empty string hides the banner; the value must not be null, because equals is
			// called on it, and the same holds for the first action type.
			if (mMainWidget.getFullImage().equals(""))
				mBannerImage.setVisibility(View.GONE);
			else
				Utils.displayRegularImage(getActivity(), mMainWidget.getFullImage(), mBannerImage);

			if (mMainWidget.getAction1Type().equals("none"))
				mAction1.setVisibility(View.GONE);
			else
				mAction1.setText(mMainWidget.getAction1Title());

			// Only the second action type is null-checked; a null type leaves that button as laid
			// out.
			if (mMainWidget.getAction2Type() != null)
			{
				if (mMainWidget.getAction2Type().equals("none"))
					mAction2.setVisibility(View.GONE);
				else
					mAction2.setText(mMainWidget.getAction2Title());
			}

			mAction1.setOnClickListener(this);
			mAction2.setOnClickListener(this);
			mPDF.setOnClickListener(this);
		}
		else
		{
			mContentLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			mErrorTextView.setVisibility(View.VISIBLE);
		}

	}

	private class FetchMainWidget extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// With a cached widget already shown, the spinner is skipped so the cached content
			// stays visible while refreshing.
			if (!hasOffLine)
			{
				mContentLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				mErrorTextView.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// When offline the task cancels itself, so onCancelled runs instead of onPostExecute.
			// A failed fetch keeps the cached widget.
			if (Utils.isOnline(getActivity()))
			{
				QrCode mWidget = Services.getBuzzAndWinBanner(getActivity());
				if (mWidget != null)
					mMainWidget = mWidget;
			}
			else
				cancel(true);
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// Offline with no cached widget shows the error view; a cached widget stays on screen.
			if (mMainWidget == null)
			{
				mContentLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				mErrorTextView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// isAdded skips view updates if the fragment was detached while the request ran. With
			// no widget from the server or the cache, the error view shows.
			if (isAdded())
				populateQrCodeViews();
		}
	}

	private class FetchWidgetByID extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Unlike FetchMainWidget, this always hides the content, even though fetchOfflineData
			// may have just rendered a cached copy; onPostExecute or onCancelled shows it again.
			mContentLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mErrorTextView.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(String... params)
		{
			// The full name saved at Facebook login goes with the request. Unlike FetchMainWidget,
			// the result is assigned even when null, and populateQrCodeViews then shows the error
			// view.
			if (Utils.isOnline(getActivity()))
				mMainWidget = Services.getWidgetByID(getActivity(), params[0], Utils.readFromSharedPreferences(getActivity(), "MTREADER_SETTINGS_facebook_full_name"));
			else
				cancel(true);
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// Offline: the cached widget when fetchOfflineData found one, else the error view.
			populateQrCodeViews();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			populateQrCodeViews();
		}
	}

	private void fetchOfflineData(String mQrCodeID)
	{
		// Same cache scheme, keyed by the by-id request URL with the id appended; for id 42 the
		// key ends in id=42.
		String mResponse = Utils.readFromSharedPreferences(getActivity(),
				"http://api.service.example/service.php/api/getQRCodeById?id=" + mQrCodeID);
		if (mResponse != null)
		{
			try
			{
				JSONObject mData = new JSONObject(mResponse);
				mMainWidget = QrCode.parseQrCode(mData);
				populateQrCodeViews();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// With no cached copy, the content stays hidden and the spinner shows until
			// FetchWidgetByID finishes.
			mContentLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
}
