/*
 * Keeps a persisted join row from an article id to a shared resource id, together with two File
 * paths. Rows loaded by ormlite start out marked as persisted. New rows are written once through
 * persist, which an atomic flag guards. Operation ownership goes to an OperationOwnerDelegate made
 * in postConstruct, so construct must run before any operation method is called.
 */
package com.pelsania.xom.model.joins;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationOwner;
import com.pelsania.xom.operation.OperationOwnerDelegate;
import com.pelsania.xom.persistence.PersistenceManager;
import com.pelsania.xom.persistence.Persistent;
import com.pelsania.xom.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Links an article to a shared resource it uses: the file in the article's folder
 * (symbolicLinkFrom) stands for the file in the shared resource's folder (symbolicLinkTo).
 */
@DatabaseTable
public class ArticleSharedResource implements OperationOwner, Persistent
{
	/** Guards every database call of this class */
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Static and injected; getDao fails until it has been set.
	 */
	@Inject static PersistenceManager _persistenceManager;

	/**
	 * Generated by the database when the row is first created.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	protected int _id;
	/**
	 * Indexed for lookups of the rows of one article.
	 */
	@DatabaseField(columnName = "articleId", index = true)
	private String _articleId;
	@DatabaseField(columnName = "sharedResourceId")
	private String _sharedResourceId;
	/**
	 * Both File paths are stored as serialized objects.
	 */
	@DatabaseField(columnName = "symbolicLinkFrom", dataType = DataType.SERIALIZABLE)
	private File _symbolicLinkFrom;
	@DatabaseField(columnName = "symbolicLinkTo", dataType = DataType.SERIALIZABLE)
	private File _symbolicLinkTo;

	/**
	 * True once the row is loaded, written, or being written.
	 */
	private final AtomicBoolean _persisted = new AtomicBoolean(false);
	private OperationOwnerDelegate _operationOwnerDelegate;
	private boolean _hasPostConstructed = false;

	@Inject EntityFactory _entityFactory;

	/** The Dao of the class; the PersistenceManager makes it once. */
	public static Dao<ArticleSharedResource, Integer> getDao() throws SQLException
	{
		return _persistenceManager.createDao(ArticleSharedResource.class, Integer.class);
	}

	/** Used by ormlite: the row is persisted. */
	public ArticleSharedResource()
	{
		// ormlite only builds objects for rows it reads, so these objects start out persisted.
		_persisted.set(true);
	}

	public ArticleSharedResource(Article article, SharedResource sharedResource, File symbolicLinkFrom, File symbolicLinkTo)
	{
		// Only the ids are kept; getArticle and getSharedResource look the entities up each time
		// and may return null.
		_articleId = article.getId();
		_sharedResourceId = sharedResource.getId();
		_symbolicLinkFrom = symbolicLinkFrom;
		_symbolicLinkTo = symbolicLinkTo;
	}

	public Article getArticle()
	{
		return _entityFactory.find(Article.class, _articleId);
	}

	public SharedResource getSharedResource()
	{
		return _entityFactory.find(SharedResource.class, _sharedResourceId);
	}

	public File getSymbolicLinkFrom()
	{
		return _symbolicLinkFrom;
	}

	public File getSymbolicLinkTo()
	{
		return _symbolicLinkTo;
	}

	public void persist() throws SQLException
	{
		// getAndSet lets only the first caller write the row; a concurrent second caller returns
		// at once, possibly before that write ends.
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
				// The flag is cleared so that a later call tries the write again.
				_persisted.set(false);
				throw e;
			}
		}
	}

	/** Removes the row. */
	public void delete() throws SQLException
	{
		synchronized (DATABASE_LOCK)
		{
			// The flag is not cleared here, so a later persist on this instance does not write the
			// row again.
			getDao().delete(this);
		}
	}

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;
		_operationOwnerDelegate = new OperationOwnerDelegate(null);
	}

	@Override
	public boolean shouldPostConstruct()
	{
		// Makes construct inject and post-construct this object only once.
		return !_hasPostConstructed;
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation()
	{
		// Needs postConstruct to have run, since the delegate is null until then.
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
		return "[ArticleSharedResource " + _articleId + " " + _symbolicLinkFrom + " -> " + _symbolicLinkTo + "]";
	}
}
