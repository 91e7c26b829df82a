/*
 * Part of the backend stand-in (see BackendStandIn): QQ's sign-in service (https://graph.qq.com) can't be had, so its
 * requests go to the stand-in's oauth2.0/me route (AccountRoutes).
 */
package com.brabefen.backend;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class QqSignIn {

	/**
	 * Sends QQ's https sign-in host as plain HTTP through the proxy setting, i.e. to the backend stand-in; other https
	 * URLs keep the JDK's own handler. Installed once per JVM.
	 */
	public static void routeQqSignInToBackend() {
		try {
			final URL jdkHttps = new URL("https://graph.qq.com/");
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					if ("graph.qq.com".equals(url.getHost())) {
						return new URL("http", url.getHost(), url.getFile()).openConnection();
					}
					return new URL(jdkHttps, url.toExternalForm()).openConnection();
				}
			});
		} catch (Error | IOException alreadyInstalled) {
			// the factory of an earlier start stays; it reads the proxy setting on each request
		}
	}
}
