// Stand-in for the Google Drive v2 service (google-api-services-drive): a small working Drive over
// the local folder kept by LocalDrive, with the calls the app makes: files().list() with the
// simple queries it sends, insert of folders and files, trash, and content download through
// getRequestFactory().
package com.google.api.services.drive;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;

public class Drive {
	private final LocalDrive store = new LocalDrive();
	private final HttpRequestFactory requestFactory;

	Drive(HttpRequestInitializer httpRequestInitializer) {
		// Download requests go through the caller's initializer (the account credential, which
		// adds its token) and then to the local store instead of the network.
		requestFactory = new LocalDriveTransport(store).createRequestFactory(httpRequestInitializer);
	}

	public HttpRequestFactory getRequestFactory() {
		return requestFactory;
	}

	public Files files() {
		return new Files();
	}

	public static final class Builder {
		private final HttpRequestInitializer httpRequestInitializer;

		/** The transport and JSON factory are not needed: nothing goes on the network. */
		public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
			this.httpRequestInitializer = httpRequestInitializer;
		}

		public Drive build() {
			return new Drive(httpRequestInitializer);
		}
	}

	public class Files {
		public List list() {
			return new List();
		}

		public Insert insert(File content) {
			return new Insert(content, null);
		}

		public Insert insert(File content, AbstractInputStreamContent mediaContent) {
			return new Insert(content, mediaContent);
		}

		public Trash trash(String fileId) {
			return new Trash(fileId);
		}

		public class List {
			private String q;

			List() {
			}

			/**
			 * Takes clauses joined with AND: mimeType = '...', title = '...', '<id>' in parents
			 * ('root' for the top folder), trashed = true|false.
			 */
			public List setQ(String q) {
				this.q = q;
				return this;
			}

			public FileList execute() throws IOException {
				return new FileList().setItems(store.list(q));
			}
		}

		public class Insert {
			private final File content;
			private final AbstractInputStreamContent mediaContent;

			Insert(File content, AbstractInputStreamContent mediaContent) {
				this.content = content;
				this.mediaContent = mediaContent;
			}

			/** @return the stored file, with its id (and downloadUrl when it has content) */
			public File execute() throws IOException {
				return store.insert(content, mediaContent);
			}
		}

		public class Trash {
			private final String fileId;

			Trash(String fileId) {
				this.fileId = fileId;
			}

			public File execute() throws IOException {
				return store.trash(fileId);
			}
		}
	}
}
