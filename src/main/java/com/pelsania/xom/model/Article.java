package com.pelsania.xom.model;

import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.articlemodel.TileData;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.joins.ArticleSharedResource;
import com.pelsania.xom.model.vo.ArticleDescriptor;
import com.pelsania.xom.model.vo.ArticleManifestDescriptor;
import com.pelsania.xom.model.vo.DescriptorTypes;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.model.vo.ManifestJsonDescriptor;
import com.pelsania.xom.signal.ChangeSignalMessage;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.EntityDeliveryServiceParserException;
import com.pelsania.xom.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An article: its files download into its root (through its temp root) by the manifest, in
 * parts kept as DownloadPart bits; parsing its article.xml or Folio.xml gives its tiles and
 * overlays, which live in memory only, so an article read back from the database is parsed again.
 */
@DatabaseTable
public class Article extends ContentElement<Article> implements Purgeable
{
	/** Guards every database call of this class */
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Download state bits. NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS replace all bits; the
	 * others are added (a pending purge is cleared first).
	 */
	public enum DownloadPart
	{
		/**
		 * These masks are stored in the downloadFlags column, so their values must not change.
		 * Each part is one bit; for example MANIFEST plus CONTENT is 0x0A.
		 */
		NOTHING(0),
		DOWNLOAD_INITIATED(0x01),
		MANIFEST(0x02),
		ARTICLE_AND_OVERLAYS_XML(0x04),
		CONTENT(0x08),
		SHARED_RESOURCES(0x10),
		PURGE_IN_PROGRESS(0x20);

		public final int mask;

		DownloadPart(int mask)
		{
			this.mask = mask;
		}
	}

	@DatabaseField(columnName = "downloadFlags")
	protected int _downloadFlags = DownloadPart.NOTHING.mask;
	@DatabaseField(columnName = "manifest", dataType = DataType.SERIALIZABLE)
	protected ArticleManifestDescriptor _manifest;

	/**
	 * The fields from here on are not database fields. They are lost when the article is read back
	 * and only return by parsing it again.
	 */
	private boolean _isParsed = false;
	private List<Tile> _tiles;
	/**
	 * Starts empty rather than null, and every setter here replaces it with a list, so getOverlays
	 * never returns null.
	 */
	private Iterable<Overlay> _overlays = Collections.emptyList();
	private List<ArticleSharedResource> _articleSharedResources;
	private ManifestJsonDescriptor _manifestJson;
	private String _namedAnchor;
	/**
	 * Zero means no parsed size is known yet, and getDimensions then uses the descriptor.
	 */
	private int _parsedWidth;
	private int _parsedHeight;
	private SignalFactory.SignalImpl<ChangeSignalMessage<String>> _namedAnchorChangedSignal;

	/** The Dao of the Article class, made on first use */
	public static Dao<Article, String> getDao() throws SQLException
	{
		return dao(Article.class);
	}

	/** Used by ormlite and for foreign shells */
	public Article()
	{
	}

	public Article(ArticleDescriptor desc)
	{
		super(desc);
	}

	@Override
	public String getType()
	{
		return "Article";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		EntityDescriptor desc = DescriptorTypes.fromJson(EntityDescriptor.readJsonObject(json), DescriptorTypes.ARTICLE);
		if (!(desc instanceof ArticleDescriptor))
		{
			throw new EntityDeliveryServiceParserException("Not an article: " + desc.entityType);
		}
		return desc;
	}

	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		// The signal exists only after postConstruct. Before that, setNamedAnchor and the signal
		// getter cannot be used.
		_namedAnchorChangedSignal = _signalFactory.createSignal();
	}

	private ArticleDescriptor getArticleDescriptor()
	{
		EntityDescriptor desc = getDescriptor();
		// An entity without an ArticleDescriptor yields a fresh one with default values, so these
		// getters never return null for it.
		return desc instanceof ArticleDescriptor ? (ArticleDescriptor) desc : new ArticleDescriptor();
	}

	public String getManifestHref()
	{
		return getArticleDescriptor().getManifestHref();
	}

	/** The href of the folder of the article's files. */
	public String getContentHref()
	{
		return getArticleDescriptor().getContentHref();
	}

	public boolean isLegacyFolioFormat()
	{
		return getArticleDescriptor().isLegacyFolio;
	}

	/** True when its HTML is served from its content href rather than from the downloaded files. */
	public boolean isServedFromPhoneGap()
	{
		return getArticleDescriptor().isServedFromPhoneGap;
	}

	public boolean isMigrated()
	{
		return getArticleDescriptor().isMigrated;
	}

	/** The plain text of the article, when the service gives it; else null. */
	public String getArticleText()
	{
		return getArticleDescriptor().articleText;
	}

	/** The article's page size: as parsed when known, else as the service gives it; null when unknown. */
	public Dimension getDimensions()
	{
		_entityReadLock.lock();
		try
		{
			// A parsed size wins over the service's size. Only these fields are read under the
			// lock; the descriptor is read after it.
			if (_parsedWidth > 0 && _parsedHeight > 0)
			{
				return new Dimension(_parsedWidth, _parsedHeight);
			}
		}
		finally
		{
			_entityReadLock.unlock();
		}
		ArticleDescriptor desc = getArticleDescriptor();
		return desc.width > 0 && desc.height > 0 ? new Dimension(desc.width, desc.height) : null;
	}

	public ArticleManifestDescriptor getManifest()
	{
		_entityReadLock.lock();
		try
		{
			return _manifest;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	public void setManifest(ModificationKey key, Object caller, ArticleManifestDescriptor manifest)
	{
		checkKey(key);
		List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
		_entityWriteLock.lock();
		try
		{
			// Compares by identity, so a new but equal manifest still counts as a change and marks
			// the entity dirty.
			if (_manifest != manifest)
			{
				changes.add(new PropertyChange<Article>(this, "manifest", _manifest, manifest, caller));
				_manifest = manifest;
				setDirty();
			}
		}
		finally
		{
			_entityWriteLock.unlock();
		}
		// Dispatch happens after unlocking, so listeners never run under the write lock. The list
		// is empty when nothing changed.
		dispatch(changes);
	}

	/** The parsed manifest.json of the shared resources, kept in memory only. */
	public ManifestJsonDescriptor getManifestJson()
	{
		_entityReadLock.lock();
		try
		{
			return _manifestJson;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	public void setManifestJson(ModificationKey key, Object caller, ManifestJsonDescriptor manifestJson)
	{
		checkKey(key);
		List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
		_entityWriteLock.lock();
		try
		{
			if (_manifestJson != manifestJson)
			{
				changes.add(new PropertyChange<Article>(this, "manifestJson", _manifestJson, manifestJson, caller));
				// There is no setDirty here because manifestJson is not a database field.
				_manifestJson = manifestJson;
			}
		}
		finally
		{
			_entityWriteLock.unlock();
		}
		dispatch(changes);
	}

	/** Takes the store product ids that unlock the article. */
	public void setProductIds(ModificationKey key, Object caller, List<String> productIds)
	{
		checkKey(key);
		List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
		_entityWriteLock.lock();
		try
		{
			ArticleDescriptor desc = getArticleDescriptor();
			// Compared by content. A copy is stored, so later changes to the caller's list do not
			// reach the descriptor.
			if (!desc.productIds.equals(productIds))
			{
				changes.add(new PropertyChange<Article>(this, "productIds", new ArrayList<String>(desc.productIds), productIds, caller));
				desc.productIds = new ArrayList<String>(productIds);
				// Writes the descriptor back. This is needed when getArticleDescriptor had to make
				// a fresh one.
				_descriptor = desc;
				setDirty();
			}
		}
		finally
		{
			_entityWriteLock.unlock();
		}
		dispatch(changes);
	}

	public boolean isParsed()
	{
		_entityReadLock.lock();
		try
		{
			return _isParsed;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	/** Marks the article parsed or not; not parsed drops its tiles and overlays from memory. */
	public void setParsed(ModificationKey key, Object caller, boolean isParsed)
	{
		checkKey(key);
		List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
		_entityWriteLock.lock();
		try
		{
			if (_isParsed != isParsed)
			{
				changes.add(new PropertyChange<Article>(this, "isParsed", _isParsed, isParsed, caller));
				_isParsed = isParsed;
				if (!isParsed)
				{
					_overlays = Collections.emptyList();
				}
			}
		}
		finally
		{
			_entityWriteLock.unlock();
		}
		dispatch(changes);
	}

	/** True when every given part is downloaded. NOTHING is true when no part is. */
	public boolean isDownloaded(DownloadPart... parts)
	{
		_entityReadLock.lock();
		try
		{
			for (DownloadPart part : parts)
			{
				// NOTHING asks that all bits be clear, so isDownloaded(NOTHING, CONTENT) is never
				// true. With no parts given, the result is true.
				if (part == DownloadPart.NOTHING ? _downloadFlags != 0 : (_downloadFlags & part.mask) == 0)
				{
					return false;
				}
			}
			return true;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	public void setDownloaded(ModificationKey key, Object caller, DownloadPart part)
	{
		checkKey(key);
		List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
		_entityWriteLock.lock();
		try
		{
			int old = _downloadFlags;
			switch (part)
			{
			case NOTHING:
			case DOWNLOAD_INITIATED:
			case PURGE_IN_PROGRESS:
				// Replaces every bit. For example, flags of 0x0E followed by PURGE_IN_PROGRESS
				// give 0x20.
				_downloadFlags = part.mask;
				break;
			default:
				// A part finishing while a purge is pending starts over from 0. For example, 0x20
				// followed by CONTENT gives 0x08, not 0x28.
				if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) != 0)
				{
					_downloadFlags = DownloadPart.NOTHING.mask;
				}
				_downloadFlags |= part.mask;
				break;
			}
			// Only a real change marks the entity dirty and is dispatched.
			if (old != _downloadFlags)
			{
				changes.add(new PropertyChange<Article>(this, "downloadFlags", old, _downloadFlags, caller));
				setDirty();
			}
		}
		finally
		{
			_entityWriteLock.unlock();
		}
		dispatch(changes);
	}

	/**
	 * True when the article's files are downloaded (and, if requireSharedResources, its shared
	 * resources too). Sideloaded articles are always installed.
	 */
	public boolean isInstalled(boolean requireSharedResources)
	{
		if (isSideloaded())
		{
			return true;
		}
		return requireSharedResources ? isDownloaded(DownloadPart.CONTENT, DownloadPart.SHARED_RESOURCES) : isDownloaded(DownloadPart.CONTENT);
	}

	/**
	 * A parsed descriptor (isParsed, tileDatas, overlays from article.xml or Folio.xml) sets the
	 * tiles and overlays; any other descriptor updates the entity.
	 */
	@Override
	public void updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean isShell)
	{
		// A descriptor counts as a parse result when isParsed is set or it carries tile data.
		// Anything else takes the normal entity update.
		if (!(desc instanceof ArticleDescriptor) || (!((ArticleDescriptor) desc).isParsed && ((ArticleDescriptor) desc).tileDatas == null))
		{
			super.updateWith(key, caller, desc, isShell);
			return;
		}
		checkKey(key);
		ArticleDescriptor parsed = (ArticleDescriptor) desc;
		// Tiles are built and persisted before taking the write lock, since persisting goes to the
		// database.
		List<Tile> tiles = new ArrayList<Tile>();
		if (parsed.tileDatas != null)
		{
			// Existing tiles are reused by index, so an index keeps its Tile object. If two tiles
			// share an index, the last one found wins.
			List<Tile> existing = getTiles();
			for (TileData tileData : parsed.tileDatas)
			{
				Tile tile = null;
				for (Tile t : existing)
				{
					if (t.getIndex() == tileData.index)
					{
						tile = t;
					}
				}
				if (tile == null)
				{
					tile = _entityFactory.construct(new Tile(tileData, this));
				}
				else
				{
					tile.setTileData(key, tileData);
				}
				try
				{
					tile.persist();
				}
				catch (SQLException e)
				{
					// A tile that fails to persist is still kept in the in-memory list.
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist tile %d of %s", tileData.index, this);
				}
				tiles.add(tile);
			}
		}
		List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
		_entityWriteLock.lock();
		try
		{
			_tiles = tiles;
			_overlays = parsed.overlays == null ? Collections.<Overlay>emptyList() : parsed.overlays;
			// A zero or negative parsed size keeps the previous one.
			if (parsed.width > 0 && parsed.height > 0)
			{
				_parsedWidth = parsed.width;
				_parsedHeight = parsed.height;
			}
			// The tiles change is always dispatched, with null as its old value.
			changes.add(new PropertyChange<Article>(this, "tiles", null, tiles, caller));
			if (_isParsed != parsed.isParsed)
			{
				changes.add(new PropertyChange<Article>(this, "isParsed", _isParsed, parsed.isParsed, caller));
				_isParsed = parsed.isParsed;
			}
		}
		finally
		{
			_entityWriteLock.unlock();
		}
		dispatch(changes);
	}

	/** The article's tiles in index order: those parsed, else those in the database (without tile data). */
	public List<Tile> getTiles()
	{
		_entityReadLock.lock();
		try
		{
			if (_tiles != null)
			{
				// Returns a copy, so callers cannot change the article's list.
				return new ArrayList<Tile>(_tiles);
			}
		}
		finally
		{
			_entityReadLock.unlock();
		}
		try
		{
			synchronized (Tile.DATABASE_LOCK)
			{
				// This path runs only before the first parse. These tiles come back in index order
				// but without tile data.
				return Tile.getDao().queryBuilder().orderBy("index", true).where().eq("articleId", this).query();
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the tiles of %s", this);
			return new ArrayList<Tile>();
		}
	}

	/** The tile of that index, or null. */
	public Tile getTile(int index)
	{
		for (Tile tile : getTiles())
		{
			if (tile.getIndex() == index)
			{
				return tile;
			}
		}
		return null;
	}

	/** The overlays of the parsed article; empty when not parsed. */
	public Iterable<Overlay> getOverlays()
	{
		_entityReadLock.lock();
		try
		{
			return _overlays;
		}
		finally
		{
			_entityReadLock.unlock();
		}
	}

	/**
	 * The shared resources the article links to; null when they were not set yet (none are in
	 * the database).
	 */
	public List<ArticleSharedResource> getArticleSharedResources()
	{
		// Guarded by this object's monitor, not the entity locks. getAndResetNamedAnchor uses the
		// same monitor.
		synchronized (this)
		{
			if (_articleSharedResources == null)
			{
				try
				{
					List<ArticleSharedResource> rows;
					synchronized (ArticleSharedResource.DATABASE_LOCK)
					{
						rows = ArticleSharedResource.getDao().queryForEq("articleId", getId());
					}
					// An empty result stays null, so every call queries again until rows exist.
					_articleSharedResources = rows.isEmpty() ? null : rows;
				}
				catch (SQLException e)
				{
					// On failure the field stays null and the next call tries again.
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the shared resources of %s", this);
				}
			}
			return _articleSharedResources == null ? null : new ArrayList<ArticleSharedResource>(_articleSharedResources);
		}
	}

	/** Replaces the article's shared resource links; the rows are written at once. */
	public void setArticleSharedResources(ModificationKey key, Object caller, List<ArticleSharedResource> resources) throws SQLException
	{
		checkKey(key);
		// Rows in the old list but not the new one are deleted by equals(). Every new row is
		// persisted, including unchanged ones.
		List<ArticleSharedResource> old = getArticleSharedResources();
		old = old == null ? new ArrayList<ArticleSharedResource>() : old;
		synchronized (this)
		{
			for (ArticleSharedResource resource : old)
			{
				if (!resources.contains(resource))
				{
					resource.delete();
				}
			}
			for (ArticleSharedResource resource : resources)
			{
				_entityFactory.construct(resource).persist();
			}
			_articleSharedResources = new ArrayList<ArticleSharedResource>(resources);
		}
		// This is always dispatched, even when the list did not change.
		dispatch(Collections.singletonList(new PropertyChange<Article>(this, "articleSharedResources", old, resources, caller)));
	}

	/** Signal of named anchor requests; the message's sender is this article. */
	public Signal<ChangeSignalMessage<String>> getNamedAnchorChangedSignal()
	{
		return _namedAnchorChangedSignal;
	}

	/** Asks the article's view to go to a named anchor. */
	public void setNamedAnchor(String namedAnchor)
	{
		synchronized (this)
		{
			_namedAnchor = namedAnchor;
		}
		// Dispatch happens outside the monitor. A listener can take the anchor with
		// getAndResetNamedAnchor, after which it reads null.
		_namedAnchorChangedSignal.dispatch(new ChangeSignalMessage<String>(this, namedAnchor));
	}

	/** The pending named anchor, which is cleared. */
	public synchronized String getAndResetNamedAnchor()
	{
		String namedAnchor = _namedAnchor;
		_namedAnchor = null;
		return namedAnchor;
	}

	private void checkKey(ModificationKey key)
	{
		// An invalid key throws before anything is read or changed.
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
	}
}
