// Stand-in for the Google Drive v2 DriveScopes: the OAuth scope that grants full Drive access.
package com.google.api.services.drive;

public final class DriveScopes {
	public static final String DRIVE = "https://www.googleapis.com/auth/drive";

	private DriveScopes() {
	}
}
