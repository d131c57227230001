// Stand-in for the Dropbox client2 API's Session: what DropboxAPI needs to know of a session.
package com.dropbox.client2.session;

public interface Session {
	/** APP_FOLDER limits the session to the app's own folder under Apps/. */
	enum AccessType {
		DROPBOX, APP_FOLDER
	}

	AppKeyPair getAppKeyPair();

	AccessType getAccessType();

	boolean isLinked();
}
