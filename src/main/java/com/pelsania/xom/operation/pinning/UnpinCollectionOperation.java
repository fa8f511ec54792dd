/*
 * Resets the collection's pin state to NONE and persists it, then walks every chunk and
 * unregisters each Purgeable content element, and lastly the collection itself, against the
 * collection, before dismissing its swipeable download notification. The unregister calls sit
 * between adding and removing this operation as a purge operation blocker.
 */
package com.pelsania.xom.operation.pinning;

import android.support.annotation.NonNull;

import com.pelsania.xom.collectionview.pinning.PinUtils;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.purge.PurgeManager;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;

import java.util.List;

import javax.inject.Inject;

/**
 * Clears the pin state of a collection and releases the purge blockers the collection holds on itself and its elements.
 */
public class UnpinCollectionOperation extends Operation<OperationProgress>
{
	@Inject
	PinUtils _pinUtils;

	@Inject
	PurgeManager _purgeManager;

	@NonNull private final FilteredCollection _collection;
	@NonNull private final String _collectionId;

	public UnpinCollectionOperation(@NonNull FilteredCollection collection)
	{
		super(true);

		_collection = collection;
		_collectionId = collection.getId();
	}

	@Override
	protected void doWork() throws Throwable
	{
		DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);

		// Remove state flags
		_collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
		// The state is cleared and stored before any blocker is released, so the collection no
		// longer reads as pinned while release is under way.
		_collection.persist();

		// Release the purge blockers held by this collection
		_purgeManager.addPurgeOperationBlocker(this);
		List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
		for (ISignalingPagedChunk chunk : chunks)
		{
			List<CollectionElement> elements = chunk.getElements();
			for (CollectionElement element : elements)
			{
				ContentElement contentElement = element.getContentElement();
				// Elements whose content is not Purgeable are skipped; with no chunks or no
				// elements, only the collection's own blocker below is released.
				if (contentElement instanceof Purgeable)
				{
					_purgeManager.unregisterPurgeBlocker((Purgeable)contentElement, _collection, true, false);
				}
			}
		}
		_purgeManager.unregisterPurgeBlocker(_collection, _collection, true, false);
		_purgeManager.removePurgeOperationBlocker(this);

		_pinUtils.dismissSwipeableDownloadNotification(_collection);
	}

	@Override
	public String getThreadDescription()
	{
		return _collectionId;
	}
}
