/*
 * Keeps a downloadable shared resource as an ormlite row: where its final and temporary files
 * live, when it was last accessed, and which download stages have finished, held in a bit field.
 * Each object's state is guarded by its own read/write lock, while database work for every
 * instance shares DATABASE_LOCK. Setters require a ModificationKey accepted by validateKey, and
 * persisted fields mark the row for re-saving when they change. The getOrCreate methods return the
 * owner's current state-changing operation when it has the requested type and otherwise ask the
 * inherited operation factory for a new one.
 */
package com.pelsania.xom.model;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.model.vo.ManifestJsonDescriptor;
import com.pelsania.xom.model.vo.SharedResourceDescriptor;
import com.pelsania.xom.operation.FileListDownloadOperation;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.article.SharedResourceDownloadOperation;
import com.pelsania.xom.operation.article.SharedResourceJsonDownloadOperation;
import com.pelsania.xom.operation.article.SharedResourceJsonParseOperation;
import com.pelsania.xom.persistence.ModelObjectCache;
import com.pelsania.xom.persistence.PersistenceManager;
import com.pelsania.xom.persistence.Persistent;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.EntityDeliveryServiceParserException;
import com.pelsania.xom.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * The _persisted flag and _operationFactory used below are inherited from Entity.
 */
@DatabaseTable
public class SharedResource extends Entity<SharedResource> implements Purgeable, Persistent {
    @Inject static PersistenceManager _persistenceManager;
    @Inject static SignalFactory _signalFactory;
    /**
     * Created on the first getDao call and reused by all instances after that.
     */
    static Dao<SharedResource, String> _dao = null;
    
    /** This is the lock that should be used to guard any database operation of any object of class SharedResource */
    public static final Object DATABASE_LOCK = new Object();
    
    /**
     * Changed only through setLastAccessedTime, which also marks the row for saving.
     */
    @DatabaseField(columnName = "lastAccessedTime")
    protected long _lastAccessedTime;
    
    /** The path where temporary data is downloaded */
    @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
    protected File _tempRoot = null;
    
    /** The path where final data is stored */
    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
    protected File _root = null;
    
    /** A bit field of {@link DownloadPart} masks corresponding to completed downloads */
    @DatabaseField(columnName = "downloadFlags")
    protected int _downloadFlags = DownloadPart.NOTHING.mask;
    
    /** This lock guards all of the state changing operations of this object */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    /** This is the read lock for the object's |_lock| field */
    protected final Lock _readLock = _lock.readLock();
    /** This is the write lock for the object's |_lock| field */
    protected final Lock _writeLock = _lock.writeLock();

    /** Unique id used as the directory name of the local storage */
    @DatabaseField(columnName = "localStorageId")
    protected String _localStorageId;
    
    /** The href of the manifest, taken from the descriptor's selfHref */
    @DatabaseField(columnName = "manifestJsonHref")
    protected String _manifestJsonHref;
    
    /**
     * All of the getter methods in this class that return an Operation object use this lock so that
     * only one such operation is looked up or created at a time.
     */
    private final Object _stateChangingOperationLock = new Object();
    
    /**
     * Has no DatabaseField, so it is kept only in memory and is null on objects loaded from the
     * database.
     */
    private ManifestJsonDescriptor _manifestJson = null;

    /**
     * Built in a field initializer, so the static _signalFactory must already be injected when any
     * instance is created, including the no-argument one that ormlite uses.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<SharedResource>>> _changedSignal
            = _signalFactory.createSignal();

    /** Constructor required by ormlite */
    SharedResource() {}
    
    /**
     * A random UUID names both the final directory under the external files dir and the temporary
     * directory under the cache dir, so each new resource gets its own pair of storage paths.
     */
    public SharedResource(SharedResourceDescriptor desc) {
        super(desc);
        
        _localStorageId = UUID.randomUUID().toString();
        
        File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);        
        _root = new File(externalFilesDir, _localStorageId);
        
        File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
        // If the external cache is unavailable, the internal cache dir is used instead, so
        // _tempRoot is still set.
        if (cacheDir == null) {
            DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
            cacheDir = MainApplication.getAppContext().getCacheDir();
        }
        
        _tempRoot = new File(cacheDir, _localStorageId);
        
        _manifestJsonHref = desc.selfHref;
    }

    @Override public void postConstruct() {
        super.postConstruct();

        // Adds this instance to the DAO's object cache under its id. The cast expects the DAO to
        // have been given a ModelObjectCache. A SQLException is only logged, so postConstruct
        // still completes.
        try {
            ModelObjectCache modelObjectCache = (ModelObjectCache) getInternalDao().getObjectCache();
            modelObjectCache.silentPut(SharedResource.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an SharedResource to the ModelObjectCache");
        }
    }
    
    @Override
    public String getType() {
        return "SharedResource";
    }
    
    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json)
            throws EntityDeliveryServiceParserException {
        return null;
    }
    
    /**
     * Compares by reference, so an equal but distinct descriptor still counts as a change. For
     * example, replacing null with a descriptor yields one PropertyChange whose old value is null.
     * No persisted flag is touched, because this field is not stored in the row.
     */
    public void setManifestJson(ModificationKey key, Object caller, ManifestJsonDescriptor manifestJson) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        List<PropertyChange<SharedResource>> changes = new ArrayList<PropertyChange<SharedResource>>();
        _writeLock.lock();
        try {
            if (manifestJson != _manifestJson) {
                changes.add(new PropertyChange<SharedResource>(this, "manifestJson", _manifestJson, manifestJson, caller));
                _manifestJson = manifestJson;
            }
        } finally {
            _writeLock.unlock();
        }

        // Dispatch happens after the write lock is released, so listeners never run while this
        // object's lock is held.
        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    public ManifestJsonDescriptor getManifestJson() {
        _readLock.lock();
        try {
            return _manifestJson;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    protected Dao<SharedResource, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }
    
    /**
     * getDao -- Returns the Dao for the SharedResource class, creating it if necessary.
     * @return Dao -- the database access object you would use for SharedResources
     */
    public static Dao<SharedResource, String> getDao() throws SQLException {
        // Uses a check-then-assign on the static field. After the first success, every caller gets
        // the same DAO.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(SharedResource.class, "SharedResource");
        }

        return _dao;
    }

    public String getManifestJsonHref() {
        _readLock.lock();
        try {
            return _manifestJsonHref;
        } finally {
            _readLock.unlock();
        }
    }
    
    public File getRoot() {
        _readLock.lock();
        try {
            return _root;
        } finally {
            _readLock.unlock();
        }
    }
    
    public File getTempRoot() {
        _readLock.lock();
        try {
            return _tempRoot;
        } finally {
            _readLock.unlock();
        }
    }
    
    /**
     * Every mask except NOTHING (0) is a distinct bit, so masks can be ORed together. JSON with
     * JSON_RESOURCES, for example, gives 0x06.
     */
    public enum DownloadPart {
        NOTHING(0),
        DOWNLOAD_INITIATED(0x01),
        JSON(0x02),
        JSON_RESOURCES(0x04),
        PURGE_IN_PROGRESS(0x08);

        public final int mask; 

        DownloadPart(int mask) {
            this.mask = mask;
        }
    }

    public boolean isInstalled() {
        _readLock.lock();
        try {
            // Only the JSON_RESOURCES bit matters here: flags 0x06 give true and 0x02 gives false.
            return (_downloadFlags & DownloadPart.JSON_RESOURCES.mask) != 0;
        } finally {
            _readLock.unlock();
        }
    }
    
    /**
     * Parts are checked in order. For DOWNLOAD_INITIATED, JSON, JSON_RESOURCES or
     * PURGE_IN_PROGRESS, a missing bit makes the result false at once. NOTHING returns true at
     * once when all flags are 0. For example, flags 0x03 with (JSON, JSON_RESOURCES) gives false
     * at JSON_RESOURCES, and flags 0 with (NOTHING, JSON) gives true without checking JSON.
     */
    public boolean isDownloaded(DownloadPart... parts) {
        _readLock.lock();
        try {
            // The check sits inside the try, so the read lock is still released when the exception
            // is thrown.
            if (parts.length == 0) {
                throw new IllegalArgumentException("Must specify at least one part");
            }
            for (DownloadPart part : parts) {
                switch (part) {
                case NOTHING:
                    if (_downloadFlags == 0) {
                        return true;
                    }
                    break;
                case DOWNLOAD_INITIATED:
                case JSON:
                case JSON_RESOURCES:
                case PURGE_IN_PROGRESS:
                    if ((_downloadFlags & part.mask) == 0) {
                        return false;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled download part: " + part);
                }
            }
        } finally {
            _readLock.unlock();
        }
        
        return true;
    }
    
    /**
     * Parts are applied in order. NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS replace all
     * flags with their own mask, while JSON and JSON_RESOURCES OR in their bit. For example, flags
     * 0x01 then (JSON_RESOURCES) gives 0x05, and (DOWNLOAD_INITIATED, JSON) from any start gives
     * 0x03. No change signal is sent.
     */
    public void setDownloaded(ModificationKey key, DownloadPart... parts) {        
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        
        _writeLock.lock();
        try {
            int preUpdate = _downloadFlags;
            for (DownloadPart part : parts) {
                switch (part) {
                case NOTHING:
                case DOWNLOAD_INITIATED:
                case PURGE_IN_PROGRESS:
                    // Special cases that result in a full stomp
                    _downloadFlags = part.mask;
                    break;
                case JSON:
                case JSON_RESOURCES:
                    // A pending purge is reset before the flag is added
                    if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) > 0) {
                        _downloadFlags = DownloadPart.NOTHING.mask;
                    }
                    _downloadFlags |= part.mask;
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled install part: " + part);
                }
            }
            // Compares the final value with the starting one, so setting bits that are already
            // present does not mark the row dirty.
            if (preUpdate != _downloadFlags) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Serialized on _stateChangingOperationLock so concurrent callers cannot both create one. A
     * current operation of this type is reused. Otherwise a new one is made even if another kind
     * is running.
     */
    public SharedResourceJsonDownloadOperation getOrCreateSharedResourceJsonDownloadOperation(Collection collection,
            Article article) throws IOException {
        synchronized (_stateChangingOperationLock) {
            // Only the single current state-changing operation is examined. An operation of this
            // type that is not current is not found, and a new one is created.
            Operation op = getCurrentStateChangingOperation();
            if (op instanceof SharedResourceJsonDownloadOperation) {
                return (SharedResourceJsonDownloadOperation) op;
            }

            return _operationFactory.createSharedResourceJsonDownloadOperation(collection, article, this);
        }
    }
    
    /**
     * Uses the same lookup-or-create pattern under the same lock, so parse, JSON-download and
     * download requests are serialized against each other.
     */
    public SharedResourceJsonParseOperation getOrCreateSharedResourceJsonParseOperation() {
        synchronized (_stateChangingOperationLock) {
            Operation op = getCurrentStateChangingOperation();
            if (op instanceof SharedResourceJsonParseOperation) {
                return (SharedResourceJsonParseOperation) op;
            }
            
            return _operationFactory.createSharedResourceJsonParseOperation(this);
        }
    }
    
    /**
     * The progress listener reaches only a newly created operation. A reused operation keeps the
     * listener it was created with.
     */
    public SharedResourceDownloadOperation getOrCreateSharedResourceDownloadOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        synchronized (_stateChangingOperationLock) {
            Operation op = getCurrentStateChangingOperation();
            if (op instanceof SharedResourceDownloadOperation) {
                return (SharedResourceDownloadOperation) op;
            }
            
            return _operationFactory.createSharedResourceDownloadOperation(this, progressListener);
        }
    }
    
    @Override
    public String toString() {
        // hashCode tells apart separate in-memory objects that share an id.
        return "[SharedResource " + getId() + " -- " + hashCode() + "]";
    }

    @Override
    public void setLastAccessedTime(ModificationKey key, long time) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try {
            if (_lastAccessedTime != time) {
                _lastAccessedTime = time;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }        
    }

    @Override
    public long getLastAccessedTime() {
        _readLock.lock();
        try {
            return _lastAccessedTime;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public String getLocalStorageId() {
        _readLock.lock();
        try {
            return _localStorageId;
        } finally {
            _readLock.unlock();
        }
    }
}
