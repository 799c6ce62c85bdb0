/*
 * Caches downloaded URL contents as files in one folder on external storage. Each file is named
 * after the last path segment of its URL, so URLs that share that segment share one file.
 * fetchStream tries the cached file first. On a miss, or when told to ignore the cache, it
 * downloads with HTTP GET, saves the body and reopens the file, so callers always read from disk.
 * Constructing an instance creates the folder if needed and removes stale files; run does nothing.
 */
package se.quararo.tvguide;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class FileCache implements Runnable {
	private static final String storageDir = Environment
			.getExternalStorageDirectory().toString();

	public FileCache() {
		File testFile = new File(storageDir + "/data/.whatsontv/");
		if (testFile.exists() == false) {
			Boolean failed = (testFile.mkdirs() == false);
			if (failed || (testFile.exists() == false))
				AppLog.log(
						"[FileCacheManager]",
						"Could not create cache dir on SD-Card! ("
								+ storageDir + "/data/.whatsontv/" + ")");
		}
		if (testFile.exists())
			clearOldCache();
	}

	/**
	 * URL.getFile gives the path plus the query, and the cached name is taken from it. A malformed
	 * URL returns null, which counts as a miss.
	 */
	private static InputStream openCachedUrl(String urlString) {
		InputStream result = null;
		try {
			URL url = new URL(urlString);
			result = openCachedFile(url.getFile().toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * If the download fails, the final reopen still returns an earlier cached copy, or null if
	 * there is none.
	 */
	public static InputStream fetchStream(String urlString,
			Boolean ignoreCache) {
		InputStream result = null;

		if (ignoreCache == false)
			result = openCachedUrl(urlString);
		if (result == null) {
			AppLog.log("FileCacheManager", "Caching: " + urlString);
			InputStream uis = null;
			HttpClient httpclient = new DefaultHttpClient();
			try {
				URL realUrl = new URL(urlString);
				HttpGet req = new HttpGet();
				req.setURI(realUrl.toURI());
				HttpResponse response = httpclient.execute(req);
				// An unknown Content-Length (-1), a zero length or a non-200 status counts as
				// failure. The length also sizes the copy buffer.
				int length = (int) response.getEntity().getContentLength();
				if ((length <= 0)
						|| (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK))
					throw new Exception("Empty URL");
				uis = response.getEntity().getContent();
				String filename = realUrl.getFile();
				// Keeps the text after the last slash, e.g. /a/b/logo.png?x=1 becomes
				// logo.png?x=1.
				filename = filename.substring(filename.lastIndexOf("/") + 1);
				saveStream(uis, filename, length);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (uis != null) {
					try {
						uis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				httpclient.getConnectionManager().shutdown();
			}
			result = openCachedUrl(urlString);
		}
		return result;
	}

	@Override
	public void run() {
	}

	public static void clearCache() {
		try {
			// Deletes every entry in the folder, including the channel list and icons that
			// clearOldCache keeps. listFiles gives null when the folder is missing.
			File cache = new File(storageDir + "/data/.whatsontv//");
			File[] filesList = cache.listFiles();
			if (filesList != null) {
				for (File file : filesList) {
					file.delete();
				}
			}
			AppLog.log("[FileCacheManager]", "clearCache: OK");
		} catch (SecurityException se) {
			AppLog.log("[FileCacheManager]", "clearCache failed: "
					+ se.toString());
		}
	}

	/**
	 * The buffer is sized to the expected length, or 1024 bytes when that is 0. Returns true only
	 * after the flush and close succeed.
	 */
	private static boolean saveStream(InputStream is, String fileName,
			int capacity) {
		BufferedInputStream bis = new BufferedInputStream(is, 2048);
		Boolean completed = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(storageDir + "/data/.whatsontv/"
					+ fileName);
			byte[] buff;
			if (capacity == 0)
				buff = new byte[1024];
			else
				buff = new byte[capacity];
			int len = 0;
			while ((len = bis.read(buff)) != -1) {
				fos.write(buff, 0, len);
			}
			fos.flush();
			fos.close();
			completed = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A partial file would be served from the cache later, so it is closed and removed.
			try {
				fos.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			new File(storageDir + "/data/.whatsontv/" + fileName).delete();
		}
		return completed;
	}

	/**
	 * Receives the URL path and opens the name after its last slash. A file that is not there
	 * returns null.
	 */
	private static InputStream openCachedFile(String urlString) {
		InputStream result = null;
		FileInputStream fis = null;
		try {
			String fileName = new String(urlString);
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			fis = new FileInputStream(storageDir + "/data/.whatsontv/"
					+ fileName);
			Boolean isZipped = ((urlString.indexOf("gz") >= 0) || (urlString
					.indexOf("gzip") >= 0));
			// The GZIPInputStream constructor reads the header at once, so a file whose path
			// contains gz but that is not gzip ends up in the IOException branch.
			if (isZipped)
				result = new GZIPInputStream(fis);
			else
				result = fis;
		} catch (FileNotFoundException e) {
			// not cached yet
		} catch (IOException e) {
			e.printStackTrace();
			// fall back to the raw file stream, from its first byte again
			try {
				fis.getChannel().position(0);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			result = fis;
		}
		return result;
	}

	/**
	 * Deletes the files accepted by CacheFileFilter: those older than two days, other than the
	 * channel list and PNG icons.
	 */
	private void clearOldCache() {
		CacheFileFilter filter = new CacheFileFilter(this);
		try {
			File cache = new File(storageDir + "/data/.whatsontv//");
			File[] filesList = cache.listFiles(filter);
			for (File file : filesList) {
				file.delete();
			}
			AppLog.log("[FileCacheManager]",
					"clearOldCachedFiles: OK");
		} catch (SecurityException se) {
			AppLog.log("[FileCacheManager]",
					"clearOldCachedFiles failed: " + se.toString());
		}
	}
}
