/*
 * Shows the signed-in user's ranking in a pull-to-refresh list, first from a ranking response
 * cached in shared preferences and then from a network fetch. onCreateView calls init, which reads
 * the stored user id, registers the refresh listener, shows any cached data and starts a
 * FetchRankingTask. Each pull cancels a running task and starts a new one. The task writes the
 * shared mRanking field from its background thread, and populateListView rebuilds the adapter from
 * that field on the UI thread. If the device is offline or no user id is stored, the task cancels
 * itself, and the error text appears only when no ranking is held.
 */
package com.obbera.reader.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbera.reader.R;
import com.obbera.reader.adapters.RankAdapter;
import com.obbera.reader.beans.Rank;
import com.obbera.reader.utils.Constants;
import com.obbera.reader.utils.Services;
import com.obbera.reader.utils.Utils;
import com.obbera.reader.views.MyTextView;

import java.util.ArrayList;

public class RankingFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Request code passed to startActivityForResult when the scanner is launched, so its result
	 * can be matched to this request.
	 */
	private static final int QRCODE_REQUEST_ID = 10;
	private PullToRefreshListView mRankingListView;
	/**
	 * Stays null until the cache or the server yields a ranking; onCancelled checks this to decide
	 * whether to show the error text.
	 */
	private ArrayList<Rank> mRanking;
	private String mOnLineUser;
	private FetchRankingTask mFetchRankingTask;
	private MyTextView mRankingErrorTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_ranking, container, false);
		init(rootView);
		return rootView;
	}

	private void init(ViewGroup rootView) {
		mRankingListView = (PullToRefreshListView) rootView
				.findViewById(R.id.ranking);
		mRankingErrorTextView = (MyTextView) rootView
				.findViewById(R.id.myTextView);
		// When no user id is stored this is null, and every fetch task then cancels instead of
		// calling the service.
		mOnLineUser = Utils.readFromSharedPreferences(getActivity(),
				Constants.SHARED_PREFERENCES_FACEBOOK_ID_KEY);
		mRankingListView.setOnRefreshListener(this);
		// Show the cached ranking first, then refresh it from the server
		fetchOffLineData();
		mFetchRankingTask = new FetchRankingTask();
		mFetchRankingTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent mIntent = new Intent(Constants.FRAGMENT_ARGUMENT_TITLE);
		mIntent.putExtra("title", getString(R.string.title_bar_ranking));
		Utils.sendBroadcast(getActivity(), mIntent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.scan:
			launchQrCodeScanner(QRCODE_REQUEST_ID);
			break;

		default:
			break;
		}
	}

	public void populateListView() {

		// The task can finish after the fragment is detached, when getActivity() returns null, so
		// the adapter is only rebuilt while the fragment is added.
		if (isAdded()) {
			mRankingErrorTextView.setVisibility(View.GONE);
			RankAdapter rankAdapter = new RankAdapter(getActivity(),
					R.layout.adapter_ranking, mRanking);
			if (rankAdapter != null) {
				mRankingListView.setAdapter(rankAdapter);
			}
			if (mRankingListView != null){
				// Stops the refreshing indicator that onPreExecute started.
				mRankingListView.onRefreshComplete();
			}
		}

	}

	private void launchQrCodeScanner(int code) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");

		startActivityForResult(intent, code);
	}

	private void fetchOffLineData() {
		String response = Utils.readFromSharedPreferences(getActivity(),
				Constants.URL_RANKING);
		// With no cached response the list stays empty until the first task finishes.
		if (response != null) {
			mRanking = Rank.parseRanks(response);
			populateListView();
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A task cancelled with cancel(true) gets onCancelled instead of onPostExecute, so only
		// the newest task fills the list.
		if (mFetchRankingTask != null
				&& mFetchRankingTask.getStatus() == AsyncTask.Status.RUNNING) {
			mFetchRankingTask.cancel(true);
		}
		mFetchRankingTask = new FetchRankingTask();
		mFetchRankingTask.execute();
	}

	private class FetchRankingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mRankingListView.setRefreshing(true);
			mRankingErrorTextView.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Utils.isOnline(getActivity()) && mOnLineUser != null) {
				mRanking = Services.ranking(getActivity(), mOnLineUser);
			} else {
				// Self-cancelling here makes onCancelled run in place of onPostExecute, which ends
				// the refresh and shows the error if nothing is held.
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mRankingListView.onRefreshComplete();
			// If a cached or earlier ranking exists, the old list stays visible and no error is
			// shown.
			if (mRanking == null) {
				mRankingErrorTextView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			populateListView();
		}

	}

}
