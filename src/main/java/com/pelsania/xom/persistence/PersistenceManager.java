package com.pelsania.xom.persistence;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the DAOs of the persisted classes on the one ApplicationOpenHelper connection source. Each
 * DAO gets the ModelObjectCache, so a row read twice is the same object, and its table is created
 * when missing (the helper's onCreate creates none).
 */
@Singleton
public class PersistenceManager
{
	private final ApplicationOpenHelper _openHelper;
	private final ModelObjectCache _modelObjectCache;
	private final Map<Class<?>, Dao<?, ?>> _daos = new HashMap<Class<?>, Dao<?, ?>>();

	@Inject
	public PersistenceManager(ApplicationOpenHelper openHelper, ModelObjectCache modelObjectCache)
	{
		_openHelper = openHelper;
		_modelObjectCache = modelObjectCache;
	}

	/** DAO of a class whose id is of the given class; made once per class. */
	public synchronized <T, ID> Dao<T, ID> createDao(Class<T> dataClass, Class<ID> idClass) throws SQLException
	{
		// Keyed by the data class alone, so the idClass of the first call is the one kept.
		Dao<T, ID> existing = (Dao<T, ID>) _daos.get(dataClass);
		if (existing != null)
		{
			return existing;
		}
		ConnectionSource connectionSource = _openHelper.getConnectionSource();
		Dao<T, ID> dao = DaoManager.createDao(connectionSource, dataClass);
		// The cache is set before the DAO is shared, so every read through it goes through the
		// cache.
		dao.setObjectCache(_modelObjectCache);
		// Creates the table when it is missing, which restores tables dropped by UpgradeHelper.
		TableUtils.createTableIfNotExists(connectionSource, dataClass);
		// Stored only once it is fully set up. If either step throws, nothing is kept and the next
		// call tries again.
		_daos.put(dataClass, dao);
		DpsLog.d(DpsLogCategory.DATABASE, "Dao ready for %s", dataClass.getSimpleName());
		return dao;
	}

	/** DAO of a String-keyed class; the name only labels the log line. */
	public <T> Dao<T, String> createDao(Class<T> dataClass, String name) throws SQLException
	{
		DpsLog.d(DpsLogCategory.DATABASE, "Creating the %s dao", name);
		return createDao(dataClass, String.class);
	}

	/** DAO of a String-keyed class. */
	public <T> Dao<T, String> createDao(Class<T> dataClass) throws SQLException
	{
		return createDao(dataClass, String.class);
	}
}
