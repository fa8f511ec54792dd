package com.pelsania.xom.operation.refresh;

import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/**
 * 
 * This class governs the process for returning accurate collection data from the delivery server to local storage and into memory.
 *
 */
public class CollectionRefreshOperation extends EntityRefreshOperation {
    /**
     * Kept as a Collection here; the superclass holds the same object typed as an Entity.
     */
    private final Collection _collection;

    /**
     * The constructor
     * 
     * @param collection The collection that will be updated.
     */
    public CollectionRefreshOperation(Collection collection) {
        super(collection);
        _collection = collection;
    }

    @Inject CollectionDependencyHelper _helper;

    /**
     * {@inheritDoc}
     * <p/>
     * This method is called by {@link EntityRefreshOperation} when it's ready to process the dependencies for updating the model object
     * graph. The dependencies are updated through the {@link CollectionDependencyHelper}, flagging whether the descriptor lacks
     * content visibility data.
     */
    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
        // The third argument is true when there is no content visibility response or it has no
        // map; the second argument is always false here.
        CollectionDescriptor cd = (CollectionDescriptor)newDesc;
        _helper.updateDependencies(cd,
                                   false,
                                   cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
    }
}
