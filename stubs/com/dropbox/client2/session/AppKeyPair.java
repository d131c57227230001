// Stand-in for the Dropbox client2 API's AppKeyPair: the app's key and secret, which name the
// Dropbox app and so its app folder.
package com.dropbox.client2.session;

public final class AppKeyPair {
	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
