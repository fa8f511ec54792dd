/*
 * Stores accounts in an ORMLite table keyed by id, with a title and serialized lists of
 * permissions and PreflightPublication objects. The DAO is built lazily from the statically
 * injected PersistenceManager, so static injection must come first. postConstruct registers the
 * instance in the DAO's ModelObjectCache. persist writes the instance at most once.
 * backgroundPersist runs persist on the injected BackgroundExecutor.
 */
package com.pelsania.xom.model.preflight;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.persistence.ModelObjectCache;
import com.pelsania.xom.persistence.PersistenceManager;
import com.pelsania.xom.persistence.Persistent;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class MasterAccount implements Persistent, Comparable<MasterAccount>
{
   /* ========== Static ========== */

   @Inject
   static PersistenceManager _persistenceManager;
   static Dao<MasterAccount, String> _dao = null;
   public static final Object DATABASE_LOCK = new Object();
   @SuppressWarnings("unused")
   public static Dao<MasterAccount, String> getDao() throws SQLException
   {
      // The DAO is created on first use and then shared by every instance and later call.
      if (null == _dao)
      {
         _dao = _persistenceManager.createDao(MasterAccount.class);
      }
      return _dao;
   }

   @DatabaseField(columnName = "id", id = true)
   private String _id;

   @DatabaseField(columnName = "title")
   private String _title;

   /**
    * DataType.SERIALIZABLE stores the list with Java serialization, so each publication is written
    * and read through PreflightPublication's writeObject and readObject.
    */
   @DatabaseField(columnName = "permissions", dataType = DataType.SERIALIZABLE)
   private ArrayList<String> _permissions;

   @DatabaseField(columnName = "publications", dataType = DataType.SERIALIZABLE)
   private ArrayList<PreflightPublication> _publications;

   @SuppressWarnings("unused")
   public MasterAccount()
   {
   }

   public MasterAccount(String id, String title, ArrayList<String> permissions,  ArrayList<PreflightPublication> publications)
   {
      _id = id;
      _title = title;
      _permissions = permissions;
      _publications = publications;
   }

   public String getTitle()
   {
      return _title;
   }

   public List<String> getPermissions() { return _permissions; }

   public List<PreflightPublication> getPublications()
   {
      return _publications;
   }

   /* ========== Inject ========== */

   @Inject
   BackgroundExecutor _executor;

   /* ========== Persistence ========== */

   protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
   protected final Lock _readLock = _lock.readLock();
   protected final Lock _writeLock = _lock.writeLock();
   private boolean _hasPostConstructed = false;
   protected final AtomicBoolean _persisted = new AtomicBoolean(false);
   private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

   @Override
   public void postConstruct()
   {
      // The flag is set before the cache put, so shouldPostConstruct returns false even if the put
      // below fails.
      _hasPostConstructed = true;

      try
      {
         // The cast requires the DAO's object cache to be a ModelObjectCache. A SQLException here
         // is only logged, and the instance stays uncached.
         ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
         cache.silentPut(MasterAccount.class, _id, this);
      } catch (SQLException e)
      {
         DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an MasterAccount to the ModelObjectCache");
      }
   }

   @Override
   public boolean shouldPostConstruct()
   {
      return !_hasPostConstructed;
   }

   public void persist() throws SQLException
   {
      _readLock.lock();
      try
      {
         // _persisted is set before createOrUpdate runs, so only the first call on an instance
         // reaches the write, whatever its outcome.
         if (!_persisted.getAndSet(true) && !_unpersisted.get())
         {
            // The shared static lock serializes writes to this table across all instances.
            synchronized (DATABASE_LOCK)
            {
               getDao().createOrUpdate(this);
            }

            DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%s persisted.", getClass().getSimpleName(), _id, Integer.toHexString(hashCode()));
         }
      } finally
      {
         _readLock.unlock();
      }
   }

   public void backgroundPersist()
   {
      // This returns at once. A failed write is only logged, and the caller is never told about
      // it.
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
               DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist account [%s]", MasterAccount.this);
            }
         }
      });
   }

   @Override
   public int compareTo(MasterAccount another)
   {
      // Compares titles ignoring case, so "alpha" sorts before "Beta".
      return this._title.compareToIgnoreCase(another._title);
   }
}
