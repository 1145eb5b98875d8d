/*
 * Opens an HttpURLConnection for a URL, routed through an HTTP proxy when the registry parameters
 * ask for one. The connection object is only created; no request is sent here.
 */
package de.alvatec.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpUtil {

	public static HttpURLConnection makeConnection(String url) throws IOException {
		HttpURLConnection urlCon = null;
		URL u = new URL(url);
		if (RegParams.instance().isNetUseProxy()) {
			String proxyHost = RegParams.instance().getNetProxyHost();
			// The port is stored as text, so a non-numeric value throws NumberFormatException
			// here.
			Integer proxyPort = Integer.parseInt(RegParams.instance().getNetProxyPort());
			urlCon = (HttpURLConnection)u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
		}
		else
			urlCon = (HttpURLConnection)u.openConnection();

		return urlCon;
	}

}
