// Stand-in for the Google Drive v2 model File: the metadata of a file or folder in Drive.
package com.google.api.services.drive.model;

import java.util.List;

public final class File {
	private String id;
	private String title;
	private String mimeType;
	private String originalFilename;
	private List<ParentReference> parents;
	private String downloadUrl;

	public String getId() {
		return id;
	}

	public File setId(String id) {
		this.id = id;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public File setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getMimeType() {
		return mimeType;
	}

	public File setMimeType(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	public String getOriginalFilename() {
		return originalFilename;
	}

	public File setOriginalFilename(String originalFilename) {
		this.originalFilename = originalFilename;
		return this;
	}

	public List<ParentReference> getParents() {
		return parents;
	}

	public File setParents(List<ParentReference> parents) {
		this.parents = parents;
		return this;
	}

	/** Where the content is fetched with the service's request factory; null for a folder. */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public File setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		return this;
	}
}
