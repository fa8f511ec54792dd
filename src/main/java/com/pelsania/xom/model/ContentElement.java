package com.pelsania.xom.model;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.utils.ModificationKey;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * An entity that can be an element of a collection (article, collection, banner), with the
 * metadata the views, analytics and sharing show. Articles and collections also download files
 * into their own folders (root and temp root, named by the local storage id).
 */
public abstract class ContentElement<T extends ContentElement<T>> extends Entity<T>
{
	@DatabaseField(columnName = "lastAccessedTime")
	protected long _lastAccessedTime;
	@DatabaseField(columnName = "localStorageId")
	protected String _localStorageId;
	@DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
	protected File _root;
	@DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
	protected File _tempRoot;

	protected ContentElement()
	{
	}

	protected ContentElement(EntityDescriptor desc)
	{
		super(desc);
		// A new random id for each new entity names both folders, so two entities never share
		// files.
		_localStorageId = UUID.randomUUID().toString();
		_root = new File(MainApplication.getAppContext().getExternalFilesDir(null), _localStorageId);
		File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
		// Falls back to the internal cache when there is no external cache folder.
		if (cacheDir == null)
		{
			DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
			cacheDir = MainApplication.getAppContext().getCacheDir();
		}
		_tempRoot = new File(cacheDir, _localStorageId);
	}

	/** The entity's name: the last part of its URN. */
	public String getName()
	{
		String entityId = getEntityId();
		if (entityId == null)
		{
			return getId();
		}
		// For example, "a:b:c" gives "c". An id with no colon is returned whole. With no entityId,
		// the versioned id is used.
		int index = entityId.lastIndexOf(':');
		return index < 0 ? entityId : entityId.substring(index + 1);
	}

	public String getTitle()
	{
		EntityDescriptor d = getDescriptor();
		return d == null ? null : d.title;
	}

	public String getShortTitle()
	{
		EntityDescriptor d = getDescriptor();
		// An empty string when the descriptor has no short title. Null only without a descriptor.
		return d == null ? null : d.shortTitle == null ? "" : d.shortTitle;
	}

	public String getAbstract()
	{
		EntityDescriptor d = getDescriptor();
		return d == null ? null : d.abstract_;
	}

	public String getShortAbstract()
	{
		EntityDescriptor d = getDescriptor();
		return d == null ? null : d.shortAbstract;
	}

	public String getSocialSharingUrl()
	{
		EntityDescriptor d = getDescriptor();
		return d == null ? null : d.socialShareUrl;
	}

	public boolean isAd()
	{
		EntityDescriptor d = getDescriptor();
		return d != null && d.isAd;
	}

	/** The store product ids that unlock this element. */
	public List<String> getProductIds()
	{
		EntityDescriptor d = getDescriptor();
		// A read-only copy, so the descriptor's list cannot be changed through it.
		return d == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(d.productIds));
	}

	/** The href of a named link of the descriptor, resolved by the caller against the delivery url. */
	public String getLinkHref(String name)
	{
		EntityDescriptor d = getDescriptor();
		return d == null ? null : d.getLinkHref(name);
	}

	public File getRoot()
	{
		_entityReadLock.lock();
		try
		{
			return _root;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	public File getTempRoot()
	{
		_entityReadLock.lock();
		try
		{
			return _tempRoot;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	public String getLocalStorageId()
	{
		return _localStorageId;
	}

	public long getLastAccessedTime()
	{
		_entityReadLock.lock();
		try
		{
			return _lastAccessedTime;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	public void setLastAccessedTime(ModificationKey key, long time)
	{
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		_entityWriteLock.lock();
		try
		{
			// The same time again does not mark the row dirty, so it causes no write.
			if (_lastAccessedTime != time)
			{
				_lastAccessedTime = time;
				setDirty();
			}
		}
		finally
		{
			_entityWriteLock.unlock();
		}
	}
}
