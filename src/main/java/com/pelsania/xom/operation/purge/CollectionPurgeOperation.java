package com.pelsania.xom.operation.purge;

import com.pelsania.xom.model.FilteredCollection;

/**
 * Purges a collection's downloaded browse page files. A pinned collection holds a purge blocker on
 * itself and is skipped.
 */
public class CollectionPurgeOperation extends AbstractPurgeOperation
{
	private final FilteredCollection _collection;

	public CollectionPurgeOperation(FilteredCollection collection)
	{
		super(collection);
		_collection = collection;
	}

	@Override
	protected void purge() throws Exception
	{
		// Only files are deleted. Unlike the article and shared resource purges, no download state
		// is reset.
		delete(_collection.getRoot());
		delete(_collection.getTempRoot());
	}
}
