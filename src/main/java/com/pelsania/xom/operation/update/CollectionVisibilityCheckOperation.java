package com.pelsania.xom.operation.update;

import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.model.vo.CollectionDescriptor;

import javax.inject.Inject;

/** Retrieves new visibility data for previously identified collection dependencies that
 *  must undergo a restricted content visibility check.
 */
public class CollectionVisibilityCheckOperation extends EntityUpdateCheckOperation
{
  @Inject
  EntitlementService _entitlementService;

  private UnversionedReference<FilteredCollection> _collection;

  public CollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection)
  {
    super(collection);
    _collection = collection;
  }

  /**
   * Unlike the update check, no latest version is fetched and the reference is not marked update
   * completed.
   */
  @Override
  protected void doWork() throws Throwable
  {
    FilteredCollection currentEntity = _collection.getCurrent();

    // Fake descriptor
    CollectionDescriptor desc = new CollectionDescriptor();
    // Only entityId, selfHref and isSideloaded are set; every other descriptor field keeps its
    // default.
    desc.entityId = currentEntity.getEntityId();
    desc.selfHref = currentEntity.getEdsCollection().getSelfHref();
    desc.isSideloaded = false;

    // Just run the visibility check
    desc.contentVisibilityResponse = _entitlementService.getContentVisibility(_collection.getCurrent().getRestrictedContentMetadataMap());
    // A null response keeps the previous expire timestamp.
    if (desc.contentVisibilityResponse != null)
    {
      // Set the new timestamp, so that it will expire again according to the specified duration
      _collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
    }

    FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);
    latestEntity.persist();
    _collection.setLatest(latestEntity);

    _collection.persist();
  }

  @Override
  public String getThreadDescription()
  {
    return _collection.toString();
  }
}
