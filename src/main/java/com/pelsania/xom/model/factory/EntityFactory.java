package com.pelsania.xom.model.factory;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Banner;
import com.pelsania.xom.model.CardTemplate;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.FilteredCollectionData;
import com.pelsania.xom.model.Layout;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.model.vo.ArticleDescriptor;
import com.pelsania.xom.model.vo.BannerDescriptor;
import com.pelsania.xom.model.vo.CardTemplateDescriptor;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.DescriptorTypes;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.model.vo.LayoutDescriptor;
import com.pelsania.xom.model.vo.PublicationDescriptor;
import com.pelsania.xom.model.vo.SharedResourceDescriptor;
import com.pelsania.xom.persistence.ModelObjectCache;
import com.pelsania.xom.persistence.PersistenceManager;
import com.pelsania.xom.persistence.Persistent;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Finds the entities of descriptors, or makes them. An entity is found by its type and id (the
 * versioned selfHref) through the DAOs, whose object cache returns the instance already in
 * memory. The JSON the delivery service serves is described in {@link EntityDescriptor}. A
 * collection descriptor gives a FilteredCollection: the EDS Collection of that version seen through
 * its restricted content visibility.
 */
@Singleton
public class EntityFactory
{
	/**
	 * Maps both the JSON entityType names and each class's simple name to the class, so a stored
	 * Entity.getType() value resolves too.
	 */
	private static final Map<String, Class<? extends Entity>> TYPES = new HashMap<String, Class<? extends Entity>>();
	/**
	 * The database lock of each entity class. find synchronizes on it, so a class missing here
	 * makes find throw NullPointerException.
	 */
	private static final Map<Class<?>, Object> LOCKS = new HashMap<Class<?>, Object>();

	static
	{
		TYPES.put(DescriptorTypes.PUBLICATION, Publication.class);
		TYPES.put(DescriptorTypes.COLLECTION, Collection.class);
		TYPES.put(DescriptorTypes.ARTICLE, Article.class);
		TYPES.put(DescriptorTypes.LAYOUT, Layout.class);
		TYPES.put(DescriptorTypes.BANNER, Banner.class);
		TYPES.put(DescriptorTypes.CARD_TEMPLATE, CardTemplate.class);
		TYPES.put("sharedResource", SharedResource.class);
		// Simple names are put after the JSON names, so where the two are equal, the entry from
		// this loop wins.
		for (Class<? extends Entity> cls : new Class[] { Publication.class, Collection.class, FilteredCollection.class,
				Article.class, Layout.class, Banner.class, CardTemplate.class, SharedResource.class })
		{
			TYPES.put(cls.getSimpleName(), cls);
		}
		LOCKS.put(Publication.class, Publication.DATABASE_LOCK);
		LOCKS.put(Collection.class, Collection.DATABASE_LOCK);
		LOCKS.put(FilteredCollection.class, FilteredCollection.DATABASE_LOCK);
		LOCKS.put(Article.class, Article.DATABASE_LOCK);
		LOCKS.put(Layout.class, Layout.DATABASE_LOCK);
		LOCKS.put(Banner.class, Banner.DATABASE_LOCK);
		LOCKS.put(CardTemplate.class, CardTemplate.DATABASE_LOCK);
		LOCKS.put(SharedResource.class, SharedResource.DATABASE_LOCK);
	}

	@Inject ObjectGraph _applicationGraph;
	@Inject ModelObjectCache _modelObjectCache;
	@Inject PersistenceManager _persistenceManager;

	@Inject
	public EntityFactory()
	{
	}

	/** The entity class of a type name (a JSON entityType or an Entity.getType()), or null. */
	private Class<? extends Entity> classForType(String type)
	{
		return type == null ? null : TYPES.get(type);
	}

	/** The entity of that type and id, from memory or the database; null when there is none. */
	public <E extends Entity> E find(Class<E> cls, String id)
	{
		if (cls == null || id == null)
		{
			return null;
		}
		try
		{
			Dao<E, String> dao = _persistenceManager.createDao(cls, String.class);
			// The same lock the class's own instances take for their database calls.
			synchronized (LOCKS.get(cls))
			{
				return dao.queryForId(id);
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load %s %s", cls.getSimpleName(), id);
			// Database errors are logged and reported as not found.
			return null;
		}
	}

	/** The entity of a type name and id, or null. */
	public Entity findEntity(String type, String id)
	{
		return find(classForType(type), id);
	}

	public boolean hasEntity(EntityDescriptor desc)
	{
		// For a collection descriptor, this checks the EDS Collection, not the filtered one; use
		// hasFilteredCollection for that.
		return find(entityClass(desc), desc.getId()) != null;
	}

	public boolean hasFilteredCollection(CollectionDescriptor desc)
	{
		// Same id rule as getOrCreateFilteredCollection, so both agree on which row to check.
		return find(FilteredCollection.class, FilteredCollection.idFor(desc.getId(), FilteredCollectionData.from(desc.contentVisibilityResponse))) != null;
	}

	/**
	 * The entity of the descriptor. An existing shell takes the data of a full descriptor. A
	 * collection descriptor gives its FilteredCollection.
	 */
	public synchronized Entity getOrCreateEntity(EntityDescriptor desc)
	{
		// Collection descriptors never get a plain Collection from here.
		if (desc instanceof CollectionDescriptor)
		{
			return getOrCreateFilteredCollection((CollectionDescriptor) desc);
		}
		Class<? extends Entity> cls = entityClass(desc);
		if (cls == null)
		{
			throw new IllegalArgumentException("Unknown entity type " + desc.entityType + " of " + desc);
		}
		Entity entity = find(cls, desc.getId());
		if (entity != null)
		{
			// An existing entity is reused. fillShell gives it the descriptor's data.
			entity.fillShell(desc);
			return entity;
		}
		if (desc instanceof PublicationDescriptor)
		{
			entity = new Publication((PublicationDescriptor) desc);
		}
		else if (desc instanceof ArticleDescriptor)
		{
			entity = new Article((ArticleDescriptor) desc);
		}
		else if (desc instanceof LayoutDescriptor)
		{
			entity = new Layout((LayoutDescriptor) desc);
		}
		else if (desc instanceof BannerDescriptor)
		{
			entity = new Banner((BannerDescriptor) desc);
		}
		else if (desc instanceof CardTemplateDescriptor)
		{
			entity = new CardTemplate((CardTemplateDescriptor) desc);
		}
		else if (desc instanceof SharedResourceDescriptor)
		{
			entity = new SharedResource((SharedResourceDescriptor) desc);
		}
		else
		{
			// Every descriptor type that reaches this point needs its own branch above.
			throw new IllegalArgumentException("No entity for descriptor " + desc);
		}
		return register(entity);
	}

	/**
	 * The FilteredCollection of the descriptor: its EDS Collection (found or made) with the
	 * visibility data of desc.contentVisibilityResponse.
	 */
	public synchronized FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor desc)
	{
		// The EDS collection comes first, since the filtered id is built from its id.
		Collection eds = find(Collection.class, desc.getId());
		if (eds == null)
		{
			eds = register(new Collection(desc));
		}
		else
		{
			eds.fillShell(desc);
		}
		FilteredCollectionData data = FilteredCollectionData.from(desc.contentVisibilityResponse);
		String id = FilteredCollection.idFor(eds.getId(), data);
		FilteredCollection collection = find(FilteredCollection.class, id);
		if (collection == null)
		{
			collection = register(new FilteredCollection(id, eds, data));
		}
		else
		{
			// Filling the filtered shell also passes full data on to its EDS collection through
			// applyDescriptor.
			collection.fillShell(desc);
		}
		return collection;
	}

	public CardTemplate getOrCreateCardTemplate(CardTemplateDescriptor desc)
	{
		return (CardTemplate) getOrCreateEntity(desc);
	}

	/** The reference of an unversioned entity id, made (pointing at entity) and persisted when missing. */
	public synchronized <E extends Entity> UnversionedReference<E> getOrCreateUnversionedReference(String entityId, E entity)
	{
		UnversionedReference<E> reference = null;
		try
		{
			synchronized (UnversionedReference.DATABASE_LOCK)
			{
				reference = UnversionedReference.getDao().queryForId(entityId);
			}
			if (reference == null)
			{
				reference = new UnversionedReference<E>(entityId, entity);
				// If persist throws, the error is logged and the unsaved reference, already
				// cached, is still returned.
				_modelObjectCache.put(UnversionedReference.class, entityId, reference);
				reference.persist();
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load or save the reference %s", entityId);
		}
		return reference;
	}

	/**
	 * A publication of a preflight project: a shell at href (its id), with the entity id
	 * "urn:" + id and its UnversionedReference.
	 */
	public synchronized Publication createPublication(String id, String href)
	{
		PublicationDescriptor desc = new PublicationDescriptor();
		// An id of "p1" gives the entity id "urn:p1".
		desc.entityId = "urn:" + id;
		desc.selfHref = href;
		desc.latestVersionHref = href;
		desc.isShell = true;
		Publication publication = (Publication) getOrCreateEntity(desc);
		getOrCreateUnversionedReference(publication.getEntityId(), publication);
		return publication;
	}

	/** Injects and post-constructs an object made in memory. */
	public <P extends Persistent> P construct(P object)
	{
		// An object already post-constructed is returned untouched, so a second construct call
		// does nothing.
		if (object.shouldPostConstruct())
		{
			_applicationGraph.inject(object);
			object.postConstruct();
		}
		return object;
	}

	/** Puts a new entity in the object cache, which injects and post-constructs it. */
	private <E extends Entity> E register(E entity)
	{
		// Cached before construct. construct then skips the object if the cache has already
		// post-constructed it.
		_modelObjectCache.put((Class<E>) entity.getClass(), entity.getId(), entity);
		construct(entity);
		return entity;
	}

	private Class<? extends Entity> entityClass(EntityDescriptor desc)
	{
		if (desc instanceof CollectionDescriptor)
		{
			return Collection.class;
		}
		Class<? extends Entity> cls = classForType(desc.entityType);
		if (cls == null)
		{
			// Fallback for a shared resource descriptor whose entityType is not in TYPES.
			cls = desc instanceof SharedResourceDescriptor ? SharedResource.class : null;
		}
		return cls;
	}
}
