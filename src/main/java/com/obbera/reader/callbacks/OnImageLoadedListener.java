package com.obbera.reader.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.obbera.reader.utils.Utils;

/**
 * Shows a loaded picture cut to a circle. A picture that fails to load shows the default person
 * image instead.
 */
public class OnImageLoadedListener extends SimpleImageLoadingListener {
	private final Context mContext;
	private final ImageView mImageView;

	public OnImageLoadedListener(Context context, ImageView imageView) {
		mContext = context;
		mImageView = imageView;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		mImageView.setImageBitmap(Utils.getCircleBitmap(mContext, loadedImage, 0));
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		mImageView.setImageBitmap(Utils.getCircleBitmap(mContext, null, 0));
	}
}
