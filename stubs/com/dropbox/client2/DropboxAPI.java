// Stand-in for the Dropbox client2 API's DropboxAPI: files are really stored in and read from a
// local folder standing for the account's Dropbox. It lies outside the app's private data, so a
// backup outlives the app's data: the system property "dropbox.dir" if set, otherwise
// <external storage>/Dropbox. An APP_FOLDER session works in Apps/<app key> below it.
package com.dropbox.client2;

import android.os.Environment;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T extends Session> {
	public static final String DIR_PROPERTY = "dropbox.dir";

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/**
	 * Stores length bytes from the stream at path, replacing any file there.
	 */
	public void putFileOverwrite(String path, InputStream is, long length, ProgressListener listener) throws DropboxException {
		File target = localFile(path);
		File parent = target.getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs()) {
			throw new DropboxException("Cannot create folder " + parent);
		}
		File part = new File(parent, target.getName() + ".part");
		try {
			OutputStream os = new FileOutputStream(part);
			try {
				long copied = copy(is, os, length, listener);
				if (copied < length) {
					throw new DropboxException("Upload ended after " + copied + " of " + length + " bytes");
				}
			} finally {
				os.close();
			}
			if (!part.renameTo(target)) {
				throw new DropboxException("Cannot store " + path);
			}
		} catch (IOException e) {
			throw new DropboxException("Upload of " + path + " failed", e);
		} finally {
			part.delete();
		}
	}

	/**
	 * Writes the file at path to the stream. Only the latest version is kept, so rev must be null.
	 * A missing file throws DropboxException.
	 */
	public void getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
		if (rev != null) {
			throw new DropboxException("No revision " + rev + " of " + path);
		}
		File source = localFile(path);
		if (!source.isFile()) {
			throw new DropboxException("Not found: " + path);
		}
		try {
			InputStream is = new FileInputStream(source);
			try {
				copy(is, os, source.length(), listener);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			throw new DropboxException("Download of " + path + " failed", e);
		}
	}

	/** The local file for a Dropbox path; throws DropboxUnlinkedException while signed out. */
	private File localFile(String path) throws DropboxException {
		if (!session.isLinked()) {
			throw new DropboxUnlinkedException();
		}
		File file = root();
		for (String name : path.split("/")) {
			if (name.length() == 0 || name.equals(".")) {
				continue;
			}
			if (name.equals("..")) {
				throw new DropboxException("Bad path: " + path);
			}
			file = new File(file, name);
		}
		if (file.equals(root())) {
			throw new DropboxException("Bad path: " + path);
		}
		return file;
	}

	private File root() {
		String dir = System.getProperty(DIR_PROPERTY);
		File base = dir != null ? new File(dir) : new File(Environment.getExternalStorageDirectory(), "Dropbox");
		if (session.getAccessType() == Session.AccessType.APP_FOLDER) {
			String appName = session.getAppKeyPair().key.replaceAll("[^A-Za-z0-9._-]", "_");
			return new File(new File(base, "Apps"), appName);
		}
		return base;
	}

	/** Copies at most max bytes, telling the listener as it goes; returns the bytes copied. */
	private static long copy(InputStream is, OutputStream os, long max, ProgressListener listener) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		while (done < max) {
			int len = is.read(buf, 0, (int) Math.min(buf.length, max - done));
			if (len < 0) {
				break;
			}
			os.write(buf, 0, len);
			done += len;
			if (listener != null) {
				listener.onProgress(done, max);
			}
		}
		os.flush();
		return done;
	}
}
