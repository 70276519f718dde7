package com.selveno.bdlibrary.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;

/**
 * One shared {@link AsyncHttpClient} for all requests. Each request is tagged with its Context, so
 * {@code getClient().cancelRequests(context, true)} stops the requests of one screen.
 * <p>
 * Proxy: when the system properties {@code http.proxyHost} and {@code http.proxyPort} are set
 * (Android's own proxy properties), requests go through that proxy; they are read again before
 * every request, so a change takes effect on the next call.
 */
public class HttpUtils_2 {
	/**
	 * One client for every thread and screen, so an applied proxy affects all requests that
	 * follow.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();
	/** "host:port" of the proxy the client uses now, null for none */
	private static String appliedProxy;

	/** The shared client. */
	public static AsyncHttpClient getClient() {
		return client;
	}

	/** GET url with the params as query, answer to the handler. */
	public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
		applyProxy();
		client.get(context, url, params, handler);
	}

	/** POST the params (form, or multipart when they hold files) to url, answer to the handler. */
	public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
		applyProxy();
		client.post(context, url, params, handler);
	}

	/** Points the client at the proxy of the system properties, or at none. */
	private static synchronized void applyProxy() {
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		String proxy = null;
		int portNumber = 80;
		if (host != null && host.length() > 0) {
			if (port != null && port.length() > 0) {
				try {
					// A port that does not parse falls back to 80: host "h" with port "abc" gives
					// "h:80".
					portNumber = Integer.parseInt(port.trim());
				} catch (NumberFormatException e) {
					portNumber = 80;
				}
			}
			// Key such as "h:8080", compared with appliedProxy so an unchanged proxy is not set
			// again.
			proxy = host + ":" + portNumber;
		}
		// Covers both "no proxy before or now" and "same host and port as before".
		if (proxy == null ? appliedProxy == null : proxy.equals(appliedProxy)) {
			return;
		}
		if (proxy == null) {
			// setProxy stores its host under DEFAULT_PROXY, so removing that parameter sends
			// requests directly again.
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		} else {
			client.setProxy(host, portNumber);
		}
		appliedProxy = proxy;
	}
}
