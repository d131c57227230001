// Stand-in for the Dropbox client2 API's DropboxUnlinkedException: a call made while the session
// is not linked to an account.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
	private static final long serialVersionUID = 1L;

	public DropboxUnlinkedException() {
		super("The session is not linked to a Dropbox account");
	}
}
