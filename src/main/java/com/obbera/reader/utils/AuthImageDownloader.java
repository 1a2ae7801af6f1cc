package com.obbera.reader.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image loader's downloader, with the connect and read timeouts given in milliseconds.
 */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}
}
