package com.obbera.reader.utils;

import android.content.Context;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client through which Services calls the web services. https goes through the
 * platform's SSL socket factory.
 */
public class MyHttpClient extends DefaultHttpClient {

	public MyHttpClient(Context context) {
		super();
		getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	}
}
