/*
 * Creates two operations for pinning a collection, one for its browse page and one for its
 * articles, and hands them to the OperationBucket base to run. The collection element is passed
 * only to the articles operation; the browse page operation gets null as its second argument.
 */
package com.pelsania.xom.operation.collection;

import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationBucket;
import com.pelsania.xom.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Pin step: downloads a collection's browse page and its articles side by side.
 */
public class CollectionElementsDownloadOperationBucket extends OperationBucket
{
	@Inject
	OperationFactory _operationFactory;

	private final CollectionElement _collectionElement;
	private final FilteredCollection _collection;

	public CollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection)
	{
		_collectionElement = collectionElement;
		_collection = collection;
	}

	@Override
	protected List<? extends Operation<?>> createOperations() throws Exception
	{
		List<Operation<?>> operations = new ArrayList<>();
		// The null second argument is passed as it stands to the browse page pin.
		operations.add(_operationFactory.createPinCollectionBrowsePageOperation(_collection, null));
		operations.add(_operationFactory.createPinCollectionArticlesOperation(_collectionElement, _collection));
		return operations;
	}

	@Override
	public String getThreadDescription()
	{
		// This uses the collection's name, like PinCollectionArticlesOperation does.
		return _collection.getName();
	}
}
