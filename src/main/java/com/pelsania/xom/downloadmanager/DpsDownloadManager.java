package com.pelsania.xom.downloadmanager;

import com.pelsania.xom.utils.HttpUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs file downloads on a small pool of its own; download tasks never wait on one another, so a
 * fixed number of threads is enough.
 */
@Singleton
public class DpsDownloadManager
{
	private static final int THREAD_COUNT = 4;

	private final HttpUtils _httpUtils;
	private final ExecutorService _executor;

	@Inject
	public DpsDownloadManager(HttpUtils httpUtils)
	{
		_httpUtils = httpUtils;
		final AtomicInteger count = new AtomicInteger();
		// Core and maximum are both 4 and the queue is unbounded, so at most four downloads run
		// and the rest wait in order.
		final ThreadPoolExecutor executor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
				{
					@Override
					public Thread newThread(Runnable r)
					{
						final Thread thread = new Thread(r, "DpsDownload-" + count.incrementAndGet());
						// Daemon threads do not keep the process alive.
						thread.setDaemon(true);
						return thread;
					}
				});
		// Idle threads end after 30 seconds, core threads too, so an idle manager holds no
		// threads. Names keep counting up as threads are made again.
		executor.allowCoreThreadTimeOut(true);
		_executor = executor;
	}

	/**
	 * Creates a task that fetches url into tempFile and moves it to destination once its MD5
	 * (when not null) matches. It is not queued until {@link #start(DpsDownloadTask)}.
	 */
	public DpsDownloadTask createTask(String url, File tempFile, File destination, String md5,
			DpsDownloadTask.Listener listener)
	{
		return new DpsDownloadTask(_httpUtils.getHttpClient(), _httpUtils.createRequestBuilder(), url, tempFile,
				destination, md5, listener);
	}

	/**
	 * A task that is cancelled before a thread takes it returns at once from run.
	 */
	public void start(DpsDownloadTask task)
	{
		_executor.execute(task);
	}

	public void cancel(DpsDownloadTask task)
	{
		task.cancel();
	}
}
