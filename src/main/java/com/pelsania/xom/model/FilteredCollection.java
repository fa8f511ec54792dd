/*
 * Stores one filtered view of an EDS Collection as its own row, keyed by the EDS id plus the
 * visibility hash as idFor builds it. Visibility checks go to the stored FilteredCollectionData.
 * Descriptor updates go to this row and, when full, to the EDS collection too. The pin state
 * changes only through setPinState, which needs the owner's modification key, records the change
 * under the entity write lock and dispatches it afterwards. Pin operations come from getOrCreate
 * methods, which each return a registered operation of that class or ask the operation factory for
 * a new one.
 */
package com.pelsania.xom.model;

import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.pinning.ClearPinFlagsOperation;
import com.pelsania.xom.operation.pinning.PinCollectionPagedChunksOperation;
import com.pelsania.xom.operation.pinning.SetPinInProgressOperation;
import com.pelsania.xom.operation.pinning.SetPinnedOperation;
import com.pelsania.xom.operation.pinning.SetPinnedWithErrorOperation;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A collection as the user may see it: an EDS Collection version with the restricted content
 * visibility it was checked with. Its id is the EDS collection's id, with "#" and the visibility
 * hash when there is one. It holds the pin state and its own elements and folders.
 */
@DatabaseTable
public class FilteredCollection extends Collection
{
	/** Guards every database call of this class */
	public static final Object DATABASE_LOCK = new Object();

	public enum PinState
	{
		NONE,
		PIN_IN_PROGRESS,
		PINNED,
		PINNED_WITH_ERROR
	}

	/**
	 * Indexed and persisted so that getEdsCollection can find the EDS collection again after
	 * ormlite loads this row, since _edsCollection is not stored.
	 */
	@DatabaseField(columnName = "edsCollectionId", index = true)
	protected String _edsCollectionId;
	/**
	 * Stored as a serialized object; when null, isVisible reports every entity as visible.
	 */
	@DatabaseField(columnName = "filteredCollectionData", dataType = DataType.SERIALIZABLE)
	protected FilteredCollectionData _filteredCollectionData;
	@DatabaseField(columnName = "pinState")
	protected PinState _pinState = PinState.NONE;

	/**
	 * Null after a database load until getEdsCollection looks it up.
	 */
	private Collection _edsCollection;
	/**
	 * Per-instance lock used only by the getOrCreate pin-operation methods, so concurrent callers
	 * run their find-then-create steps one at a time.
	 */
	private final Object _pinOperationLock = new Object();

	/** Used by ormlite */
	FilteredCollection()
	{
	}

	public FilteredCollection(String id, Collection edsCollection, FilteredCollectionData data)
	{
		super((CollectionDescriptor) edsCollection.getDescriptor());
		// Set from the argument rather than the descriptor, because a filtered id can differ from
		// the EDS id by its "#hash" suffix.
		_id = id;
		_isShell = edsCollection.isShell();
		_edsCollection = edsCollection;
		_edsCollectionId = edsCollection.getId();
		_filteredCollectionData = data;
	}

	/** The Dao of the FilteredCollection class */
	public static Dao<FilteredCollection, String> getDao() throws SQLException
	{
		return dao(FilteredCollection.class);
	}

	/** The id of the filtered collection of an EDS collection id and visibility data. */
	public static String idFor(String edsCollectionId, FilteredCollectionData data)
	{
		// For EDS id "abc", null data or a null hash gives "abc" and hash "h1" gives "abc#h1", so
		// each visibility state of one EDS collection gets its own row.
		return data == null || data.getVisibilityHash() == null ? edsCollectionId : edsCollectionId + "#" + data.getVisibilityHash();
	}

	@Override
	public String getType()
	{
		return "FilteredCollection";
	}

	@Override
	protected Dao<Collection, String> getInternalDao() throws SQLException
	{
		// Raw cast, because a Dao of FilteredCollection is not a Dao of Collection as far as the
		// generics go.
		return (Dao) getDao();
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}

	/** The EDS collection this one filters. */
	public synchronized Collection getEdsCollection()
	{
		// Looked up at most once per instance while the result is non-null; find returns null when
		// the row is gone, so callers must handle null.
		if (_edsCollection == null)
		{
			_edsCollection = _entityFactory.find(Collection.class, _edsCollectionId);
		}
		return _edsCollection;
	}

	public FilteredCollectionData getFilteredCollectionData()
	{
		return _filteredCollectionData;
	}

	/** The same version as the EDS collection. */
	@Override
	public boolean isSame(EntityDescriptor desc)
	{
		// Compares against the EDS collection id, not this row's id, which may carry a "#hash"
		// suffix.
		return desc != null && Objects.equals(_edsCollectionId, desc.getId());
	}

	@Override
	public boolean isVisible(String entityId)
	{
		return _filteredCollectionData == null || _filteredCollectionData.isVisible(entityId);
	}

	@Override
	protected void applyDescriptor(EntityDescriptor desc, boolean isShell, Object caller, List<PropertyChange<Collection>> changes)
	{
		// The descriptor is applied to this row first; only a non-shell descriptor is then passed
		// to the EDS collection's fillShell.
		super.applyDescriptor(desc, isShell, caller, changes);
		Collection eds = getEdsCollection();
		if (eds != null && !isShell)
		{
			eds.fillShell(desc);
		}
	}

	private PinState getPinState()
	{
		// Taken under the read lock so the read does not interleave with setPinState's write.
		_entityReadLock.lock();
		try
		{
			return _pinState;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	public boolean isPinStateSet(PinState state)
	{
		return getPinState() == state;
	}

	public void setPinState(ModificationKey key, Object caller, PinState state)
	{
		// The key is checked before any lock is taken; a wrong key changes nothing.
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		List<PropertyChange<Collection>> changes = new ArrayList<PropertyChange<Collection>>();
		_entityWriteLock.lock();
		try
		{
			// Setting the current state again records no change and leaves the row clean, so
			// dispatch gets an empty list.
			if (_pinState != state)
			{
				changes.add(new PropertyChange<Collection>(this, "pinState", _pinState, state, caller));
				_pinState = state;
				setDirty();
			}
		}
		finally
		{
			_entityWriteLock.unlock();
		}
		// Listeners are called after the write lock is released, so their code never runs while
		// the lock is held.
		dispatch(changes);
	}

	public SetPinInProgressOperation getOrCreateSetPinInProgressOperation()
	{
		synchronized (_pinOperationLock)
		{
			// The same find-or-create pattern is used by each getOrCreate method below, each for
			// its own operation class.
			SetPinInProgressOperation op = findOperation(SetPinInProgressOperation.class);
			return op != null ? op : _operationFactory.createSetCollectionPinInProgressOperation(this);
		}
	}

	public PinCollectionPagedChunksOperation getOrCreatePinPagedChunksOperation()
	{
		synchronized (_pinOperationLock)
		{
			PinCollectionPagedChunksOperation op = findOperation(PinCollectionPagedChunksOperation.class);
			return op != null ? op : _operationFactory.createPinCollectionPagedChunksOperation(this);
		}
	}

	public SetPinnedOperation getOrCreateSetPinnedOperation()
	{
		synchronized (_pinOperationLock)
		{
			SetPinnedOperation op = findOperation(SetPinnedOperation.class);
			return op != null ? op : _operationFactory.createSetCollectionPinnedOperation(this);
		}
	}

	public SetPinnedWithErrorOperation getOrCreateSetPinnedWithErrorOperation()
	{
		synchronized (_pinOperationLock)
		{
			SetPinnedWithErrorOperation op = findOperation(SetPinnedWithErrorOperation.class);
			return op != null ? op : _operationFactory.createSetCollectionPinnedWithErrorOperation(this);
		}
	}

	public ClearPinFlagsOperation getOrCreateClearPinFlagsOperation()
	{
		synchronized (_pinOperationLock)
		{
			ClearPinFlagsOperation op = findOperation(ClearPinFlagsOperation.class);
			return op != null ? op : _operationFactory.createClearPinFlagsOperation(this);
		}
	}
}
