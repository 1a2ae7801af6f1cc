package com.obbera.reader.utils;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client through which Services calls the web services.
 */
public class MyHttpClient extends DefaultHttpClient {

	public MyHttpClient(Context context) {
		super();
	}
}
