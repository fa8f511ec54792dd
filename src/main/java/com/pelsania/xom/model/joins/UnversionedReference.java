package com.pelsania.xom.model.joins;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationOwner;
import com.pelsania.xom.operation.OperationOwnerDelegate;
import com.pelsania.xom.operation.update.CollectionVisibilityCheckOperation;
import com.pelsania.xom.operation.update.EntityUpdateCheckOperation;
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
 * The unversioned entity: keyed by its entity id, it points at the version in use (current) and
 * the newest version found (latest). An update check moves latest; update() moves current to it.
 * It also keeps the restricted content visibility expiry and the auto update flags of a collection.
 */
@DatabaseTable
public class UnversionedReference<T extends Entity> implements OperationOwner, Persistent
{
	/** Guards every database call of this class */
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Static and injected, so getDao, and with it persist, works only once injection has set it.
	 */
	@Inject static PersistenceManager _persistenceManager;

	@DatabaseField(columnName = "entityId", id = true)
	private String _entityId;
	@DatabaseField(columnName = "currentType")
	private String _currentType;
	@DatabaseField(columnName = "currentId")
	private String _currentId;
	@DatabaseField(columnName = "latestType")
	private String _latestType;
	@DatabaseField(columnName = "latestId")
	private String _latestId;
	@DatabaseField(columnName = "visibilityExpireTimestamp")
	private long _visibilityExpireTimestamp;
	@DatabaseField(columnName = "lastUpdateCheck")
	private long _lastUpdateCheck;
	@DatabaseField(columnName = "forceAutoUpdate")
	private boolean _forceAutoUpdate;
	@DatabaseField(columnName = "tryAutoUpdate")
	private boolean _tryAutoUpdate;
	@DatabaseField(columnName = "tryAutoVisibilityUpdate")
	private boolean _tryAutoVisibilityUpdate;

	private T _current;
	private T _latest;
	/**
	 * This is false until the row is written. Setters clear it, persist sets it before writing,
	 * and a failed write clears it again.
	 */
	private final AtomicBoolean _persisted = new AtomicBoolean(false);
	private OperationOwnerDelegate _operationOwnerDelegate;
	private boolean _hasPostConstructed = false;
	/**
	 * Makes finding or creating the update check a single step, so two callers get the same
	 * operation.
	 */
	private final Object _updateCheckLock = new Object();

	@Inject EntityFactory _entityFactory;
	@Inject OperationFactory _operationFactory;
	@Inject BackgroundExecutor _executor;

	/** The Dao of the class; the PersistenceManager makes it once. */
	public static Dao<UnversionedReference, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(UnversionedReference.class, String.class);
	}

	/** Used by ormlite: the row is persisted. */
	public UnversionedReference()
	{
		// A row read back equals the stored one, so persist writes nothing until a setter clears
		// the flag.
		_persisted.set(true);
	}

	/** A new reference whose current and latest version is entity. */
	public UnversionedReference(String entityId, T entity)
	{
		// entity must not be null. _persisted stays false, so the first persist creates the row.
		_entityId = entityId;
		_current = entity;
		_currentType = entity.getType();
		_currentId = entity.getId();
		_latest = entity;
		_latestType = _currentType;
		_latestId = _currentId;
	}

	public String getEntityId()
	{
		return _entityId;
	}

	/** The version in use. */
	public synchronized T getCurrent()
	{
		// Loaded on first use. If the factory finds nothing, it stays null and is looked up again
		// on the next call.
		if (_current == null)
		{
			_current = (T) _entityFactory.findEntity(_currentType, _currentId);
		}
		return _current;
	}

	/** The newest version found; the current one when no newer is known. */
	public synchronized T getLatest()
	{
		if (_latest == null)
		{
			_latest = (T) _entityFactory.findEntity(_latestType, _latestId);
		}
		// If the latest cannot be found, the current version stands in for it.
		return _latest != null ? _latest : getCurrent();
	}

	/** Points latest at a newer version. */
	public void setLatest(T entity)
	{
		synchronized (this)
		{
			// A null entity, or one with the same type and id, changes nothing and leaves the row
			// clean.
			if (entity == null || (entity.getId().equals(_latestId) && entity.getType().equals(_latestType)))
			{
				return;
			}
			_latest = entity;
			_latestType = entity.getType();
			_latestId = entity.getId();
			_persisted.set(false);
		}
		DpsLog.d(DpsLogCategory.MODEL, "%s has a new latest version %s", this, entity);
	}

	/** True when a newer version than the current one is known. */
	public synchronized boolean hasUpdate()
	{
		// No latest id means no update. Type and id must both match for the two versions to count
		// as the same.
		return _latestId != null && !(_latestId.equals(_currentId) && _latestType.equals(_currentType));
	}

	/**
	 * Makes the latest version current and persists the reference: at once, or on the background
	 * executor when persistInBackground.
	 */
	public void update(boolean persistInBackground)
	{
		synchronized (this)
		{
			if (!hasUpdate())
			{
				return;
			}
			// Call getLatest before _current is replaced, since its fallback reads _current.
			_current = getLatest();
			_currentType = _latestType;
			_currentId = _latestId;
			// The update has been taken, so the auto update flags go with it.
			_forceAutoUpdate = false;
			_tryAutoUpdate = false;
			_persisted.set(false);
		}
		// Persisted outside the monitor, so the database write does not hold this object.
		if (persistInBackground)
		{
			backgroundPersist();
		}
		else
		{
			try
			{
				persist();
			}
			catch (SQLException e)
			{
				// Only logged. _persisted is false again, so a later persist retries.
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", this);
			}
		}
	}

	/** Notes that an update check finished now. */
	public synchronized void setUpdateCompleted()
	{
		_lastUpdateCheck = System.currentTimeMillis();
		_persisted.set(false);
	}

	public synchronized long getVisibilityExpireTimestamp()
	{
		return _visibilityExpireTimestamp;
	}

	public synchronized void setVisibilityExpireTimestamp(long timestamp)
	{
		// Only a real change marks the row for writing; the other setters follow the same rule.
		if (_visibilityExpireTimestamp != timestamp)
		{
			_visibilityExpireTimestamp = timestamp;
			_persisted.set(false);
		}
	}

	public synchronized boolean shouldForceAutoUpdate()
	{
		return _forceAutoUpdate;
	}

	public synchronized void setForceAutoUpdate(boolean value)
	{
		if (_forceAutoUpdate != value)
		{
			_forceAutoUpdate = value;
			_persisted.set(false);
		}
	}

	public synchronized boolean shouldTryAutoUpdate()
	{
		return _tryAutoUpdate;
	}

	public synchronized void setTryAutoUpdate(boolean value)
	{
		if (_tryAutoUpdate != value)
		{
			_tryAutoUpdate = value;
			_persisted.set(false);
		}
	}

	public synchronized boolean shouldTryAutoVisibilityUpdate()
	{
		return _tryAutoVisibilityUpdate;
	}

	public synchronized void setTryAutoVisibilityUpdate(boolean value)
	{
		if (_tryAutoVisibilityUpdate != value)
		{
			_tryAutoVisibilityUpdate = value;
			_persisted.set(false);
		}
	}

	public EntityUpdateCheckOperation checkForUpdate()
	{
		return checkForUpdate(false, false);
	}

	/**
	 * Starts an update check of the kind the current entity needs, or returns the one already
	 * running. A collection flagged to try a visibility update (after a sign-in) gets the
	 * restricted content visibility check instead, which clears the flag once it succeeds.
	 */
	public EntityUpdateCheckOperation checkForUpdate(boolean isTopLevelCollection, boolean forceVisibilityCheck)
	{
		synchronized (_updateCheckLock)
		{
			Operation<?> op = getCurrentStateChangingOperation();
			// A running update check is reused. Any other operation, or none, gets a new check.
			if (!(op instanceof EntityUpdateCheckOperation))
			{
				T current = getCurrent();
				if (current instanceof Publication)
				{
					op = _operationFactory.createPublicationUpdateCheckOperation((UnversionedReference<Publication>) this);
				}
				else if (current instanceof FilteredCollection && shouldTryAutoVisibilityUpdate())
				{
					// Checked before the plain collection case: while the flag is set, the
					// visibility check takes the place of the update check.
					op = _operationFactory.createCollectionVisibilityCheckOperation((UnversionedReference<FilteredCollection>) this);
				}
				else if (current instanceof FilteredCollection)
				{
					op = _operationFactory.createCollectionUpdateCheckOperation((UnversionedReference<FilteredCollection>) this,
							isTopLevelCollection, forceVisibilityCheck);
				}
				else
				{
					op = _operationFactory.createEntityUpdateCheckOperation(this);
				}
			}
			// Called on a new check and on a reused one alike.
			op.resume();
			// This cast holds only while every factory method above returns an
			// EntityUpdateCheckOperation.
			return (EntityUpdateCheckOperation) op;
		}
	}

	public void persist() throws SQLException
	{
		// Set before writing, so concurrent callers write once. A setter during the write clears
		// it, and the next persist writes again.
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
				// Reset, so the next persist retries the failed write.
				_persisted.set(false);
				throw e;
			}
		}
	}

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
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", UnversionedReference.this);
				}
			}
		});
	}

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;
		// The operation owner methods below need this delegate, so they work only after
		// postConstruct.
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
		// Only a visibility check that ended without error or cancel clears the flag. Any other
		// outcome keeps it set for the next update check.
		if (operation instanceof CollectionVisibilityCheckOperation && operation.getThrowable() == null && !operation.isCancelRequested())
		{
			setTryAutoVisibilityUpdate(false);
			try
			{
				// Written at once, on the thread that completed the operation.
				persist();
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", this);
			}
		}
	}

	@Override
	public boolean validateKey(ModificationKey key)
	{
		return _operationOwnerDelegate.validateKey(key);
	}

	@Override
	public String toString()
	{
		return "[UnversionedReference " + _entityId + " current=" + _currentId + " latest=" + _latestId + "]";
	}
}
