/*
 * Represents a publication whose top-level collection is reached through a CollectionElement owned
 * by the publication at index 0. getTopLevelContent builds a shell collection descriptor from the
 * "topLevelContent" link. It reuses an element already stored for this publication's id, or else
 * creates the filtered collection, its unversioned reference and the element, and persists them.
 * The result is cached in memory. getPublication looks up the publication's UnversionedReference
 * by entity id and asks the entity factory to create it when the lookup finds nothing or fails.
 */
package com.pelsania.xom.model;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.DescriptorTypes;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.model.vo.LinkDescriptor;
import com.pelsania.xom.model.vo.PublicationDescriptor;
import com.pelsania.xom.utils.EntityDeliveryServiceParserException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

/**
 * A publication (a project): its logo and its top-level content, a collection. Its
 * UnversionedReference is keyed on "urn:" + the project id.
 */
@DatabaseTable
public class Publication extends Entity<Publication>
{
	/** Guards every database call of this class */
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Not a database field; it is filled lazily by getTopLevelContent.
	 */
	private CollectionElement _topLevelContent;

	/** Used by ormlite */
	Publication()
	{
	}

	public Publication(PublicationDescriptor desc)
	{
		super(desc);
	}

	/** The shell descriptor of the top-level collection the publication links to, or null. */
	public static CollectionDescriptor getTopLevelContentDescriptor(PublicationDescriptor desc)
	{
		// A null desc gives null, while a non-null desc is expected to carry a links map.
		LinkDescriptor link = desc == null ? null : desc.links.get("topLevelContent");
		if (link == null || link.href == null)
		{
			return null;
		}
		CollectionDescriptor collection = new CollectionDescriptor();
		collection.selfHref = link.href;
		// The entity id and version come from the link's extra data as strings; a missing key
		// leaves the field null.
		Object entityId = link.otherData.get("entityId");
		collection.entityId = entityId == null ? null : entityId.toString();
		Object version = link.otherData.get("version");
		collection.version = version == null ? null : version.toString();
		// Marked as a shell because it holds only what the link carries.
		collection.isShell = true;
		return collection;
	}

	@Override
	public String getType()
	{
		return "Publication";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		// Parsed with the publication type as the default; any other descriptor type is rejected.
		EntityDescriptor desc = DescriptorTypes.fromJson(EntityDescriptor.readJsonObject(json), DescriptorTypes.PUBLICATION);
		if (!(desc instanceof PublicationDescriptor))
		{
			throw new EntityDeliveryServiceParserException("Not a publication: " + desc.entityType);
		}
		return desc;
	}

	@Override
	protected Dao<Publication, String> getInternalDao() throws SQLException
	{
		return dao(Publication.class);
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}

	public String getTitle()
	{
		EntityDescriptor desc = getDescriptor();
		return desc == null ? null : desc.title;
	}

	public String getLogoHref()
	{
		EntityDescriptor desc = getDescriptor();
		return desc == null ? null : desc.getLinkHref("logo");
	}

	/**
	 * The element that holds the publication's top-level collection (it has no parent
	 * collection), made and persisted on first use; null while the publication is a shell.
	 */
	public synchronized CollectionElement getTopLevelContent()
	{
		// Once set, later calls return the cached element even if the descriptor has changed
		// since.
		if (_topLevelContent != null)
		{
			return _topLevelContent;
		}
		EntityDescriptor desc = getDescriptor();
		CollectionDescriptor topLevel = desc instanceof PublicationDescriptor ? getTopLevelContentDescriptor((PublicationDescriptor) desc) : null;
		// Nothing is cached here, so a later call, for example once the descriptor is no longer a
		// shell, tries again.
		if (topLevel == null)
		{
			return null;
		}
		try
		{
			List<CollectionElement> elements;
			synchronized (CollectionElement.DATABASE_LOCK)
			{
				// The top-level element is stored with the publication's id in its collectionId
				// column; if there are several, the first is taken.
				elements = CollectionElement.getDao().queryForEq("collectionId", getId());
			}
			if (!elements.isEmpty())
			{
				_topLevelContent = elements.get(0);
			}
			else
			{
				FilteredCollection collection = _entityFactory.getOrCreateFilteredCollection(topLevel);
				// The collection is persisted before the element that refers to it.
				collection.persist();
				// The reference is made only when the collection has an entity id to key it by.
				if (collection.getEntityId() != null)
				{
					_entityFactory.getOrCreateUnversionedReference(collection.getEntityId(), collection);
				}
				// construct injects and post-constructs the new element before it is persisted.
				_topLevelContent = _entityFactory.construct(new CollectionElement(this, 0, collection));
				_topLevelContent.persist();
			}
		}
		catch (SQLException e)
		{
			// Failures are logged, and the method returns whatever has been cached, possibly null.
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the top-level content of %s", this);
		}
		return _topLevelContent;
	}

	/** The publication's UnversionedReference, made when missing. */
	public UnversionedReference<Publication> getPublication()
	{
		UnversionedReference<Publication> reference = null;
		try
		{
			synchronized (UnversionedReference.DATABASE_LOCK)
			{
				// A database error leaves reference null, so the method falls back to the entity
				// factory.
				reference = UnversionedReference.getDao().queryForId(getEntityId());
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the reference of %s", this);
		}
		return reference != null ? reference : _entityFactory.getOrCreateUnversionedReference(getEntityId(), this);
	}
}
