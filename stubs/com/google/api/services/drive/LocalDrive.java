// Part of the stand-in for the Google Drive v2 service: the store standing for the user's Drive.
// It is a local folder outside the app's private data, so a backup outlives the app's data: the
// system property "googleDrive.dir" if set, otherwise <external storage>/GoogleDrive. It holds
// index.properties (each file's title, mime type, parents and trashed mark, by id) and the
// content of each file under content/<id>.
package com.google.api.services.drive;

import android.os.Environment;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LocalDrive {
	static final String DIR_PROPERTY = "googleDrive.dir";
	static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
	/** The id that stands for the top folder of the Drive. */
	static final String ROOT_ID = "root";
	/** A file's downloadUrl is this plus its id; LocalDriveTransport serves it. */
	static final String DOWNLOAD_URL = "http://localhost/drive/v2/files/";

	/** One clause of a query: mimeType = '..', title = '..', '..' in parents, trashed = true|false. */
	private static final Pattern CLAUSE = Pattern.compile(
			"\\s*(?:(mimeType|title)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'"
			+ "|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents"
			+ "|trashed\\s*=\\s*(true|false))\\s*");
	private static final Pattern AND = Pattern.compile("(?i)and\\b");
	/** Every Drive object shares the one folder. */
	private static final Object LOCK = new Object();

	private final File dir;

	LocalDrive() {
		String path = System.getProperty(DIR_PROPERTY);
		dir = path != null ? new File(path) : new File(Environment.getExternalStorageDirectory(), "GoogleDrive");
	}

	/**
	 * The files matching the query, oldest first; a null query matches every file.
	 * @throws IOException for a query this store does not understand (as Drive answers 400)
	 */
	List<com.google.api.services.drive.model.File> list(String q) throws IOException {
		String mimeType = null;
		String title = null;
		String parent = null;
		String trashed = null;
		if (q != null && q.trim().length() > 0) {
			Matcher clause = CLAUSE.matcher(q);
			Matcher and = AND.matcher(q);
			int pos = 0;
			while (true) {
				clause.region(pos, q.length());
				if (!clause.lookingAt()) {
					throw new IOException("400 Invalid query: " + q);
				}
				if ("mimeType".equals(clause.group(1))) {
					mimeType = unquote(clause.group(2));
				} else if ("title".equals(clause.group(1))) {
					title = unquote(clause.group(2));
				} else if (clause.group(3) != null) {
					parent = unquote(clause.group(3));
				} else {
					trashed = clause.group(4);
				}
				pos = clause.end();
				if (pos == q.length()) {
					break;
				}
				and.region(pos, q.length());
				if (!and.lookingAt()) {
					throw new IOException("400 Invalid query: " + q);
				}
				pos = and.end();
			}
		}

		List<com.google.api.services.drive.model.File> found = new ArrayList<com.google.api.services.drive.model.File>();
		synchronized (LOCK) {
			Properties index = readIndex();
			for (String id : ids(index)) {
				if (mimeType != null && !mimeType.equals(index.getProperty(id + ".mimeType"))) {
					continue;
				}
				if (title != null && !title.equals(index.getProperty(id + ".title"))) {
					continue;
				}
				if (parent != null && !parents(index, id).contains(parent)) {
					continue;
				}
				if (trashed != null && !trashed.equals(index.getProperty(id + ".trashed"))) {
					continue;
				}
				found.add(toModel(index, id));
			}
		}
		return found;
	}

	/**
	 * Adds a file (or a folder) with the metadata's title, mime type and parents, in the top folder
	 * when it names no parent, and stores its content if any.
	 * @throws IOException when a parent is not a folder of this Drive (as Drive answers 404)
	 */
	com.google.api.services.drive.model.File insert(com.google.api.services.drive.model.File meta, AbstractInputStreamContent content) throws IOException {
		synchronized (LOCK) {
			Properties index = readIndex();
			List<String> parents = new ArrayList<String>();
			if (meta.getParents() != null) {
				for (ParentReference reference : meta.getParents()) {
					String parentId = reference.getId();
					if (!ROOT_ID.equals(parentId) && !FOLDER_MIME_TYPE.equals(index.getProperty(parentId + ".mimeType"))) {
						throw new IOException("404 File not found: " + parentId);
					}
					parents.add(parentId);
				}
			}
			if (parents.isEmpty()) {
				parents.add(ROOT_ID);
			}
			String mimeType = meta.getMimeType();
			if (mimeType == null) {
				mimeType = content != null && content.getType() != null ? content.getType() : "application/octet-stream";
			}

			String id = UUID.randomUUID().toString().replace("-", "");
			if (content != null && !FOLDER_MIME_TYPE.equals(mimeType)) {
				File file = contentFile(id);
				file.getParentFile().mkdirs();
				InputStream is = content.getInputStream();
				try {
					OutputStream os = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int len;
						while ((len = is.read(buf)) >= 0) {
							os.write(buf, 0, len);
						}
					} finally {
						os.close();
					}
				} finally {
					is.close();
				}
			}
			index.setProperty("ids", ids(index).isEmpty() ? id : index.getProperty("ids") + "," + id);
			index.setProperty(id + ".title", meta.getTitle() != null ? meta.getTitle() : "Untitled");
			index.setProperty(id + ".mimeType", mimeType);
			if (meta.getOriginalFilename() != null) {
				index.setProperty(id + ".originalFilename", meta.getOriginalFilename());
			}
			index.setProperty(id + ".parents", join(parents));
			index.setProperty(id + ".trashed", "false");
			writeIndex(index);
			return toModel(index, id);
		}
	}

	/**
	 * Marks the file as trashed; its content stays.
	 * @throws IOException when there is no such file (as Drive answers 404)
	 */
	com.google.api.services.drive.model.File trash(String id) throws IOException {
		synchronized (LOCK) {
			Properties index = readIndex();
			if (!ids(index).contains(id)) {
				throw new IOException("404 File not found: " + id);
			}
			index.setProperty(id + ".trashed", "true");
			writeIndex(index);
			return toModel(index, id);
		}
	}

	/** The stored content of the file, or null when there is none. */
	File content(String id) {
		File file = contentFile(id);
		return id.matches("[0-9a-f]+") && file.isFile() ? file : null;
	}

	private File contentFile(String id) {
		return new File(new File(dir, "content"), id);
	}

	private com.google.api.services.drive.model.File toModel(Properties index, String id) {
		List<ParentReference> parents = new ArrayList<ParentReference>();
		for (String parentId : parents(index, id)) {
			parents.add(new ParentReference().setId(parentId));
		}
		com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File()
				.setId(id)
				.setTitle(index.getProperty(id + ".title"))
				.setMimeType(index.getProperty(id + ".mimeType"))
				.setOriginalFilename(index.getProperty(id + ".originalFilename"))
				.setParents(parents);
		if (contentFile(id).isFile()) {
			file.setDownloadUrl(DOWNLOAD_URL + id + "?alt=media");
		}
		return file;
	}

	private static List<String> ids(Properties index) {
		return split(index.getProperty("ids", ""));
	}

	private static List<String> parents(Properties index, String id) {
		return split(index.getProperty(id + ".parents", ""));
	}

	private static List<String> split(String joined) {
		List<String> list = new ArrayList<String>();
		for (String part : joined.split(",")) {
			if (part.length() > 0) {
				list.add(part);
			}
		}
		return list;
	}

	private static String join(List<String> parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			if (joined.length() > 0) {
				joined.append(',');
			}
			joined.append(part);
		}
		return joined.toString();
	}

	private static String unquote(String value) {
		return value.replaceAll("\\\\(.)", "$1");
	}

	private Properties readIndex() throws IOException {
		Properties index = new Properties();
		try {
			InputStream is = new FileInputStream(new File(dir, "index.properties"));
			try {
				index.load(is);
			} finally {
				is.close();
			}
		} catch (FileNotFoundException e) {
			// An empty Drive.
		}
		return index;
	}

	private void writeIndex(Properties index) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		File part = new File(dir, "index.properties.part");
		OutputStream os = new FileOutputStream(part);
		try {
			index.store(os, "Google Drive stand-in: files by id");
		} finally {
			os.close();
		}
		if (!part.renameTo(new File(dir, "index.properties"))) {
			throw new IOException("Cannot write the index in " + dir);
		}
	}
}
