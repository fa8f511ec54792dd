/*
 * Queued downloads live in one map keyed by destination file and guarded by that map's monitor,
 * which also guards the set of tasks held back until startDownloads returns. doWork starts those
 * held-back tasks, snapshots every queued task, then waits on each in turn, summing their bytes
 * into one progress value. Per-file progress and completion from the download manager are relayed
 * to the optional listener on the main thread. Any throwable, including an interruption while
 * waiting, cancels every queued task before it is rethrown.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.downloadmanager.DpsDownloadTask;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a list of files: each source is fetched relative to a base URL into the temporary
 * root, checked against its MD5 and moved to the same relative path under the root. doWork runs
 * prepareDownloads, then startDownloads (where subclasses call prepareAndStartDownload), waits for
 * every task and ends with onOperationSuccess or onOperationFailure.
 */
public abstract class FileListDownloadOperation extends Operation<OperationProgress>
{
	/** Told about each file's progress and end, on the main thread. */
	public interface DownloadTaskProgressListener
	{
		void onDownloadTaskProgress(DpsDownloadTask task, long bytesDownloaded, long totalBytes);

		void onDownloadTaskComplete(DpsDownloadTask task, boolean success);
	}

	/**
	 * Longest single wait on a task before interruption is checked and progress refreshed, so a
	 * cancel is noticed within about a quarter second.
	 */
	private static final long POLL_MILLIS = 250;

	protected final File _tempRoot;
	protected final File _root;
	protected final DownloadTaskProgressListener _listener;
	protected final DpsDownloadManager _downloadManager;
	protected final ThreadUtils _threadUtils;
	protected final BackgroundExecutor _executor;
	protected final SettingsService _settingsService;
	protected final Map<DpsDownloadTask, String> _taskToSourceMap = new ConcurrentHashMap<>();

	/**
	 * Keyed by destination, so a second request for the same file gets the first task back.
	 */
	private final HashMap<File, DpsDownloadTask> _pendingDownloads = new HashMap<>();
	/**
	 * Insertion order is kept, so held-back tasks start in the order they were queued.
	 */
	private final Set<DpsDownloadTask> _unstartedTasks = new LinkedHashSet<>();

	private final DpsDownloadTask.Listener _taskListener = new DpsDownloadTask.Listener()
	{
		@Override
		public void onProgress(final DpsDownloadTask task)
		{
			if (_listener != null)
			{
				// Read on the reporting thread before posting, so the listener sees the values
				// from this callback, not from when the runnable later runs.
				final long done = task.getBytesDownloaded();
				final long total = task.getTotalBytes();
				post(new Runnable()
				{
					@Override
					public void run()
					{
						_listener.onDownloadTaskProgress(task, done, total);
					}
				});
			}
		}

		@Override
		public void onComplete(final DpsDownloadTask task)
		{
			if (_listener != null)
			{
				final boolean success = task.getState() == DpsDownloadTask.State.COMPLETED;
				post(new Runnable()
				{
					@Override
					public void run()
					{
						_listener.onDownloadTaskComplete(task, success);
					}
				});
			}
		}
	};

	protected FileListDownloadOperation(boolean isStateChanging, File tempRoot, File root,
			DownloadTaskProgressListener listener, DpsDownloadManager downloadManager, ThreadUtils threadUtils,
			BackgroundExecutor executor, SettingsService settingsService) throws IOException
	{
		super(isStateChanging);
		_settingsService = settingsService;
		_tempRoot = tempRoot;
		_root = root;
		_listener = listener;
		_downloadManager = downloadManager;
		_threadUtils = threadUtils;
		_executor = executor;
		_isCancelable = true;
		_isPausable = true;
		// A null root is skipped; a failure to create a directory ends construction with
		// IOException.
		makeDirectory(tempRoot);
		makeDirectory(root);
	}

	private static void makeDirectory(File dir) throws IOException
	{
		if (dir != null)
		{
			FileUtils.ensureDirExists(dir);
		}
	}

	/** Runs on the executor given at construction, if any. */
	@Override
	public void start() throws DoubleStartException
	{
		start(_executor != null ? _executor : _defaultExecutor);
	}

	@Override
	protected void doWork() throws Throwable
	{
		try
		{
			final Purgeable purgeable = getPurgeable();
			DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Starting file list download %s for %s", getThreadDescription(),
					purgeable == null ? null : DpsLog.getName(purgeable));
			prepareDownloads();
			startDownloads();
			final List<DpsDownloadTask> tasks;
			synchronized (_pendingDownloads)
			{
				// Held-back tasks start only now, under the same lock as the snapshot below; tasks
				// queued after this snapshot are not waited for.
				for (DpsDownloadTask task : _unstartedTasks)
				{
					_downloadManager.start(task);
				}
				_unstartedTasks.clear();
				tasks = new ArrayList<>(_pendingDownloads.values());
			}
			// The total is taken right after starting, from each task's reported size; it may be
			// null when no size is known yet.
			final OperationProgress progress = getOperationProgress(getPendingDownloads());
			setProgress(progress);
			Throwable failure = null;
			for (DpsDownloadTask task : tasks)
			{
				while (!task.waitForCompletion(POLL_MILLIS))
				{
					// Any throwable raised here goes to the catch below, which cancels every
					// download.
					checkForInterruption();
					updateProgress(progress, tasks);
				}
				// Only the first failed task is kept, but the loop still waits for every remaining
				// task before throwing it.
				if (failure == null && task.getState() != DpsDownloadTask.State.COMPLETED)
				{
					failure = task.getThrowable() != null ? task.getThrowable()
							: new IOException("Download of " + task.getUrl() + " ended " + task.getState());
				}
			}
			updateProgress(progress, tasks);
			if (failure != null)
			{
				throw failure;
			}
		}
		catch (Throwable t)
		{
			cancelDownloads();
			// A failure caused by cancellation is not reported through onOperationFailure.
			if (!isCancelRequested())
			{
				onOperationFailure();
			}
			throw t;
		}
		// Outside the try, so a throwable from onOperationSuccess neither cancels downloads nor
		// calls onOperationFailure.
		onOperationSuccess();
	}

	private void updateProgress(OperationProgress progress, List<DpsDownloadTask> tasks)
	{
		// Only the default progress type is refreshed; any other type a subclass returns keeps its
		// first value.
		if (progress instanceof FileListDownloadProgress)
		{
			long done = 0;
			for (DpsDownloadTask task : tasks)
			{
				// Bytes of all tasks are summed: tasks at 300 and 700 of 1000 bytes each report
				// 1000 against a total of 2000.
				done += task.getBytesDownloaded();
			}
			((FileListDownloadProgress) progress).setCurrentProgress(done);
			setProgress(progress);
		}
	}

	private void cancelDownloads()
	{
		synchronized (_pendingDownloads)
		{
			_unstartedTasks.clear();
			for (DpsDownloadTask task : _pendingDownloads.values())
			{
				task.cancel();
			}
		}
	}

	@Override
	public boolean cancel()
	{
		final boolean cancelled = super.cancel();
		// Downloads are cancelled only when the base class accepted the cancel.
		if (cancelled)
		{
			cancelDownloads();
		}
		return cancelled;
	}

	private void post(Runnable runnable)
	{
		if (_threadUtils != null)
		{
			_threadUtils.runOnUiThread(runnable);
		}
		else
		{
			// Without ThreadUtils the listener runs on the reporting thread.
			runnable.run();
		}
	}

	/**
	 * Queues the download of source, resolved against baseUrl. Returns null when the source is not
	 * to be downloaded or its file is already in place, else the task (queued now when start is
	 * true, else once startDownloads returns).
	 */
	protected DpsDownloadTask prepareAndStartDownload(String baseUrl, String source, String md5, boolean start)
			throws IOException
	{
		if (source == null || !shouldDownload(source))
		{
			DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Skipping download of %s", source);
			return null;
		}
		// The leading slash is dropped so the file lands under the root: "/img/a.png" becomes
		// "img/a.png".
		final String relativePath = source.startsWith("/") ? source.substring(1) : source;
		final File destination = new File(_root, relativePath);
		// With no MD5 any existing file counts as done; with one, a mismatching file is downloaded
		// again.
		if (destination.isFile() && (md5 == null || DpsDownloadTask.fileMatchesMd5(destination, md5)))
		{
			return null;
		}
		final String url = resolveUrl(baseUrl, source);
		final DpsDownloadTask task;
		synchronized (_pendingDownloads)
		{
			final DpsDownloadTask existing = _pendingDownloads.get(destination);
			if (existing != null)
			{
				// The first task is returned even if this call gave a different URL or MD5.
				return existing;
			}
			// The temporary file mirrors the same relative path under the temporary root.
			task = _downloadManager.createTask(url, new File(_tempRoot, relativePath), destination, md5, _taskListener);
			_pendingDownloads.put(destination, task);
			_taskToSourceMap.put(task, source);
			if (start)
			{
				_downloadManager.start(task);
			}
			else
			{
				_unstartedTasks.add(task);
			}
		}
		return task;
	}

	/**
	 * A source with a scheme is taken as it is, one starting with "/" is relative to the delivery
	 * endpoint, any other is relative to baseUrl.
	 */
	protected String resolveUrl(String baseUrl, String source) throws IOException
	{
		if (source.contains("://") || baseUrl == null)
		{
			return source;
		}
		if (source.startsWith("/") && _settingsService != null)
		{
			return _settingsService.createDeliveryUrl(source);
		}
		return new URL(new URL(baseUrl), source).toString();
	}

	/** A copy of the downloads queued so far, keyed by destination file. */
	protected HashMap<File, DpsDownloadTask> getPendingDownloads()
	{
		synchronized (_pendingDownloads)
		{
			// A copy, so callers can iterate without holding the lock while downloads add entries.
			return new HashMap<>(_pendingDownloads);
		}
	}

	/** The entity whose files this operation writes, or null. */
	protected Purgeable getPurgeable()
	{
		return null;
	}

	/** Progress for the queued downloads; null reports none. */
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		long max = 0;
		for (DpsDownloadTask task : pendingDownloads.values())
		{
			// Unknown sizes reported as negative count as zero: sizes 500 and -1 give a total of
			// 500; if every size is unknown, no progress object is made.
			max += Math.max(0, task.getTotalBytes());
		}
		return max > 0 ? new FileListDownloadProgress(max) : null;
	}

	protected void prepareDownloads() throws Exception
	{
	}

	protected abstract void startDownloads() throws Exception;

	protected boolean shouldDownload(String source)
	{
		return true;
	}

	protected void onOperationSuccess()
	{
	}

	protected void onOperationFailure()
	{
	}

	@Override
	public String getThreadDescription()
	{
		// Names the thread after the root directory when there is one.
		return _root == null ? super.getThreadDescription() : _root.getName();
	}
}
