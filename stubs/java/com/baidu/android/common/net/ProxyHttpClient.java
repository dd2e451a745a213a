/*
 * Stand-in for the network library's ProxyHttpClient (com.baidu.android.common.net), which
 * cannot be had here: a plain httpclient DefaultHttpClient that goes straight to the server.
 */
package com.baidu.android.common.net;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

public class ProxyHttpClient extends DefaultHttpClient {

	public ProxyHttpClient(Context context) {
		super();
	}

	/** Shuts the connection manager and its connections. */
	public void close() {
		getConnectionManager().shutdown();
	}
}
