// Stand-in for the Dropbox client2 API's AndroidAuthSession. Sign-in is plain: startAuthentication
// counts as the user allowing the app, so on the screen's next onResume authenticationSuccessful()
// is true and finishAuthentication() links the session; unlink signs out.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
	private final AppKeyPair appKeyPair;
	private final AccessType accessType;
	/** The user has allowed the app, and finishAuthentication has not run yet. */
	private boolean authorized;
	private boolean linked;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
		this.appKeyPair = appKeyPair;
		this.accessType = accessType;
	}

	public synchronized void startAuthentication(Context context) {
		authorized = true;
	}

	public synchronized boolean authenticationSuccessful() {
		return authorized;
	}

	/**
	 * Links the session. Throws IllegalStateException when no sign-in has succeeded.
	 */
	public synchronized void finishAuthentication() throws IllegalStateException {
		if (!authorized) {
			throw new IllegalStateException("Authentication has not completed");
		}
		authorized = false;
		linked = true;
	}

	public synchronized void unlink() {
		authorized = false;
		linked = false;
	}

	@Override
	public synchronized boolean isLinked() {
		return linked;
	}

	@Override
	public AppKeyPair getAppKeyPair() {
		return appKeyPair;
	}

	@Override
	public AccessType getAccessType() {
		return accessType;
	}
}
