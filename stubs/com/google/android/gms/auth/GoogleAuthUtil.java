// Stand-in for Google Play services' GoogleAuthUtil, as GoogleAccountCredential calls it: signs in
// the Google account picked on the device and hands out an access token for it, kept until
// invalidated. No Google server is asked.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
	/** The account type of Google accounts on the device. */
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	/** Tokens kept by account and scope. */
	private static final String PREFERENCES = "com.google.android.gms.auth.tokens";

	private GoogleAuthUtil() {
	}

	/**
	 * @return the token kept for the account and scope, or a new one
	 * @throws GoogleAuthException when no Google account of that name is on the device
	 */
	public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || !hasAccount(context, accountName)) {
			throw new GoogleAuthException("BadUsername");
		}
		if (scope == null || scope.length() == 0) {
			throw new GoogleAuthException("BadScope");
		}
		SharedPreferences prefs = prefs(context);
		String key = accountName + " " + scope;
		synchronized (GoogleAuthUtil.class) {
			String token = prefs.getString(key, null);
			if (token == null) {
				token = "ya29.local-" + UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(key, token).commit();
			}
			return token;
		}
	}

	/** Forgets the token, so the next getToken hands out a new one. */
	public static void invalidateToken(Context context, String token) {
		SharedPreferences prefs = prefs(context);
		synchronized (GoogleAuthUtil.class) {
			SharedPreferences.Editor editor = prefs.edit();
			for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
				if (entry.getValue().equals(token)) {
					editor.remove(entry.getKey());
				}
			}
			editor.commit();
		}
	}

	private static boolean hasAccount(Context context, String accountName) {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				return true;
			}
		}
		return false;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
