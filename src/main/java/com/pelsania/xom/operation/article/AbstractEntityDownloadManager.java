/*
 * Base for per-entity download managers. It records whether downloads are pending and publishes
 * each change through a Boolean signal. Subclasses supply the entity and the adding and removing
 * of download blockers.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.model.Entity;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;

public abstract class AbstractEntityDownloadManager {

	private boolean _hasPendingDownloads = false;
	private final SignalFactory.SignalImpl<Boolean> _hasDownloadsSignal;

	protected AbstractEntityDownloadManager(SignalFactory signalFactory)
	{
		_hasDownloadsSignal = signalFactory.createSignal();
	}

	public Signal<Boolean> getHasDownloadsSignal() {
		return _hasDownloadsSignal;
	}

	abstract Entity getEntity();

	abstract void addDownloadBlocker(Object key, boolean isCancelable);

	abstract void removeDownloadBlocker(Object key);

	/**
	 * The signal fires only on a real change, so setting the same value twice sends one
	 * notification. Dispatch happens while the lock is held, so notifications go out in the order
	 * of the updates.
	 */
	protected synchronized void setHasPendingDownloads(boolean hasPendingDownloads) {
		if (_hasPendingDownloads != hasPendingDownloads) {
			_hasPendingDownloads = hasPendingDownloads;
			_hasDownloadsSignal.dispatch(_hasPendingDownloads);
		}
	}

	synchronized boolean hasPendingDownloads() {
		return _hasPendingDownloads;
	}

}
