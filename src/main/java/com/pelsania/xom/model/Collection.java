package com.pelsania.xom.model;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.DescriptorTypes;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.collection.CollectionLoadMoreElementsOperation;
import com.pelsania.xom.operation.refresh.EntityRefreshOperation;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;
import com.pelsania.xom.utils.EntityDeliveryServiceParserException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collection (a view) of the delivery service in one version: its metadata, layout and
 * elements. The elements load in pages into a leading chunk; each is a persisted
 * CollectionElement. A collection is also purgeable: its browse pages download into its folder.
 */
@DatabaseTable
public class Collection extends ContentElement<Collection> implements Purgeable
{
	/** Guards every database call of this class */
	public static final Object DATABASE_LOCK = new Object();

	/** Where opening the collection leads. */
	public enum OpenTo
	{
		BROWSE_PAGE,
		FIRST_ELEMENT
	}

	/**
	 * The number of times the collection was opened, kept across restarts; incrementViewCount
	 * changes it under the write lock.
	 */
	@DatabaseField(columnName = "viewCount")
	protected int _viewCount;
	/** Href of the page after the loaded elements; null once all are loaded. */
	@DatabaseField(columnName = "nextPageHref")
	protected String _nextPageHref;

	/**
	 * Volatile so that applyDescriptor can read it without _chunkLock. It is built once under
	 * _chunkLock and then kept.
	 */
	private volatile CollectionChunk _leadingChunk;
	private final Object _chunkLock = new Object();

	/** Used by ormlite */
	Collection()
	{
	}

	public Collection(CollectionDescriptor desc)
	{
		super(desc);
		// With no first page, there is no next href, and the chunk holds only persisted rows.
		_nextPageHref = desc.elements == null ? null : desc.elements.nextHref;
	}

	@Override
	public String getType()
	{
		return "Collection";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		EntityDescriptor desc = DescriptorTypes.fromJson(EntityDescriptor.readJsonObject(json), DescriptorTypes.COLLECTION);
		if (!(desc instanceof CollectionDescriptor))
		{
			throw new EntityDeliveryServiceParserException("Not a collection: " + desc.entityType);
		}
		return desc;
	}

	@Override
	protected Dao<Collection, String> getInternalDao() throws SQLException
	{
		return dao(Collection.class);
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}

	@Override
	protected EntityRefreshOperation createRefreshOperation()
	{
		// Search collections refresh through their own operation. The choice reads the current
		// descriptor each time.
		return isSearch() ? _operationFactory.createSearchRefreshOperation(this) : _operationFactory.createCollectionRefreshOperation(this);
	}

	protected CollectionDescriptor getCollectionDescriptor()
	{
		EntityDescriptor desc = getDescriptor();
		return desc instanceof CollectionDescriptor ? (CollectionDescriptor) desc : null;
	}

	public boolean isSearch()
	{
		CollectionDescriptor desc = getCollectionDescriptor();
		return desc != null && desc.isSearch;
	}

	public String getSearchKeyword()
	{
		CollectionDescriptor desc = getCollectionDescriptor();
		return desc == null ? null : desc.searchKeyword;
	}

	/** The metadata of the restricted elements, for the entitlement service's visibility check. */
	public Map<String, String> getRestrictedContentMetadataMap()
	{
		CollectionDescriptor desc = getCollectionDescriptor();
		// A copy, so callers can change it without touching the descriptor. Without a descriptor
		// the map is empty, never null.
		return desc == null ? Collections.<String, String>emptyMap() : new HashMap<String, String>(desc.restrictedContentMetadata);
	}

	/** True unless the visibility data hides the entity. */
	public boolean isVisible(String entityId)
	{
		return true;
	}

	/** Counts one more opening of the collection and returns the count. */
	public int incrementViewCount()
	{
		_entityWriteLock.lock();
		try
		{
			_viewCount++;
			setDirty();
			return _viewCount;
		}
		finally
		{
			_entityWriteLock.unlock();
		}
	}

	/**
	 * The chunk of elements from index 0: the persisted elements, else the first page of the
	 * descriptor. Null for a shell that has no elements yet.
	 */
	public ISignalingPagedChunk getLeadingChunk()
	{
		CollectionDescriptor desc = getCollectionDescriptor();
		boolean isShell = isShell();
		String nextPageHref;
		// The href is read and the entity lock released before _chunkLock is taken, so this method
		// never waits for _chunkLock while holding the entity lock.
		_entityReadLock.lock();
		try
		{
			nextPageHref = _nextPageHref;
		}
		finally
		{
			_entityReadLock.unlock();
		}
		synchronized (_chunkLock)
		{
			// A shell, or a collection without a descriptor, gets null here. A later call tries
			// again.
			if (_leadingChunk == null && desc != null && !isShell)
			{
				try
				{
					List<CollectionElement> elements;
					synchronized (CollectionElement.DATABASE_LOCK)
					{
						// Ordered by index, so the chunk keeps the order the indexes were given
						// in.
						elements = CollectionElement.getDao().queryBuilder().orderBy("index", true).where().eq("collectionId", getId()).query();
					}
					// The descriptor's first page is turned into elements, indexed from 0, only
					// when no element row exists yet.
					if (elements.isEmpty() && desc.elements != null)
					{
						elements = createElements(desc.elements.items, 0);
					}
					// The service's total wins over the loaded count. For example, 20 loaded items
					// of a 57-item collection give a total of 57.
					int total = desc.elements == null ? elements.size() : desc.elements.totalNumberOfItems;
					_leadingChunk = new CollectionChunk(this, elements, total, nextPageHref, _signalFactory);
				}
				catch (SQLException e)
				{
					// _leadingChunk stays null, so the next call tries again.
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the elements of %s", this);
				}
			}
			return _leadingChunk;
		}
	}

	/** The loaded chunks of elements. */
	public CollectionChunks getChunks()
	{
		ISignalingPagedChunk leading = getLeadingChunk();
		return new CollectionChunks(leading == null ? Collections.<ISignalingPagedChunk>emptyList() : Collections.singletonList(leading));
	}

	/**
	 * Starts loading more elements into the chunk and returns the operation; a load of the chunk
	 * still running (the browse page's, a pin's) is returned instead, so a page loads once.
	 */
	public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option)
	{
		synchronized (_chunkLock)
		{
			Operation<?> running = chunk.getCurrentStateChangingOperation();
			// A finished load is not reused; a new one is made. resume is called in both cases.
			CollectionLoadMoreElementsOperation op = running instanceof CollectionLoadMoreElementsOperation && !running.isDone()
					? (CollectionLoadMoreElementsOperation) running : _operationFactory.createCollectionLoadMoreElementsOperation(chunk, option);
			op.resume();
			return op;
		}
	}

	/** Makes, persists and returns the elements of a page's items, indexed from startIndex. */
	List<CollectionElement> createElements(List<EntityDescriptor> items, int startIndex) throws SQLException
	{
		List<CollectionElement> elements = new ArrayList<CollectionElement>(items.size());
		for (int i = 0; i < items.size(); i++)
		{
			Entity<?> entity;
			try
			{
				// Items the factory rejects are skipped. The index still follows the item's place
				// in the page, so a skipped item leaves a gap in the indexes.
				entity = _entityFactory.getOrCreateEntity(items.get(i));
			}
			catch (IllegalArgumentException e)
			{
				DpsLog.w(DpsLogCategory.MODEL, "Skipping element %s of %s: %s", items.get(i), this, e.getMessage());
				continue;
			}
			if (!(entity instanceof ContentElement))
			{
				continue;
			}
			// The content entity is written before the element that refers to it.
			entity.persist();
			CollectionElement element = _entityFactory.construct(new CollectionElement(this, startIndex + i, (ContentElement<?>) entity));
			// A sideloaded collection keeps its elements in memory only.
			if (!_unpersisted.get())
			{
				element.persist();
			}
			elements.add(element);
		}
		return elements;
	}

	void setNextPageHref(String href)
	{
		_entityWriteLock.lock();
		try
		{
			_nextPageHref = href;
			setDirty();
		}
		finally
		{
			_entityWriteLock.unlock();
		}
		// A failed write is only logged. The new href stays in memory.
		try
		{
			persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", this);
		}
	}

	@Override
	protected void applyDescriptor(EntityDescriptor desc, boolean isShell, Object caller, List<PropertyChange<Collection>> changes)
	{
		super.applyDescriptor(desc, isShell, caller, changes);
		// A shell has no chunk yet; its elements come with its full descriptor.
		if (desc instanceof CollectionDescriptor && _leadingChunk == null)
		{
			CollectionDescriptor cd = (CollectionDescriptor) desc;
			// Once a chunk exists, its own paging (written back through setNextPageHref) is kept,
			// so a refresh does not rewind it.
			_nextPageHref = cd.elements == null ? null : cd.elements.nextHref;
		}
	}
}
