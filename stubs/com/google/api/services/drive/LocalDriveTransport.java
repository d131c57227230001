// Part of the stand-in for the Google Drive v2 service: the HTTP transport under
// Drive.getRequestFactory(). It answers a GET of a file's downloadUrl with the content kept in
// LocalDrive (status 200), and anything else with 404, without going on the network.
package com.google.api.services.drive;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each buildRequest call returns a request that does nothing until execute(), where the URL is
 * resolved to a LocalDrive file and wrapped in a Response.
 */
final class LocalDriveTransport extends HttpTransport {
	private final LocalDrive drive;

	LocalDriveTransport(LocalDrive drive) {
		this.drive = drive;
	}

	@Override
	protected LowLevelHttpRequest buildRequest(final String method, final String url) {
		return new LowLevelHttpRequest() {
			// Headers are dropped here, unlike a network transport, which sends them with the
			// request.
			@Override
			public void addHeader(String name, String value) {
			}

			@Override
			public LowLevelHttpResponse execute() throws IOException {
				File content = null;
				if ("GET".equals(method) && url.startsWith(LocalDrive.DOWNLOAD_URL)) {
					String id = url.substring(LocalDrive.DOWNLOAD_URL.length());
					int query = id.indexOf('?');
					content = drive.content(query >= 0 ? id.substring(0, query) : id);
				}
				return content != null ? new Response(200, "OK", content) : new Response(404, "Not Found", null);
			}
		};
	}

	private static final class Response extends LowLevelHttpResponse {
		private final int statusCode;
		private final String reasonPhrase;
		private final File content;

		Response(int statusCode, String reasonPhrase, File content) {
			this.statusCode = statusCode;
			this.reasonPhrase = reasonPhrase;
			this.content = content;
		}

		@Override
		public InputStream getContent() throws IOException {
			return content != null ? new FileInputStream(content) : new ByteArrayInputStream(reasonPhrase.getBytes("UTF-8"));
		}

		@Override
		public String getContentEncoding() {
			return null;
		}

		@Override
		public long getContentLength() {
			return content != null ? content.length() : reasonPhrase.length();
		}

		@Override
		public String getContentType() {
			return content != null ? "application/octet-stream" : "text/plain; charset=UTF-8";
		}

		@Override
		public String getStatusLine() {
			return "HTTP/1.1 " + statusCode + " " + reasonPhrase;
		}

		@Override
		public int getStatusCode() {
			return statusCode;
		}

		@Override
		public String getReasonPhrase() {
			return reasonPhrase;
		}

		@Override
		public int getHeaderCount() {
			return 0;
		}

		@Override
		public String getHeaderName(int index) {
			return null;
		}

		@Override
		public String getHeaderValue(int index) {
			return null;
		}
	}
}
