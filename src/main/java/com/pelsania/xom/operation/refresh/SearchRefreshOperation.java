package com.pelsania.xom.operation.refresh;

import com.pelsania.xom.ViewerExceptionCode;
import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.analytics.SearchEvents;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.exceptions.ModelObjectException;

/**
 * 
 * This class governs the process for returning accurate search collection data from the delivery server to local storage and into memory.
 * 
 */
public class SearchRefreshOperation extends CollectionRefreshOperation {
	private final Collection _collection;
	
	private SearchEvents _searchEvents;
	private CollectionEvents _collectionEvents;
	
	public SearchRefreshOperation(Collection collection, SearchEvents searchEvents, CollectionEvents collectionEvents)
    {
        super(collection);
        _collection = collection;
        
        _searchEvents = searchEvents;
        _collectionEvents = collectionEvents;
    }
	
	@Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
        // Collection dependencies are updated first, even when the search turns out empty.
        super.processDependencies(newDesc);
        
        final CollectionDescriptor cd = (CollectionDescriptor)newDesc;
        // A total of zero or less fails the operation; because the throw is inside
        // processDependencies, the collection entity is neither updated nor persisted.
        if( cd.elements.totalNumberOfItems <= 0 )
        {
         // No search results, fail the search refresh operation.
        	_searchEvents.trackEmptySearchViewResults();  
        	_collectionEvents.clearCachedCollectionMetrics();
        	throw new ModelObjectException(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, "Elements list contain zero results", null);
        }
        
        // Update the collection to indicate it is a search collection & add the search keyword to it.
        cd.isSearch = true;
        cd.searchKeyword = _collection.getSearchKeyword();
    }
}
