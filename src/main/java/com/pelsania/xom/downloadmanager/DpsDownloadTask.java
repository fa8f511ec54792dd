/*
 * Downloads one URL on whichever thread runs it, streaming the body into a temporary file while
 * hashing it, then checks the MD5 and renames the file to its destination. The state moves from
 * PENDING through RUNNING to COMPLETED, FAILED or CANCELLED; run and cancel change it under the
 * object's lock. finish records the end, wakes threads blocked in waitForCompletion and calls the
 * listener. Cancelling a running task marks the state and cancels the HTTP call, and run then
 * turns the resulting exception into CANCELLED. On any failure the temporary file is deleted.
 */
package com.pelsania.xom.downloadmanager;

import com.pelsania.xom.ViewerExceptionCode;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.operation.exceptions.DistributionException;
import com.pelsania.xom.utils.FileUtils;
import com.google.common.io.BaseEncoding;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CancellationException;

/**
 * One file fetched over HTTP into a temporary file, checked against its MD5 (hex or base64, when
 * known) and then moved to its destination. Built and run by {@link DpsDownloadManager}.
 */
public class DpsDownloadTask implements Runnable
{
	/**
	 * run starts only from PENDING, and cancel acts only on PENDING or RUNNING; the other three
	 * states are final.
	 */
	public enum State { PENDING, RUNNING, COMPLETED, FAILED, CANCELLED }

	/** Told about progress and the end of the task, on the download thread. */
	public interface Listener
	{
		void onProgress(DpsDownloadTask task);

		void onComplete(DpsDownloadTask task);
	}

	/**
	 * Each read takes up to 16384 bytes, and onProgress is called once per read.
	 */
	private static final int BUFFER_SIZE = 16 * 1024;

	private final OkHttpClient _client;
	private final Request.Builder _requestBuilder;
	private final String _url;
	private final File _tempFile;
	private final File _destination;
	private final String _md5;
	private final Listener _listener;
	/**
	 * These fields are volatile because cancel and the getters read them from other threads
	 * without taking the lock.
	 */
	private volatile State _state = State.PENDING;
	private volatile long _bytesDownloaded;
	private volatile long _totalBytes = -1;
	private volatile Throwable _throwable;
	private volatile Call _call;
	/**
	 * Set only by finish. The state alone cannot mark the end, because cancel sets CANCELLED while
	 * a running download is still unwinding.
	 */
	private volatile boolean _done;

	DpsDownloadTask(OkHttpClient client, Request.Builder requestBuilder, String url, File tempFile, File destination,
			String md5, Listener listener)
	{
		_client = client;
		_requestBuilder = requestBuilder;
		_url = url;
		_tempFile = tempFile;
		_destination = destination;
		_md5 = md5;
		_listener = listener;
	}

	@Override
	public void run()
	{
		// The check and the switch happen together under the lock, so a second run, or a run after
		// a pending cancel (which has already finished the task), returns without downloading.
		synchronized (this)
		{
			if (_state != State.PENDING)
			{
				return;
			}
			_state = State.RUNNING;
		}
		try
		{
			download();
			moveIntoPlace();
			finish(State.COMPLETED, null);
		}
		catch (Throwable t)
		{
			_tempFile.delete();
			// The state decides whether this counts as a cancel, not the exception type, since a
			// cancelled call can surface as an IOException or DistributionException as well as a
			// CancellationException.
			if (_state == State.CANCELLED)
			{
				finish(State.CANCELLED, null);
			}
			else
			{
				// t is the last format argument, so DpsLog also appends its stack trace to the
				// message.
				DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, "Download of %s failed: %s", _url, t);
				finish(State.FAILED, t);
			}
		}
	}

	private void download() throws IOException, NoSuchAlgorithmException, DistributionException
	{
		final Request request = _requestBuilder.url(_url).build();
		// _call is published before the state check. A cancel that comes earlier is seen here, and
		// one that comes later finds the call and cancels it.
		_call = _client.newCall(request);
		if (_state == State.CANCELLED)
		{
			throw new CancellationException();
		}
		final Response response;
		try
		{
			response = _call.execute();
		}
		catch (IOException e)
		{
			// Only a failure to get any response is reported as network unavailable, with status
			// 0.
			throw new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Server unreachable: " + _url, e, request.url(), 0);
		}
		if (!response.isSuccessful())
		{
			// The body is closed before throwing so that the connection is released.
			response.body().close();
			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Download failed: " + response,
					null, request.url(), response.code());
		}
		// contentLength is -1 when the server sends no length, so the total stays unknown.
		_totalBytes = response.body().contentLength();
		final MessageDigest digest = MessageDigest.getInstance("MD5");
		final File parent = _tempFile.getParentFile();
		if (parent != null)
		{
			FileUtils.ensureDirExists(parent);
		}
		final byte[] buffer = new byte[BUFFER_SIZE];
		try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(_tempFile))
		{
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				// This is checked once per chunk; a read that is blocked is ended by call.cancel
				// instead.
				if (_state == State.CANCELLED)
				{
					throw new CancellationException();
				}
				out.write(buffer, 0, read);
				digest.update(buffer, 0, read);
				_bytesDownloaded += read;
				if (_listener != null)
				{
					_listener.onProgress(this);
				}
			}
		}
		// A null expected MD5 skips the check. On a mismatch, run deletes the temporary file and
		// the destination is left untouched.
		if (_md5 != null && !matchesMd5(digest.digest(), _md5))
		{
			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "MD5 mismatch for " + _url, null,
					new URL(_url), response.code());
		}
	}

	/** True when the digest equals the expected MD5, given as hex or as base64. */
	static boolean matchesMd5(byte[] digest, String expected)
	{
		final StringBuilder hex = new StringBuilder();
		for (byte b : digest)
		{
			// %02x formats a byte as its unsigned value, so -1 becomes "ff" and 10 becomes "0a"; a
			// 16-byte digest yields 32 characters.
			hex.append(String.format("%02x", b));
		}
		// The hex form is compared ignoring case and the base64 form (24 characters for 16 bytes)
		// exactly; whitespace around expected is ignored.
		return hex.toString().equalsIgnoreCase(expected.trim())
				|| BaseEncoding.base64().encode(digest).equals(expected.trim());
	}

	/** True when the file exists and its MD5 equals the expected one (hex or base64). */
	public static boolean fileMatchesMd5(File file, String expected)
	{
		// A missing or unreadable file raises an IOException, which returns false instead of
		// throwing.
		try (InputStream in = new java.io.FileInputStream(file))
		{
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			final byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				digest.update(buffer, 0, read);
			}
			return matchesMd5(digest.digest(), expected);
		}
		catch (IOException | NoSuchAlgorithmException e)
		{
			return false;
		}
	}

	private void moveIntoPlace() throws IOException
	{
		final File parent = _destination.getParentFile();
		if (parent != null)
		{
			FileUtils.ensureDirExists(parent);
		}
		// The old file is deleted first because File.renameTo onto an existing file is
		// platform-dependent. Between the delete and the rename, the destination does not exist.
		if (_destination.exists() && !_destination.delete())
		{
			throw new IOException("Cannot replace " + _destination);
		}
		if (!_tempFile.renameTo(_destination))
		{
			throw new IOException("Cannot move " + _tempFile + " to " + _destination);
		}
	}

	/**
	 * The state and _done change together under the lock, and notifyAll wakes waitForCompletion.
	 * The listener runs after the lock is released, on the calling thread; for a task cancelled
	 * while pending, that is the thread that called cancel.
	 */
	private void finish(State state, Throwable throwable)
	{
		synchronized (this)
		{
			_throwable = throwable;
			_state = state;
			_done = true;
			notifyAll();
		}
		if (_listener != null)
		{
			_listener.onComplete(this);
		}
	}

	/** Stops the task; a pending one ends at once. */
	public void cancel()
	{
		final boolean wasPending;
		synchronized (this)
		{
			// A task that has already ended or been cancelled is left as it is, so repeated
			// cancels do nothing.
			if (_state != State.PENDING && _state != State.RUNNING)
			{
				return;
			}
			wasPending = _state == State.PENDING;
			_state = State.CANCELLED;
		}
		final Call call = _call;
		if (call != null)
		{
			call.cancel();
		}
		// A pending task has no run to finish it, so cancel finishes it here; a running task is
		// finished by run's catch block.
		if (wasPending)
		{
			finish(State.CANCELLED, null);
		}
	}

	/** Waits up to timeoutMillis for the task to end; returns whether it has ended. */
	public synchronized boolean waitForCompletion(long timeoutMillis) throws InterruptedException
	{
		// A timeout of 0 waits with no limit, as Object.wait does. The wait happens only once, so
		// the return value, not the time spent, tells whether the task ended.
		if (!isDone())
		{
			wait(timeoutMillis);
		}
		return isDone();
	}

	public boolean isDone()
	{
		return _done;
	}

	public State getState()
	{
		return _state;
	}

	public String getUrl()
	{
		return _url;
	}

	public long getBytesDownloaded()
	{
		return _bytesDownloaded;
	}

	/** -1 while unknown. */
	public long getTotalBytes()
	{
		return _totalBytes;
	}

	public Throwable getThrowable()
	{
		return _throwable;
	}

	@Override
	public String toString()
	{
		return "DpsDownloadTask[" + _url + ", " + _state + "]";
	}
}
