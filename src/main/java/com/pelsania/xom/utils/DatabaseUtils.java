package com.pelsania.xom.utils;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.persistence.PersistenceManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Database look-ups that several screens and operations share. Failures are logged and answered
 * with null or an empty list.
 */
@Singleton
public class DatabaseUtils
{
	/** FilteredCollection ids are the EDS collection id, then "#" and the visibility hash when there is one. */
	static final String HASH_SEPARATOR = "#";

	private final PersistenceManager _persistenceManager;

	@Inject
	public DatabaseUtils(PersistenceManager persistenceManager)
	{
		_persistenceManager = persistenceManager;
	}

	/**
	 * @return the collection with the id, or null
	 */
	public Collection getCollection(String collectionId)
	{
		return find(Collection.class, Collection.DATABASE_LOCK, collectionId);
	}

	/**
	 * @return the filtered collection with the id, or null
	 */
	public FilteredCollection getFilteredCollection(String collectionId)
	{
		return find(FilteredCollection.class, FilteredCollection.DATABASE_LOCK, collectionId);
	}

	/**
	 * @return the references whose current version is a filtered collection seen through a
	 * restricted-content visibility hash
	 */
	@SuppressWarnings("rawtypes")
	public List<UnversionedReference> getAllUnversionedReferenceCollectionWithHash()
	{
		try
		{
			Dao<UnversionedReference, String> dao = UnversionedReference.getDao();
			// Queries run under the entity's DATABASE_LOCK, the same lock the other writers of
			// that table hold.
			synchronized (UnversionedReference.DATABASE_LOCK)
			{
				// SelectArg binds values as parameters. "#" is not a LIKE wildcard, so "%#%"
				// matches any currentId that contains "#", for example "abc#1f2e".
				return dao.queryBuilder().where()
						.eq("currentType", new SelectArg("FilteredCollection"))
						.and().like("currentId", new SelectArg("%" + HASH_SEPARATOR + "%"))
						.query();
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the collection references with a hash");
			// A failure gives an empty list, the same answer as no matches.
			return new ArrayList<UnversionedReference>();
		}
	}

	private <T> T find(Class<T> cls, Object lock, String id)
	{
		// A null id gives null without a query.
		if (id == null)
		{
			return null;
		}
		try
		{
			// The DAO is created outside the lock; only the query itself is serialized.
			Dao<T, String> dao = _persistenceManager.createDao(cls, String.class);
			synchronized (lock)
			{
				// queryForId gives null when no row has the id.
				return dao.queryForId(id);
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load %s %s", cls.getSimpleName(), id);
			// Errors are logged and then look to the caller the same as a missing row.
			return null;
		}
	}
}
