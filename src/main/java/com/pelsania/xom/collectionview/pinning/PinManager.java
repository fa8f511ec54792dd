package com.pelsania.xom.collectionview.pinning;

import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.operation.pinning.PinCollectionOperationList;
import com.pelsania.xom.signal.Signal;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Pins collections for offline reading and unpins them. It keeps the pin operation of each
 * collection, so the pin button and dialog can show how it went, and pauses them while the
 * screen downloads what the user is looking at.
 */
@Singleton
public class PinManager
{
	private final Provider<OperationFactory> _operationFactory;
	private final EntitlementService _entitlementService;
	private final CollectionEvents _collectionEvents;

	/** The latest pin operation of each collection, by collection id. */
	private final Map<String, PinCollectionOperationList> _pinOperations = new HashMap<>();
	/**
	 * Also applies to pins created while paused; see pinCollection.
	 */
	private boolean _paused = false;

	@Inject
	public PinManager(Provider<OperationFactory> operationFactory, EntitlementService entitlementService, CollectionEvents collectionEvents)
	{
		_operationFactory = operationFactory;
		_entitlementService = entitlementService;
		_collectionEvents = collectionEvents;
	}

	/**
	 * Starts (or resumes) pinning the collection; an unfinished pin of it is reused.
	 */
	public synchronized Operation<OperationProgress> pinCollection(CollectionElement collectionElement, FilteredCollection collection)
	{
		PinCollectionOperationList op = _pinOperations.get(collection.getId());
		// An unfinished pin is returned as it is, so repeated calls do not start a second
		// download. A finished one (completed, failed or cancelled) is replaced.
		if (op == null || op.isDone())
		{
			op = _operationFactory.get().createPinCollectionOperationList(collectionElement, collection);
			// Only new operations get a reporter, so a reused pin does not report twice.
			op.getStateChangeSignal().add(createEndReporter(collection));
			_pinOperations.put(collection.getId(), op);
		}
		DpsLog.d(DpsLogCategory.PINNING, "Pinning collection %s", collection.getId());
		// A new or reused pin follows the current pause state.
		if (_paused)
		{
			op.pause();
		}
		else
		{
			op.resume();
		}
		return op;
	}

	/**
	 * Reports the end of a pin to analytics: pinned, pinned with error, or failed writing its files
	 * (no storage). A pin left to resume after a lost network, or cancelled, is not reported here.
	 */
	private Signal.Handler<Operation<OperationProgress>> createEndReporter(final FilteredCollection collection)
	{
		return new Signal.Handler<Operation<OperationProgress>>()
		{
			@Override
			public void onDispatch(Operation<OperationProgress> op)
			{
				// A pin that completed but is not PINNED falls through to the next test and is not
				// reported.
				if (op.getState() == OperationState.COMPLETED && collection.isPinStateSet(FilteredCollection.PinState.PINNED))
				{
					_collectionEvents.trackDownloadCompleteByPinning(collection);
				}
				else if (op.getState() != OperationState.FAILED)
				{
					// Every state other than FAILED returns here, including intermediate state
					// changes.
					return;
				}
				else if (collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
				{
					// Pinned with error takes precedence over the storage check below.
					_collectionEvents.trackDownloadTerminatedByError(collection);
				}
				else if (op.getThrowable() instanceof IOException)
				{
					_collectionEvents.trackDownloadTerminatedByNoStorage(collection);
				}
			}
		};
	}

	/**
	 * Stops any pin of the collection and removes its pinned state.
	 */
	public synchronized Operation<OperationProgress> unpinCollection(FilteredCollection collection)
	{
		// Removed before cancelling, so getPinOperation returns null and the next tap on PinView
		// pins again.
		PinCollectionOperationList op = _pinOperations.remove(collection.getId());
		if (op != null && !op.isDone())
		{
			op.cancel();
		}
		DpsLog.d(DpsLogCategory.PINNING, "Unpinning collection %s", collection.getId());
		// The unpin runs even when no pin of this run exists, so state left from an earlier run is
		// cleared as well.
		Operation<OperationProgress> unpin = _operationFactory.get().createUnpinCollectionOperation(collection);
		// The pause state does not apply; the unpin starts at once.
		unpin.resume();
		return unpin;
	}

	/**
	 * The collection's latest pin operation, or null when it was never pinned in this run.
	 */
	public synchronized PinCollectionOperationList getPinOperation(FilteredCollection collection)
	{
		return _pinOperations.get(collection.getId());
	}

	/** Pauses the running pins, so the screen's own downloads go first. */
	public synchronized void pauseDownloads()
	{
		_paused = true;
		for (PinCollectionOperationList op : _pinOperations.values())
		{
			if (!op.isDone())
			{
				op.pause();
			}
		}
	}

	public synchronized void resumeDownloads()
	{
		_paused = false;
		for (PinCollectionOperationList op : _pinOperations.values())
		{
			if (!op.isDone())
			{
				op.resume();
			}
		}
	}

	/**
	 * Unpins the pinned collections the user is no longer entitled to (after sign-out).
	 */
	public void unpinNonEntitledCollections()
	{
		// This works on a snapshot read from the database, and each unpin takes the lock on its
		// own.
		for (FilteredCollection collection : getPinnedCollections())
		{
			if (!_entitlementService.isEntitled(collection))
			{
				unpinCollection(collection);
			}
		}
	}

	/**
	 * Unpins every pinned collection (another account signed in).
	 */
	public void unpinAllCollections()
	{
		for (FilteredCollection collection : getPinnedCollections())
		{
			unpinCollection(collection);
		}
	}

	private List<FilteredCollection> getPinnedCollections()
	{
		List<FilteredCollection> pinned = new ArrayList<>();
		try
		{
			for (FilteredCollection collection : FilteredCollection.getDao().queryForAll())
			{
				// Any collection whose pin state is not NONE counts, including those in progress
				// or pinned with error.
				if (!collection.isPinStateSet(FilteredCollection.PinState.NONE))
				{
					pinned.add(collection);
				}
			}
		}
		catch (SQLException e)
		{
			// After a database error the list is empty, so nothing is unpinned.
			DpsLog.e(DpsLogCategory.PINNING, e, "Could not read the pinned collections");
		}
		return pinned;
	}
}
