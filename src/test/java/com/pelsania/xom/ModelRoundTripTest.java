/*
 * Builds a collection descriptor from a JSON string with two of three elements and a next-page
 * link, then checks that the factory, the DAOs and the object cache all hand back the same
 * objects. It then clears the cache and checks that a fresh read gives a new, equal collection
 * that is already post-constructed and is cached again. The server rule supplies the stub server
 * and resets static database state after the test.
 */
package com.pelsania.xom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.persistence.ModelObjectCache;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/**
 * Entities made from the delivery service's JSON round-trip through ORMLite: persisted, read back
 * through the cache as the same object, and read fresh as an equal, injected one.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRoundTripTest
{
	/**
	 * Public because JUnit rules must be public fields.
	 */
	@Rule public ServerRule serverRule = new ServerRule();

	@Test
	public void collectionAndItsElementsRoundTripThroughTheCache() throws Exception
	{
		EntityFactory factory = MainApplication.getApplication()._entityFactory;
		String json = "{\"entityType\":\"collection\",\"entityId\":\"urn:p:collection:top\",\"version\":\"1\",\"selfHref\":\"/publication/p/collection/top;version=1\","
				+ "\"title\":\"Top\",\"elements\":{\"totalNumberOfItems\":3,\"next\":\"/publication/p/collection/top;version=1/elements?page=2\",\"items\":["
				+ "{\"entityType\":\"article\",\"entityId\":\"urn:p:article:a1\",\"selfHref\":\"/publication/p/article/a1;version=1\",\"title\":\"A1\"},"
				+ "{\"entityType\":\"article\",\"entityId\":\"urn:p:article:a2\",\"selfHref\":\"/publication/p/article/a2;version=2\",\"title\":\"A2\"}]}}";
		// The descriptor is parsed by a throwaway Collection; only its result is used.
		CollectionDescriptor descriptor = (CollectionDescriptor) new Collection(new CollectionDescriptor()).jsonToDescriptor(new ByteArrayInputStream(json.getBytes("UTF-8")));

		FilteredCollection collection = factory.getOrCreateFilteredCollection(descriptor);
		collection.persist();
		// Asking again with the same descriptor must hit the cache rather than build a second
		// object.
		assertSame(collection, factory.getOrCreateEntity(descriptor));
		assertSame(collection, FilteredCollection.getDao().queryForId(collection.getId()));

		ISignalingPagedChunk chunk = collection.getLeadingChunk();
		assertEquals(2, chunk.currentSize());
		assertEquals(3, chunk.totalSize());
		// Three items in total, two delivered and a next link, so the leading chunk is not
		// complete.
		assertFalse(chunk.isComplete());
		CollectionElement element = chunk.getElements().get(1);
		Article article = (Article) element.getContentElement();
		assertEquals("A2", article.getTitle());
		// The article's row id is its selfHref, version included.
		assertSame(article, Article.getDao().queryForId("/publication/p/article/a2;version=2"));
		assertSame(element, CollectionElement.getDao().queryForId(element.getId()));

		UnversionedReference<FilteredCollection> reference = factory.getOrCreateUnversionedReference(collection.getEntityId(), collection);
		// The reference is keyed by the unversioned entity id.
		assertSame(reference, UnversionedReference.getDao().queryForId("urn:p:collection:top"));
		assertSame(collection, reference.getCurrent());

		// Rows no longer in the cache are read into new objects that are injected and post-constructed.
		((ModelObjectCache) FilteredCollection.getDao().getObjectCache()).clearAll();
		FilteredCollection again = FilteredCollection.getDao().queryForId(collection.getId());
		assertNotSame(collection, again);
		assertEquals("Top", again.getTitle());
		// False means the read already injected and post-constructed the object.
		assertFalse(again.shouldPostConstruct());
		assertEquals(2, again.getLeadingChunk().currentSize());
		// The fresh object went back into the cache, so a second read returns it.
		assertSame(again, FilteredCollection.getDao().queryForId(collection.getId()));
		assertTrue(again.isSame(descriptor));
	}
}
