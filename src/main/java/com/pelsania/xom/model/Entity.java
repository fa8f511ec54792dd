package com.pelsania.xom.model;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationOwner;
import com.pelsania.xom.operation.OperationOwnerDelegate;
import com.pelsania.xom.operation.refresh.EntityRefreshOperation;
import com.pelsania.xom.persistence.PersistenceManager;
import com.pelsania.xom.persistence.Persistent;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.EntityDeliveryServiceParserException;
import com.pelsania.xom.utils.ModificationKey;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Something the delivery service serves, in one version. Its id is the versioned selfHref, its
 * entityId the unversioned URN that its UnversionedReference is keyed on. A shell knows only its
 * href and ids until it is refreshed. Changes need the key of an operation registered with it.
 */
public abstract class Entity<T extends Entity<T>> implements OperationOwner, Persistent
{
	/**
	 * Shared by every entity. dao() fails until it has been set.
	 */
	@Inject static PersistenceManager _persistenceManager;

	@DatabaseField(columnName = "id", id = true)
	protected String _id;
	@DatabaseField(columnName = "entityId", index = true)
	protected String _entityId;
	@DatabaseField(columnName = "version")
	protected String _version;
	@DatabaseField(columnName = "selfHref")
	protected String _selfHref;
	@DatabaseField(columnName = "latestVersionHref")
	protected String _latestVersionHref;
	@DatabaseField(columnName = "isShell")
	protected boolean _isShell;
	@DatabaseField(columnName = "isSideloaded")
	protected boolean _isSideloaded;
	/** The descriptor this entity was made from or last updated with. */
	@DatabaseField(columnName = "descriptor", dataType = DataType.SERIALIZABLE)
	protected EntityDescriptor _descriptor;

	/** True when the row matches memory. */
	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	/** True when the entity is never written (sideloaded content). */
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	private final ReentrantReadWriteLock _entityLock = new ReentrantReadWriteLock();
	protected final Lock _entityReadLock = _entityLock.readLock();
	protected final Lock _entityWriteLock = _entityLock.writeLock();
	protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;
	private OperationOwnerDelegate _operationOwnerDelegate;
	/**
	 * Volatile so shouldPostConstruct sees a postConstruct done on another thread.
	 */
	private volatile boolean _hasPostConstructed = false;
	private final Object _refreshLock = new Object();

	/** Every operation registered and not complete, state-changing or not. */
	private final List<Operation<?>> _operations = new ArrayList<Operation<?>>();

	@Inject OperationFactory _operationFactory;
	@Inject SignalFactory _signalFactory;
	@Inject BackgroundExecutor _executor;
	@Inject EntityFactory _entityFactory;

	/** Used by ormlite (the row is then persisted) and for subclasses' own constructors. */
	protected Entity()
	{
		// A row loaded by ormlite matches the database, so it starts persisted.
		_persisted.set(true);
	}

	/** A new entity, not yet persisted, from a descriptor. */
	protected Entity(EntityDescriptor desc)
	{
		_id = desc.getId();
		_entityId = desc.entityId;
		_version = desc.version;
		_selfHref = desc.selfHref;
		_latestVersionHref = desc.latestVersionHref;
		_isShell = desc.isShell;
		_isSideloaded = desc.isSideloaded;
		_descriptor = desc;
		// A sideloaded entity is never written; _persisted stays false, so the first persist
		// writes everything else.
		_unpersisted.set(desc.isSideloaded);
	}

	public String getId()
	{
		return _id;
	}

	public String getEntityId()
	{
		return _entityId;
	}

	public String getSelfHref()
	{
		_entityReadLock.lock();
		try
		{
			return _selfHref;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	/** The unversioned href that answers with the newest version; the selfHref when none is known. */
	public String getLatestVersionHref()
	{
		_entityReadLock.lock();
		try
		{
			return _latestVersionHref != null ? _latestVersionHref : _selfHref;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	public EntityDescriptor getDescriptor()
	{
		_entityReadLock.lock();
		try
		{
			return _descriptor;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	public boolean isShell()
	{
		_entityReadLock.lock();
		try
		{
			return _isShell;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	public boolean isSideloaded()
	{
		return _isSideloaded;
	}

	/** Signal of property changes; null until postConstruct. */
	public Signal<List<PropertyChange<T>>> getChangedSignal()
	{
		return _changedSignal;
	}

	/** True when the descriptor is this very version. */
	public boolean isSame(EntityDescriptor desc)
	{
		return desc != null && _id != null && _id.equals(desc.getId());
	}

	/** True when the descriptor is another href of this same version of the same entity. */
	public boolean isSimilar(EntityDescriptor desc)
	{
		String version;
		_entityReadLock.lock();
		try
		{
			version = _version;
		}
		finally
		{
			_entityReadLock.unlock();
		}
		// Both the entityId and the version must match. A null version never matches.
		return desc != null && version != null && Objects.equals(_entityId, desc.entityId) && version.equals(desc.version);
	}

	/**
	 * Takes the data of a descriptor of this entity. A shell descriptor (isShell) never replaces
	 * full data. The id stays: a new version is a new entity.
	 */
	public void updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean isShell)
	{
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		_entityWriteLock.lock();
		try
		{
			// Shell data never overwrites a full entity. This return also skips the dispatch.
			if (isShell && !_isShell)
			{
				return;
			}
			applyDescriptor(desc, isShell, caller, changes);
		}
		finally
		{
			_entityWriteLock.unlock();
		}
		// Listeners run after the write lock is released, so they can read the entity.
		dispatch(changes);
	}

	/**
	 * Fills a shell with a full descriptor of the same version. A shell has no data of its own to
	 * lose, so no key is needed. Returns whether anything was taken.
	 */
	public boolean fillShell(EntityDescriptor desc)
	{
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		_entityWriteLock.lock();
		try
		{
			// Only a shell can be filled, and only by a full descriptor with the same id.
			if (!_isShell || desc == null || desc.isShell || !isSame(desc))
			{
				return false;
			}
			applyDescriptor(desc, false, this, changes);
		}
		finally
		{
			_entityWriteLock.unlock();
		}
		dispatch(changes);
		return true;
	}

	/** Called under the write lock. Subclasses take their own members and then call super. */
	protected void applyDescriptor(EntityDescriptor desc, boolean isShell, Object caller, List<PropertyChange<T>> changes)
	{
		// A null field of the descriptor keeps the old value. The descriptor itself is always
		// replaced, and its change is always recorded.
		if (desc.entityId != null)
		{
			_entityId = desc.entityId;
		}
		_version = desc.version != null ? desc.version : _version;
		_latestVersionHref = desc.latestVersionHref != null ? desc.latestVersionHref : _latestVersionHref;
		_selfHref = desc.selfHref != null ? desc.selfHref : _selfHref;
		changes.add(new PropertyChange<T>((T) this, "descriptor", _descriptor, desc, caller));
		_descriptor = desc;
		if (_isShell != isShell)
		{
			changes.add(new PropertyChange<T>((T) this, "isShell", _isShell, isShell, caller));
			_isShell = isShell;
		}
		// Marks the row dirty, so the next persist writes the new data.
		_persisted.set(false);
	}

	protected void dispatch(List<PropertyChange<T>> changes)
	{
		// Before postConstruct there is no signal, and changes are dropped.
		if (!changes.isEmpty() && _changedSignal != null)
		{
			_changedSignal.dispatch(changes);
		}
	}

	/** Marks the row out of date, so the next persist writes it. */
	protected void setDirty()
	{
		_persisted.set(false);
	}

	public void persist() throws SQLException
	{
		_entityReadLock.lock();
		try
		{
			// getAndSet lets only one of several concurrent callers write. An unpersisted entity
			// is still marked persisted, without a write.
			if (!_persisted.getAndSet(true) && !_unpersisted.get())
			{
				try
				{
					// The class's shared lock serializes every DAO call of that table.
					synchronized (getDatabaseLock())
					{
						getInternalDao().createOrUpdate((T) this);
					}
				}
				catch (SQLException e)
				{
					// Reset on failure, so the next persist tries again.
					_persisted.set(false);
					throw e;
				}
			}
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	/** Persists on the background executor; failures are logged. */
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
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", Entity.this);
				}
			}
		});
	}

	/**
	 * Starts a refresh from the delivery service, or returns the one already running.
	 */
	public EntityRefreshOperation refresh()
	{
		synchronized (_refreshLock)
		{
			Operation<?> op = getCurrentStateChangingOperation();
			// Only a running refresh is reused. Any other state-changing operation leads to a new
			// refresh.
			if (!(op instanceof EntityRefreshOperation))
			{
				op = createRefreshOperation();
			}
			op.resume();
			return (EntityRefreshOperation) op;
		}
	}

	protected EntityRefreshOperation createRefreshOperation()
	{
		return _operationFactory.createEntityRefreshOperation(this);
	}

	/** The type name of the entity. */
	public abstract String getType();

	/** Reads the delivery service's JSON of this kind of entity. */
	public abstract EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException;

	protected abstract Dao<T, String> getInternalDao() throws SQLException;

	/** Guards every database call for this class. */
	protected abstract Object getDatabaseLock();

	/** A DAO of a String-keyed model class. */
	protected static <X> Dao<X, String> dao(Class<X> cls) throws SQLException
	{
		return _persistenceManager.createDao(cls, String.class);
	}

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
		// Keys and operations need postConstruct first. Until then the delegate is null.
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
		synchronized (_operations)
		{
			// Registering the same operation twice keeps one entry.
			if (!_operations.contains(operation))
			{
				_operations.add(operation);
			}
		}
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation)
	{
		synchronized (_operations)
		{
			_operations.remove(operation);
		}
		_operationOwnerDelegate.operationComplete(operation);
	}

	/** A registered, unfinished operation of that class, or null. */
	protected <O extends Operation<?>> O findOperation(Class<O> operationClass)
	{
		synchronized (_operations)
		{
			for (Operation<?> operation : _operations)
			{
				// Finished operations are skipped even before operationComplete removes them.
				if (operationClass.isInstance(operation) && !operation.isDone())
				{
					return operationClass.cast(operation);
				}
			}
		}
		return null;
	}

	@Override
	public boolean validateKey(ModificationKey key)
	{
		return _operationOwnerDelegate.validateKey(key);
	}

	@Override
	public String toString()
	{
		return "[" + getType() + " " + _id + "]";
	}
}
