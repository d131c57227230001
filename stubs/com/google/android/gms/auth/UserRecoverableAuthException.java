// Stand-in for Google Play services' UserRecoverableAuthException: a token needs the user's
// action first, started with the intent it carries.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private static final long serialVersionUID = 1L;

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	/** A copy of the intent to start for the user's action. */
	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
