package com.pelsania.xom.collectionview.controller;

import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers for walking a collection's loaded elements.
 */
@Singleton
public class CollectionViewUtils
{
	@Inject
	public CollectionViewUtils()
	{
	}

	/**
	 * The elements of every chunk the collection has loaded so far, in order.
	 */
	public List<CollectionElement> getLoadedElements(Collection collection)
	{
		// A null collection, or one with no chunks, gives an empty list, never null.
		List<CollectionElement> result = new ArrayList<>();
		if (collection == null || collection.getChunks() == null)
		{
			return result;
		}
		for (ISignalingPagedChunk chunk : collection.getChunks().getChunks())
		{
			List<CollectionElement> elements = chunk.getElements();
			// Chunks with no element list are skipped rather than ending the walk.
			if (elements != null)
			{
				result.addAll(elements);
			}
		}
		return result;
	}

	/**
	 * The position of the element with the given id in the list, or -1.
	 */
	public int indexOf(List<CollectionElement> elements, Integer collectionElementId)
	{
		if (collectionElementId == null)
		{
			return -1;
		}
		for (int i = 0; i < elements.size(); i++)
		{
			// The first match wins. equals on the boxed id compares by value, so large ids match
			// too.
			if (collectionElementId.equals(elements.get(i).getId()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The position of the element whose content has the given entity name, or -1.
	 */
	public int indexOfEntityName(List<CollectionElement> elements, String entityName)
	{
		if (entityName == null)
		{
			return -1;
		}
		for (int i = 0; i < elements.size(); i++)
		{
			ContentElement<?> content = elements.get(i).getContentElement();
			// Elements with no content are passed over. The first name match wins.
			if (content != null && entityName.equals(content.getName()))
			{
				return i;
			}
		}
		return -1;
	}
}
