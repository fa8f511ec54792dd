/*
 * Renders a bitmap off the calling thread at a chosen load priority. renderAsync wraps the
 * subclass's render() in a ListenableFutureTask, hands it to a shared PrioritizedTaskScheduler and
 * keeps it as the pending task. Callers that arrive while that task is pending get the same task,
 * so the content is rendered once. When the task finishes or is cancelled, the pending reference
 * is cleared. setLoadPriority must be called before renderAsync. Every public method that touches
 * this state is synchronized on the instance.
 */
package com.pelsania.xom.content;

import android.graphics.Rect;

import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.articlemodel.HorizontalJustification;
import com.pelsania.xom.articlemodel.ScalingBehavior;
import com.pelsania.xom.articlemodel.VerticalJustification;
import com.pelsania.xom.image.RefCountedBitmap;
import com.pelsania.xom.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class AbstractRenderer {
	/**
	 * This stays null until setLoadPriority is called, and renderAsync throws
	 * IllegalStateException while it is null.
	 */
	private LoadPriority _loadPriority = null;
	/**
	 * The pending task. It is non-null only between scheduling and completion or cancel.
	 */
	private ListenableFutureTask<RefCountedBitmap> _renderTask = null;
	private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _taskScheduler;

	public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler) {
		_taskScheduler = taskScheduler;
	}

	/**
	 * This runs on whatever thread the scheduler uses for the task, not on the thread that called
	 * renderAsync.
	 */
	public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError;

	public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback) {
		if (_loadPriority == null) {
			throw new IllegalStateException("A LoadPriority was never set for this Renderer!");
		}

		ListenableFutureTask<RefCountedBitmap> task;

		// A pending render is shared: later callers get the same task, and their callback is
		// attached to it as well.
		if (_renderTask != null) {
			task = _renderTask;
		} else {
			task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
				@Override
				public RefCountedBitmap call() throws Exception {
					return render();
				}
			});

			// The clearing callback is attached before the task is scheduled, so it is in place
			// before the task can finish. clearRenderTask is synchronized, so it waits until
			// renderAsync releases the lock.
			Futures.addCallback(task, new FutureCallback<RefCountedBitmap>() {
				@Override
				public void onFailure(Throwable t) {
					clearRenderTask();
				}

				@Override
				public void onSuccess(RefCountedBitmap result) {
					clearRenderTask();
				}
			});

			_taskScheduler.schedule(task, _loadPriority);
			_renderTask = task;
		}

		// The callback may be null when the caller only wants the returned future.
		if (callback != null) {
			Futures.addCallback(task, callback);
		}

		return task;
	}

	public synchronized void setLoadPriority(LoadPriority loadPriority) {
		// Priorities are compared by reference, so setting the same value again does not
		// reschedule anything.
		if (loadPriority != _loadPriority) {

			if (_renderTask != null) {
				// The pending task is handed to the scheduler again with the new priority, so work
				// already queued picks up the change.
				_taskScheduler.schedule(_renderTask, loadPriority);
			}

			_loadPriority = loadPriority;
		}
	}

	public synchronized void cancel() {
		if (_renderTask != null) {
			// cancel(true) interrupts the render if it is already running. The task's callbacks
			// then see a failure.
			_renderTask.cancel(true);
		}

		// The pending task is cleared even if it was already null, so the next renderAsync
		// schedules a fresh task.
		_renderTask = null;
	}

	private synchronized void clearRenderTask() {
		_renderTask = null;
	}

	/**
	 * Returns false by default. The setters below do nothing in this class, and subclasses that
	 * support viewports or scaling override them.
	 */
	public boolean isViewportScalable() {
		return false;
	}

	public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
	}

	public void setViewport(Rect visibleFrame) {
	}

	/**
	 * Null means this renderer has no viewport.
	 */
	public Rect getViewport() {
		return null;
	}

	public void setContentDeclaredSize(Dimension contentSize) {
	}

	public void setScalingBehavior(ScalingBehavior scalingBehavior) {
	}

	public void unload() {
	}

	public void setWindowSize(Dimension windowSize) {
	}

	public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
	}

	public void setVerticalJustification(VerticalJustification verticalJustification) {
	}
}
