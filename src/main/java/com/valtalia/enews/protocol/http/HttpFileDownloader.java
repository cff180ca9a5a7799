/*
 * Downloads one URL to a file over HttpURLConnection and reports the outcome as a not-modified,
 * success or failed result. A request can send an etag, so that a 304 leaves the existing file in
 * place. It can instead resume a partial temp file with a Range header and then rename it onto the
 * destination. I/O errors are retried in the same call with growing waits, while response codes
 * listed in the settings for auth retry refresh the headers and call get again. The read buffer
 * and the auth retry count are fields, so every call on one instance shares them, and the retry
 * count is never reset.
 */
package com.valtalia.enews.protocol.http;

import android.util.Log;

import com.valtalia.enews.authentication.CCIAccessProtocolManager;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.util.FileManager;
import com.valtalia.enews.util.logger.TimberUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import timber.log.Timber;

public class HttpFileDownloader {

	public HttpFileDownloader() {
	}

	private static boolean isAuthRetryCode(int responseCode) {
		// The settings are read on every check, so a changed list applies to the next response.
		for (int code : (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings()).getResponseCodesForAuthRetry()) {
			if (code == responseCode) {
				return true;
			}
		}
		return false;
	}

	public interface Result {
	}

	/**
	 * The result classes are inner classes, so each one is created through a downloader instance.
	 */
	public class NotModifiedResult implements Result {
		public int responseCode;

		public NotModifiedResult(int responseCode) {
			this.responseCode = responseCode;
		}
	}

	/**
	 * data is always null in results built by this class's get.
	 */
	public class SuccesResult implements Result {
		public String eTag;
		public String mLastModified;
		public Object data;

		public SuccesResult(String eTag, String mLastModified, Object data) {
			this.eTag = eTag;
			this.mLastModified = mLastModified;
			this.data = data;
		}
	}

	/**
	 * exceptionMessage is set only for I/O failures, whose responseCode is -1.
	 */
	public class FailedResult implements Result {
		public String message;
		public String exceptionMessage;
		public int responseCode;

		public FailedResult(String message, int responseCode) {
			this.message = message;
			this.responseCode = responseCode;
		}

		public FailedResult(String message, int responseCode, String exceptionMessage) {
			this.message = message;
			this.responseCode = responseCode;
			this.exceptionMessage = exceptionMessage;
		}
	}

	private static final int BUFFER_SIZE = 8192;
	private static final long RETRY_INCREMENTAL_WAIT = 5000;// 5 secondes
	private static final int MAX_DOWNLOAD_ATTEMPTS = 3;
	private static final int MAX_AUTH_RETRY_ATTEMPTS = 3;
	/**
	 * Read once when the class loads, converting the setting from seconds to the milliseconds that
	 * setConnectTimeout and setReadTimeout take.
	 */
	private static final int HTTP_TIMEOUT = (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings()).getNetworkRequestTimeoutLimit()*1000;
	
	/**
	 * Number of auth retries attempted so far
	 */
	private int authRetryAttempt = 0;
	private byte[] buffer = new byte[BUFFER_SIZE];

	public Result get(String originalUrl, String url, Map<String, String> headers, File file) {
		// Resumes into a temp file and sends no etag.
		return get(originalUrl, url, null, headers, file, true);
	}

	public Result get(String originalUrl, String url, String etag, Map<String, String> headers,
			File file) {
		// A conditional download straight to the destination, which keeps the old file until the
		// server answers with other than 304.
		return get(originalUrl, url, etag, headers, file, false);
	}
	
	
	public Result get(final String originalUrl, final String url, final String etag, Map<String, String> headers,
			final File downloadDestination, boolean resumeDownload) {

		// Resuming writes to a temp file that survives failures, so a later call can continue from
		// its length via a Range request. Otherwise the destination is written directly after
		// being deleted; with an etag it is kept until the server answers with other than 304.
		final File downloadFile = resumeDownload
				? FileManager.getInstance().getTempFile(downloadDestination)
				: downloadDestination;

		// existingKept holds while the old destination may still be the valid copy; it blocks the
		// Range header, so a kept file is never treated as partial.
		boolean existingKept = !resumeDownload && etag != null;
		if (!resumeDownload && !existingKept) {
			downloadDestination.delete();
		}
		downloadFile.getParentFile().mkdirs();

		// attempt counts I/O failures only; HTTP error codes return without a retry.
		int attempt = 0;
		for (;;) {
			FileOutputStream out = null;
			boolean retry = false;
			try {
				URL urlObj = new URL(url);
				// a malformed URL is not retried
				retry = true;
				HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
				conn.setRequestProperty("Accept-Encoding", "gzip");
				if (etag != null) {
					conn.setRequestProperty("If-None-Match", etag);
				}
				conn.setConnectTimeout(HTTP_TIMEOUT);
				conn.setReadTimeout(HTTP_TIMEOUT);
				conn.setRequestMethod("GET");

				boolean fileExists = downloadFile.exists();
				// For example, a 10000-byte file sends bytes=10000-. In a download that is not
				// resumed, this also happens after a failed attempt left a partial destination, so
				// the retry in the same call continues from it.
				if (fileExists && !existingKept) {
					conn.setRequestProperty("Range", "bytes=" + downloadFile.length() + "-");
				}
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
				conn.connect();
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
					return new NotModifiedResult(responseCode);
				}
				// An auth retry asks again with the same etag, so the file stays for it.
				if (existingKept && !isAuthRetryCode(responseCode)) {
					downloadDestination.delete();
					existingKept = false;
				}
				String eTag;
				String lastModified;
				// A 206 counts only when a partial file exists to append to; otherwise it goes to
				// the failure branch.
				if (responseCode == HttpURLConnection.HTTP_OK
						|| (downloadFile.exists() && responseCode == HttpURLConnection.HTTP_PARTIAL)) {
					InputStream inputStream = null;
					long size = conn.getContentLength();
					try {
						inputStream = conn.getInputStream();
						if ("gzip".equalsIgnoreCase(conn.getHeaderField("Content-Encoding"))){
							// Decompresses when the body is chunked or its length is positive, and
							// an unchunked body of unknown or zero length is written as received.
							if ("chunked".equals(conn.getHeaderField("Transfer-Encoding")) || (!"chunked".equals(conn.getHeaderField("Transfer-Encoding")) && 
									conn.getContentLength() > 0)) {
								inputStream = new GZIPInputStream(inputStream, BUFFER_SIZE);
							}
						}
						fileExists = downloadFile.exists();

						// Appends a 206 to the partial file; a 200 is the whole file, so it starts afresh.
						out = new FileOutputStream(downloadFile, fileExists && responseCode == HttpURLConnection.HTTP_PARTIAL);
						int numread = 0;
						int offset = 0;
						readLoop: for (;;) {
							// The buffer is filled before each write, so 20000 bytes go out as two
							// 8192-byte writes and a 3616-byte leftover.
							if ((numread = inputStream.read(buffer, offset, buffer.length - offset)) <= -1) {
								break readLoop;
							} else {
								offset += numread;
							}

							if (buffer.length != offset) {
								// the buffer is not full yet so we cannot write
								// data
								continue readLoop;
							}
							// write buffered content to file
							out.write(buffer, 0, buffer.length);
							offset = 0;
						}

						// write leftovers to file
						out.write(buffer, 0, offset);
						// Both streams are closed and nulled here so the finally block does not
						// close them again, and out is closed before the file length is read.
						if (inputStream != null) {
							inputStream.close();
						}
						inputStream = null;
						out.close();
						out = null;

						long downloadedFileSize = downloadFile.length();
						// A mismatch is only logged and the result is still a success; size is -1
						// when the server sends no length, which skips the check.
						if (size > 0 && downloadedFileSize != size) {
							Timber.w(TimberUtils.processTimberLogMessage("Downloaded file size mismatch - " + downloadDestination
									.getName() + " Expected: " + size + ", Got: " + downloadedFileSize));
						}

						eTag = conn.getHeaderField("Etag");
						lastModified = conn.getHeaderField("Last-Modified");
						downloadDestination.getParentFile().mkdirs();
						// Only a resumed download has a separate temp file to move onto the
						// destination.
						if (downloadFile != downloadDestination) {
							downloadFile.renameTo(downloadDestination);
						}
						return new SuccesResult(eTag, lastModified, null);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						if (out != null) {
							out.close();
						}
					}
				} else {
					String errorMessage = "HTTP request failed with response code=" + responseCode + ": "
							+ url;
					Timber.w(TimberUtils.processTimberLogMessage(errorMessage));
                    // A failing code in the auth-retry code list triggers a header refresh and a
                    // fresh call once a header provider exists. With a limit of
                    // 3, at most two refreshes happen before the failure is returned.
                    if (CCIAccessProtocolManager.INSTANCE.getHeaderProvider() != null
                            && isAuthRetryCode(responseCode)) {
                        // The recursive call starts its own attempt count, so each refresh gets
                        // three fresh I/O tries while this counter keeps growing.
                        authRetryAttempt++;
                        if (authRetryAttempt < MAX_AUTH_RETRY_ATTEMPTS) {
                            return get(originalUrl, url, etag, CCIAccessProtocolManager.INSTANCE.getHeaderProvider()
                                    .refreshHeaders(originalUrl), downloadDestination, resumeDownload);
                        } else {
                            return new FailedResult(errorMessage, responseCode);
                        }
                    } else {
                        return new FailedResult(errorMessage, responseCode);
                    }
				}
			} catch (IOException e) {
				if (++attempt < MAX_DOWNLOAD_ATTEMPTS && retry) {
					// Waits 5000 ms after the first failure and 10000 ms after the second; the
					// third failure ends the loop.
					long sleepDuration = attempt * RETRY_INCREMENTAL_WAIT;
					Log.e(getClass().toString(),
							"Retrying in " + sleepDuration + " seconds to download after something went wrong with attempt "
									+ attempt + " out of " + MAX_DOWNLOAD_ATTEMPTS, e);
					try {
						Thread.sleep(sleepDuration);
						continue;
					} catch (InterruptedException ie) {
						// an interrupted wait ends the download as failed
					}
				}
				// A resumed download keeps its temp file, so the next call can request the rest
				// with a Range header.
				if (!resumeDownload) {
					// delete partially downloaded file
					downloadFile.delete();
				}
				Log.e(getClass().toString(), "Something went wrong while downloading and storing", e);
				String exceptionMessage = e.toString();
				// -1 marks a failure that has no HTTP response code.
				return new FailedResult("Something went wrong while downloading and storing: " + e.getMessage(), -1, exceptionMessage);
			}
		}
	}
}
