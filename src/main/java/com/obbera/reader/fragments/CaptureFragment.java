package com.obbera.reader.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obbera.reader.R;
import com.obbera.reader.beans.QrCode;
import com.obbera.reader.camera.utils.ResultHandlerFactory;
import com.obbera.reader.utils.Services;
import com.obbera.reader.utils.Utils;

import java.net.URL;

/**
 * The scanner. Camera preview frames are decoded off the main thread, one at a time, and a found
 * code is converted by the server: advanced and simple codes open through MainFragment, and a code
 * the server doesn't know is kept in the history and opened as HistoryFragment opens external
 * entries. Scanning goes on while this screen shows.
 */
public class CaptureFragment extends Fragment implements Camera.PreviewCallback {
	private Camera mCamera;
	private SurfaceView mPreviewView;
	private boolean isDecoding = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_capture, container, false);
		mPreviewView = (SurfaceView) rootView.findViewById(R.id.preview_view);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scanner is the home screen, side-menu position 0.
		Intent mIntent = new Intent("fragment_argument_title");
		mIntent.putExtra("title", getString(R.string.side_menu_home));
		mIntent.putExtra("position", 0);
		Utils.sendBroadcast(getActivity(), mIntent);
		startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopCamera();
	}

	private void startCamera() {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mPreviewView.getHolder());
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			// No camera, or it is in use: the screen stays without a preview.
			e.printStackTrace();
			mCamera = null;
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive while one is decoded or converted are dropped.
		if (isDecoding)
			return;
		isDecoding = true;
		Camera.Size size = camera.getParameters().getPreviewSize();
		new DecodeTask(size.width, size.height).execute(data);
	}

	public void handleDecode(Result rawResult) {
		ResultHandlerFactory.makeResultHandler(this, rawResult);
		new ConvertQrCodeTask().execute(rawResult.getText());
	}

	private void openExternalQrCode(QrCode mQrCode) {
		// As in HistoryFragment: a URL opens in the web view, other text in a dialog.
		try {
			new URL(mQrCode.getTitle());
			Fragment fragment = new WebViewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", mQrCode.getTitle());
			fragment.setArguments(bundle);
			Utils.switchContent(getFragmentManager(), fragment, "fragment_tag_webview", true, true);
		} catch (Exception e) {
			Utils.showQrCodeContentDialog(getActivity(), mQrCode.getTitle());
		}
	}

	/**
	 * Decodes the luminance (Y) plane of one NV21 preview frame with ZXing's QR reader.
	 */
	private class DecodeTask extends AsyncTask<byte[], Void, Result> {
		private final int mWidth, mHeight;

		DecodeTask(int width, int height) {
			mWidth = width;
			mHeight = height;
		}

		@Override
		protected Result doInBackground(byte[]... params) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(params[0], mWidth, mHeight, 0, 0,
					mWidth, mHeight, false);
			try {
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result != null && isAdded())
				handleDecode(result);
			else
				isDecoding = false;
		}
	}

	private class ConvertQrCodeTask extends AsyncTask<String, Void, QrCode> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = Utils.getProgressDialog(getActivity(), getString(R.string.loading_qrcode_message));
			mProgressDialog.show();
		}

		@Override
		protected QrCode doInBackground(String... params) {
			if (Utils.isOnline(getActivity()))
				return Services.convertQrCode(getActivity(), params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(QrCode mQrCode) {
			mProgressDialog.dismiss();
			isDecoding = false;
			if (!isAdded())
				return;
			if (mQrCode == null) {
				Toast.makeText(getActivity(), Utils.isOnline(getActivity()) ? R.string.scan_error
						: R.string.unavailable_internet_connectivity, Toast.LENGTH_LONG).show();
			} else if (mQrCode.isExternal()) {
				Utils.saveToScannedQrCodeHistory(getActivity(), mQrCode);
				openExternalQrCode(mQrCode);
			} else {
				// MainFragment shows an advanced code and sends a simple one to the web view.
				Fragment mFragment = new MainFragment();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("fragment_argument_qr_code", mQrCode);
				mFragment.setArguments(mBundle);
				Utils.switchContent(getFragmentManager(), mFragment, "fragment_tag_home", true, true);
			}
		}
	}
}
