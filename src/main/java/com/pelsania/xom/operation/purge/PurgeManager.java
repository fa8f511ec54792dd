package com.pelsania.xom.operation.purge;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Decides what downloaded content may be purged. An item is kept while any owner (a pinned
 * collection, an open view) holds a purge blocker on it; no purge starts at all while a purge
 * operation blocker is held. Unblocked items that were not accessed within the given age are purged.
 */
@Singleton
public class PurgeManager
{
	/** Unpinned content not opened for this long (a week) is purged when the collection screen opens. */
	public static final long UNUSED_CONTENT_AGE = 7 * 24 * 3600 * 1000L;

	/**
	 * Taken as a provider, so the factory is fetched when it is first needed.
	 */
	private final Provider<OperationFactory> _operationFactory;
	/** Owners of blockers, by item key */
	private final Map<String, Set<Object>> _blockers = new HashMap<>();
	private final Set<Object> _operationBlockers = new HashSet<>();

	@Inject
	public PurgeManager(Provider<OperationFactory> operationFactory)
	{
		_operationFactory = operationFactory;
	}

	private static String keyOf(Purgeable item)
	{
		// The class name keeps items of different types with the same storage id apart, as in
		// "Article:x" and "SharedResource:x".
		return item.getClass().getSimpleName() + ":" + item.getLocalStorageId();
	}

	public synchronized void registerPurgeBlocker(Purgeable item, Object owner)
	{
		String key = keyOf(item);
		Set<Object> owners = _blockers.get(key);
		if (owners == null)
		{
			owners = new HashSet<>();
			_blockers.put(key, owners);
		}
		// Owners form a set, so an owner registered twice is released by one unregister.
		owners.add(owner);
	}

	/**
	 * Releases the owner's blocker on the item.
	 *
	 * @param updateAccessedTime stamp the item as accessed now, so that it is not purged at once
	 * @param purgeNow purge the item right away when nothing blocks it any more
	 */
	public void unregisterPurgeBlocker(Purgeable item, Object owner, boolean updateAccessedTime, boolean purgeNow)
	{
		// Only the map change holds the lock. The operations below are made and started outside
		// it.
		synchronized (this)
		{
			String key = keyOf(item);
			Set<Object> owners = _blockers.get(key);
			// An item's entry is dropped with its last owner, so a key that is present means the
			// item is blocked. An unknown owner changes nothing.
			if (owners != null && owners.remove(owner) && owners.isEmpty())
			{
				_blockers.remove(key);
			}
		}
		if (updateAccessedTime)
		{
			updateAccessedTime(item, System.currentTimeMillis());
		}
		// purge() does not check the access time, so purgeNow purges an unblocked item however
		// recently it was stamped.
		if (purgeNow)
		{
			purge(item);
		}
	}

	public synchronized boolean isPurgeBlocked(Purgeable item)
	{
		return _blockers.containsKey(keyOf(item));
	}

	public synchronized void addPurgeOperationBlocker(Object blocker)
	{
		_operationBlockers.add(blocker);
	}

	public synchronized void removePurgeOperationBlocker(Object blocker)
	{
		_operationBlockers.remove(blocker);
	}

	public synchronized boolean isPurgeOperationBlocked()
	{
		return !_operationBlockers.isEmpty();
	}

	/**
	 * Records the time the item was last used, in a started operation.
	 */
	public Operation<?> updateAccessedTime(Purgeable item, long time)
	{
		Operation<?> op = _operationFactory.get().createUpdateAccessedTimeOperation(item, time);
		op.resume();
		return op;
	}

	/**
	 * Starts the purge of one item unless it or purging as a whole is blocked.
	 *
	 * @return the started purge operation, or null when blocked
	 */
	public Operation<?> purge(Purgeable item)
	{
		// Either blocker is enough. A blocked item is left alone and is only purged by a later
		// call.
		if (isPurgeOperationBlocked() || isPurgeBlocked(item))
		{
			DpsLog.d(DpsLogCategory.OPERATIONS, "Purge of %s is blocked", item.getLocalStorageId());
			return null;
		}
		Operation<?> op = _operationFactory.get().createPurgeOperation(item);
		op.resume();
		return op;
	}

	/**
	 * Purges the downloaded articles and shared resources not accessed for maxAge milliseconds,
	 * except the articles of pinned collections (their blockers do not outlive the process).
	 *
	 * @return the started purge operations
	 */
	public List<Operation<?>> purgeUnusedContent(long maxAge) throws SQLException
	{
		// With UNUSED_CONTENT_AGE, limit is now minus 604,800,000 ms.
		long limit = System.currentTimeMillis() - maxAge;
		Set<String> pinned = new HashSet<>();
		List<FilteredCollection> collections;
		synchronized (FilteredCollection.DATABASE_LOCK)
		{
			collections = FilteredCollection.getDao().queryForAll();
		}
		for (FilteredCollection collection : collections)
		{
			// Unpinned collections add nothing. For pinned ones, only the elements loaded into the
			// leading chunk count.
			ISignalingPagedChunk chunk = collection.isPinStateSet(FilteredCollection.PinState.NONE) ? null : collection.getLeadingChunk();
			for (CollectionElement element : chunk == null ? new ArrayList<CollectionElement>() : chunk.getElements())
			{
				if (element.getContentElement() != null)
				{
					pinned.add(element.getContentElement().getId());
				}
			}
		}
		List<Purgeable> items = new ArrayList<>();
		synchronized (Article.DATABASE_LOCK)
		{
			// downloadFlags > 0 keeps only articles with something downloaded. Each query holds
			// its class's DATABASE_LOCK.
			for (Article article : Article.getDao().queryBuilder().where().lt("lastAccessedTime", limit).and().gt("downloadFlags", 0).query())
			{
				if (!pinned.contains(article.getId()))
				{
					items.add(article);
				}
			}
		}
		synchronized (SharedResource.DATABASE_LOCK)
		{
			// Shared resources are not checked against pinned ids.
			items.addAll(SharedResource.getDao().queryBuilder().where().lt("lastAccessedTime", limit).and().gt("downloadFlags", 0).query());
		}
		// purgeExpired checks the time again, and purge() checks the blockers, so blocked items
		// are left out of the result.
		return purgeExpired(items, maxAge);
	}

	/**
	 * Purges the items that were last accessed more than maxAge milliseconds ago.
	 *
	 * @return the started purge operations
	 */
	public List<Operation<?>> purgeExpired(Iterable<? extends Purgeable> items, long maxAge)
	{
		List<Operation<?>> ops = new ArrayList<>();
		long limit = System.currentTimeMillis() - maxAge;
		for (Purgeable item : items)
		{
			// Strictly older only. With now 5000 and maxAge 1000, limit is 4000: an item at 3999
			// is purged and one at 4000 is kept.
			if (item.getLastAccessedTime() < limit)
			{
				Operation<?> op = purge(item);
				if (op != null)
				{
					ops.add(op);
				}
			}
		}
		return ops;
	}
}
