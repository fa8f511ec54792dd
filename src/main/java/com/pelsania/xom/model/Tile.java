/*
 * Stores one indexed tile of an article as an ormlite row, unique per article and index, with an
 * installed flag in the database and its TileData in memory only. The article is loaded lazily
 * from its own table on the first getArticle call. postConstruct creates the change signal and the
 * OperationOwnerDelegate that checks keys and tracks operations, so it must run before any setter,
 * key check or operation call. persist writes the row only when it is dirty and not marked
 * unpersisted, and operation registration and completion go through the delegate under the write
 * lock.
 */
package com.pelsania.xom.model;

import com.pelsania.xom.articlemodel.TileData;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationOwner;
import com.pelsania.xom.operation.OperationOwnerDelegate;
import com.pelsania.xom.persistence.PersistenceManager;
import com.pelsania.xom.persistence.Persistent;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.ModificationKey;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class Tile implements OperationOwner, Persistent {
    /**
     * This is the database id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected int _id;
    
    /**
     * The only tile state besides index and article that is saved in the row.
     */
    @DatabaseField(columnName = "isInstalled")
    private boolean _isInstalled = false;

    final protected ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    final protected Lock _readLock = _lock.readLock();
    final protected Lock _writeLock = _lock.writeLock();
    protected SignalFactory.SignalImpl<List<PropertyChange<Tile>>> _changedSignal;
    private OperationOwnerDelegate _operationOwnerDelegate;
    /**
     * Not a database field, so it is null on tiles loaded from the database.
     */
    private TileData _tileData = null;
    private boolean _hasPostConstructed = false;

    /**
     * _persisted true means there are no unsaved changes. _unpersisted true, set for sideloaded
     * articles, keeps persist from ever writing.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
    private AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
    /**
     * While false, _article is the stub ormlite fills from the foreign column, which carries only
     * the article id.
     */
    private AtomicBoolean _hasLoadedArticle = new AtomicBoolean(false);
    
    @Inject SignalFactory _signalFactory;
    @Inject BackgroundExecutor _executor;
    
    /**
     * Index and articleId form a unique combination in tileQueryIndex, so an article cannot have
     * two rows with the same index.
     */
    @DatabaseField(columnName = "index", indexName = "tileQueryIndex", uniqueCombo = true)
    private int _index;
    @DatabaseField(columnName = "articleId", foreign = true, indexName = "tileQueryIndex", uniqueCombo = true)
    private Article _article;

    /** This is the lock that should be used to guard any database operation of any object of class Tile */
    public static final Object DATABASE_LOCK = new Object();

    static Dao<Tile, Integer> _dao = null;
    @Inject static PersistenceManager _persistenceManager;
    
    static public Dao<Tile, Integer> getDao() throws SQLException {
        if (_dao == null) {
            // Created once and reused; the id type passed is Integer, matching the generated int
            // id.
            _dao = _persistenceManager.createDao(Tile.class, Integer.class);
        }
        return _dao;
    }

    /**
     * Used for rows loaded from the database, so the tile starts with nothing to save.
     */
    public Tile() {
        _persisted.set(true);
    }

    /**
     * Builds a new tile from parsed data. The article is already a live object, so no lazy load
     * happens later, and the row starts dirty. A sideloaded article makes the tile installed and
     * unpersisted.
     */
    public Tile (TileData tileData, Article article) {
        _haveLoadedCurrentStateChangingOperation.set(true);
        _hasLoadedArticle.set(true);
        
        _tileData = tileData;
        _index = tileData.index;
        
        _article = article;
        _isInstalled |= _article.isInstalled(false) || article.isSideloaded();
        _unpersisted.set(article.isSideloaded());
    }
    
    public TileData getTileData() {
        _readLock.lock();
        try {
            return _tileData;
        } finally {
            _readLock.unlock();
        }
    }
    
    public int getIndex() {
        _readLock.lock();
        try {
            return _index;
        } finally {
            _readLock.unlock();
        }
    }
    
    public Article getArticle() {
        // Locking on the flag lets only the first caller query; later callers wait, then just read
        // the field. If the query throws, the flag stays set and _article keeps the stub. If no
        // row matches, queryForId returns null and _article becomes null.
        synchronized(_hasLoadedArticle) {
            if (!_hasLoadedArticle.getAndSet(true)) {
                String articleId = _article.getId();
                // Serializes this query with all other Article database work through Article's
                // class-wide lock.
                synchronized(Article.DATABASE_LOCK) {
                    try {
                        _article = Article.getDao().queryForId(articleId);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Article from Database");
                    }
                }
            }
        }
        
        _readLock.lock();
        try {
            return _article;
        } finally {
            _readLock.unlock();
        }
    }
    
    public boolean isInstalled() {
        _readLock.lock();
        try {
            return _isInstalled;
        } finally {
            _readLock.unlock();
        }
    }
    
    public void setTileData(ModificationKey key, TileData tileData) {
        // Accepts either the tile's own key or its article's key; the getArticle call may trigger
        // the lazy database load.
        if (!validateKey(key) && !getArticle().validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try {
            if (_tileData != tileData) {
                TileData oldValue = _tileData;
                _tileData = tileData;
                // Dispatch runs while the write lock is still held, so listeners execute inside
                // this tile's lock.
                _changedSignal.dispatch(PropertyChange.createList(this, "tileData", oldValue, tileData));
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    public void setInstalled(ModificationKey key, boolean isInstalled) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try {
            if (_isInstalled != isInstalled) {
                _isInstalled = isInstalled;
                // After the assignment, !_isInstalled equals the previous value. A change from
                // true to false, for example, reports old true and new false.
                _changedSignal.dispatch(PropertyChange.createList(this, "isInstalled", !_isInstalled, isInstalled));
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }
    
    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        _changedSignal = _signalFactory.createSignal();
        // Sideloaded tiles accept the key of their article
        _operationOwnerDelegate = new OperationOwnerDelegate(null) {
            @Override
            public synchronized boolean validateKey(ModificationKey key) {
                // For sideloaded articles only the article's key is accepted; otherwise the
                // delegate's own check decides.
                Article article = Tile.this.getArticle();
                return article.isSideloaded() ? article.validateKey(key) : super.validateKey(key);
            }
        };
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    /**
     * getAndSet clears the dirty state before writing, so repeated calls write once per change; a
     * failed write leaves it dirty.
     */
    public void persist() throws SQLException {
        // The read lock stops setters, which need the write lock, from changing fields while the
        // row is written.
        _readLock.lock();
        try {
            // When _unpersisted is set, getAndSet still marks the tile persisted, so pending
            // changes are dropped rather than retried. Example: after setInstalled, the first call
            // writes and the second skips.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                try {
                    synchronized(DATABASE_LOCK) {
                        Tile.getDao().createOrUpdate(this);
                    }
                } catch (SQLException e) {
                    _persisted.set(false);
                    throw e;
                }
            }
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        // Takes no lock and needs the delegate, so postConstruct must have run.
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }
    
    @Override
    public void registerOperation(Operation<?> operation) {
        _writeLock.lock();
        try {
            // Holding the write lock keeps registration from overlapping a persist or a setter on
            // this tile.
            _operationOwnerDelegate.registerOperation(operation);
        } finally {
            _writeLock.unlock();
        }
    }
    
    @Override
    public void operationComplete(Operation<?> operation) {
        _writeLock.lock();
        try {
            _operationOwnerDelegate.operationComplete(operation);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        // Delegates to the override built in postConstruct, which checks the article's key when
        // the article is sideloaded.
        return _operationOwnerDelegate.validateKey(key);
    }
}
