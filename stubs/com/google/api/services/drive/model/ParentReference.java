// Stand-in for the Google Drive v2 model ParentReference: the id of a folder a file is in.
package com.google.api.services.drive.model;

public final class ParentReference {
	private String id;

	public String getId() {
		return id;
	}

	public ParentReference setId(String id) {
		this.id = id;
		return this;
	}
}
