/*
 * Loads the URL from the fragment's "url" argument into a WebView and shows a progress bar while
 * pages load. MyWebClient keeps every navigation inside this WebView, hides the page until it has
 * finished loading and refuses loads that report SSL errors. Progress arrives only through the
 * WebChromeClient, which forwards it to MyWebClient. In onResume the fragment broadcasts its
 * title, as the other fragments do.
 */
package com.obbera.reader.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obbera.reader.R;
import com.obbera.reader.utils.Constants;
import com.obbera.reader.utils.Utils;

public class WebViewFragment extends Fragment {

	private ProgressBar progressBar;
	private String mURLWebView;
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_web_view, null);
		init(mView);
		return mView;
	}

	public void init(View mView) {
		// The fragment must be created with an arguments Bundle holding "url"; without a Bundle,
		// getArguments() returns null and this call throws.
		mURLWebView = getArguments().getString("url");
		mWebView = (WebView) mView.findViewById(R.id.mWebView);
		progressBar = (ProgressBar) mView.findViewById(R.id.mProgressBar);
		final MyWebClient mWebClient = new MyWebClient();
		mWebView.setWebViewClient(mWebClient);
		// Progress is reported to a WebChromeClient only; MyWebClient shows it.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				mWebClient.onProgressChanged(view, progress);
			}
		});
		mWebView.getSettings().setUserAgentString("Android");
		// Wide viewport together with overview mode makes pages built for desktop widths fit the
		// screen width.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mURLWebView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Intent mIntent = new Intent(Constants.FRAGMENT_ARGUMENT_TITLE);
		mIntent.putExtra("title", getString(R.string.title_bar_browser));
		Utils.sendBroadcast(getActivity(), mIntent);
	}

	public class MyWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps links from opening an
			// external browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			System.err.println("start loading : " + url);

			progressBar.setVisibility(View.VISIBLE);
			// The page is hidden while it loads and shown again in onPageFinished.
			view.setVisibility(View.INVISIBLE);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);

			super.onPageFinished(view, url);

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			System.err.println("error : " + error.toString());
			// Cancelling the handler stops the load, so pages with certificate errors are never
			// shown.
			handler.cancel();
		}

		public void onProgressChanged(WebView view, int progress) {

			// For example, a new page reporting 40 while the bar is GONE from the previous page
			// brings the bar back; at 100 it is hidden again.
			if (!(progress >= 100)
					&& progressBar.getVisibility() == View.GONE)
				progressBar.setVisibility(View.VISIBLE);

			progressBar.setProgress(progress);

			if (progress == 100) {

				progressBar.setVisibility(View.GONE);

			}

		}

	}
	
}
