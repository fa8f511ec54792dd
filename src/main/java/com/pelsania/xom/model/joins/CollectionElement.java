package com.pelsania.xom.model.joins;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationOwner;
import com.pelsania.xom.operation.OperationOwnerDelegate;
import com.pelsania.xom.persistence.PersistenceManager;
import com.pelsania.xom.persistence.Persistent;
import com.pelsania.xom.utils.ModificationKey;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * One element of a collection: the content element at an index of it. Both ends are kept by type
 * and id, since a collection's elements are articles, collections and banners alike.
 */
@DatabaseTable
public class CollectionElement implements OperationOwner, Persistent
{
	/** Guards every database call of this class */
	public static final Object DATABASE_LOCK = new Object();

	@Inject static PersistenceManager _persistenceManager;

	@DatabaseField(columnName = "id", generatedId = true)
	protected int _id;
	/**
	 * collectionId and index form a unique combination: one element per position of an owner.
	 */
	@DatabaseField(columnName = "collectionId", index = true, uniqueCombo = true)
	private String _collectionId;
	/**
	 * The owner's type is stored with its id, so getCollection can find it through findEntity
	 * whatever its class.
	 */
	@DatabaseField(columnName = "collectionType")
	private String _collectionType;
	@DatabaseField(columnName = "index", uniqueCombo = true)
	private int _index;
	@DatabaseField(columnName = "contentType")
	private String _contentType;
	@DatabaseField(columnName = "contentId")
	private String _contentId;
	@DatabaseField(columnName = "contentEntityId")
	private String _contentEntityId;

	/**
	 * Not persisted; getCollection loads it on demand.
	 */
	private Collection _collection;
	private ContentElement<?> _contentElement;
	private final AtomicBoolean _persisted = new AtomicBoolean(false);
	private OperationOwnerDelegate _operationOwnerDelegate;
	private boolean _hasPostConstructed = false;

	@Inject EntityFactory _entityFactory;
	@Inject BackgroundExecutor _executor;

	/** The Dao of the class; the PersistenceManager makes it once. */
	public static Dao<CollectionElement, Integer> getDao() throws SQLException
	{
		return _persistenceManager.createDao(CollectionElement.class, Integer.class);
	}

	/** Used by ormlite: the row is persisted. */
	public CollectionElement()
	{
		_persisted.set(true);
	}

	/** An element at index of a collection, or of another owner (a publication's top-level content). */
	public CollectionElement(Entity<?> owner, int index, ContentElement<?> contentElement)
	{
		// A Publication owner leaves this null, and getCollection then finds no Collection for it
		// either.
		_collection = owner instanceof Collection ? (Collection) owner : null;
		_collectionId = owner.getId();
		_collectionType = owner.getType();
		_index = index;
		_contentElement = contentElement;
		_contentType = contentElement.getType();
		_contentId = contentElement.getId();
		_contentEntityId = contentElement.getEntityId();
	}

	public Integer getId()
	{
		return _id;
	}

	/** The zero-based position in the collection. */
	public int getIndex()
	{
		return _index;
	}

	/** The entity id of the content, known without loading it. */
	public String getContentEntityId()
	{
		return _contentEntityId;
	}

	/** The collection this element belongs to; null for top-level content or when it is gone. */
	public synchronized Collection getCollection()
	{
		if (_collection == null)
		{
			// A miss is not cached, so each later call queries again.
			Entity<?> owner = _entityFactory.findEntity(_collectionType, _collectionId);
			_collection = owner instanceof Collection ? (Collection) owner : null;
		}
		return _collection;
	}

	/** The content at this position, or null when it is gone. */
	public synchronized ContentElement<?> getContentElement()
	{
		if (_contentElement == null)
		{
			Entity<?> entity = _entityFactory.findEntity(_contentType, _contentId);
			// An entity that is not a ContentElement reads as null.
			_contentElement = entity instanceof ContentElement ? (ContentElement<?>) entity : null;
		}
		return _contentElement;
	}

	public void persist() throws SQLException
	{
		// Only the first call writes. On failure the flag is reset so a later call can try again.
		if (!_persisted.getAndSet(true))
		{
			try
			{
				synchronized (DATABASE_LOCK)
				{
					getDao().createOrUpdate(this);
				}
			}
			catch (SQLException e)
			{
				_persisted.set(false);
				throw e;
			}
		}
	}

	/**
	 * Runs persist on the background executor. Errors are only logged, and the caller is not told.
	 */
	public void backgroundPersist()
	{
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					persist();
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", CollectionElement.this);
				}
			}
		});
	}

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;
		// The OperationOwner methods below use this delegate, so they throw NullPointerException
		// before postConstruct.
		_operationOwnerDelegate = new OperationOwnerDelegate(null);
	}

	@Override
	public boolean shouldPostConstruct()
	{
		return !_hasPostConstructed;
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation()
	{
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation)
	{
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation)
	{
		_operationOwnerDelegate.operationComplete(operation);
	}

	@Override
	public boolean validateKey(ModificationKey key)
	{
		return _operationOwnerDelegate.validateKey(key);
	}

	@Override
	public String toString()
	{
		return "[CollectionElement " + _id + " " + _collectionId + "[" + _index + "] -> " + _contentId + "]";
	}
}
