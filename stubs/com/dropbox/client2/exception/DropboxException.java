// Stand-in for the Dropbox client2 API's DropboxException: any failed Dropbox call.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	private static final long serialVersionUID = 1L;

	public DropboxException(String detailMessage) {
		super(detailMessage);
	}

	public DropboxException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
